/*
 * ButterKnife view binding for the reverse-lookup result page. It looks up the list and the
 * convert button by id on construction and clears both on unbind. It can be unbound only once.
 */
package com.meltavex.estate.android.doorknock;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;

public class AddressReverseLookupResultFragment_ViewBinding implements Unbinder {
  private AddressReverseLookupResultFragment target;

  @UiThread
  public AddressReverseLookupResultFragment_ViewBinding(
      AddressReverseLookupResultFragment target, View source) {
    this.target = target;

    target.lvReverseLookup = Utils.findRequiredViewAsType(source, R.id.lv_reverse_lookup, "field 'lvReverseLookup'", RecyclerView.class);
    // The untyped lookup is used because the field is a plain View; it still fails if the id is
    // missing.
    target.btnConvertToLead = Utils.findRequiredView(source, R.id.btn_convert_to_lead, "field 'btnConvertToLead'");
  }

  @Override
  public void unbind() {
    AddressReverseLookupResultFragment target = this.target;
    // A second unbind() throws, because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvReverseLookup = null;
    target.btnConvertToLead = null;
  }
}
