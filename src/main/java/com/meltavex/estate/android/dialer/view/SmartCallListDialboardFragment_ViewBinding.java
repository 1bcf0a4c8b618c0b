/*
 * Fills the dashboard fragment's four view fields from an inflated layout and clears them again on
 * unbind. Each lookup by id throws if the view is missing or has another type, and the field name
 * appears in the message.
 */
package com.meltavex.estate.android.dialer.view;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.view.RoundTaskView;

public class SmartCallListDialboardFragment_ViewBinding implements Unbinder {
    private SmartCallListDialboardFragment target;

    @UiThread
    public SmartCallListDialboardFragment_ViewBinding(SmartCallListDialboardFragment target, View source) {
        this.target = target;

        target.homeRv = Utils.findRequiredViewAsType(source, R.id.home_rv, "field 'homeRv'", RecyclerView.class);
        target.roundTask = Utils.findRequiredViewAsType(source, R.id.round_task, "field 'roundTask'", RoundTaskView.class);
        target.legendRv = Utils.findRequiredViewAsType(source, R.id.legend_rv, "field 'legendRv'", RecyclerView.class);
        target.emptyBg = Utils.findRequiredViewAsType(source, R.id.empty_bg, "field 'emptyBg'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        SmartCallListDialboardFragment target = this.target;
        // A second unbind finds the target already null and throws instead of clearing the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fragment's view fields are nulled so that it no longer holds views from this layout.
        target.homeRv = null;
        target.roundTask = null;
        target.legendRv = null;
        target.emptyBg = null;
    }
}
