/*
 * Static factories for date-picker dialogs, built on the Material library's DatePickerDialog and
 * the app's TaskDatePickerDialog. Each factory builds through a Dialog.Builder with OK and CANCEL
 * actions, calls build(context) before fetching the dialog, presets the selected date, and makes
 * the negative action dismiss. Most factories also set an allowed range. The remaining helpers
 * write text into the first and second lines of a TaskDatePickerDialog's custom view.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.Dialog;

import java.util.Calendar;

public class DatePickerUtil {
    /**
     * 使用过去30天
     */
    public static TaskDatePickerDialog createDatePicker(Context context, Calendar calendar) {
        Dialog.Builder builder = new TaskDatePickerDialog.Builder(R.style.Material_App_Dialog_DatePicker_Light);
        builder.positiveAction("OK").negativeAction("CANCEL");
        // getDialog is read only after build(context) has run.
        builder.build(context);
        TaskDatePickerDialog dialog = (TaskDatePickerDialog) builder.getDialog();
        if (calendar != null) {
            // Calendar.MONTH is zero-based and is passed on unchanged, in day, month, year order.
            dialog.setDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
        } else {
            dialog.setDate(-1, -1, -1);
        }
        // The range ends at the current instant and starts 30 days earlier, using calendar-day
        // arithmetic.
        Calendar today = Calendar.getInstance();
        long todayMills = today.getTimeInMillis();
        today.add(Calendar.DAY_OF_MONTH, -30);
        long monthMills = today.getTimeInMillis();
        dialog.setDateRangeMillis(monthMills, todayMills);
        // setMonthMillis is only called when a calendar is given.
        if (calendar != null) {
            dialog.setMonthMillis(calendar.getTimeInMillis());
        }
        // The anonymous listener captures the effectively final dialog local in order to dismiss
        // it.
        dialog.negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 创建DatePicker
     */
    public static DatePickerDialog createDatePickerDialog(Context context, Calendar now) {
        // Unlike the TaskDatePickerDialog factories, this one sets no range, only the optional
        // preset date.
        Dialog.Builder builder = new DatePickerDialog.Builder(R.style.Material_App_Dialog_DatePicker_Light);
        builder.positiveAction("OK").negativeAction("CANCEL");
        builder.build(context);
        DatePickerDialog dialog = (DatePickerDialog) builder.getDialog();
        // Without now, the picker keeps whatever initial date the builder gave it.
        if (now != null) {
            dialog.date(now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH), now.get(Calendar.YEAR));
        }
        dialog.negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 创建DatePicker，年份范围为fromYear到toYear
     */
    public static DatePickerDialog createDatePickerDialogFromYear(Context context, Calendar now, int fromYear, int toYear) {
        Calendar today = Calendar.getInstance();
        int day = today.get(Calendar.DAY_OF_MONTH);
        int month = today.get(Calendar.MONTH);
        int year = today.get(Calendar.YEAR);
        // Builder arguments are the minimum day, month and year, then the maximum, then the
        // initial date. Example: on day d of month m, the range runs from d/m/fromYear to
        // d/m/toYear and today is preselected.
        Dialog.Builder builder = new DatePickerDialog.Builder(day, month, fromYear, day, month, toYear, day, month, year);
        builder.positiveAction("OK").negativeAction("CANCEL");
        builder.build(context);
        DatePickerDialog dialog = (DatePickerDialog) builder.getDialog();
        if (now != null) {
            dialog.date(now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH), now.get(Calendar.YEAR));
        }
        dialog.negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 创建DatePicker，指定日期范围
     */
    public static DatePickerDialog createDatePickerDialogBetween(Context context, Calendar now, Calendar fromCalendar, Calendar toCalendar) {
        // fromCalendar and toCalendar are read unconditionally, so both must be non-null. Today is
        // the initial date unless now overrides it.
        Calendar today = Calendar.getInstance();
        int day = today.get(Calendar.DAY_OF_MONTH);
        int month = today.get(Calendar.MONTH);
        int year = today.get(Calendar.YEAR);
        Dialog.Builder builder = new DatePickerDialog.Builder(
                fromCalendar.get(Calendar.DAY_OF_MONTH), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.YEAR),
                toCalendar.get(Calendar.DAY_OF_MONTH), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.YEAR),
                day, month, year
        );
        builder.positiveAction("OK").negativeAction("CANCEL");
        builder.build(context);
        DatePickerDialog dialog = (DatePickerDialog) builder.getDialog();
        if (now != null) {
            dialog.date(now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH), now.get(Calendar.YEAR));
        }
        dialog.negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 使用未来6个月
     */
    public static TaskDatePickerDialog createFutureTaskDatePickerDialog(Context context, Calendar calendar) {
        Dialog.Builder builder = new TaskDatePickerDialog.Builder(R.style.Material_App_Dialog_DatePicker_Light);
        builder.positiveAction("OK").negativeAction("CANCEL");
        builder.build(context);
        TaskDatePickerDialog dialog = (TaskDatePickerDialog) builder.getDialog();
        if (calendar != null) {
            dialog.setDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
        } else {
            dialog.setDate(-1, -1, -1);
        }
        Calendar today = Calendar.getInstance();
        long todayMills = today.getTimeInMillis();
        // The upper bound is the current time plus six calendar months; the lower bound is passed
        // as -1L.
        today.add(Calendar.MONTH, 6);
        long monthMills = today.getTimeInMillis();
        dialog.setDateRangeMillis(-1L, monthMills);
        // setMonthMillis receives the current time, whether or not a calendar was given.
        dialog.setMonthMillis(todayMills);
        dialog.negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * 使用自己定义的时间范围
     */
    public static TaskDatePickerDialog createTaskDatePickerDialogInRange(Context context, Calendar calendar, long minTime, long maxTIme, long todayTime) {
        Dialog.Builder builder = new TaskDatePickerDialog.Builder(R.style.Material_App_Dialog_DatePicker_Light);
        builder.positiveAction("OK").negativeAction("CANCEL");
        builder.build(context);
        TaskDatePickerDialog dialog = (TaskDatePickerDialog) builder.getDialog();
        if (calendar != null) {
            dialog.setDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
        } else {
            dialog.setDate(-1, -1, -1);
        }
        // The bounds and the month value are the caller's millisecond timestamps, passed through
        // untouched.
        dialog.setDateRangeMillis(minTime, maxTIme);
        dialog.setMonthMillis(todayTime);

        dialog.negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    public static void setSecondLineTextRes(int res, TaskDatePickerDialog dialog) {
        // When getCustomView returns null nothing changes. Otherwise the layout must contain the id, or
        // findViewById returns null and setText throws.
        View root = dialog.getCustomView();
        if (root != null) {
            TextView tv = (TextView) root.findViewById(R.id.second_line);
            tv.setText(res);
        }
    }

    /**
     * Same lookup as setSecondLineTextRes, but takes a String instead of a string resource.
     */
    public static void setSecondLineText(String text, TaskDatePickerDialog dialog) {
        View root = dialog.getCustomView();
        if (root != null) {
            TextView tv = (TextView) root.findViewById(R.id.second_line);
            tv.setText(text);
        }
    }

    /**
     * Targets the first_line view under the same null rules as the second-line setters.
     */
    public static void setFirstLineText(String text, TaskDatePickerDialog dialog) {
        View root = dialog.getCustomView();
        if (root != null) {
            TextView tv = (TextView) root.findViewById(R.id.first_line);
            tv.setText(text);
        }
    }
}
