/*
 * Binds the view with id lv_leads into the fragment's mLvLeads field and fails if the layout lacks
 * it. unbind clears that field, and a second unbind call throws IllegalStateException.
 */
package com.meltavex.estate.android.doorknock;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.view.ScrollOverListView;

public class LeadListFragment_ViewBinding implements Unbinder {
    private LeadListFragment target;

    @UiThread
    public LeadListFragment_ViewBinding(LeadListFragment target, View source) {
        this.target = target;

        target.mLvLeads = Utils.findRequiredViewAsType(source, R.id.lv_leads, "field 'mLvLeads'", ScrollOverListView.class);
    }

    @Override
    public void unbind() {
        LeadListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLvLeads = null;
    }
}
