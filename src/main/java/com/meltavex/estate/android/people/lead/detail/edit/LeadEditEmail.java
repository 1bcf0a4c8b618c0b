/*
 * Email variant of the editable row: it sets the email hint with plain text input, fills in the
 * address, description and primary flag, and hides the phone state label that the shared layout
 * includes.
 */
package com.meltavex.estate.android.people.lead.detail.edit;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.VarComponent;

public class LeadEditEmail extends LeadEditEmailPhone {

    public LeadEditEmail(Context context) {
        super(context);
    }

    /**
     * Empty values are set as null, which leaves the boxes blank so their hints show.
     */
    public void setEmailData(String email, String description, boolean isPrimary) {
        setHintDesc();
        contentInput.setText(TextUtils.isEmpty(email) ? null : email);
        descInput.setText(TextUtils.isEmpty(description) ? null : description);
        setPrimaryStatus(isPrimary);

        stateView.setVisibility(GONE);
        stateDivider.setVisibility(GONE);
    }

    /**
     * Sets the email hint and plain text input on the content box.
     */
    @Override
    public void setHintDesc() {
        contentInput.setHint(VarComponent.getResources().getString(R.string.lead_edit_email_hint));
        contentInput.setInputType(InputType.TYPE_CLASS_TEXT);
    }
}
