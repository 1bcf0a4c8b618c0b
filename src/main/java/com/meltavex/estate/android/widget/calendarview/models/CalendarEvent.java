/*
 * A calendar entry that exposes its Calendar time and its DayItem.
 */
package com.meltavex.estate.android.widget.calendarview.models;

import java.util.Calendar;

public interface CalendarEvent {

    Calendar getCalendar();

    DayItem getDayItem();

}
