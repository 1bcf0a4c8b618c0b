/*
 * Finds each view LeadEditFragment needs in the inflated layout by id and stores it in the
 * matching fragment field. unbind later clears those fields. The constructor takes the inflated
 * root on the UI thread. unbind may run only once after it, because it nulls target to mark the
 * bindings as released.
 */
package com.meltavex.estate.android.people.lead.detail.edit;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;

public class LeadEditFragment_ViewBinding implements Unbinder {
    /**
     * Held only until unbind; a null value afterwards means the bindings are already cleared.
     */
    private LeadEditFragment target;

    @UiThread
    public LeadEditFragment_ViewBinding(LeadEditFragment target, View source) {
        this.target = target;
        // Each lookup throws an exception naming the field if the id is missing from source or the
        // view is not of the given class, so a layout edit that drops or retypes one of these
        // views fails here.
        target.mListingView = Utils.findRequiredViewAsType(source, R.id.lead_edit_listing_view, "field 'mListingView'", EditListingView.class);
        target.mInquiriesView = Utils.findRequiredViewAsType(source, R.id.lead_edit_inquiries_view, "field 'mInquiriesView'", EditInquiriesView.class);
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.lead_edit_scroll_view, "field 'mScrollView'", ScrollView.class);
        target.mMailingAddressRL = Utils.findRequiredViewAsType(source, R.id.lead_profile_edit_mailing_address_rl, "field 'mMailingAddressRL'", RelativeLayout.class);
        // The mailing address is bound as a plain TextView, while the unit field below is an
        // EditText; each class must match the layout's view type.
        target.mMailingAddressEt = Utils.findRequiredViewAsType(source, R.id.lead_profile_edit_fragment_mailing_address_et, "field 'mMailingAddressEt'", TextView.class);
        target.mUnitRL = Utils.findRequiredViewAsType(source, R.id.lead_profile_edit_unit_rl, "field 'mUnitRL'", RelativeLayout.class);
        target.mUnitEt = Utils.findRequiredViewAsType(source, R.id.lead_profile_edit_fragment_unit_et, "field 'mUnitEt'", EditText.class);
        target.mLabelRL = Utils.findRequiredViewAsType(source, R.id.lead_profile_edit_label_rl, "field 'mLabelRL'", RelativeLayout.class);
        target.mLabelTv = Utils.findRequiredViewAsType(source, R.id.lead_profile_edit_fragment_label_et, "field 'mLabelTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LeadEditFragment t = this.target;
        // A second unbind throws instead of quietly doing nothing.
        if (t == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Nulling the fields drops the fragment's references to the views, so the fragment no
        // longer holds the old view tree after unbinding.
        t.mListingView = null;
        t.mInquiriesView = null;
        t.mScrollView = null;
        t.mMailingAddressRL = null;
        t.mMailingAddressEt = null;
        t.mUnitRL = null;
        t.mUnitEt = null;
        t.mLabelRL = null;
        t.mLabelTv = null;
    }
}
