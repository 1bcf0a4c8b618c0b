/*
 * Binds LeadFamilyMemberEditSubscriptionsFragment's annotated fields to views in the given root
 * and routes clicks on the three subscription rows to the fragment's onViewClicked. The three row
 * views are also kept here so unbind can detach their listeners after nulling the fragment's
 * fields. unbind may run only once.
 */
package com.meltavex.estate.android.people.lead.detail.edit;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;

public class LeadFamilyMemberEditSubscriptionsFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; a null value marks the bindings as released.
     */
    private LeadFamilyMemberEditSubscriptionsFragment target;

    /**
     * Kept apart from the fragment's row fields so their listeners can still be removed after
     * those fields are nulled.
     */
    private View smartPlanView;
    private View alertView;
    private View marketReportView;

    @UiThread
    public LeadFamilyMemberEditSubscriptionsFragment_ViewBinding(final LeadFamilyMemberEditSubscriptionsFragment target, View source) {
        this.target = target;

        // Each required lookup throws an exception naming the field if the id is missing or the
        // view is not a CheckBox.
        target.checkBoxSmartPlan = Utils.findRequiredViewAsType(source, R.id.checkBox_smart_plan, "field 'checkBoxSmartPlan'", CheckBox.class);
        target.checkBoxAlert = Utils.findRequiredViewAsType(source, R.id.checkBox_alert, "field 'checkBoxAlert'", CheckBox.class);
        target.checkBoxMarketReport = Utils.findRequiredViewAsType(source, R.id.checkBox_market_report, "field 'checkBoxMarketReport'", CheckBox.class);
        // One lookup serves both the rlSmartPlan field and the click listener; the message names
        // both, so a missing id reports both uses.
        View view = Utils.findRequiredView(source, R.id.rl_smart_plan, "field 'rlSmartPlan' and method 'onViewClicked'");
        target.rlSmartPlan = Utils.castView(view, R.id.rl_smart_plan, "field 'rlSmartPlan'", RelativeLayout.class);
        smartPlanView = view;
        // This debounced listener drops clicks until the main thread has handled the current one,
        // so a fast double tap toggles the checkbox once instead of flipping it back.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.rl_alert, "field 'rlAlert' and method 'onViewClicked'");
        target.rlAlert = Utils.castView(view, R.id.rl_alert, "field 'rlAlert'", RelativeLayout.class);
        alertView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.rl_market_report, "field 'rlMarketReport' and method 'onViewClicked'");
        target.rlMarketReport = Utils.castView(view, R.id.rl_market_report, "field 'rlMarketReport'", RelativeLayout.class);
        marketReportView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        target.tvSmartPlan = Utils.findRequiredViewAsType(source, R.id.tv_smart_plan, "field 'tvSmartPlan'", TextView.class);
        target.tvAlert = Utils.findRequiredViewAsType(source, R.id.tv_alert, "field 'tvAlert'", TextView.class);
        target.tvMarketReport = Utils.findRequiredViewAsType(source, R.id.tv_market_report, "field 'tvMarketReport'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LeadFamilyMemberEditSubscriptionsFragment t = target;
        if (t == null) {
            // Thrown on a second unbind, because target was nulled the first time.
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        t.checkBoxSmartPlan = null;
        t.checkBoxAlert = null;
        t.checkBoxMarketReport = null;
        t.rlSmartPlan = null;
        t.rlAlert = null;
        t.rlMarketReport = null;
        t.tvSmartPlan = null;
        t.tvAlert = null;
        t.tvMarketReport = null;

        // Detaching the listeners releases the anonymous classes that capture the fragment, so the
        // row views no longer keep it alive.
        smartPlanView.setOnClickListener(null);
        smartPlanView = null;
        alertView.setOnClickListener(null);
        alertView = null;
        marketReportView.setOnClickListener(null);
        marketReportView = null;
    }
}
