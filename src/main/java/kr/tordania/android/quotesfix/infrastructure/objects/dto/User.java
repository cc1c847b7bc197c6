/*
 * An account's id, email, creation time, withdraw type code, language string and nick, as Gson
 * maps them. Missing keys leave 0 or null, and toString prints every field, including the email.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.dto;

import com.google.gson.annotations.SerializedName;

public class User {
  @SerializedName("user_id") public long Id;
  @SerializedName("email") public String Email;
  @SerializedName("created_at") public long CreatedAt;
  @SerializedName("withdraw_type") public int WithdrawType;
  @SerializedName("lang") public String Lang;
  @SerializedName("nick") public String Nick;

  @Override public String toString() {
    return "User{" + "Id=" + Id + ", Email='" + Email + '\'' + ", CreatedAt=" + CreatedAt + ", WithdrawType="
        + WithdrawType + ", Lang='" + Lang + '\'' + ", Nick='" + Nick + '\'' + '}';
  }
}
