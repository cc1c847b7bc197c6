/*
 * A make's name and its nested Logo. toString wraps the Logo's own output in single quotes.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.dto;

import com.google.gson.annotations.SerializedName;

public class Make {
  @SerializedName("name") public String Name;
  @SerializedName("logo") public Logo Logo;

  @Override public String toString() {
    return "Make{" + "Name='" + Name + '\'' + ", Logo='" + Logo + '\'' + '}';
  }
}
