/*
 * Two lists of Make read from the keys major and other. Either is null when its key is missing.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Makes {
  @SerializedName("major") public List<Make> Major;
  @SerializedName("other") public List<Make> Other;

  @Override public String toString() {
    return "Makes{" + "Major=" + Major + ", Other=" + Other + '}';
  }
}
