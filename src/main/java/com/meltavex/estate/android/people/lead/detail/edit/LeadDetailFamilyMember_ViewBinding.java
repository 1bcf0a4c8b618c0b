/*
 * Connects LeadDetailFamilyMember's view fields to the views of an inflated layout and later
 * clears them. The constructor looks up each id under source and writes the result straight into
 * the target's package-visible fields. unbind nulls the same fields and can succeed only once per
 * binding.
 */
package com.meltavex.estate.android.people.lead.detail.edit;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;

public class LeadDetailFamilyMember_ViewBinding implements Unbinder {
    /**
     * Non-null between construction and the first unbind. Being null is what marks the binding as
     * already cleared.
     */
    private LeadDetailFamilyMember target;

    /**
     * Looks up views, so it must run on the main thread.
     */
    @UiThread
    public LeadDetailFamilyMember_ViewBinding(LeadDetailFamilyMember target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent under source or the view is of another
        // class. The quoted field name is used in that error message.
        target.ivFamilyMemberIcon = Utils.findRequiredViewAsType(source, R.id.iv_lead_detail_family_member_icon, "field 'ivFamilyMemberIcon'", ImageButton.class);
        target.tvFamilyMemberName = Utils.findRequiredViewAsType(source, R.id.tv_lead_detail_family_member_name, "field 'tvFamilyMemberName'", TextView.class);
        target.tvFamilyMemberRelationship = Utils.findRequiredViewAsType(source, R.id.tv_lead_detail_family_member_relationship, "field 'tvFamilyMemberRelationship'", TextView.class);
        target.llFamilyMemberEmailContainer = Utils.findRequiredViewAsType(source, R.id.ll_lead_detail_family_member_email_container, "field 'llFamilyMemberEmailContainer'", LinearLayout.class);
        target.rlFamilyMemberEmail = Utils.findRequiredViewAsType(source, R.id.rl_lead_family_member_email, "field 'rlFamilyMemberEmail'", RelativeLayout.class);
        target.llFamilyMemberPhoneContainer = Utils.findRequiredViewAsType(source, R.id.ll_lead_detail_family_member_phone_container, "field 'llFamilyMemberPhoneContainer'", LinearLayout.class);
        target.rlFamilyMemberPhone = Utils.findRequiredViewAsType(source, R.id.rl_lead_family_member_phone, "field 'rlFamilyMemberPhone'", RelativeLayout.class);
        target.tvFamilyMemberBirthday = Utils.findRequiredViewAsType(source, R.id.tv_lead_detail_family_member_birthday, "field 'tvFamilyMemberBirthday'", TextView.class);
        target.rlFamilyMemberBirthday = Utils.findRequiredViewAsType(source, R.id.rl_lead_detail_family_member_birthday, "field 'rlFamilyMemberBirthday'", RelativeLayout.class);
        target.llNameRelation = Utils.findRequiredViewAsType(source, R.id.ll_name_relation, "field 'llNameRelation'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        LeadDetailFamilyMember target = this.target;
        // A second call finds target already nulled by the first call and throws.
        if (null == target) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling every field releases the target's references to the layout's views.
        target.ivFamilyMemberIcon = null;
        target.tvFamilyMemberName = null;
        target.tvFamilyMemberRelationship = null;
        target.llFamilyMemberEmailContainer = null;
        target.rlFamilyMemberEmail = null;
        target.llFamilyMemberPhoneContainer = null;
        target.rlFamilyMemberPhone = null;
        target.tvFamilyMemberBirthday = null;
        target.rlFamilyMemberBirthday = null;
        target.llNameRelation = null;
    }
}
