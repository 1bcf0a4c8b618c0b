/*
 * Binds the fragment's rviCallList to the XRecyclerView with id rvi_call_list in the given root,
 * failing if that view is missing, and clears the field on unbind.
 */
package com.meltavex.estate.android.dialer.view;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;

public class DialerCallListFragment_ViewBinding implements Unbinder {
  private DialerCallListFragment target;

  @UiThread
  public DialerCallListFragment_ViewBinding(DialerCallListFragment target, View source) {
    this.target = target;

    target.rviCallList = Utils.findRequiredViewAsType(source, R.id.rvi_call_list, "field 'rviCallList'", XRecyclerView.class);
  }

  @Override
  public void unbind() {
    DialerCallListFragment target = this.target;
    // A second unbind throws because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rviCallList = null;
  }
}
