/*
 * A shop's contact and address fields, its location, creation time, free services and review
 * totals, as Gson maps them. toString prints every field and nests each Service and the
 * Review_sum.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Shop {
  @SerializedName("shop_id") public long Shop_id;
  @SerializedName("email") public String Email;
  @SerializedName("contact_name") public String Contact_name;
  @SerializedName("shop_name") public String Shop_name;
  @SerializedName("phone_num") public String Phone_num;
  /**
   * Location is a list of doubles taken as sent, like Quote's. Neither its length nor its order is
   * checked.
   */
  @SerializedName("location") public List<Double> Location;
  @SerializedName("state") public String State;
  @SerializedName("city") public String City;
  @SerializedName("address") public String Address;
  @SerializedName("etc_address") public String Etc_address;
  @SerializedName("created_at") public long Created_at;
  /**
   * FreeServices is null when free_services is absent, and empty only when the JSON sends an empty
   * array.
   */
  @SerializedName("free_services") public List<Service> FreeServices;
  /**
   * Review_sum holds the raw point and count totals. No average is computed in this class.
   */
  @SerializedName("review_sum") public Review_sum Review_sum;

  @Override public String toString() {
    return "Shop{" + "Shop_id=" + Shop_id + ", Email='" + Email + '\'' + ", Contact_name='" + Contact_name + '\''
        + ", Shop_name='" + Shop_name + '\'' + ", Phone_num='" + Phone_num + '\'' + ", Location=" + Location
        + ", "
        + "State='"
        + State
        + '\''
        + ", City='"
        + City
        + '\''
        + ", Address='"
        + Address
        + '\''
        + ", Etc_address='"
        + Etc_address
        + '\''
        + ", Created_at="
        + Created_at
        + ", FreeServices="
        + FreeServices
        + ", Review_sum="
        + Review_sum
        + '}';
  }
}
