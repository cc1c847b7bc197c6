/*
 * A schedule entry linking a shop id and a quote id. It has int type and status codes, a title, a
 * description, and start and end times as Gson maps them.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.dto;

import com.google.gson.annotations.SerializedName;

public class Schedule {
  @SerializedName("schedule_id") public long Schedule_id;
  @SerializedName("shop_id") public long Shop_id;
  @SerializedName("quote_id") public long Quote_id;
  @SerializedName("type") public int Type;
  @SerializedName("status") public int Status;
  @SerializedName("title") public String Title;
  @SerializedName("main_desc") public String Main_desc;
  /**
   * Start_at and End_at are longs as sent. Nothing here checks that start comes before end, and no
   * time unit is applied.
   */
  @SerializedName("start_at") public long Start_at;
  @SerializedName("end_at") public long End_at;

  @Override public String toString() {
    return "Schedule{" + "Schedule_id=" + Schedule_id + ", Shop_id=" + Shop_id + ", Quote_id=" + Quote_id + ", Type="
        + Type + ", Status=" + Status + ", Title='" + Title + '\'' + ", Main_desc='" + Main_desc + '\'' + ", Start_at="
        + Start_at + ", End_at=" + End_at + '}';
  }
}
