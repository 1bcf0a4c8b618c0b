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

    target.cb = Utils.c(source, R.id.cb, "field 'cb'", CheckBox.class);
    target.tvName = Utils.c(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvGenderAge = Utils.c(source, R.id.tv_gender_age, "field 'tvGenderAge'", TextView.class);
    target.ivPhone = Utils.c(source, R.id.iv_phone, "field 'ivPhone'", ImageView.class);
    target.tvPhonenumber = Utils.c(source, R.id.tv_phonenumber, "field 'tvPhonenumber'", TextView.class);
  }
}
