/*
 * Parcelable model of one calendar day: its Date, day-of-month number, label and display flags
 * such as selection and first-of-month. fromCalendar builds one from a Calendar, taking today and
 * the month label format from the shared CalendarManager. writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package com.meltavex.estate.android.widget.calendarview.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.android.utils.DateHelper;
import com.meltavex.estate.android.widget.calendarview.CalendarManager;

import java.util.Calendar;
import java.util.Date;

public class DayItem implements Parcelable {

    private Date date;

    private int rank;

    private boolean selected;

    /**
     * WeeksAdapter reads this directly for the badge, and 0 hides the badge. It is not written to
     * the parcel, so a restored copy has 0.
     */
    public int undoneCount; //未做的

    private int dayOfMonth;

    private boolean inMonth;

    private boolean firstDay;

    private boolean marked = false;

    private String label;

    public DayItem(Date date, int dayOfMonth, boolean inMonth, String label) {
        this.date = date;
        this.dayOfMonth = dayOfMonth;
        this.inMonth = inMonth;
        this.label = label;
    }

    /**
     * Takes today and the label format from CalendarManager.peekInstance(), and the label is that
     * format applied to the date.
     */
    public static DayItem fromCalendar(Calendar calendar) {
        Date date = calendar.getTime();
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        // inMonth is set from DateHelper.isSameDay against CalendarManager's today, not from the
        // month of the date.
        boolean inMonth = DateHelper.isSameDay(calendar, CalendarManager.peekInstance().getToday());
        DayItem dayItem = new DayItem(date, dayOfMonth, inMonth,
                CalendarManager.peekInstance().getMonthHalfNameFormat().format(date));
        // Day 1 of any month sets firstDay.
        if (dayOfMonth == 1) {
            dayItem.setFirstDay(true);
        }

        dayItem.setInMonth(inMonth);
        return dayItem;

    }

    public Date getDate() {
        return date;
    }

    public int getRank() {
        return rank;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public boolean isFirstDay() {
        return firstDay;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setFirstDay(boolean firstDay) {
        this.firstDay = firstDay;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setInMonth(boolean inMonth) {
        this.inMonth = inMonth;
    }

    @Override
    public String toString() {
        return "DayItem{" +
                "Date='" + (date != null ? date.toString() : "") +
                ", value=" + dayOfMonth +
                '}';
    }


    public static final Creator<DayItem> CREATOR = new Creator<DayItem>() {
        @Override
        public DayItem createFromParcel(Parcel in) {
            return new DayItem(in);
        }

        @Override
        public DayItem[] newArray(int size) {
            return new DayItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null date is written as -1 and read back as null.
        dest.writeLong(date != null ? date.getTime() : -1);
        dest.writeInt(this.dayOfMonth);
        dest.writeInt(this.rank);
        dest.writeByte((byte) (this.inMonth ? 1 : 0));
        dest.writeByte((byte) (this.firstDay ? 1 : 0));
        dest.writeByte((byte) (this.selected ? 1 : 0));
        dest.writeString(this.label);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Date, day number, rank, the
     * three flags and label are restored, while undoneCount and marked keep their defaults.
     */
    protected DayItem(Parcel in) {
        long tmpDate = in.readLong();
        this.date = tmpDate != -1 ? new Date(tmpDate) : null;
        this.dayOfMonth = in.readInt();
        this.rank = in.readInt();
        this.inMonth = in.readByte() != 0;
        this.firstDay = in.readByte() != 0;
        this.selected = in.readByte() != 0;
        this.label = in.readString();
    }
}
