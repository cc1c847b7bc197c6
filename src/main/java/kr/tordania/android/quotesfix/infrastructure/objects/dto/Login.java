/*
 * Pairs a Secret and a User read from the keys secret and user. toString prints both through their
 * own toString, so the access token appears in its output.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.dto;

import com.google.gson.annotations.SerializedName;

public class Login {
  @SerializedName("secret") public Secret Secret;
  @SerializedName("user") public User User;

  @Override public String toString() {
    return "Login{" + "Secret=" + Secret + ", User=" + User + '}';
  }
}
