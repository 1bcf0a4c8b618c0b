/*
 * Carries a filter choice between Android components as a Parcelable: four on/off flags and an
 * optional date range. writeToParcel and the Parcel constructor must keep the same field order,
 * because Parcel data has no names and is read back by position.
 */
package com.meltavex.estate.android.dialer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class CallHistoryFilterItem implements Parcelable {
    boolean firstFlag = false;
    boolean secondFlag = false;
    boolean thirdFlag = false;
    boolean fourthFlag = false;
    Date startDate;
    Date endDate;

    public CallHistoryFilterItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.firstFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.secondFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.thirdFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.fourthFlag ? (byte) 1 : (byte) 0);
        // A null date is written as -1 and read back as null, so -1 is reserved for that meaning.
        // For example, a null endDate writes -1, and the reader restores null rather than a Date
        // at -1 ms.
        dest.writeLong(this.startDate != null ? this.startDate.getTime() : -1);
        dest.writeLong(this.endDate != null ? this.endDate.getTime() : -1);
    }

    protected CallHistoryFilterItem(Parcel in) {
        // Any nonzero byte reads as true, which matches the 1 or 0 written above.
        this.firstFlag = in.readByte() != 0;
        this.secondFlag = in.readByte() != 0;
        this.thirdFlag = in.readByte() != 0;
        this.fourthFlag = in.readByte() != 0;
        long tmpStartDate = in.readLong();
        this.startDate = tmpStartDate == -1 ? null : new Date(tmpStartDate);
        long tmpEndDate = in.readLong();
        this.endDate = tmpEndDate == -1 ? null : new Date(tmpEndDate);
    }

    public static final Parcelable.Creator<CallHistoryFilterItem> CREATOR = new Parcelable.Creator<CallHistoryFilterItem>() {
        @Override
        public CallHistoryFilterItem createFromParcel(Parcel source) {
            return new CallHistoryFilterItem(source);
        }

        @Override
        public CallHistoryFilterItem[] newArray(int size) {
            return new CallHistoryFilterItem[size];
        }
    };
}
