/*
 * ButterKnife binding for EditListingView. The constructor looks up each of the 17 annotated views
 * in source by id and assigns it to the matching field of the target. unbind sets all 17 fields
 * back to null and detaches the binding from the target.
 */
package com.meltavex.estate.android.people.lead.detail.edit;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;

public class EditListingView_ViewBinding implements Unbinder {
  private EditListingView target;

  @UiThread
  public EditListingView_ViewBinding(EditListingView target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error naming the field if the id is absent from source
    // or the view has another type. A layout that drops one of these ids breaks construction, not
    // a later click.
    target.mStreetAddressRL = Utils.findRequiredViewAsType(source, R.id.lead_profile_edit_address_rl, "field 'mStreetAddressRL'", RelativeLayout.class);
    target.mStreetAddressET = Utils.findRequiredViewAsType(source, R.id.lead_profile_edit_fragment_address_et, "field 'mStreetAddressET'", EditText.class);
    target.mLeadCityRL = Utils.findRequiredViewAsType(source, R.id.lead_profile_edit_fragment_city_rl, "field 'mLeadCityRL'", RelativeLayout.class);
    target.mLeadCityTV = Utils.findRequiredViewAsType(source, R.id.lead_profile_edit_fragment_city_tv, "field 'mLeadCityTV'", TextView.class);
    target.rlState = Utils.findRequiredViewAsType(source, R.id.rl_lead_profile_edit_state, "field 'rlState'", RelativeLayout.class);
    target.edtTxtState = Utils.findRequiredViewAsType(source, R.id.edtTxt_lead_profile_edit_state, "field 'edtTxtState'", EditText.class);
    target.mZipcodeET = Utils.findRequiredViewAsType(source, R.id.lead_profile_edit_fragment_zipcode_et, "field 'mZipcodeET'", EditText.class);
    target.mPropertyTypeRL = Utils.findRequiredViewAsType(source, R.id.lead_profile_edit_fragment_property_type_rl, "field 'mPropertyTypeRL'", RelativeLayout.class);
    target.mPropertyTypeTV = Utils.findRequiredViewAsType(source, R.id.lead_profile_edit_fragment_property_type_tv, "field 'mPropertyTypeTV'", TextView.class);
    target.mMinPriceEt = Utils.findRequiredViewAsType(source, R.id.lead_profile_edit_fragment_min_price_et, "field 'mMinPriceEt'", EditText.class);
    target.mMaxPriceEt = Utils.findRequiredViewAsType(source, R.id.lead_profile_edit_fragment_max_price_et, "field 'mMaxPriceEt'", EditText.class);
    target.edtTxtSellerBedRooms = Utils.findRequiredViewAsType(source, R.id.edtTxt_lead_profile_edit_seller_bedRooms, "field 'edtTxtSellerBedRooms'", EditText.class);
    target.edtTxtSellerBathRooms = Utils.findRequiredViewAsType(source, R.id.edtTxt_lead_profile_edit_seller_bathRooms, "field 'edtTxtSellerBathRooms'", EditText.class);
    target.edtTxtSellerSquareFeet = Utils.findRequiredViewAsType(source, R.id.edtTxt_lead_profile_edit_seller_squareFeet, "field 'edtTxtSellerSquareFeet'", EditText.class);
    target.edtTxtLotSize = Utils.findRequiredViewAsType(source, R.id.edtTxt_lead_profile_edit_lotSize, "field 'edtTxtLotSize'", EditText.class);
    target.edtTxtParkingSpace = Utils.findRequiredViewAsType(source, R.id.edtTxt_lead_profile_edit_parkingSpace, "field 'edtTxtParkingSpace'", EditText.class);
    target.edtTxtFloors = Utils.findRequiredViewAsType(source, R.id.edtTxt_lead_profile_edit_floors, "field 'edtTxtFloors'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditListingView target = this.target;
    // target is cleared before the fields are nulled, so a second unbind finds it null and throws
    // instead of silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the view's bound fields are null, so any later call to EditListingView methods
    // that touch them would fail.
    target.mStreetAddressRL = null;
    target.mStreetAddressET = null;
    target.mLeadCityRL = null;
    target.mLeadCityTV = null;
    target.rlState = null;
    target.edtTxtState = null;
    target.mZipcodeET = null;
    target.mPropertyTypeRL = null;
    target.mPropertyTypeTV = null;
    target.mMinPriceEt = null;
    target.mMaxPriceEt = null;
    target.edtTxtSellerBedRooms = null;
    target.edtTxtSellerBathRooms = null;
    target.edtTxtSellerSquareFeet = null;
    target.edtTxtLotSize = null;
    target.edtTxtParkingSpace = null;
    target.edtTxtFloors = null;
  }
}
