/*
 * A review with its ids, an int point score, text and one car image, plus the full User, Shop,
 * Quote and Car it refers to, as Gson maps them.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.dto;

import com.google.gson.annotations.SerializedName;

public class Review {
  @SerializedName("review_id") public long Review_id;
  @SerializedName("shop_id") public long Shop_id;
  @SerializedName("quote_id") public long Quote_id;
  @SerializedName("car_id") public long Car_id;
  /**
   * Point is kept as the int that was sent. No range is enforced here.
   */
  @SerializedName("point") public int Point;
  @SerializedName("main_desc") public String Main_desc;
  @SerializedName("car_image_url_1") public Image_url CarImageUrl1;
  @SerializedName("user") public User User;
  @SerializedName("shop") public Shop Shop;
  @SerializedName("quote") public Quote Quote;
  @SerializedName("car") public Car Car;

  /**
   * The output includes the nested Quote, which prints its own Review field in turn, so the result
   * can be large.
   */
  @Override public String toString() {
    return "Review{" + "Review_id=" + Review_id + ", Shop_id=" + Shop_id + ", Quote_id=" + Quote_id + ", Car_id="
        + Car_id + ", Point=" + Point + ", Main_desc='" + Main_desc + '\'' + ", CarImageUrl1=" + CarImageUrl1
        + ", User=" + User + ", Shop=" + Shop + ", Quote=" + Quote + ", Car=" + Car + '}';
  }
}
