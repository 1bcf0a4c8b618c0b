/*
 * Builds the month, week and day rows of a calendar view for a date range. `setDateRange` moves a
 * cursor one week at a time from the minimum to the maximum, creates a seven-day `WeekItem` per
 * step, and appends it to the newest `MonthItem`. `adjustLastWeek` splits a row that crosses a
 * month boundary into two padded rows. The day, week, month and event lists are shared and changed
 * in place, and `getLastMonth` is always where new rows go. `setLocale`, which
 * `setDateRangeInternal` calls first, must run before any row is built because the formats and
 * locale come from it. `getSelectableDays` separately builds a short strip of days around a given
 * time.
 */
package com.meltavex.estate.android.widget.calendarview;

import android.content.Context;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.chime.TaskApptUtil;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.calendarview.models.CalendarEvent;
import com.meltavex.estate.android.widget.calendarview.models.DayItem;
import com.meltavex.estate.android.widget.calendarview.models.MonthItem;
import com.meltavex.estate.android.widget.calendarview.models.WeekItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarManager {
    /**
     * Created on the first `getInstance` call and then reused. Contexts passed in later calls are
     * ignored.
     */
    private static CalendarManager instance;

    private Locale locale;
    private Calendar cursor;
    private SimpleDateFormat dayNameFormat;
    private SimpleDateFormat monthHalfNameFormat;

    private Calendar minCalendar;
    private Calendar maxCalendar;
    /**
     * Replaced whenever `setLocale` or `setDateRangeInternal` runs.
     */
    private Calendar today = Calendar.getInstance();

    private List<DayItem> dayItems = new ArrayList<>();
    private List<WeekItem> weekItems = new ArrayList<>();
    private List<MonthItem> monthItems = new ArrayList<>();
    private List<CalendarEvent> events = new ArrayList<>();

    private Context context;

    public CalendarManager(Context ctx) {
        this.context = ctx;
    }

    /**
     * The rank here is `DAY_OF_WEEK`, from 1 for Sunday to 7 for Saturday. Grid rows instead use a
     * column index from 0 to 6.
     */
    private void addDay(Calendar dayForPossibleAddition, List<DayItem> daysList, int pos) {
        DayItem day = DayItem.fromCalendar(dayForPossibleAddition);
        day.setRank(dayForPossibleAddition.get(Calendar.DAY_OF_WEEK));
        daysList.add(pos, day);
    }

    private void addWeekToMonth(WeekItem weekInMonth) {
        // This needs at least one `MonthItem`, because `getLastMonth` returns null on an empty
        // list.
        getLastMonth().getWeeks().add(weekInMonth);
    }

    private List<DayItem> createWeekDays(Calendar date) {
        // Works on a copy, so the caller's cursor does not move. The locale sets which day a week
        // starts on.
        Calendar weekC = Calendar.getInstance(locale);
        weekC.setTime(date.getTime());

        List<DayItem> weekDays = new ArrayList<>();

        // Need to go to first default day week
        int dayOfWeek = weekC.get(Calendar.DAY_OF_WEEK);
        // This steps back to the locale's first weekday. With Monday as the first day, a Wednesday
        // gives 2−4 = −2, and a Sunday gives 2−1 = 1, which becomes −6, back to the previous
        // Monday.
        int diff = weekC.getFirstDayOfWeek() - dayOfWeek;
        if (diff > 0) {
            diff -= 7;
        }
        weekC.add(Calendar.DAY_OF_MONTH, diff);

        for (int i = 0; i < 7; i++) {
            DayItem day = DayItem.fromCalendar(weekC);
            // The rank is the column index, from 0 to 6.
            day.setRank(i);
            weekDays.add(day);
            weekC.add(Calendar.DATE, 1);
        }

        // Each row's days are also appended to the shared day list, so rebuilding without clearing
        // duplicates them.
        getDayItems().addAll(weekDays);

        return weekDays;
    }

    public static CalendarManager peekInstance() {
        return instance;
    }

    public static CalendarManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new CalendarManager(ctx);
        }
        return instance;
    }

    private DayItem createEmptyDay() {
        // A placeholder cell dated at epoch millisecond 0, the same marker that
        // `clearDaysOutsideMonth` writes.
        return new DayItem(new Date(0), 0, false, "");
    }

    /**
     * `month` is a zero-based `Calendar.MONTH`. Days from other months keep their object but are
     * redated to epoch 0.
     */
    private void clearDaysOutsideMonth(int month, List<DayItem> days) {
        Calendar tempCalendar = Calendar.getInstance();
        for (DayItem day : days) {
            tempCalendar.setTime(day.getDate());
            if (tempCalendar.get(Calendar.MONTH) != month) {
                day.setDate(new Date(0));    // Reset date
            }
        }
    }

    /**
     * Checks the newest week row. If its first or last cell has day-of-month 0, the row is already
     * padded and is left as is. Otherwise the row is split at the first day flagged `isFirstDay`.
     * For example, if that day is at index 3, the old row keeps indexes 0 to 2 plus four empty
     * cells, and a new row gets three empty cells plus indexes 3 to 6.
     */
    private void adjustLastWeek(Date date, Calendar maxCalendar) {
        if (getWeekItems().size() > 0) {
            WeekItem curWeek = getWeekItems().get(getWeekItems().size() - 1);
            int dayNumInWeek = curWeek.getDays().size();
            List<DayItem> oldDays = curWeek.getDays();
            if (oldDays.get(0).getDayOfMonth() == 0 || curWeek.getDays().get(dayNumInWeek - 1).getDayOfMonth() == 0) {
                return;
            }
            //找到第一个可选择日期
            int count = 0;
            int temp = -1;
            // A flag at index 0 gives `temp` 0, and no flag leaves it at −1. Neither case splits
            // the row.
            do {
                if (curWeek.getDays().get(count).isFirstDay()) {
                    temp = count;
                    break;
                }
                count++;
            } while (count < dayNumInWeek);
            if (temp > 0) {
                List<DayItem> newDays = new ArrayList<>();
                for (int i = temp; i < dayNumInWeek; i++) {
                    newDays.add(curWeek.getDays().get(i));
                }

                //判断是不是同一月
                boolean isNewMonth = false;
                Calendar calendar = Calendar.getInstance();
                // Records the date of the first moved day before the rows are edited, because it
                // decides which month the new row belongs to.
                calendar.setTime(newDays.get(0).getDate());

                // Removes the moved days and pads the end so the old row still has seven cells.
                curWeek.getDays().removeAll(newDays);
                for (int i = 0; i < newDays.size(); i++) {
                    curWeek.getDays().add(createEmptyDay());
                }
                for (int i = 0; i < temp; i++) {
                    // Front padding keeps each moved day in its weekday column.
                    newDays.add(0, createEmptyDay());
                }

                //移除最后一周
                if (getWeekItems().size() == 1) {
                    // When this is the only week row built so far, the split row is dropped from
                    // both lists.
                    getWeekItems().remove(curWeek);
                    getLastMonth().getWeeks().remove(curWeek);
                }
                //与上月最后一周重复则移除,否则移入上月
                if (getMonthItems().size() >= 2) {
                    // The padded row is compared day by day with the previous month's last row. An
                    // identical row is removed. Otherwise, if the current month holds only this
                    // row, the row moves to the previous month.
                    MonthItem lastMonth = getMonthItems().get(getMonthItems().size() - 2);
                    WeekItem lastTime = lastMonth.getWeeks().get(lastMonth.getWeeks().size() - 1);
                    boolean isSameWeek = true;
                    for (int i = 0; i < 7; i++) {
                        if (!Methods.isSameDay(lastTime.getDays().get(i).getDate().getTime(), curWeek.getDays().get(i).getDate().getTime())) {
                            isSameWeek = false;
                            break;
                        }
                    }
                    if (isSameWeek) {
                        getLastMonth().getWeeks().remove(curWeek);
                        getWeekItems().remove(curWeek);
                    } else {
                        if (getLastMonth().getWeeks().size() == 1) {
                            curWeek.setWeekOfMonth(lastMonth.getMonth());
                            lastMonth.getWeeks().add(curWeek);
                            getLastMonth().getWeeks().remove(curWeek);
                        }
                    }
                }

                // A moved day dated at epoch 0 is a placeholder, so no new row is built for it.
                if (calendar.getTimeInMillis() != 0) {
                    MonthItem month = new MonthItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
                    MonthItem lastMonth = getLastMonth();
                    // Only the month field is compared here, not the year.
                    if (month.getMonth() != lastMonth.getMonth()) {
                        //是否新的一月
                        isNewMonth = true;
                    } else {
                        isNewMonth = false;
                    }
                    if (isNewMonth) {
                        // A month after maxCalendar's month, counting the year, gets no MonthItem.
                        if (month.getYear() > maxCalendar.get(Calendar.YEAR) || (month.getYear() == maxCalendar.get(Calendar.YEAR) && month.getMonth() > maxCalendar.get(Calendar.MONTH))) {
                        } else {
                            getMonthItems().add(month);
                        }
                    }
                    // The new row is added only if the newest month now matches the moved days.
                    // When that month lies past the maximum, the moved days are dropped.
                    if (month.getMonth() == getLastMonth().getMonth()) {
                        // Week number, year and month come from the range-building cursor. The
                        // week-of-month and year are then taken from the moved days' month, and
                        // the week-of-month receives a month index, as in the move to the previous
                        // month above.
                        WeekItem week = new WeekItem(cursor.get(Calendar.WEEK_OF_YEAR), cursor.get(Calendar.YEAR), date, monthHalfNameFormat.format(date), cursor.get(Calendar.MONTH));
                        week.setDays(newDays);
                        week.setWeekOfMonth(month.getMonth());
                        week.setYear(month.getYear());
                        getWeekItems().add(week);
                        addWeekToMonth(week);
                    }
                }
            }
        }
    }

    public void setDateRange(Calendar minDate, Calendar maxDate, Locale locale) {
        setDateRangeInternal(minDate, maxDate, locale, true);
    }

    public void setDateRangeInternal(Calendar minDate, Calendar maxDate, Locale locale, boolean clear) {
        // A null bound, a minimum after the maximum, or a null locale throws before any list is
        // touched.
        if (minDate == null || maxDate == null) {
            throw new IllegalArgumentException("minDate and maxDate must be non-null.");
        }
        if (minDate.after(maxDate)) {
            throw new IllegalArgumentException("minDate must be before maxDate.");
        }
        if (locale == null) {
            throw new IllegalArgumentException("Locale is null.");
        }

        setLocale(locale);
        // With `clear` false, new rows are appended after the existing ones.
        if (clear) {
            getDayItems().clear();
            getWeekItems().clear();
            getMonthItems().clear();
            getEvents().clear();
        }

        this.minCalendar = Calendar.getInstance(this.locale);
        this.maxCalendar = Calendar.getInstance(this.locale);
        this.cursor = Calendar.getInstance(this.locale);

        minCalendar.setTime(minDate.getTime());
        maxCalendar.setTime(maxDate.getTime());
        // Makes the maximum exclusive. A maximum at midnight on the first of a month becomes the
        // last minute of the previous month, so that month is the last one built.
        maxCalendar.add(Calendar.MINUTE, -1);
        cursor.setTime(minCalendar.getTime());

        // −1 matches no month, so the first row always starts a month.
        int lastRowMonth = -1;
        int beginMonth = maxCalendar.get(Calendar.MONTH);
        int beginYear = maxCalendar.get(Calendar.YEAR);

        // Update today
        setToday(Calendar.getInstance(this.locale));

        // The loop runs while the cursor is in an earlier year, or in the final year at or before
        // the final month. For November to February, it covers November and December, then January
        // and February, and stops in March.
        while (((cursor.get(Calendar.MONTH) <= beginMonth) || (cursor.get(Calendar.YEAR) < beginYear)) && (cursor.get(Calendar.YEAR) < beginYear + 1)) {

            Date time = cursor.getTime();
            if (lastRowMonth != cursor.get(Calendar.MONTH)) {
                // Before a new month begins, the previous month's last row is split at its
                // boundary.
                adjustLastWeek(time, maxCalendar);
                MonthItem curMonth = getLastMonth();
                MonthItem month = new MonthItem(cursor.get(Calendar.YEAR), cursor.get(Calendar.MONTH));
                // A month is added only when it differs from the newest one, because
                // `adjustLastWeek` may already have added it.
                if (curMonth != null) {
                    if (curMonth.getMonth() != month.getMonth()) {
                        getMonthItems().add(month);
                    }
                } else {
                    getMonthItems().add(month);
                }
            }

            WeekItem week = new WeekItem(cursor.get(Calendar.WEEK_OF_YEAR), cursor.get(Calendar.YEAR), time, monthHalfNameFormat.format(time), cursor.get(Calendar.MONTH));
            week.setDays(createWeekDays(cursor));
            getWeekItems().add(week);
            addWeekToMonth(week);
            MonthItem monthItem = getLastMonth();
            // A month's first row can begin in the previous month, so it is split as well.
            if (null != monthItem && monthItem.getWeeks().size() == 1) {
                adjustLastWeek(time, maxCalendar);
            }
            // The fourth and fifth rows of a month can contain the next month's first day.
            // `WEEK_OF_MONTH` counting depends on the locale.
            if ((cursor.get(Calendar.WEEK_OF_MONTH) == 4) || (cursor.get(Calendar.WEEK_OF_MONTH) == 5)) {
                adjustLastWeek(time, maxCalendar);
            }
            lastRowMonth = cursor.get(Calendar.MONTH);
            // The cursor keeps its weekday. `createWeekDays` snaps each row back to the first
            // weekday.
            cursor.add(Calendar.WEEK_OF_YEAR, 1);
        }

        // Create last week
        Date date = cursor.getTime();
        // One trailing row is added after the loop, only if its first day falls in the newest
        // month. Days from the next month are reset to epoch 0.
        WeekItem week = new WeekItem(cursor.get(Calendar.WEEK_OF_YEAR), cursor.get(Calendar.YEAR), date, monthHalfNameFormat.format(date), cursor.get(Calendar.MONTH));
        List<DayItem> days = createWeekDays(cursor);
        Calendar c = Calendar.getInstance();
        c.setTime(days.get(0).getDate());
        if (c.get(Calendar.MONTH) == getLastMonth().getMonth()) {
            clearDaysOutsideMonth(getLastMonth().getMonth(), days);
            week.setDays(days);
            getWeekItems().add(week);
            addWeekToMonth(week);
        }
    }

    public Context getContext() {
        return context;
    }

    public List<DayItem> getSelectableDays(Calendar signTime, int beforItemCount, int afterItemCount) {
        List<DayItem> items = new ArrayList<>();
        Calendar tempCalender = Calendar.getInstance();
        tempCalender.setTime(signTime.getTime());
        // For today, the result is the selected day followed by `afterItemCount` later days. A
        // time before today's midnight falls through both branches and gets an empty list.
        if (Methods.isToday(signTime.getTimeInMillis())) {
            DayItem day = DayItem.fromCalendar(signTime);
            day.setRank(signTime.get(Calendar.DAY_OF_WEEK));
            day.setSelected(true);
            items.add(items.size(), day);

            //生成向后的天数
            for (int i = 0; i < afterItemCount; i++) {
                tempCalender.add(Calendar.DAY_OF_YEAR, 1);
                addDay(tempCalender, items, items.size());
            }
        } else {
            tempCalender = Calendar.getInstance();
            tempCalender.setTime(signTime.getTime());
            Calendar today = Calendar.getInstance();
            TaskApptUtil.clearTimeOfDay(today);
            // Example: a time two days ahead with three days before and one after gives today,
            // tomorrow, the selected day and the day after. The day three back is before midnight
            // today, so it is dropped.
            if (today.getTimeInMillis() < signTime.getTimeInMillis()) {
                //生成向前的天数
                for (int i = 0; i < beforItemCount; i++) {
                    tempCalender.add(Calendar.DAY_OF_YEAR, -1);
                    if (tempCalender.getTimeInMillis() >= today.getTimeInMillis()) {
                        // Each earlier day is inserted at the front, so the list stays in date
                        // order.
                        addDay(tempCalender, items, 0);
                    }
                }

                //真实时间
                DayItem day = DayItem.fromCalendar(signTime);
                day.setRank(signTime.get(Calendar.DAY_OF_WEEK));
                day.setSelected(true);
                items.add(items.size(), day);

                //生成向后的天数
                tempCalender = Calendar.getInstance();
                tempCalender.setTime(signTime.getTime());

                // Later days always use `DAY_OF_WEEK` ranks and are never selected.
                for (int i = 0; i < afterItemCount; i++) {
                    tempCalender.add(Calendar.DAY_OF_YEAR, 1);
                    addDay(tempCalender, items, items.size());
                }
            }
        }
        return items;
    }

    public List<DayItem> getDayItems() {
        return dayItems;
    }

    public List<CalendarEvent> getEvents() {
        return events;
    }

    /**
     * Returns null until a month has been added. Row-appending code relies on a month being
     * present.
     */
    public MonthItem getLastMonth() {
        if (getMonthItems().size() > 0) {
            return getMonthItems().get(getMonthItems().size() - 1);
        }
        return null;
    }

    public Locale getLocale() {
        return locale;
    }

    public SimpleDateFormat getMonthHalfNameFormat() {
        return monthHalfNameFormat;
    }

    public List<MonthItem> getMonthItems() {
        return monthItems;
    }

    public Calendar getToday() {
        return today;
    }

    public SimpleDateFormat getDayNameFormat() {
        return dayNameFormat;
    }

    public List<WeekItem> getWeekItems() {
        return weekItems;
    }

    /**
     * Resets today and both formats to the new locale. The format patterns come from string
     * resources, so the context must be non-null.
     */
    public void setLocale(Locale locale) {
        // Update locale
        this.locale = locale;

        // Update today
        setToday(Calendar.getInstance(locale));

        // Reset formatters
        this.dayNameFormat = new SimpleDateFormat(getContext().getString(R.string.day_name_format), locale);
        // Week rows label their start date with this format.
        this.monthHalfNameFormat = new SimpleDateFormat(getContext().getString(R.string.month_half_name_format), locale);
    }

    public void setToday(Calendar today) {
        this.today = today;
    }
}
