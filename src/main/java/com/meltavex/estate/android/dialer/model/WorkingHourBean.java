/*
 * Holds one owner's working-hour record and its per-weekday start and end times, and carries both
 * through Android Parcels. The outer bean writes its scalar fields and then the list of weekday
 * entries. The list goes through writeList, so each entry is flattened by its own writeToParcel
 * and rebuilt through its CREATOR on the way back. Both classes read their fields in exactly the
 * order they were written, and that order is the only contract between writer and reader.
 */
package com.meltavex.estate.android.dialer.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class WorkingHourBean implements Parcelable {

    private int id;
    private long ownerId;
    private String type;
    private String workingHour;
    /**
     * Crosses the Parcel as one byte, 1 for true and 0 for false; any nonzero byte reads back as
     * true.
     */
    private boolean available;
    private List<WorkingHourInWeekdayFormatBean> workingHourInWeekdayFormat;

    public WorkingHourBean() {
    }

    public int getId() {
        return id;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public String getType() {
        return type;
    }

    public String getWorkingHour() {
        return workingHour;
    }

    public List<WorkingHourInWeekdayFormatBean> getWorkingHourInWeekdayFormat() {
        return workingHourInWeekdayFormat;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWorkingHour(String workingHour) {
        this.workingHour = workingHour;
    }

    public void setWorkingHourInWeekdayFormat(List<WorkingHourInWeekdayFormatBean> workingHourInWeekdayFormat) {
        this.workingHourInWeekdayFormat = workingHourInWeekdayFormat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order id, ownerId, type, workingHour, available, list must match the reads in
        // the Parcel constructor; reordering either side shifts every later field.
        dest.writeInt(this.id);
        dest.writeLong(this.ownerId);
        dest.writeString(this.type);
        dest.writeString(this.workingHour);
        dest.writeByte(this.available ? (byte) 1 : (byte) 0);
        dest.writeList(this.workingHourInWeekdayFormat);
    }

    protected WorkingHourBean(Parcel in) {
        this.id = in.readInt();
        this.ownerId = in.readLong();
        this.type = in.readString();
        this.workingHour = in.readString();
        this.available = in.readByte() != 0;
        // The list is created before readList fills it, so the field is non-null after unparceling
        // even when there were no entries.
        this.workingHourInWeekdayFormat = new ArrayList<WorkingHourInWeekdayFormatBean>();
        // The class loader lets readList find the weekday entry's CREATOR for each element.
        in.readList(this.workingHourInWeekdayFormat, WorkingHourInWeekdayFormatBean.class.getClassLoader());
    }

    /**
     * Used by the Parcel framework to rebuild beans through the constructor above and to make
     * typed arrays.
     */
    public static final Parcelable.Creator<WorkingHourBean> CREATOR = new Parcelable.Creator<WorkingHourBean>() {
        @Override
        public WorkingHourBean createFromParcel(Parcel source) {
            return new WorkingHourBean(source);
        }

        @Override
        public WorkingHourBean[] newArray(int size) {
            return new WorkingHourBean[size];
        }
    };

    /**
     * One weekday's hours; weekday, startTime and endTime are kept as plain strings, with no
     * parsing or checks here.
     */
    @Keep
    public static class WorkingHourInWeekdayFormatBean implements Parcelable {

        private String weekday;
        private String startTime;
        private String endTime;

        public WorkingHourInWeekdayFormatBean() {
        }

        public String getEndTime() {
            return endTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getWeekday() {
            return weekday;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setWeekday(String weekday) {
            this.weekday = weekday;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Three strings in the order weekday, start, end, matching the reads in the
            // constructor below.
            dest.writeString(this.weekday);
            dest.writeString(this.startTime);
            dest.writeString(this.endTime);
        }

        protected WorkingHourInWeekdayFormatBean(Parcel in) {
            this.weekday = in.readString();
            this.startTime = in.readString();
            this.endTime = in.readString();
        }

        public static final Parcelable.Creator<WorkingHourInWeekdayFormatBean> CREATOR = new Parcelable.Creator<WorkingHourInWeekdayFormatBean>() {
            @Override
            public WorkingHourInWeekdayFormatBean createFromParcel(Parcel source) {
                return new WorkingHourInWeekdayFormatBean(source);
            }

            @Override
            public WorkingHourInWeekdayFormatBean[] newArray(int size) {
                return new WorkingHourInWeekdayFormatBean[size];
            }
        };
    }
}
