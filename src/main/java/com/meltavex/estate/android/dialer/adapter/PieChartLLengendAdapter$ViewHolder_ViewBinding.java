/*
 * Binds the colour circle and the label of a PieChartLLengendAdapter.ViewHolder to views found by
 * id in its item view, and sets both fields back to null on unbind. unbind works once: it clears
 * the stored holder first, so a second call throws IllegalStateException.
 */
package com.meltavex.estate.android.dialer.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.dialer.UI.CircleView;

public class PieChartLLengendAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PieChartLLengendAdapter.ViewHolder target;

  @UiThread
  public PieChartLLengendAdapter$ViewHolder_ViewBinding(PieChartLLengendAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Binding fails when lend_iv is missing from the layout or is not a CircleView, and likewise
    // when lend_tv is missing or not a TextView.
    target.lendIv = Utils.findRequiredViewAsType(source, R.id.lend_iv, "field 'lendIv'", CircleView.class);
    target.lendTv = Utils.findRequiredViewAsType(source, R.id.lend_tv, "field 'lendTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PieChartLLengendAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lendIv = null;
    target.lendTv = null;
  }
}
