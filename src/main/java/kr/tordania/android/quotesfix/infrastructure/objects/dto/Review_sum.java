/*
 * Two longs read from the keys point and count. toString prints Count first, and nothing here
 * divides one by the other.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.dto;

import com.google.gson.annotations.SerializedName;

public class Review_sum {
  @SerializedName("point") public long Point;
  @SerializedName("count") public long Count;

  @Override public String toString() {
    return "Review_sum{" + "Count=" + Count + ", Point=" + Point + '}';
  }
}
