/*
 * ButterKnife view binding for a reverse-lookup row holder. The constructor looks up the checkbox,
 * name, gender/age, phone icon and phone text views by id and assigns them to the holder's fields.
 * unbind() clears them again. A binding can be unbound only once.
 */
package com.meltavex.estate.android.doorknock;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;

public class AddressReverseLookupAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AddressReverseLookupAdapter.ViewHolder target;

  @UiThread
  public AddressReverseLookupAdapter$ViewHolder_ViewBinding(
      AddressReverseLookupAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing from the row layout or has another view
    // type. The quoted field name goes into that error message.
    target.cb = Utils.findRequiredViewAsType(source, R.id.cb, "field 'cb'", CheckBox.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvGenderAge = Utils.findRequiredViewAsType(source, R.id.tv_gender_age, "field 'tvGenderAge'", TextView.class);
    target.ivPhone = Utils.findRequiredViewAsType(source, R.id.iv_phone, "field 'ivPhone'", ImageView.class);
    target.tvPhonenumber = Utils.findRequiredViewAsType(source, R.id.tv_phonenumber, "field 'tvPhonenumber'", TextView.class);
  }

  @Override
  public void unbind() {
    AddressReverseLookupAdapter.ViewHolder target = this.target;
    // A second unbind() throws, because the target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cb = null;
    target.tvName = null;
    target.tvGenderAge = null;
    target.ivPhone = null;
    target.tvPhonenumber = null;
  }
}
