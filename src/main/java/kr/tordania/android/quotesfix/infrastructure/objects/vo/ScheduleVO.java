/*
 * Holds one schedule slot, made of an id plus start and end values. It is copied from the Schedule
 * DTO and passed through a Parcel as three longs. writeToParcel and the Parcel constructor keep
 * the order id, start, end. The values are stored as given, with no check on how startAt and endAt
 * relate.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.vo;

import android.os.Parcel;
import android.os.Parcelable;

import kr.tordania.android.quotesfix.infrastructure.objects.dto.Schedule;

public class ScheduleVO implements Parcelable {
    private long scheduleId;
    private long startAt;
    private long endAt;


    /**
     * schedule must be non-null; its three values are copied unchanged.
     */
    public ScheduleVO(Schedule schedule) {
        this.scheduleId = schedule.Schedule_id;
        this.startAt = schedule.Start_at;
        this.endAt = schedule.End_at;
    }

    /**
     * Reads three longs in write order. Because all three are longs, swapping the startAt and
     * endAt reads would silently swap the slot's bounds rather than fail.
     */
    protected ScheduleVO(Parcel in) {
        scheduleId = in.readLong();
        startAt = in.readLong();
        endAt = in.readLong();
    }

    public static final Creator<ScheduleVO> CREATOR = new Creator<ScheduleVO>() {
        @Override
        public ScheduleVO createFromParcel(Parcel in) {
            return new ScheduleVO(in);
        }

        @Override
        public ScheduleVO[] newArray(int size) {
            return new ScheduleVO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(scheduleId);
        dest.writeLong(startAt);
        dest.writeLong(endAt);
    }

    public long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public long getStartAt() {
        return startAt;
    }

    public void setStartAt(long startAt) {
        this.startAt = startAt;
    }

    public long getEndAt() {
        return endAt;
    }

    public void setEndAt(long endAt) {
        this.endAt = endAt;
    }

    @Override
    public String toString() {
        return "ScheduleVO{" +
                "scheduleId=" + scheduleId +
                ", startAt=" + startAt +
                ", endAt=" + endAt +
                '}';
    }
}
