// Stand-in for Multiple-Image-Select's com.darsh.multipleimageselect.models.Image: a picked image's file path.
package com.darsh.multipleimageselect.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Image implements Parcelable {
    /**
     * Only the path is held; the library's Image also carries an id, a name and isSelected.
     */
    public String path;

    public Image(final String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(path);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(final Parcel source) {
            return new Image(source.readString());
        }

        @Override
        public Image[] newArray(final int size) {
            return new Image[size];
        }
    };
}
