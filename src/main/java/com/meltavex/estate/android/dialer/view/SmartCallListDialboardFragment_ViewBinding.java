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

        // The quoted names must match the fragment's field names.
        target.homeRv = Utils.c(source, R.id.home_rv, "field 'homeRv'", RecyclerView.class);
        target.roundTask = Utils.c(source, R.id.round_task, "field 'roundTask'", RoundTaskView.class);
        target.legendRv = Utils.c(source, R.id.legend_rv, "field 'legendRv'", RecyclerView.class);
        target.emptyBg = Utils.c(source, R.id.empty_bg, "field 'emptyBg'", LinearLayout.class);
    }

}
