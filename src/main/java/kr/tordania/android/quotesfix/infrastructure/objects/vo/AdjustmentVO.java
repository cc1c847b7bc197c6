/*
 * Pairs two EstimateSheetVO values, built from an Adjustment DTO's estimateSheet and
 * estimateSheetPrev, and parcels them as nested Parcelables. There is no no-argument constructor,
 * so an instance comes only from an Adjustment or from a Parcel. Getters and setters replace
 * either sheet independently.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.vo;

import android.os.Parcel;
import android.os.Parcelable;

import kr.tordania.android.quotesfix.infrastructure.objects.dto.Adjustment;

public class AdjustmentVO implements Parcelable {
    private EstimateSheetVO estimateSheetVO;
    private EstimateSheetVO EstimateSheetPrevVO;

    /**
     * Dereferences adjustment, so a null argument throws. Both sheets are wrapped unconditionally,
     * with no null check of its own, unlike the card check in ChargeVO.
     */
    public AdjustmentVO(Adjustment adjustment){
        estimateSheetVO = new EstimateSheetVO(adjustment.estimateSheet);
        EstimateSheetPrevVO = new EstimateSheetVO(adjustment.estimateSheetPrev);
    }

    protected AdjustmentVO(Parcel in) {
        // Reads the current sheet first and then the previous one, which matches writeToParcel;
        // swapping either order would swap the two sheets after a round trip.
        estimateSheetVO = in.readParcelable(EstimateSheetVO.class.getClassLoader());
        EstimateSheetPrevVO = in.readParcelable(EstimateSheetVO.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "AdjustmentVO{" +
                "estimateSheetVO=" + estimateSheetVO +
                ", EstimateSheetPrevVO=" + EstimateSheetPrevVO +
                '}';
    }

    public EstimateSheetVO getEstimateSheetVO() {
        return estimateSheetVO;
    }

    public void setEstimateSheetVO(EstimateSheetVO estimateSheetVO) {
        this.estimateSheetVO = estimateSheetVO;
    }

    public EstimateSheetVO getEstimateSheetPrevVO() {
        return EstimateSheetPrevVO;
    }

    public void setEstimateSheetPrevVO(EstimateSheetVO estimateSheetPrevVO) {
        EstimateSheetPrevVO = estimateSheetPrevVO;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags are passed on unchanged to each nested sheet's writeToParcel.
        dest.writeParcelable(estimateSheetVO, flags);
        dest.writeParcelable(EstimateSheetPrevVO, flags);
    }

    public static final Creator<AdjustmentVO> CREATOR = new Creator<AdjustmentVO>() {
        @Override
        public AdjustmentVO createFromParcel(Parcel in) {
            return new AdjustmentVO(in);
        }

        @Override
        public AdjustmentVO[] newArray(int size) {
            return new AdjustmentVO[size];
        }
    };
}
