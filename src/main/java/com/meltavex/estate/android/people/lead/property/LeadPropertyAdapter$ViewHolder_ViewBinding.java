/*
 * Looks up eleven views of one property list row and assigns them to the fields of a
 * LeadPropertyAdapter.ViewHolder: eight text views, a plain view, the mailing-address marker and
 * the label row.
 */
package com.meltavex.estate.android.people.lead.property;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;

public class LeadPropertyAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LeadPropertyAdapter.ViewHolder target;

  /**
   * Runs on the UI thread. Each lookup throws if its id is missing from source, and the AsType
   * variants also throw if the view is not a TextView.
   */
  @UiThread
  public LeadPropertyAdapter$ViewHolder_ViewBinding(LeadPropertyAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mTvStreetAddress = Utils.findRequiredViewAsType(source, R.id.tv_street_address, "field 'mTvStreetAddress'", TextView.class);
    target.mTvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'mTvLabel'", TextView.class);
    target.mTvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'mTvStatus'", TextView.class);
    target.mTvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'mTvAddress'", TextView.class);
    // This line and the last two use findRequiredView, so they check only that the id exists and
    // accept any View subclass.
    target.mView = Utils.findRequiredView(source, R.id.view, "field 'mView'");
    target.mTvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'mTvPrice'", TextView.class);
    target.mTvPropertyType = Utils.findRequiredViewAsType(source, R.id.tv_property_type, "field 'mTvPropertyType'", TextView.class);
    target.mTvRoomss = Utils.findRequiredViewAsType(source, R.id.tv_roomss, "field 'mTvRoomss'", TextView.class);
    target.mTvNote = Utils.findRequiredViewAsType(source, R.id.tv_note, "field 'mTvNote'", TextView.class);
    target.mLayoutMailingAddress = Utils.findRequiredView(source, R.id.layout_mailing_address, "field 'mLayoutMailingAddress'");
    target.mLayoutLabel = Utils.findRequiredView(source, R.id.layout_label, "field 'mLayoutLabel'");
  }

  @Override
  @CallSuper
  public void unbind() {

  }
}
