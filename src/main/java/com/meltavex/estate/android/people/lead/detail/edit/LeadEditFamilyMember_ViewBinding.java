/*
 * Binds the four views of a family-member row into a LeadEditFamilyMember and later clears them.
 * The constructor looks up each view by id inside source and stores it in a target field. unbind
 * drops the target and nulls the same fields.
 */
package com.meltavex.estate.android.people.lead.detail.edit;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;

public class LeadEditFamilyMember_ViewBinding implements Unbinder {
  private LeadEditFamilyMember target;

  @UiThread
  public LeadEditFamilyMember_ViewBinding(LeadEditFamilyMember target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent from source or the view has another type;
    // the quoted text names the field in that failure.
    target.ivLeadEditFamilyMemberIcon = Utils.findRequiredViewAsType(source, R.id.iv_lead_edit_family_member_icon, "field 'ivLeadEditFamilyMemberIcon'", ImageButton.class);
    target.tvLeadEditFamilyMemberName = Utils.findRequiredViewAsType(source, R.id.tv_lead_edit_family_member_name, "field 'tvLeadEditFamilyMemberName'", TextView.class);
    target.tvLeadEditFamilyMemberRelationship = Utils.findRequiredViewAsType(source, R.id.tv_lead_edit_family_member_relationship, "field 'tvLeadEditFamilyMemberRelationship'", TextView.class);
    target.llNameRelation = Utils.findRequiredViewAsType(source, R.id.ll_name_relation, "field 'llNameRelation'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LeadEditFamilyMember target = this.target;
    // A second unbind throws here, since the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivLeadEditFamilyMemberIcon = null;
    target.tvLeadEditFamilyMemberName = null;
    target.tvLeadEditFamilyMemberRelationship = null;
    target.llNameRelation = null;
  }
}
