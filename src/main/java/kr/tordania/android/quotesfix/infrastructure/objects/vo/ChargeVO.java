/*
 * Parcelable view of a Charge DTO: an int type plus an optional CardVO. It is built from a Charge
 * or from a Parcel, and the card is nested as its own Parcelable.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.vo;

import android.os.Parcel;
import android.os.Parcelable;

import kr.tordania.android.quotesfix.infrastructure.objects.dto.Charge;

public class ChargeVO implements Parcelable {
    private int type;
    private CardVO cardVO;

    public ChargeVO(Charge charge){
        // A charge without a card leaves cardVO null instead of failing inside CardVO's
        // constructor, so callers must allow for a null card.
        if(charge.Card != null){
            cardVO = new CardVO(charge.Card);
        }
        type = charge.Type;
    }

    protected ChargeVO(Parcel in) {
        type = in.readInt();
        // readParcelable returns null when writeParcelable wrote a null card, so a charge with no
        // card stays without one after a round trip.
        cardVO = in.readParcelable(CardVO.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is written before the card; the constructor reads in that same order.
        dest.writeInt(type);
        dest.writeParcelable(cardVO, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChargeVO> CREATOR = new Creator<ChargeVO>() {
        @Override
        public ChargeVO createFromParcel(Parcel in) {
            return new ChargeVO(in);
        }

        @Override
        public ChargeVO[] newArray(int size) {
            return new ChargeVO[size];
        }
    };

    @Override
    public String toString() {
        return "ChargeVO{" +
                "type=" + type +
                ", cardVO=" + cardVO +
                '}';
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public CardVO getCardVO() {
        return cardVO;
    }

    public void setCardVO(CardVO cardVO) {
        this.cardVO = cardVO;
    }
}
