/*
 * Parcelable holding a single float rating, written to and read from the Parcel as a float.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.type;

import android.os.Parcel;
import android.os.Parcelable;

public class QuoteReviewType implements Parcelable {
    /**
     * Stays 0.0 when the no-argument constructor is used; the setter accepts any float without a
     * range check.
     */
    private float rating;

    public QuoteReviewType() {

    }

    protected QuoteReviewType(Parcel in) {
        // Reads the one float that writeToParcel writes. If more fields are added, both methods
        // need the same order.
        rating = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(rating);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QuoteReviewType> CREATOR = new Creator<QuoteReviewType>() {
        @Override
        public QuoteReviewType createFromParcel(Parcel in) {
            return new QuoteReviewType(in);
        }

        @Override
        public QuoteReviewType[] newArray(int size) {
            return new QuoteReviewType[size];
        }
    };

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    @Override
    public String toString() {
        return "QuoteReviewType{" +
                "rating=" + rating +
                '}';
    }
}
