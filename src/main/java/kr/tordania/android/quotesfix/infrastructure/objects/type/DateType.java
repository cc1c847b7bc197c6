/*
 * Parcelable wrapper around a list of ScheduleVO entries, so the whole list can travel in a
 * Parcel. writeToParcel and the Parcel constructor each handle that single list, and toString
 * prints it.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.type;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import kr.tordania.android.quotesfix.infrastructure.objects.vo.ScheduleVO;

public class DateType implements Parcelable {
    private List<ScheduleVO> scheduleVOList;

    public DateType() {

    }

    protected DateType(Parcel in) {
        // createTypedArrayList rebuilds each element through ScheduleVO.CREATOR; when a null list
        // was written it returns null, so null survives a round trip instead of becoming an empty
        // list.
        scheduleVOList = in.createTypedArrayList(ScheduleVO.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the list length and then each element, or a null marker when the list is null,
        // which is the shape createTypedArrayList expects.
        dest.writeTypedList(scheduleVOList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<ScheduleVO> getScheduleVOList() {
        return scheduleVOList;
    }

    public void setScheduleVOList(List<ScheduleVO> scheduleVOList) {
        this.scheduleVOList = scheduleVOList;
    }

    public static final Creator<DateType> CREATOR = new Creator<DateType>() {
        @Override
        public DateType createFromParcel(Parcel in) {
            return new DateType(in);
        }

        @Override
        public DateType[] newArray(int size) {
            return new DateType[size];
        }
    };

    @Override
    public String toString() {
        return "DateType{" +
                "scheduleVOList=" + scheduleVOList +
                '}';
    }
}
