/*
 * A payment option with an int type, a name, its list of Card entries and the string under the key
 * default. That key is a Java keyword, so the field is named Default and mapped by annotation.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Payment {
  @SerializedName("type") public int Type;
  @SerializedName("name") public String Name;
  @SerializedName("cards") public List<Card> Cards;
  @SerializedName("default") public String Default;

  @Override public String toString() {
    return "Payment{" + "Type=" + Type + ", Name='" + Name + '\'' + ", Cards=" + Cards + ", Default='" + Default + '\''
        + '}';
  }
}
