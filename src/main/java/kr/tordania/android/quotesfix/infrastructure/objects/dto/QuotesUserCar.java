/*
 * Wraps a single UserCar read from the key user_car. toString delegates to that object.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.dto;

import com.google.gson.annotations.SerializedName;

public class QuotesUserCar {
  @SerializedName("user_car") public UserCar UserCar;

  @Override public String toString() {
    return "QuotesUserCar{" + "UserCar=" + UserCar + '}';
  }
}
