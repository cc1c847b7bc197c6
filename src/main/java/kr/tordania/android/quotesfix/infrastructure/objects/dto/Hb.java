/*
 * Gson holder for three long values read from the keys type, sid and id. toString prints id before
 * sid.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.dto;

import com.google.gson.annotations.SerializedName;

public class Hb {
  @SerializedName("type") public long Type;
  @SerializedName("sid") public long sid;
  @SerializedName("id") public long id;

  @Override public String toString() {
    return "Hb{" + "Type=" + Type + ", id=" + id + ", " + "sid=" + sid + '}';
  }
}
