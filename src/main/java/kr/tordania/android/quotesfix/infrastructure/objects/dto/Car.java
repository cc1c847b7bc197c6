/*
 * Car record mapped by Gson from snake_case keys, with an id, an int type, make, model, title, an
 * int year, trim and a logo string.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.dto;

import com.google.gson.annotations.SerializedName;

public class Car {
  /**
   * car_id maps to Id. A missing key leaves Id at 0, as Gson does for every primitive field here.
   */
  @SerializedName("car_id") public long Id;
  @SerializedName("type") public int Type;
  @SerializedName("make") public String Make;
  @SerializedName("model") public String Model;
  @SerializedName("title") public String Title;
  @SerializedName("year") public int Year;
  @SerializedName("trim") public String Trim;
  @SerializedName("logo") public String Logo;

  @Override public String toString() {
    return "Car{" + "Id=" + Id + ", Type=" + Type + ", Make='" + Make + '\'' + ", Model='" + Model + '\''
        + ", Title='" + Title + '\'' + ", Year=" + Year + ", Trim='" + Trim + '\'' + ", Logo='" + Logo + '\'' + '}';
  }
}
