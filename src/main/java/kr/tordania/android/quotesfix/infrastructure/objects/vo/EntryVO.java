/*
 * Parcelable copy of one estimate line taken from the Entry DTO: its entry, sheet and service ids,
 * a service type string, a description and three forms of the price. The DTO constructor copies
 * each field as is, and writeToParcel and the Parcel constructor move the eight fields in one
 * fixed order. Getters and setters expose every field directly.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.vo;

import android.os.Parcel;
import android.os.Parcelable;

import kr.tordania.android.quotesfix.infrastructure.objects.dto.Entry;

public class EntryVO implements Parcelable {
    /**
     * estimate_sheet_id records which sheet this entry belongs to; nothing here checks it against
     * any EstimateSheetVO.
     */
    private long estimate_entry_id;
    private long estimate_sheet_id;
    private long service_id;
    private String service_type_string;
    /**
     * price (float), price_str (string) and price_cent (long) are stored side by side with no
     * conversion between them. Each is copied from the DTO or set on its own, so they match only
     * if the source keeps them consistent.
     */
    private float price;
    private String price_str;
    private long price_cent;
    private String main_desc;

    /**
     * A null entry throws on the first dereference; null strings inside it are copied as null.
     */
    public EntryVO(Entry entry){
        estimate_entry_id = entry.Estimate_entry_id;
        estimate_sheet_id = entry.Estimate_sheet_id;
        service_id = entry.Service_id;
        service_type_string = entry.Service_type_string;
        price = entry.Price;
        price_str = entry.Price_str;
        price_cent = entry.Price_cent;
        main_desc = entry.Main_desc;
    }


    /**
     * The order is three longs, a string, a float, a string, a long and a string, mirroring
     * writeToParcel. If price_cent were read before price_str, the long would take bytes meant for
     * the string and every later field would be wrong.
     */
    protected EntryVO(Parcel in) {
        estimate_entry_id = in.readLong();
        estimate_sheet_id = in.readLong();
        service_id = in.readLong();
        service_type_string = in.readString();
        // Read as a float to match writeFloat; changing the type on one side only would break
        // every later field.
        price = in.readFloat();
        price_str = in.readString();
        price_cent = in.readLong();
        main_desc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(estimate_entry_id);
        dest.writeLong(estimate_sheet_id);
        dest.writeLong(service_id);
        dest.writeString(service_type_string);
        // Any field added here must go into the Parcel constructor at the same position.
        dest.writeFloat(price);
        dest.writeString(price_str);
        dest.writeLong(price_cent);
        dest.writeString(main_desc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EntryVO> CREATOR = new Creator<EntryVO>() {
        @Override
        public EntryVO createFromParcel(Parcel in) {
            return new EntryVO(in);
        }

        @Override
        public EntryVO[] newArray(int size) {
            return new EntryVO[size];
        }
    };

    @Override
    public String toString() {
        return "EntryVO{" +
                "estimate_entry_id=" + estimate_entry_id +
                ", estimate_sheet_id=" + estimate_sheet_id +
                ", service_id=" + service_id +
                ", service_type_string='" + service_type_string + '\'' +
                ", price=" + price +
                ", price_str='" + price_str + '\'' +
                ", price_cent=" + price_cent +
                ", main_desc='" + main_desc + '\'' +
                '}';
    }

    public long getEstimate_entry_id() {
        return estimate_entry_id;
    }

    public void setEstimate_entry_id(long estimate_entry_id) {
        this.estimate_entry_id = estimate_entry_id;
    }

    public long getEstimate_sheet_id() {
        return estimate_sheet_id;
    }

    public void setEstimate_sheet_id(long estimate_sheet_id) {
        this.estimate_sheet_id = estimate_sheet_id;
    }

    public long getService_id() {
        return service_id;
    }

    public void setService_id(long service_id) {
        this.service_id = service_id;
    }

    public String getService_type_string() {
        return service_type_string;
    }

    public void setService_type_string(String service_type_string) {
        this.service_type_string = service_type_string;
    }

    public float getPrice() {
        return price;
    }

    /**
     * Updates only the float price; price_str and price_cent keep their old values until they are
     * set separately.
     */
    public void setPrice(float price) {
        this.price = price;
    }

    public String getPrice_str() {
        return price_str;
    }

    public void setPrice_str(String price_str) {
        this.price_str = price_str;
    }

    public long getPrice_cent() {
        return price_cent;
    }

    /**
     * Likewise independent of price and price_str, which this setter does not update.
     */
    public void setPrice_cent(long price_cent) {
        this.price_cent = price_cent;
    }

    public String getMain_desc() {
        return main_desc;
    }

    public void setMain_desc(String main_desc) {
        this.main_desc = main_desc;
    }
}
