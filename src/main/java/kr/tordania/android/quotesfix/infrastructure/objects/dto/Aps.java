/*
 * Holds the sound, badge and alert values of a push payload's aps object, filled by Gson from the
 * matching lowercase keys. All three are Strings, so a numeric badge is kept as its text, and
 * toString quotes each value.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.dto;

import com.google.gson.annotations.SerializedName;

//summary APN protocol DTO(Data Transfer Object)
public class Aps {
  @SerializedName("sound") public String Sound;
  @SerializedName("badge") public String Badge;
  @SerializedName("alert") public String Alert;

  @Override public String toString() {
    return "Aps{" + "Sound='" + Sound + '\'' + ", Badge='" + Badge + '\'' + ", Alert='" + Alert + '\'' + '}';
  }
}
