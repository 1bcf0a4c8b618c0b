/*
 * Finds the dialog's five views by id and puts them into its fields; the source view must contain
 * every id. unbind sets the fields back to null.
 */
package com.meltavex.estate.android.dialer.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.widget.MaxHeightRecyclerView;

public class CallListStartCallDialog_ViewBinding implements Unbinder {
  private CallListStartCallDialog target;

  @UiThread
  public CallListStartCallDialog_ViewBinding(CallListStartCallDialog target, View source) {
    this.target = target;

    // Each lookup both finds the view and checks its type, and it fails when the id is absent from
    // the source view.
    target.ivCloseDialog = Utils.findRequiredViewAsType(source, R.id.iv_close_dialog, "field 'ivCloseDialog'", ImageView.class);
    target.numContainer = Utils.findRequiredViewAsType(source, R.id.num_container, "field 'numContainer'", LinearLayout.class);
    target.recyclerNum = Utils.findRequiredViewAsType(source, R.id.recycler_num, "field 'recyclerNum'", MaxHeightRecyclerView.class);
    target.tvOk = Utils.findRequiredViewAsType(source, R.id.tv_ok, "field 'tvOk'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
  }

  @Override
  public void unbind() {
    CallListStartCallDialog target = this.target;
    if (target == null) {
      return;
    }
    // Clearing target first makes a second unbind return at once.
    this.target = null;

    target.ivCloseDialog = null;
    target.numContainer = null;
    target.recyclerNum = null;
    target.tvOk = null;
    target.tvContent = null;
  }

}
