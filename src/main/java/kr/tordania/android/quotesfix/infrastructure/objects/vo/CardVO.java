/*
 * Parcelable snapshot of a payment card's card_id, brand and last4 strings, copied from the Card
 * DTO. An instance comes only from a Card or from a Parcel, and the three strings move through
 * writeToParcel and the Parcel constructor in one fixed order.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.vo;

import android.os.Parcel;
import android.os.Parcelable;

import kr.tordania.android.quotesfix.infrastructure.objects.dto.Card;

public class CardVO implements Parcelable {
    private String card_id;
    private String brand;
    private String last4;

    /**
     * Copies the three strings as they are, so a null in the DTO stays null; a null card itself
     * throws when dereferenced.
     */
    public CardVO(Card card){
        card_id = card.Card_id;
        brand = card.Brand;
        last4 = card.Last4;
    }

    /**
     * The read order card_id, brand, last4 must match writeToParcel, or the strings would land in
     * the wrong fields.
     */
    protected CardVO(Parcel in) {
        card_id = in.readString();
        brand = in.readString();
        last4 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(card_id);
        dest.writeString(brand);
        dest.writeString(last4);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardVO> CREATOR = new Creator<CardVO>() {
        @Override
        public CardVO createFromParcel(Parcel in) {
            return new CardVO(in);
        }

        @Override
        public CardVO[] newArray(int size) {
            return new CardVO[size];
        }
    };

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getLast4() {
        return last4;
    }

    public void setLast4(String last4) {
        this.last4 = last4;
    }

    /**
     * Includes every field, last4 among them, so whatever is stored there appears in any log that
     * prints this object.
     */
    @Override
    public String toString() {
        return "CardVO{" +
                "card_id='" + card_id + '\'' +
                ", brand='" + brand + '\'' +
                ", last4='" + last4 + '\'' +
                '}';
    }
}
