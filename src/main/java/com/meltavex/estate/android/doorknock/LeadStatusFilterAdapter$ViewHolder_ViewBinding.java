/*
 * Assigns the four view fields of a lead-status row holder from views found by id in the row, and
 * clears them again on unbind.
 */
package com.meltavex.estate.android.doorknock;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.view.RoundCornerLayout;

public class LeadStatusFilterAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LeadStatusFilterAdapter.ViewHolder target;

  @UiThread
  public LeadStatusFilterAdapter$ViewHolder_ViewBinding(LeadStatusFilterAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // A required lookup fails, naming the quoted field, when the id is missing or the view has
    // another type; line only needs a View, so no type is checked for it.
    target.rclLeadStatus = Utils.findRequiredViewAsType(source, R.id.rcl_lead_status, "field 'rclLeadStatus'", RoundCornerLayout.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.ivCheck = Utils.findRequiredViewAsType(source, R.id.iv_check, "field 'ivCheck'", ImageView.class);
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
  }

  @Override
  public void unbind() {
    LeadStatusFilterAdapter.ViewHolder target = this.target;
    if (target == null) {
      return;
    }
    // Cleared first so a second unbind stops at the null check above.
    this.target = null;

    target.rclLeadStatus = null;
    target.tvName = null;
    target.ivCheck = null;
    target.line = null;
  }
}
