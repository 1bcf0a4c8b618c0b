/*
 * One calendar week: its year, its week-in-year and week-of-month numbers, its start date and
 * label, and the DayItem list that WeeksAdapter binds cell by cell.
 */
package com.meltavex.estate.android.widget.calendarview.models;

import java.util.Date;
import java.util.List;

public class WeekItem {

    private Date startDate;

    /**
     * Null until setDays is called. WeeksAdapter reads its size while binding, so a week must get
     * its days first. The list is stored, not copied.
     */
    private List<DayItem> days;

    private int weekOfMonth;

    private int weekInYear;

    private int year;

    private String label;



    public WeekItem(int weekInYear, int year, Date startDate, String label, int weekOfMonth) {
        this.weekInYear = weekInYear;
        this.year = year;
        this.startDate = startDate;
        this.label = label;
        this.weekOfMonth = weekOfMonth;
    }

    public List<DayItem> getDays() {
        return days;
    }

    public int getWeekOfMonth() {
        return weekOfMonth;
    }

    public int getWeekInYear() {
        return weekInYear;
    }

    public int getYear() {
        return year;
    }

    public void setDays(List<DayItem> days) {
        this.days = days;
    }

    public void setWeekOfMonth(int weekOfMonth) {
        this.weekOfMonth = weekOfMonth;
    }

    public void setYear(int year) {
        this.year = year;
    }

    @Override
    public String toString() {
        return "WeekItem{" +
                "label='" + label + '\'' +
                ", weekInYear=" + weekInYear +
                ", year=" + year +
                '}';
    }
}
