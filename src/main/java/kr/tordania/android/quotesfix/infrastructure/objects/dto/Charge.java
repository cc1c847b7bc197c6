/*
 * Gson holder for an int type and the Card used. It has no toString of its own, so Quote.toString
 * prints Object's default form for it.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.dto;

import com.google.gson.annotations.SerializedName;

public class Charge {
  @SerializedName("type") public int Type;
  @SerializedName("card") public Card Card;

}
