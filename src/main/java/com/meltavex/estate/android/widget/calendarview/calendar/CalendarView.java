package com.meltavex.estate.android.widget.calendarview.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.widget.calendarview.calendar.weekslist.WeekListView;
import com.meltavex.estate.android.widget.calendarview.calendar.weekslist.WeeksAdapter;

import java.util.Calendar;

/**
 * The calendar strip above the event list: a vertical list of weeks starting at today.
 */
public class CalendarView extends LinearLayout {
    private final WeekListView weekListView;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        weekListView = new WeekListView(context);
        weekListView.setLayoutManager(new LinearLayoutManager(context));
        weekListView.setAdapter(new WeeksAdapter(context, Calendar.getInstance(), Color.DKGRAY, Color.BLUE, Color.LTGRAY));
        addView(weekListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** How far the event list may push the calendar up: all week rows but the first of the five shown. */
    public int getWholeMovableDistance() {
        return (int) (getResources().getDimension(R.dimen.day_cell_height) * 4);
    }
}
