/*
 * A priced estimate mapped by Gson, tying a quote id to a shop id. It carries totals in three
 * forms, an int status code, the embedded Shop and its Entry lines. toString nests the Shop's
 * output and each Entry's, so its length grows with the number of entries.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EstimateSheet {
  @SerializedName("estimate_sheet_id") public long Estimate_sheet_id;
  @SerializedName("quote_id") public long Quote_id;
  @SerializedName("shop_id") public long Shop_id;
  @SerializedName("total_price") public float Total_price;
  @SerializedName("total_price_str") public String Total_price_str;
  @SerializedName("total_price_cent") public long Total_price_cent;
  @SerializedName("main_desc") public String Main_desc;
  @SerializedName("status") public int Status;
  @SerializedName("shop") public Shop Shop;
  /**
   * Entries is null, not empty, when the JSON has no entries key, and toString then prints null.
   */
  @SerializedName("entries") public List<Entry> Entries;

  @Override public String toString() {
    return "EstimateSheet{" + "Estimate_sheet_id=" + Estimate_sheet_id + ", Quote_id=" + Quote_id + ", Shop_id="
        + Shop_id + ", Total_price=" + Total_price + ", Total_price_str='" + Total_price_str + '\''
        + ", total_price_cent=" + Total_price_cent + ", Main_desc='" + Main_desc + '\'' + ", Status=" + Status
        + ", Shop=" + Shop + ", Entries=" + Entries + '}';
  }
}
