/*
 * Gson holder for a card's id, brand and last4 strings. toString prints all three quoted.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.dto;

import com.google.gson.annotations.SerializedName;

public class Card {
  @SerializedName("card_id") public String Card_id;
  @SerializedName("brand") public String Brand;
  @SerializedName("last4") public String Last4;

  @Override public String toString() {
    return "Card{" + "Card_id='" + Card_id + '\'' + ", Brand='" + Brand + '\'' + ", Last4='" + Last4 + '\'' + '}';
  }
}
