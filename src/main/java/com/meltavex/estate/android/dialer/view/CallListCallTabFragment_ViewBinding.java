/*
 * Looks up the lead-name and call-duration text views in the given view and stores them in the
 * fragment; unbind clears them and throws if it is called a second time.
 */
package com.meltavex.estate.android.dialer.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;

public class CallListCallTabFragment_ViewBinding implements Unbinder
{
  private CallListCallTabFragment target;

  @UiThread
  public CallListCallTabFragment_ViewBinding(final CallListCallTabFragment target, View source)
  {
    this.target = target;

    // The source here is the title view inflated in createRightTitleView, not the fragment's main
    // layout.
    target.tvCallListTabLeadName = Utils.findRequiredViewAsType(source, R.id.tv_call_list_tab_lead_name, "field 'tvCallListTabLeadName'", TextView.class);
    target.tvCallListTabCallDuration = Utils.findRequiredViewAsType(source, R.id.tv_call_list_tab_call_duration, "field 'tvCallListTabCallDuration'", TextView.class);
  }

  @Override
  public void unbind()
  {
    CallListCallTabFragment target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCallListTabLeadName = null;
    target.tvCallListTabCallDuration = null;
  }
}
