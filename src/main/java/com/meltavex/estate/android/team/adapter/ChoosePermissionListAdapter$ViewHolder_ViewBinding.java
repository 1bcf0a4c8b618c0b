/*
 * Binds the checkbox and name views of a ChoosePermissionListAdapter row to its ViewHolder fields
 * through ButterKnife lookups, and clears them again on unbind.
 */
package com.meltavex.estate.android.team.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;

public class ChoosePermissionListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ChoosePermissionListAdapter.ViewHolder target;

  @UiThread
  public ChoosePermissionListAdapter$ViewHolder_ViewBinding(ChoosePermissionListAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // field name goes into that error.
    target.cbPermission = Utils.findRequiredViewAsType(source, R.id.cb_permission, "field 'cbPermission'", CheckBox.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChoosePermissionListAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, since target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbPermission = null;
    target.tvName = null;
  }
}
