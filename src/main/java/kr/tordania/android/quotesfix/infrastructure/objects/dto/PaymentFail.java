/*
 * Gson holder combining an int type, a card_id string, a Quote and a list of Payment. toString
 * prints the whole nested Quote and every Payment.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentFail {
  @SerializedName("type") public int Type;
  @SerializedName("card_id") public String Card_id;
  @SerializedName("quote") public Quote Quote;
  @SerializedName("payments") public List<Payment> Payments;

  @Override public String toString() {
    return "PaymentFail{"
        + "Type="
        + Type
        + ", Card_id='"
        + Card_id
        + '\''
        + ", Quote="
        + Quote
        + ", Payments="
        + Payments
        + '}';
  }
}
