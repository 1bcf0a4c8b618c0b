package com.meltavex.estate.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

// The manifest's application: DateFormat reads its strings from EstateApplication.getContext() as it loads.
@RunWith(RobolectricTestRunner.class)
public class DateFormatTest {

    @Test
    public void twelveHourTimesReadTwelveAtNoonAndMidnight() {
        assertEquals("Today  12:05 PM", DateFormat.formatTime(today(12)));
        assertEquals("Today  12:05 AM", DateFormat.formatTime(today(0)));
        assertEquals("Today  01:05 PM", DateFormat.formatTime(today(13)));
        assertEquals("12:05 PM", DateFormat.formatTodayOrDate(today(12)));
        assertEquals("12:05:00 PM", DateFormat.formatTimeOfDay(today(12)));
        Calendar march15 = Calendar.getInstance();
        march15.set(2024, Calendar.MARCH, 15, 12, 5, 0);
        assertEquals("Mar 15th @ 12:05 PM", DateFormat.formatOrdinalDate(march15.getTimeInMillis()));
    }

    /** Today at hour:05:00 in the default zone. */
    private static long today(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 5);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
