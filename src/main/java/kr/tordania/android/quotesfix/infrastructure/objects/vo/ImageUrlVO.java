/*
 * Turns an Image_url DTO into a Parcelable so an image's thumb, small, large and original URLs can
 * travel in Intents and Bundles. The parcel constructor and writeToParcel use the same field
 * order.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.vo;

import android.os.Parcel;
import android.os.Parcelable;

import kr.tordania.android.quotesfix.infrastructure.objects.dto.Image_url;

/**
 * Parcelable set of one image's four sizes. Each URL may be null.
 */
public class ImageUrlVO implements Parcelable {
    private String thumb;
    private String small;
    private String large;
    private String original;

    /**
     * The DTO must not be null; QuotesVO skips null photos before calling this.
     */
    public ImageUrlVO(Image_url imageUrl) {
        this.thumb = imageUrl.Thumb;
        this.small = imageUrl.Small;
        this.large = imageUrl.Large;
        this.original = imageUrl.Original;
    }

    /**
     * Reads thumb, small, large, original, the order writeToParcel writes them; any swap would
     * hand out the wrong size.
     */
    protected ImageUrlVO(Parcel in) {
        thumb = in.readString();
        small = in.readString();
        large = in.readString();
        original = in.readString();
    }

    /**
     * Used by QuotesVO's createTypedArrayList to rebuild each image.
     */
    public static final Creator<ImageUrlVO> CREATOR = new Creator<ImageUrlVO>() {
        @Override
        public ImageUrlVO createFromParcel(Parcel in) {
            return new ImageUrlVO(in);
        }

        @Override
        public ImageUrlVO[] newArray(int size) {
            return new ImageUrlVO[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because only strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thumb);
        dest.writeString(small);
        dest.writeString(large);
        dest.writeString(original);
    }

    public String getSmall() {
        return small;
    }

    public String getLarge() {
        return large;
    }

    @Override
    public String toString() {
        return "ImageUrlVO{" +
                "thumb='" + thumb + '\'' +
                ", small='" + small + '\'' +
                ", large='" + large + '\'' +
                ", original='" + original + '\'' +
                '}';
    }
}
