/*
 * Binds the five view fields of a CallListDetailAdapter.ViewHolderWithTime to views found by id
 * inside the holder's item view, and clears them again on unbind. The constructor stores the
 * holder and fills its fields, and unbind can run only once: after it the stored holder is null
 * and a second call throws IllegalStateException.
 */
package com.meltavex.estate.android.dialer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;

public class CallListDetailAdapter$ViewHolderWithTime_ViewBinding implements Unbinder {
  private CallListDetailAdapter.ViewHolderWithTime target;

  @UiThread
  public CallListDetailAdapter$ViewHolderWithTime_ViewBinding(
      CallListDetailAdapter.ViewHolderWithTime target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing from the layout or the view found is not
    // of the given class, so the layout needs all five ids with matching types.
    target.callName = Utils.findRequiredViewAsType(source, R.id.call_name, "field 'callName'", TextView.class);
    target.callTypeIv = Utils.findRequiredViewAsType(source, R.id.call_type_iv, "field 'callTypeIv'", ImageView.class);
    target.callType = Utils.findRequiredViewAsType(source, R.id.call_type, "field 'callType'", TextView.class);
    target.callTime = Utils.findRequiredViewAsType(source, R.id.call_time, "field 'callTime'", TextView.class);
    // topDividerLine is looked up without a type check because the holder keeps it as a plain
    // View.
    target.topDividerLine = Utils.findRequiredView(source, R.id.top_divider_line, "field 'topDividerLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CallListDetailAdapter.ViewHolderWithTime target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before nulling the fields is what makes a repeated unbind throw instead of
    // running twice.
    this.target = null;

    target.callName = null;
    target.callTypeIv = null;
    target.callType = null;
    target.callTime = null;
    target.topDividerLine = null;
  }
}
