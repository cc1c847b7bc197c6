/*
 * Holds one estimate sheet for the UI layer. It is built either from the EstimateSheet DTO or read
 * back from an Android Parcel, so it can pass between components. The DTO constructor copies the
 * scalar fields, wraps the shop in a ShopVO and wraps each Entry in an EntryVO. A Parcel is read
 * by position, so writeToParcel and the Parcel constructor must keep the same field order. The
 * nested ShopVO and EntryVO values travel through their own Parcelable code.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import kr.tordania.android.quotesfix.infrastructure.objects.dto.Entry;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.EstimateSheet;

public class EstimateSheetVO implements Parcelable {
    private long estimate_sheet_id;
    private long quote_id;
    private long shop_id;
    private float total_price;
    private String total_price_str;
    private long total_price_cent;
    /**
     * The DTO constructor does not copy this, so it is 0 after that path; only setPay or a parcel
     * fills it.
     */
    private long pay;
    private String main_desc;
    private int status;
    private ShopVO shop_vo;
    /**
     * Starts empty so the DTO constructor can append to it. If setEntries(null) was called before
     * writing, the parcel restores null instead of an empty list.
     */
    private List<EntryVO> entries = new ArrayList<>();

    /**
     * Reads fields in exactly the order writeToParcel writes them. Swapping any two reads shifts
     * every later value; for example, quote_id would receive the value written for
     * estimate_sheet_id.
     */
    protected EstimateSheetVO(Parcel in) {
        estimate_sheet_id = in.readLong();
        quote_id = in.readLong();
        shop_id = in.readLong();
        total_price = in.readFloat();
        total_price_str = in.readString();
        total_price_cent = in.readLong();
        pay = in.readLong();
        main_desc= in.readString();
        status = in.readInt();
        // Passes ShopVO's class loader so the platform can find the nested type's CREATOR while
        // unmarshalling.
        shop_vo = in.readParcelable(ShopVO.class.getClassLoader());
        entries = in.createTypedArrayList(EntryVO.CREATOR);
    }

    public static final Creator<EstimateSheetVO> CREATOR = new Creator<EstimateSheetVO>() {
        @Override
        public EstimateSheetVO createFromParcel(Parcel in) {
            return new EstimateSheetVO(in);
        }

        @Override
        public EstimateSheetVO[] newArray(int size) {
            return new EstimateSheetVO[size];
        }
    };

    /**
     * Requires a non-null estimateSheet, since its fields are read directly. A null Entries list
     * leaves entries empty rather than null.
     */
    public EstimateSheetVO(EstimateSheet estimateSheet) {
        this.estimate_sheet_id = estimateSheet.Estimate_sheet_id;
        this.quote_id = estimateSheet.Quote_id;
        this.shop_id = estimateSheet.Shop_id;
        this.total_price = estimateSheet.Total_price;
        this.total_price_str = estimateSheet.Total_price_str;
        this.total_price_cent = estimateSheet.Total_price_cent;
        this.main_desc = estimateSheet.Main_desc;
        this.status = estimateSheet.Status;
        this.shop_vo = new ShopVO(estimateSheet.Shop);
        // With three DTO entries, the loop appends three EntryVO objects in the DTO's order.
        if (null != estimateSheet.Entries) {
            for (Entry entry : estimateSheet.Entries) {
                EntryVO entryVO = new EntryVO(entry);
                this.entries.add(entryVO);
            }
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(estimate_sheet_id);
        dest.writeLong(quote_id);
        dest.writeLong(shop_id);
        dest.writeFloat(total_price);
        dest.writeString(total_price_str);
        dest.writeLong(total_price_cent);
        dest.writeLong(pay);
        dest.writeString(main_desc);
        dest.writeInt(status);
        // Forwards flags so the nested shop is written in the same context. A null shop_vo writes
        // a null marker, which readParcelable returns as null.
        dest.writeParcelable(shop_vo, flags);
        // Written last, to match createTypedArrayList at the end of the Parcel constructor.
        dest.writeTypedList(entries);
    }



    public long getEstimate_sheet_id() {
        return estimate_sheet_id;
    }

    public void setEstimate_sheet_id(long estimate_sheet_id) {
        this.estimate_sheet_id = estimate_sheet_id;
    }

    public long getQuote_id() {
        return quote_id;
    }

    public void setQuote_id(long quote_id) {
        this.quote_id = quote_id;
    }

    public long getShop_id() {
        return shop_id;
    }

    public void setShop_id(long shop_id) {
        this.shop_id = shop_id;
    }

    public float getTotal_price() {
        return total_price;
    }

    public void setTotal_price(float total_price) {
        this.total_price = total_price;
    }

    public String getTotal_price_str() {
        return total_price_str;
    }

    public void setTotal_price_str(String total_price_str) {
        this.total_price_str = total_price_str;
    }

    public long getTotal_price_cent() {
        return total_price_cent;
    }

    public void setTotal_price_cent(long total_price_cent) {
        this.total_price_cent = total_price_cent;
    }

    public long getPay() {
        return pay;
    }

    public void setPay(long pay) {
        this.pay = pay;
    }

    public String getMain_desc() {
        return main_desc;
    }

    public void setMain_desc(String main_desc) {
        this.main_desc = main_desc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ShopVO getShop_vo() {
        return shop_vo;
    }

    public void setShop_vo(ShopVO shop_vo) {
        this.shop_vo = shop_vo;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter this object's entries.
     */
    public List<EntryVO> getEntries() {
        return entries;
    }

    public void setEntries(List<EntryVO> entries) {
        this.entries = entries;
    }

    @Override
    public String toString() {
        return "EstimateSheetVO{" +
                "estimate_sheet_id=" + estimate_sheet_id +
                ", quote_id=" + quote_id +
                ", shop_id=" + shop_id +
                ", total_price=" + total_price +
                ", total_price_str='" + total_price_str + '\'' +
                ", total_price_cent=" + total_price_cent +
                ", pay=" + pay +
                ", main_desc='" + main_desc + '\'' +
                ", status=" + status +
                ", shop_vo=" + shop_vo +
                ", entries=" + entries +
                '}';
    }
}
