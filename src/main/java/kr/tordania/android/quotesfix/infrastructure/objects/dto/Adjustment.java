/*
 * Gson holder for two EstimateSheet objects, read from the keys estimate_sheet and
 * estimate_sheet_prev. Either stays null when its key is absent, and toString prints both nested
 * sheets.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.dto;

import com.google.gson.annotations.SerializedName;

public class Adjustment {
  @SerializedName("estimate_sheet") public EstimateSheet estimateSheet;
  @SerializedName("estimate_sheet_prev") public EstimateSheet estimateSheetPrev;

  @Override public String toString() {
    return "Adjustment{"
        + "estimateSheet="
        + estimateSheet
        + ", estimateSheetPrev="
        + estimateSheetPrev
        + '}';
  }
}
