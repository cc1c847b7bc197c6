/*
 * Parcelable that carries no data, so it can be passed between Android components as a plain
 * marker.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.type;

import android.os.Parcel;
import android.os.Parcelable;

public class AddPaymentType implements Parcelable {

    public AddPaymentType() {

    }

    protected AddPaymentType(Parcel in) {
    }

    /**
     * Writes nothing, and the Parcel constructor reads nothing, so a round trip yields a fresh
     * empty instance.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static CREATOR by name to rebuild instances from a Parcel.
     */
    public static final Creator<AddPaymentType> CREATOR = new Creator<AddPaymentType>() {
        @Override
        public AddPaymentType createFromParcel(Parcel in) {
            return new AddPaymentType(in);
        }

        @Override
        public AddPaymentType[] newArray(int size) {
            return new AddPaymentType[size];
        }
    };
}
