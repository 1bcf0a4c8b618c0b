/*
 * Static helpers that compare calendar fields as each Calendar reports them in its own time zone.
 * Two dates match when year, month and day of month agree. A calendar matches a WeekItem when its
 * WEEK_OF_YEAR and YEAR equal the item's week and year.
 */
package com.meltavex.estate.android.utils;

import com.meltavex.estate.android.widget.calendarview.models.WeekItem;

import java.util.Calendar;
import java.util.Date;

public class DateHelper {

    public static boolean isSameDay(Calendar cal1, Calendar cal2){
        return cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The Date is first placed in a new Calendar using the default time zone and locale.
     */
    public static boolean isSameDayAsDate(Calendar calendar, Date date){
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date);
        return calendar.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && calendar.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }


    public static boolean isSameWeek(Calendar cal1, WeekItem weekItem){
        return cal1.get(Calendar.WEEK_OF_YEAR) == weekItem.getWeekInYear()
                && cal1.get(Calendar.YEAR) == weekItem.getYear();
    }

}
