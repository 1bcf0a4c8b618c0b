/*
 * Binds the fragment's XRecyclerView field from a root view; unbind then clears that field and
 * drops the stored fragment.
 */
package com.meltavex.estate.android.people.lead.property;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;

public class LeadPropertiesFragment_ViewBinding implements Unbinder {
    private LeadPropertiesFragment target;

    @UiThread
    public LeadPropertiesFragment_ViewBinding(LeadPropertiesFragment target, View source) {
        this.target = target;

        target.mRvProperties = Utils.findRequiredViewAsType(source, R.id.rv_properties, "field 'mRvProperties'", XRecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LeadPropertiesFragment target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRvProperties = null;
    }
}
