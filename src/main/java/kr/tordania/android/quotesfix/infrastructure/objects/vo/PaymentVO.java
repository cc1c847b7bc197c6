/*
 * Wraps one payment method for the UI and for Parcel transfer: its type, its name, its cards and a
 * Default string. The DTO constructor converts each Card to a CardVO. writeToParcel and the Parcel
 * constructor share one field order: type, name, cards, Default.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import kr.tordania.android.quotesfix.infrastructure.objects.dto.Card;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.Payment;

public class PaymentVO implements Parcelable {
    private int type;
    private String name;
    private List<CardVO> cardVOList;
    /**
     * Capitalised because the lowercase name would clash with the Java keyword default; it holds
     * the DTO's string unchanged.
     */
    private String Default;

    /**
     * payment.Cards must be non-null, since the for-each loop dereferences it. An empty Cards list
     * gives an empty cardVOList.
     */
    public PaymentVO(Payment payment) {
        this.type = payment.Type;
        this.name = payment.Name;
        this.cardVOList = new ArrayList<>();
        for (Card card : payment.Cards) {
            this.cardVOList.add(new CardVO(card));
        }
        this.Default = payment.Default;
    }

    protected PaymentVO(Parcel in) {
        type = in.readInt();
        name = in.readString();
        // The list is read before Default because writeToParcel writes it before Default;
        // reordering either side corrupts the read.
        cardVOList = in.createTypedArrayList(CardVO.CREATOR);
        Default = in.readString();
    }

    public static final Creator<PaymentVO> CREATOR = new Creator<PaymentVO>() {
        @Override
        public PaymentVO createFromParcel(Parcel in) {
            return new PaymentVO(in);
        }

        @Override
        public PaymentVO[] newArray(int size) {
            return new PaymentVO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeTypedList(cardVOList);
        dest.writeString(Default);
    }

    @Override
    public String toString() {
        return "PaymentVO{" +
                "type=" + type +
                ", name='" + name + '\'' +
                ", cardVOList=" + cardVOList +
                ", Default='" + Default + '\'' +
                '}';
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the live list, so changes made through it affect this object.
     */
    public List<CardVO> getCardVOList() {
        return cardVOList;
    }

    public void setCardVOList(List<CardVO> cardVOList) {
        this.cardVOList = cardVOList;
    }

    public String getDefault() {
        return Default;
    }

    public void setDefault(String aDefault) {
        Default = aDefault;
    }
}
