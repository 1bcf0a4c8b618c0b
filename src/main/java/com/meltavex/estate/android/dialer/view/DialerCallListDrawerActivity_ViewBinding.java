/*
 * Binds the drawer activity's views by id into its package-visible fields and clears them again on
 * unbind. The constructor looks up each required view in the source view and casts it to the
 * field's type, and unbind sets every field back to null. The string passed with each lookup names
 * the field for the error raised when the view can't be bound.
 */
package com.meltavex.estate.android.dialer.view;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.view.SlipButton;

public class DialerCallListDrawerActivity_ViewBinding implements Unbinder {
  private DialerCallListDrawerActivity target;

  @UiThread
  public DialerCallListDrawerActivity_ViewBinding(DialerCallListDrawerActivity target, View source) {
    this.target = target;

    // Each lookup needs the id to exist in the source view with the given type; a missing view
    // makes the constructor fail rather than leave a null field.
    target.tvAgentName = Utils.findRequiredViewAsType(source, R.id.tv_agent_name, "field 'tvAgentName'", TextView.class);
    target.tvAgentVirtualNum = Utils.findRequiredViewAsType(source, R.id.tv_agent_virtual_num, "field 'tvAgentVirtualNum'", TextView.class);
    target.tvAgentCallerId = Utils.findRequiredViewAsType(source, R.id.tv_agent_call_id, "field 'tvAgentCallerId'", TextView.class);
    target.tvCallHistory = Utils.findRequiredViewAsType(source, R.id.tv_dialer_call_history, "field 'tvCallHistory'", TextView.class);
    target.tvArchivedList = Utils.findRequiredViewAsType(source, R.id.tv_dialer_archived_list, "field 'tvArchivedList'", TextView.class);
    target.tvWorkingHours = Utils.findRequiredViewAsType(source, R.id.tv_dialer_working_hours, "field 'tvWorkingHours'", TextView.class);
    target.slipButtonDialerAvailable = Utils.findRequiredViewAsType(source, R.id.slip_button_dialer_available, "field 'slipButtonDialerAvailable'", SlipButton.class);
    target.rlLeftDrawer = Utils.findRequiredViewAsType(source, R.id.rl_left_drawer, "field 'rlLeftDrawer'", RelativeLayout.class);
    target.drawer_layout = Utils.findRequiredViewAsType(source, R.id.drawer_layout_call_list, "field 'drawer_layout'", DrawerLayout.class);
    target.tvDialerAvailable = Utils.findRequiredViewAsType(source, R.id.tv_dialer_available, "field 'tvDialerAvailable'", TextView.class);
    target.allowIncomingRl = Utils.findRequiredViewAsType(source, R.id.allow_incoming_rl, "field 'allowIncomingRl'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DialerCallListDrawerActivity target = this.target;
    // unbind may run only once: the target is cleared below, so a second call finds null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are cleared, so the binding no longer
    // holds the activity.
    this.target = null;

    target.tvAgentName = null;
    target.tvAgentVirtualNum = null;
    target.tvAgentCallerId = null;
    target.tvCallHistory = null;
    target.tvArchivedList = null;
    target.tvWorkingHours = null;
    target.slipButtonDialerAvailable = null;
    target.rlLeftDrawer = null;
    target.drawer_layout = null;
    target.tvDialerAvailable = null;
    target.allowIncomingRl = null;
  }
}
