/*
 * Binds the name text, the type text and the top divider of a CallListDetailAdapter.ViewHolder to
 * views found by id inside its item view, and sets those fields back to null on unbind. unbind
 * works only once, because it clears the stored holder first and throws IllegalStateException when
 * that holder is already null.
 */
package com.meltavex.estate.android.dialer.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;

public class CallListDetailAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CallListDetailAdapter.ViewHolder target;

  @UiThread
  public CallListDetailAdapter$ViewHolder_ViewBinding(CallListDetailAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each text view must exist under its id in the row layout and be a TextView, or binding fails
    // as the holder is created.
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'nameTv'", TextView.class);
    target.typeTv = Utils.findRequiredViewAsType(source, R.id.type_tv, "field 'typeTv'", TextView.class);
    target.topDividerLine = Utils.findRequiredView(source, R.id.top_divider_line, "field 'topDividerLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CallListDetailAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameTv = null;
    target.typeTv = null;
    target.topDividerLine = null;
  }
}
