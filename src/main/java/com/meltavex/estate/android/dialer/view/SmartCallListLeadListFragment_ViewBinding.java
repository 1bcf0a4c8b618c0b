/*
 * Fills the lead list fragment's single pull-to-refresh list from the inflated layout and clears
 * it on unbind. The lookup throws if the id is missing or the view is not that list type.
 */
package com.meltavex.estate.android.dialer.view;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;

public class SmartCallListLeadListFragment_ViewBinding implements Unbinder {
    private SmartCallListLeadListFragment target;

    @UiThread
    public SmartCallListLeadListFragment_ViewBinding(SmartCallListLeadListFragment target, View source) {
        this.target = target;

        target.homeRv = Utils.findRequiredViewAsType(source, R.id.home_rv, "field 'homeRv'", XRecyclerView.class);
    }

    @Override
    public void unbind() {
        SmartCallListLeadListFragment target = this.target;
        // A second unbind throws because the target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.homeRv = null;
    }
}
