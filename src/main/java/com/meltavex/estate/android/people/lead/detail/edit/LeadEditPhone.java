/*
 * Specializes LeadEditEmailPhone for phone numbers: it limits input to the number keyboard with at
 * most 20 characters and shows a combined phone type and state label. setPhoneData fills the row
 * and records the state value and type name that getState and getType later return.
 */
package com.meltavex.estate.android.people.lead.detail.edit;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneState;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneType;
import com.meltavex.estate.android.service.VarComponent;

public class LeadEditPhone extends LeadEditEmailPhone {


    public LeadEditPhone(Context context) {
        super(context);
    }

    public int getState() {
        return stateValue;
    }

    public String getType() {
        return typeName;
    }

    @Override
    public void setHintDesc() {
        contentInput.setHint(VarComponent.getResources().getString(R.string.lead_edit_phone_hint));
        contentInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] inputFilters = new InputFilter[]{new InputFilter.LengthFilter(20)};
        contentInput.setFilters(inputFilters);
    }

    public void setPhoneData(String phoneNumber, String et, String typeName, int value, boolean isPrimary) {
        this.stateValue = value;
        this.typeName = typeName;
        // The hint, input type and length filter are applied again on every fill, before the text
        // is set.
        setHintDesc();
        // A null or empty number becomes an empty string. et replaces the description only when it
        // is non-empty, so an empty et leaves any existing description text in place.
        contentInput.setText(TextUtils.isEmpty(phoneNumber) ? "" : phoneNumber);
        if (!TextUtils.isEmpty(et)) {
            descInput.setText(et);
        }
        setPrimaryStatus(isPrimary);

        stateView.setVisibility(VISIBLE);
        // The label is the type name and the state name joined by a bar; an empty typeName falls
        // back to the MOBILE type's name.
        stateView.setText((TextUtils.isEmpty(typeName) ? LeadPhoneType.MOBILE.getName() : LeadPhoneType.getNameByLowerCase(typeName)) + "|" + LeadPhoneState.getNameByValue(value));

        stateDivider.setVisibility(VISIBLE);
    }
}
