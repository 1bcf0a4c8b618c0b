/*
 * Fills the fragment's rvPermission field with the required RecyclerView whose id is rv when
 * constructed, and clears it on unbind. unbind nulls its own target reference first, so a second
 * call throws IllegalStateException instead of clearing twice.
 */
package com.meltavex.estate.android.team.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;

public class ChoosePermissionFragment_ViewBinding implements Unbinder {
  private ChoosePermissionFragment target;

  @UiThread
  public ChoosePermissionFragment_ViewBinding(ChoosePermissionFragment target, View source) {
    this.target = target;

    target.rvPermission = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rvPermission'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChoosePermissionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvPermission = null;
  }
}
