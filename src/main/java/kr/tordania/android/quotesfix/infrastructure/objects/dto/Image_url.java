/*
 * Four strings read by Gson from the keys thumb, small, large and original. Any absent key stays
 * null and prints as null in toString.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.dto;

import com.google.gson.annotations.SerializedName;

public class Image_url {
  @SerializedName("thumb") public String Thumb;
  @SerializedName("small") public String Small;
  @SerializedName("large") public String Large;
  @SerializedName("original") public String Original;

  @Override public String toString() {
    return "Image_url{" + "Thumb='" + Thumb + '\'' + ", Small='" + Small + '\'' + ", Large='" + Large + '\''
        + ", Original='" + Original + '\'' + '}';
  }
}
