/*
 * Binds the activity's three annotated view fields to views found by id under a source view,
 * failing if any is missing or of another type, and unbind clears them again. unbind works once:
 * the target is nulled first, so a second call throws IllegalStateException.
 */
package com.meltavex.estate.android.people.lead.dripmail.detail;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class SmartPlanListActivity_ViewBinding implements Unbinder {
  private SmartPlanListActivity target;

  @UiThread
  public SmartPlanListActivity_ViewBinding(SmartPlanListActivity target, View source) {
    this.target = target;

    target.rvSmartPlan = Utils.findRequiredViewAsType(source, R.id.rlv_smart_plan_list, "field 'rvSmartPlan'", RecyclerView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    SmartPlanListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvSmartPlan = null;
    target.container = null;
    target.refreshLayout = null;
  }

}
