/*
 * Looks up fourteen views in a given root view and writes each one to a field of an
 * AddOrUpdatePropertyFragment: text inputs for bedrooms, bathrooms, square feet, acreage, unit and
 * price, text views for address, label, property type and note, and the rows that hold some of
 * them.
 */
package com.meltavex.estate.android.people.lead.property;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;

public class AddOrUpdatePropertyFragment_ViewBinding implements Unbinder {
    private AddOrUpdatePropertyFragment target;

    /**
     * Must run on the UI thread. Each Utils.findRequiredViewAsType call throws if the id is absent
     * from source or the view is not of the given class, so a layout change that drops or retypes
     * one of these ids fails here when the view is bound.
     */
    @UiThread
    public AddOrUpdatePropertyFragment_ViewBinding(AddOrUpdatePropertyFragment target, View source) {
        this.target = target;

        // The quoted string names the field in that exception's message, so it has to stay in step
        // with the field it is assigned to.
        target.mTvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'mTvAddress'", TextView.class);
        target.mTvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'mTvLabel'", TextView.class);
        target.mTvPropertyType = Utils.findRequiredViewAsType(source, R.id.tv_property_type, "field 'mTvPropertyType'", TextView.class);
        // These inputs are bound as EditText while the address, label, type and note are TextView,
        // so the widget class in the layout must match the class passed on each line.
        target.mEtBedRoom = Utils.findRequiredViewAsType(source, R.id.et_bed_room, "field 'mEtBedRoom'", EditText.class);
        target.mEtBathRoom = Utils.findRequiredViewAsType(source, R.id.et_bath_room, "field 'mEtBathRoom'", EditText.class);
        target.mEtSquareFeet = Utils.findRequiredViewAsType(source, R.id.et_square_feet, "field 'mEtSquareFeet'", EditText.class);
        target.mEtAcreage = Utils.findRequiredViewAsType(source, R.id.et_acreage, "field 'mEtAcreage'", EditText.class);
        // The label, property type, note and address rows are bound as LinearLayout, separately
        // from the text views inside them.
        target.mLayoutLabel = Utils.findRequiredViewAsType(source, R.id.layout_label, "field 'mLayoutLabel'", LinearLayout.class);
        target.mLayoutPropertyType = Utils.findRequiredViewAsType(source, R.id.layout_property_type, "field 'mLayoutPropertyType'", LinearLayout.class);
        target.mTvNote = Utils.findRequiredViewAsType(source, R.id.tv_note, "field 'mTvNote'", TextView.class);
        target.mLayoutNote = Utils.findRequiredViewAsType(source, R.id.layout_note, "field 'mLayoutNote'", LinearLayout.class);
        target.mEtUnit = Utils.findRequiredViewAsType(source, R.id.et_unit, "field 'mEtUnit'", EditText.class);
        target.mEtPrice = Utils.findRequiredViewAsType(source, R.id.et_price, "field 'mEtPrice'", EditText.class);
        target.mLayoutAddress = Utils.findRequiredViewAsType(source, R.id.layout_address, "field 'mLayoutAddress'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {

    }
}
