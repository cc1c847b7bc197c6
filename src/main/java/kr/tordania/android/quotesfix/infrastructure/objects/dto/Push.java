/*
 * The object Gson builds from a push data message, with an Aps under aps and an Hb under hb.
 * Either stays null when its key is absent.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.dto;

import com.google.gson.annotations.SerializedName;

// FCM data 메시지를 담는 push dto
public class Push {
  @SerializedName("aps") public Aps Aps;
  @SerializedName("hb")
  public Hb Hb;

  @Override public String toString() {
    return "Push{" + "Aps=" + Aps + ", Hb=" + Hb + '}';
  }
}
