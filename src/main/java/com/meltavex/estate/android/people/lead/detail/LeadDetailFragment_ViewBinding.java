/*
 * Butter Knife binding for the lead detail fragment: the constructor looks up five views by id
 * into the fragment's fields and throws if any is missing, then attaches a debounced click
 * listener to the merge button that calls onLeadMergeClick. unbind clears the fields and the
 * listener, and a second call throws IllegalStateException.
 */
package com.meltavex.estate.android.people.lead.detail;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;

public class LeadDetailFragment_ViewBinding implements Unbinder {
    private LeadDetailFragment target;
    /**
     * Kept so unbind can remove the click listener.
     */
    private View btnLeadMergeView;

    @UiThread
    public LeadDetailFragment_ViewBinding(LeadDetailFragment target, View source) {
        this.target = target;
        target.llLeadProfile = Utils.findRequiredViewAsType(source, R.id.ll_lead_profile, "field 'llLeadProfile'", LinearLayout.class);
        target.llLeadMerge = Utils.findRequiredViewAsType(source, R.id.ll_lead_merge, "field 'llLeadMerge'", LinearLayout.class);
        target.tvLeadDuplicate = Utils.findRequiredViewAsType(source, R.id.tv_lead_duplicate, "field 'tvLeadDuplicate'", TextView.class);
        target.lineLeadDuplicate = Utils.findRequiredView(source, R.id.line_lead_duplicate, "field 'lineLeadDuplicate'");
        // The description string names the field and method for the error message shown when the
        // view is missing.
        View view = Utils.findRequiredView(source, R.id.btn_lead_merge, "field 'btnLeadMerge' and method 'onLeadMergeClick'");
        target.btnLeadMerge = Utils.castView(view, R.id.btn_lead_merge, "field 'btnLeadMerge'", TextView.class);
        this.btnLeadMergeView = view;
        // DebouncingOnClickListener drops rapid repeat clicks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLeadMergeClick();
            }
        });
    }

    @CallSuper
    public void unbind() {
        LeadDetailFragment target = this.target;
        if (target != null) {
            // Clearing target first lets a repeat unbind be detected as already cleared.
            this.target = null;
            target.llLeadProfile = null;
            target.llLeadMerge = null;
            target.tvLeadDuplicate = null;
            target.lineLeadDuplicate = null;
            target.btnLeadMerge = null;
            this.btnLeadMergeView.setOnClickListener((View.OnClickListener) null);
            this.btnLeadMergeView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
