/*
 * One line of an estimate sheet as Gson maps it: the line's own id, the id of its sheet, the
 * service id and type text, a price and a description. toString lists every field.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.dto;

import com.google.gson.annotations.SerializedName;

public class Entry {
  @SerializedName("estimate_entry_id") public long Estimate_entry_id;
  @SerializedName("estimate_sheet_id") public long Estimate_sheet_id;
  @SerializedName("service_id") public long Service_id;
  @SerializedName("service_type_string") public String Service_type_string;
  /**
   * The price arrives in three forms: price as a float, price_str as text and price_cent as a
   * whole long. None is derived from another here, so each holds only what the JSON sent.
   */
  @SerializedName("price") public float Price;
  @SerializedName("price_str") public String Price_str;
  @SerializedName("price_cent") public long Price_cent;
  @SerializedName("main_desc") public String Main_desc;

  @Override public String toString() {
    return "Entry{" + "Estimate_entry_id=" + Estimate_entry_id + ", Estimate_sheet_id=" + Estimate_sheet_id
        + ", Service_id=" + Service_id + ", Service_type_string='" + Service_type_string + '\'' + ", Price=" + Price
        + ", Price_str='" + Price_str + '\'' + ", Price_cent=" + Price_cent + ", Main_desc='" + Main_desc + '\'' + '}';
  }
}
