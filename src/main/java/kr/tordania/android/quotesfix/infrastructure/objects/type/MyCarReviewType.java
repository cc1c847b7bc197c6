/*
 * Parcelable carrying a review shown for a user's car: a name, a shop name, a list of URL strings,
 * a description and a nested ReviewVO. The Parcel constructor reads back, in the same order, the
 * five fields that writeToParcel writes. The getters and setters expose each field directly.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.type;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import kr.tordania.android.quotesfix.infrastructure.objects.vo.ReviewVO;

public class MyCarReviewType implements Parcelable {
    private String name;
    private String shopName;
    private List<String> urlList;
    private String description;
    private ReviewVO reviewVO;

    public MyCarReviewType() {

    }

    protected MyCarReviewType(Parcel in) {
        name = in.readString();
        shopName = in.readString();
        // createStringArrayList returns null when a null list was written, so urlList can come
        // back null as well as empty.
        urlList = in.createStringArrayList();
        description = in.readString();
        // Passing ReviewVO's class loader lets the Parcel resolve the nested class name that
        // writeParcelable stored. A null reviewVO is written as a null marker and read back as
        // null.
        reviewVO = in.readParcelable(ReviewVO.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(shopName);
        dest.writeStringList(urlList);
        dest.writeString(description);
        // Passes the caller's flags through to the nested write.
        dest.writeParcelable(reviewVO, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MyCarReviewType> CREATOR = new Creator<MyCarReviewType>() {
        @Override
        public MyCarReviewType createFromParcel(Parcel in) {
            return new MyCarReviewType(in);
        }

        @Override
        public MyCarReviewType[] newArray(int size) {
            return new MyCarReviewType[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    /**
     * Returns the stored list itself, so a caller that changes it also changes this object.
     */
    public List<String> getUrlList() {
        return urlList;
    }

    public void setUrlList(List<String> urlList) {
        this.urlList = urlList;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ReviewVO getReviewVO() {
        return reviewVO;
    }

    public void setReviewVO(ReviewVO reviewVO) {
        this.reviewVO = reviewVO;
    }

    @Override
    public String toString() {
        return "MyCarReviewType{" +
                "name='" + name + '\'' +
                ", shopName='" + shopName + '\'' +
                ", urlList=" + urlList +
                ", description='" + description + '\'' +
                ", reviewVO=" + reviewVO +
                '}';
    }
}
