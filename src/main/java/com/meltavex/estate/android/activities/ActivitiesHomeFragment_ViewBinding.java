/*
 * Finds the list and report-bar views of ActivitiesHomeFragment in the inflated layout and stores
 * them in its fields, then clears those fields on unbind; ButterKnife.bind in onCreateView creates
 * it.
 */
package com.meltavex.estate.android.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.view.ScrollOverListView;

public class ActivitiesHomeFragment_ViewBinding implements Unbinder {
  private ActivitiesHomeFragment target;

  @UiThread
  public ActivitiesHomeFragment_ViewBinding(ActivitiesHomeFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing or the view is of another type,
    // so the layout must contain all four views.
    target.mSListView = Utils.findRequiredViewAsType(source, R.id.activity_home_fragment_slv, "field 'mSListView'", ScrollOverListView.class);
    target.mReportLl = Utils.findRequiredViewAsType(source, R.id.activity_home_fragment_report_ll, "field 'mReportLl'", LinearLayout.class);
    target.mReportVs = Utils.findRequiredViewAsType(source, R.id.report_vs, "field 'mReportVs'", ViewSwitcher.class);
    target.mReportCloseBtn = Utils.findRequiredViewAsType(source, R.id.report_close_btn, "field 'mReportCloseBtn'", ImageView.class);
  }

  @Override
  public void unbind() {
    ActivitiesHomeFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of clearing the fields again;
    // afterwards the four view fields are null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSListView = null;
    target.mReportLl = null;
    target.mReportVs = null;
    target.mReportCloseBtn = null;
  }
}
