/*
 * Holds the single access_token string. toString prints the token in full, and so does the
 * toString of any object that nests a Secret, such as Login.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.dto;

import com.google.gson.annotations.SerializedName;

//summary 계정 보안 Data Object(string access_token)
public class Secret {
  @SerializedName("access_token") public String AccessToken;

  @Override public String toString() {
    return "Secret{" + "AccessToken='"
        + AccessToken
        + '\''
        + '}';
  }
}
