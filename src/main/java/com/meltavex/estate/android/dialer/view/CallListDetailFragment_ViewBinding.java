/*
 * Finds the fragment's required list view in the given view and stores it; unbind clears it and
 * throws IllegalStateException if the bindings were already cleared.
 */
package com.meltavex.estate.android.dialer.view;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;

public class CallListDetailFragment_ViewBinding implements Unbinder
{
  private CallListDetailFragment target;

  @UiThread
  public CallListDetailFragment_ViewBinding(final CallListDetailFragment target, View source)
  {
    this.target = target;

    target.homeRv = Utils.findRequiredViewAsType(source, R.id.home_rv, "field 'homeRv'", XRecyclerView.class);
  }

  @Override
  public void unbind()
  {
    CallListDetailFragment target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.homeRv = null;
  }
}
