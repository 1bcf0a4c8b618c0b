/*
 * Links each view field of LeadMergeActivity to its view in an inflated layout, and later clears
 * those links. The constructor looks up all 25 ids in the source view, so the layout must contain
 * every one of them with a compatible type. unbind nulls the same 25 fields and can run only once
 * per binding.
 */
package com.meltavex.estate.android.people.lead.detail;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;

public class LeadMergeActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; unbind uses it to tell whether the bindings
   * were already cleared.
   */
  private LeadMergeActivity target;

  @UiThread
  public LeadMergeActivity_ViewBinding(LeadMergeActivity target, View source) {
    this.target = target;

    target.mRegDateLeftTv = Utils.findRequiredViewAsType(source, R.id.tv_reg_date_left, "field 'mRegDateLeftTv'", TextView.class);
    target.mRegDateRightTv = Utils.findRequiredViewAsType(source, R.id.tv_reg_date_right, "field 'mRegDateRightTv'", TextView.class);
    target.mSourceLeftTv = Utils.findRequiredViewAsType(source, R.id.tv_source_left, "field 'mSourceLeftTv'", TextView.class);
    target.mSourceRightTv = Utils.findRequiredViewAsType(source, R.id.tv_source_right, "field 'mSourceRightTv'", TextView.class);
    target.mAssignedAgentLeftTv = Utils.findRequiredViewAsType(source, R.id.tv_assigned_agent_left, "field 'mAssignedAgentLeftTv'", TextView.class);
    target.mAssignedAgentRightTv = Utils.findRequiredViewAsType(source, R.id.tv_assigned_agent_right, "field 'mAssignedAgentRightTv'", TextView.class);
    target.mPhoneLeftTv = Utils.findRequiredViewAsType(source, R.id.tv_phone_left, "field 'mPhoneLeftTv'", TextView.class);
    target.mPhoneRightTv = Utils.findRequiredViewAsType(source, R.id.tv_phone_right, "field 'mPhoneRightTv'", TextView.class);
    target.mEmailAddressLeftTv = Utils.findRequiredViewAsType(source, R.id.tv_email_address_left, "field 'mEmailAddressLeftTv'", TextView.class);
    target.mEmailAddressRightTv = Utils.findRequiredViewAsType(source, R.id.tv_email_address_right, "field 'mEmailAddressRightTv'", TextView.class);
    target.mCallLeftTv = Utils.findRequiredViewAsType(source, R.id.tv_call_left, "field 'mCallLeftTv'", TextView.class);
    target.mCallRightTv = Utils.findRequiredViewAsType(source, R.id.tv_call_right, "field 'mCallRightTv'", TextView.class);
    target.mEmailLeftTv = Utils.findRequiredViewAsType(source, R.id.tv_email_left, "field 'mEmailLeftTv'", TextView.class);
    target.mEmailRightTv = Utils.findRequiredViewAsType(source, R.id.tv_email_right, "field 'mEmailRightTv'", TextView.class);
    target.mTextLeftTv = Utils.findRequiredViewAsType(source, R.id.tv_text_left, "field 'mTextLeftTv'", TextView.class);
    target.mTextRightTv = Utils.findRequiredViewAsType(source, R.id.tv_text_right, "field 'mTextRightTv'", TextView.class);
    target.mWebsiteActivitiesLeftTv = Utils.findRequiredViewAsType(source, R.id.tv_website_activities_left, "field 'mWebsiteActivitiesLeftTv'", TextView.class);
    target.mWebsiteActivitiesRightTv = Utils.findRequiredViewAsType(source, R.id.tv_website_activities_right, "field 'mWebsiteActivitiesRightTv'", TextView.class);
    // Both select controls are bound as TextView to match their field types; only the merge
    // control is a Button.
    target.mSelectLeftAsPrimaryBtn = Utils.findRequiredViewAsType(source, R.id.btn_select_left_as_primary, "field 'mSelectLeftAsPrimaryBtn'", TextView.class);
    target.mSelectRightAsPrimaryBtn = Utils.findRequiredViewAsType(source, R.id.btn_select_right_as_primary, "field 'mSelectRightAsPrimaryBtn'", TextView.class);
    target.mMergeBtn = Utils.findRequiredViewAsType(source, R.id.btn_merge, "field 'mMergeBtn'", Button.class);
    // The name and privacy fields are bound last; the order of assignment has no effect, since
    // every field is set before the constructor returns.
    target.tvLeadNameLeft = Utils.findRequiredViewAsType(source, R.id.tv_lead_name_left, "field 'tvLeadNameLeft'", TextView.class);
    target.tvLeadNameRight = Utils.findRequiredViewAsType(source, R.id.tv_lead_name_right, "field 'tvLeadNameRight'", TextView.class);
    target.tvPrivacyLeft = Utils.findRequiredViewAsType(source, R.id.tv_privacy_left, "field 'tvPrivacyLeft'", TextView.class);
    target.tvPrivacyRight = Utils.findRequiredViewAsType(source, R.id.tv_privacy_right, "field 'tvPrivacyRight'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the member nulled first, so a second unbind hits the
    // exception instead of clearing again.
    LeadMergeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is reset to null so the activity no longer holds its views after
    // unbinding. Adding a view field to the activity needs a matching line in both places.
    target.mRegDateLeftTv = null;
    target.mRegDateRightTv = null;
    target.mSourceLeftTv = null;
    target.mSourceRightTv = null;
    target.mAssignedAgentLeftTv = null;
    target.mAssignedAgentRightTv = null;
    target.mPhoneLeftTv = null;
    target.mPhoneRightTv = null;
    target.mEmailAddressLeftTv = null;
    target.mEmailAddressRightTv = null;
    target.mCallLeftTv = null;
    target.mCallRightTv = null;
    target.mEmailLeftTv = null;
    target.mEmailRightTv = null;
    target.mTextLeftTv = null;
    target.mTextRightTv = null;
    target.mWebsiteActivitiesLeftTv = null;
    target.mWebsiteActivitiesRightTv = null;
    target.mSelectLeftAsPrimaryBtn = null;
    target.mSelectRightAsPrimaryBtn = null;
    target.mMergeBtn = null;
    target.tvLeadNameLeft = null;
    target.tvLeadNameRight = null;
    target.tvPrivacyLeft = null;
    target.tvPrivacyRight = null;
  }
}
