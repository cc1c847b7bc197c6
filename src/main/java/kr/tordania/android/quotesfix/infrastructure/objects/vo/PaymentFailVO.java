/*
 * Carries the details of a failed payment for display: the failure type, a card id, the related
 * quote and the list of payment methods. It is built from the PaymentFail DTO or from a Parcel.
 * Its convenience getters read through the quote's first estimate sheet, so the quote must hold at
 * least one sheet.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import kr.tordania.android.quotesfix.infrastructure.objects.dto.Payment;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.PaymentFail;

/**
 * 결제 에러를 위한 부가 정보 제공 클래스
 */
public class PaymentFailVO implements Parcelable {
    private int type;
    private String card_id;
    private QuotesVO quotesVO;
    private List<PaymentVO> paymentVOList; //유효한 결제 수단

    /**
     * Requires paymentFail and its Payments list to be non-null, because the for-each loop
     * dereferences the list. Each Payment becomes one PaymentVO, in the same order.
     */
    public PaymentFailVO(PaymentFail paymentFail) {
        this.type = paymentFail.Type;
        this.card_id = paymentFail.Card_id;
        this.quotesVO = new QuotesVO(paymentFail.Quote);
        this.paymentVOList = new ArrayList<>();
        for (Payment payment : paymentFail.Payments) {
            this.paymentVOList.add(new PaymentVO(payment));
        }
    }

    /**
     * Reads type, card id, quote and then the list, which is the order writeToParcel uses.
     */
    protected PaymentFailVO(Parcel in) {
        type = in.readInt();
        card_id = in.readString();
        quotesVO = in.readParcelable(QuotesVO.class.getClassLoader());
        paymentVOList = in.createTypedArrayList(PaymentVO.CREATOR);
    }

    public static final Creator<PaymentFailVO> CREATOR = new Creator<PaymentFailVO>() {
        @Override
        public PaymentFailVO createFromParcel(Parcel in) {
            return new PaymentFailVO(in);
        }

        @Override
        public PaymentFailVO[] newArray(int size) {
            return new PaymentFailVO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(card_id);
        dest.writeParcelable(quotesVO, flags);
        dest.writeTypedList(paymentVOList);
    }


    public int getPaymentType() {
        return type;
    }

    public String getNotaVaildCreaditCardId() {
        return card_id;
    }

    /**
     * Delegates to the quote. A parcel written with a null quote leaves quotesVO null, and this
     * call then throws NullPointerException.
     */
    public long getQuoteId() {
        return quotesVO.getQuotesId();
    }

    public List<PaymentVO> getPaymentVOList() {
        return paymentVOList;
    }

    /**
     * This getter and the two below read only the first estimate sheet. An empty sheet list throws
     * IndexOutOfBoundsException.
     */
    public String getQuoteTotalPrice() {
        return quotesVO.getEstimateSheets().get(0).getTotal_price_str();
    }

    public String getQuoteShopName() {
        return quotesVO.getEstimateSheets().get(0).getShop_vo().getShop_name();
    }

    public List<EntryVO> getEntryVOList() {
        return quotesVO.getEstimateSheets().get(0).getEntries();
    }

    @Override
    public String toString() {
        return "PaymentFailVO{" +
                "type=" + type +
                ", card_id='" + card_id + '\'' +
                ", quotesVO=" + quotesVO +
                ", paymentVOList=" + paymentVOList +
                '}';
    }
}
