/*
 * Holds one push notification, with its type, quote id, shop id and message. It can be built from
 * a Push DTO or by hand, and is then passed in a Parcel. The int constants name known pushType
 * values. pushType itself is a long, so comparing it with a constant widens the constant.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.vo;

import android.os.Parcel;
import android.os.Parcelable;

import kr.tordania.android.quotesfix.infrastructure.objects.dto.Push;

public class PushVO implements Parcelable {
    public static final int PUSH_TYPE_RECEIVE_ESTIMATE_SHEET = 0;
    public static final int PUSH_TYPE_WAIT_REVIEW = 1;
    public static final int PUSH_TYPE_ALARM = 99;


    /**
     * These fields are package-private, so code in the same package can read them without the
     * getters.
     */
    long pushType;
    long quoteId;
    long shopId;
    String pushMessage;

    /**
     * This constructor leaves shopId unset, so it stays 0.
     */
    public PushVO(long type, long quoteId, String pushMessage) {
        this.pushType = type;
        this.quoteId = quoteId;
        this.pushMessage = pushMessage;
    }

    /**
     * Both push.Hb and push.Aps are dereferenced, so both must be non-null.
     */
    public PushVO(Push push) {
        this.pushType = push.Hb.Type;
        this.quoteId = push.Hb.id;
        this.shopId = push.Hb.sid;
        this.pushMessage = push.Aps.Alert;
    }

    /**
     * Reads the three longs and then the message, mirroring writeToParcel. shopId is written and
     * read even when it is 0.
     */
    protected PushVO(Parcel in) {
        pushType = in.readLong();
        quoteId = in.readLong();
        shopId = in.readLong();
        pushMessage = in.readString();
    }

    public static final Creator<PushVO> CREATOR = new Creator<PushVO>() {
        @Override
        public PushVO createFromParcel(Parcel in) {
            return new PushVO(in);
        }

        @Override
        public PushVO[] newArray(int size) {
            return new PushVO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(pushType);
        dest.writeLong(quoteId);
        dest.writeLong(shopId);
        dest.writeString(pushMessage);
    }

    public String getPushMessage() {
        return pushMessage;
    }

    public void setPushMessage(String pushMessage) {
        this.pushMessage = pushMessage;
    }

    public long getPushType() {
        return pushType;
    }

    public void setPushType(long pushType) {
        this.pushType = pushType;
    }

    public long getQuoteId() {
        return quoteId;
    }

    public void setQuoteId(long quoteId) {
        this.quoteId = quoteId;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    @Override
    public String toString() {
        return "PushVO{" +
                "pushType=" + pushType +
                ", quoteId=" + quoteId +
                ", shopId=" + shopId +
                ", pushMessage='" + pushMessage + '\'' +
                '}';
    }
}
