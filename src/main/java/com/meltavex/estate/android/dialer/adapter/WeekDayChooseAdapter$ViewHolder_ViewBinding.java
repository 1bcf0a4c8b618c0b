/*
 * Attaches a WeekDayChooseAdapter.ViewHolder to one inflated row. The constructor finds the
 * checkbox, day name, time text and row layout by id and stores them in the holder. unbind nulls
 * them again so the holder stops referencing the row.
 */
package com.meltavex.estate.android.dialer.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;

public class WeekDayChooseAdapter$ViewHolder_ViewBinding implements Unbinder {
    private WeekDayChooseAdapter.ViewHolder holder;

    @UiThread
    public WeekDayChooseAdapter$ViewHolder_ViewBinding(WeekDayChooseAdapter.ViewHolder holder,
                                                       View view) {
        this.holder = holder;
        // Each lookup throws when its id is missing or the view has another type.
        holder.checkDay = Utils.findRequiredViewAsType(view, R.id.check_day, "field 'checkDay'", CheckBox.class);
        holder.dayName = Utils.findRequiredViewAsType(view, R.id.day_name, "field 'dayName'", TextView.class);
        holder.chooseTime = Utils.findRequiredViewAsType(view, R.id.choose_time, "field 'chooseTime'", TextView.class);
        holder.weekDayItemRl = Utils
                .findRequiredViewAsType(view, R.id.week_day_item_rl, "field 'weekDayItemRl'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        WeekDayChooseAdapter.ViewHolder holder = this.holder;
        if (holder == null) throw new IllegalStateException("Bindings already cleared.");
        // The stored holder is cleared first, so any second unbind throws at the check above.
        this.holder = null;

        holder.checkDay = null;
        holder.dayName = null;
        holder.chooseTime = null;
        holder.weekDayItemRl = null;
    }
}
