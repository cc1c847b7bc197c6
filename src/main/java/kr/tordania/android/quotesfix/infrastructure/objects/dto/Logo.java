/*
 * Two strings read from the keys on and off. toString quotes On but prints Off without quotes.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.dto;

import com.google.gson.annotations.SerializedName;

public class Logo {
  @SerializedName("on") public String On;
  @SerializedName("off") public String Off;

  @Override public String toString() {
    return "Logo{" + "On='" + On + '\'' + ", Off=" + Off + '}';
  }
}
