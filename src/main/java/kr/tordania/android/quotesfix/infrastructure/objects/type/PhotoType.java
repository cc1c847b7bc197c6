/*
 * Parcelable bundle for a set of photos: a list of android.net.Uri, a description, a list of URL
 * strings and a subtitle. writeToParcel and the Parcel constructor handle the four fields in the
 * same order, and getters and setters expose them directly.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.type;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PhotoType implements Parcelable {

    /**
     * uriList and urlList are separate lists that are parceled independently; nothing here keeps
     * their lengths or contents in step.
     */
    private List<Uri> uriList;
    private String description;
    private List<String> urlList;
    private String subTitle;


    public PhotoType() {

    }

    protected PhotoType(Parcel in) {
        // Uri implements Parcelable, so each element is rebuilt through Uri.CREATOR; a null list
        // that was written comes back as null.
        uriList = in.createTypedArrayList(Uri.CREATOR);
        description = in.readString();
        urlList = in.createStringArrayList();
        subTitle = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is typed list, string, string list, string. The constructor above reads in the
        // same sequence, and changing one without the other shifts every later field.
        dest.writeTypedList(uriList);
        dest.writeString(description);
        dest.writeStringList(urlList);
        dest.writeString(subTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhotoType> CREATOR = new Creator<PhotoType>() {
        @Override
        public PhotoType createFromParcel(Parcel in) {
            return new PhotoType(in);
        }

        @Override
        public PhotoType[] newArray(int size) {
            return new PhotoType[size];
        }
    };

    @Override
    public String toString() {
        return "PhotoType{" +
                "uriList=" + uriList +
                ", description='" + description + '\'' +
                ", urlList=" + urlList +
                ", subTitle='" + subTitle + '\'' +
                '}';
    }

    public List<Uri> getUriList() {
        return uriList;
    }

    public void setUriList(List<Uri> uriList) {
        this.uriList = uriList;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getUrlList() {
        return urlList;
    }

    public void setUrlList(List<String> urlList) {
        this.urlList = urlList;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
}
