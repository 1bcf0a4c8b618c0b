package com.meltavex.estate.android.doorknock;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.meltavex.estate.android.doorknock.model.LeadGeoInfo;
import com.meltavex.estate.android.ui.base.BaseActivity;

import java.util.List;

/**
 * A panel at the bottom of the map listing the tapped leads (name and address); tapping one opens
 * its record. Dismissing it runs the callback given with the leads.
 */
public class LeadInfoPopRender {
    private final BaseActivity activity;
    private final CoordinatorLayout container;
    private LinearLayout panel;
    private Runnable onDismiss;

    public LeadInfoPopRender(BaseActivity activity, CoordinatorLayout container) {
        this.activity = activity;
        this.container = container;
    }

    public void showInfos(List<LeadGeoInfo> infos, Runnable onDismiss) {
        dismiss();
        this.onDismiss = onDismiss;
        panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xFFFFFFFF);
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        for (final LeadGeoInfo info : infos) {
            TextView row = new TextView(activity);
            row.setPadding(pad, pad, pad, pad);
            row.setTextColor(0xFF515666);
            String name = info.getName() == null ? "" : info.getName();
            String address = info.getAddress() == null ? "" : info.getAddress();
            row.setText(name.isEmpty() ? address : name + "\n" + address);
            row.setOnClickListener(v -> DoorKnockDetailFragment.startEdit(activity, info.getId()));
            panel.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        container.addView(panel, params);
    }

    public boolean isShowing() {
        return panel != null;
    }

    public void dismiss() {
        if (panel == null) {
            return;
        }
        View shown = panel;
        panel = null;
        container.removeView(shown);
        Runnable callback = onDismiss;
        onDismiss = null;
        if (callback != null) {
            callback.run();
        }
    }
}
