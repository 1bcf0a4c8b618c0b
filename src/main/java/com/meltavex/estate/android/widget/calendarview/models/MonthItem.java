/*
 * Holds a year and a month together with a list of WeekItem rows. There is no setter, so the list
 * created here is the only one; callers add weeks through the list that getWeeks returns.
 */
package com.meltavex.estate.android.widget.calendarview.models;

import java.util.ArrayList;
import java.util.List;

public class MonthItem {

    private int year;

    private int month;

    private List<WeekItem> weeks;

    public MonthItem(int year, int month) {
        this.year = year;
        this.month = month;
        weeks = new ArrayList<>();
    }

    public int getMonth() {
        return month;
    }

    public List<WeekItem> getWeeks() {
        return weeks;
    }

    public int getYear() {
        return year;
    }

    @Override
    public String toString() {
        return "MonthItem{" +
                "year='" + year + '\'' +
                ", month=" + month +
                '}';
    }
}
