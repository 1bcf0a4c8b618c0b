/*
 * Connects MoreTabFragmentV2's annotated fields to the views of an inflated layout, in the form
 * ButterKnife's Unbinder expects. The constructor looks up each bound id in the source view and
 * assigns the typed result to the matching fragment field, failing when a required view is missing
 * or has the wrong type. unbind later nulls the same fields, so the fragment no longer holds views
 * of the old layout. Both methods act on the single target kept in one field, and unbind may run
 * only once per constructed binding.
 */
package com.meltavex.estate.android.more.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;

/**
 * An instance is created by ButterKnife.bind(this, v) in the fragment's onCreateView, and it is
 * the Unbinder that bind returns.
 */
public class MoreTabFragmentV2_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; null marks a binding that has already been
     * released.
     */
    private MoreTabFragmentV2 target;

    /**
     * Runs on the UI thread. Each lookup takes the id and a description string used in the error
     * message if the view is absent. Fields declared as plain View use findRequiredView, which
     * does no type check.
     */
    @UiThread
    public MoreTabFragmentV2_ViewBinding(MoreTabFragmentV2 target, View source) {
        this.target = target;

        // Each lookup is independent, so their order does not matter. All of them finish before
        // the fragment's onCreateView goes on to refreshMenuVisibility and bindClickListeners.
        target.lLUserInfoNickName = Utils.findRequiredViewAsType(source, R.id.ll_user_info_nick_name, "field 'lLUserInfoNickName'", LinearLayout.class);
        target.teamTv = Utils.findRequiredViewAsType(source, R.id.rl_more_setting_team_tv, "field 'teamTv'", TextView.class);
        target.transactionsTv = Utils.findRequiredViewAsType(source, R.id.rl_more_setting_transactions_tv, "field 'transactionsTv'", TextView.class);
        target.tvMoreTabTransactions = Utils.findRequiredViewAsType(source, R.id.tv_more_setting_transactions_numbers, "field 'tvMoreTabTransactions'", TextView.class);
        target.belowTransactionDivider = Utils.findRequiredView(source, R.id.below_transaction_divider, "field 'belowTransactionDivider'");
        target.webSiteTv = Utils.findRequiredViewAsType(source, R.id.rl_more_setting_site_tv, "field 'webSiteTv'", TextView.class);
        target.belowWebsiteDivider = Utils.findRequiredView(source, R.id.below_website_divider, "field 'belowWebsiteDivider'");
        target.referLayout = Utils.findRequiredViewAsType(source, R.id.ll_more_setting_refer_layout, "field 'referLayout'", LinearLayout.class);
        target.referTv = Utils.findRequiredViewAsType(source, R.id.more_setting_refer_tv, "field 'referTv'", TextView.class);
        target.testWebTv = Utils.findRequiredViewAsType(source, R.id.more_setting_test_web_tv, "field 'testWebTv'", TextView.class);
        target.openHouseTv = Utils.findRequiredViewAsType(source, R.id.rl_more_setting_open_house_tv, "field 'openHouseTv'", TextView.class);
        target.openHouseFrameLayout = Utils.findRequiredViewAsType(source, R.id.fl_more_setting_open_house, "field 'openHouseFrameLayout'", FrameLayout.class);
        target.belowOpenHouseDivider = Utils.findRequiredView(source, R.id.below_open_house_divider, "field 'belowOpenHouseDivider'");
        target.virtualNumberTv = Utils.findRequiredViewAsType(source, R.id.rl_more_setting_virtual_number_tv, "field 'virtualNumberTv'", TextView.class);
        target.tvEmail = Utils.findRequiredViewAsType(source, R.id.rl_more_setting_email_tv, "field 'tvEmail'", TextView.class);
        target.chimeSupportTv = Utils.findRequiredViewAsType(source, R.id.setting_chime_support, "field 'chimeSupportTv'", TextView.class);
        target.ivMoreSettingUserInfoHeadImg = Utils.findRequiredViewAsType(source, R.id.iv_more_setting_user_info_head_img, "field 'ivMoreSettingUserInfoHeadImg'", RoundedImageView.class);
        target.ivUserUserInfoNickName = Utils.findRequiredViewAsType(source, R.id.iv_user_user_info_nick_name, "field 'ivUserUserInfoNickName'", TextView.class);
        target.tvMoreSettingUserInfoEmail = Utils.findRequiredViewAsType(source, R.id.tv_more_setting_user_info_email, "field 'tvMoreSettingUserInfoEmail'", TextView.class);
        target.mTransactionLayout = Utils.findRequiredViewAsType(source, R.id.rl_more_setting_transactions_layout, "field 'mTransactionLayout'", FrameLayout.class);
        target.mTeamDivider = Utils.findRequiredView(source, R.id.below_team_divider, "field 'mTeamDivider'");
        target.droneTV = Utils.findRequiredViewAsType(source, R.id.rl_more_setting_drone_tv, "field 'droneTV'", FrameLayout.class);
        target.mBelowDroneDivider = Utils.findRequiredView(source, R.id.below_drone_divider, "field 'mBelowDroneDivider'");
        target.rlMoreSettingActivityTv = Utils.findRequiredViewAsType(source, R.id.rl_more_setting_activity_tv, "field 'rlMoreSettingActivityTv'", TextView.class);
        target.belowActivityDivider = Utils.findRequiredView(source, R.id.below_activity_divider, "field 'belowActivityDivider'");
        target.mDroneIcon = Utils.findRequiredViewAsType(source, R.id.drone_icon, "field 'mDroneIcon'", ImageView.class);
        target.mOpenHouseIcon = Utils.findRequiredViewAsType(source, R.id.open_house_icon, "field 'mOpenHouseIcon'", ImageView.class);
        target.tvMoreSettingAgentPartner = Utils.findRequiredViewAsType(source, R.id.tv_more_setting_agent_partner, "field 'tvMoreSettingAgentPartner'", TextView.class);
        target.belowAgentPartnerDivider = Utils.findRequiredView(source, R.id.below_agentPartner_divider, "field 'belowAgentPartnerDivider'");
        target.tvMoreSettingSettings = Utils.findRequiredViewAsType(source, R.id.more_setting_settings, "field 'tvMoreSettingSettings'", TextView.class);
        target.belowSettingsDivider = Utils.findRequiredView(source, R.id.below_settings_divider, "field 'belowSettingsDivider'");
        target.tvMoreSettingDebug = Utils.findRequiredViewAsType(source, R.id.more_setting_debug, "field 'tvMoreSettingDebug'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MoreTabFragmentV2 target = this.target;
        // A second unbind throws IllegalStateException instead of silently doing nothing, because
        // the first call already nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so the binding also drops its own reference to the fragment.
        this.target = null;

        // Nulls the same fields the constructor assigned, so the old view hierarchy can be
        // collected while the fragment object lives on.
        target.lLUserInfoNickName = null;
        target.teamTv = null;
        target.transactionsTv = null;
        target.tvMoreTabTransactions = null;
        target.belowTransactionDivider = null;
        target.webSiteTv = null;
        target.belowWebsiteDivider = null;
        target.referLayout = null;
        target.referTv = null;
        target.testWebTv = null;
        target.openHouseTv = null;
        target.openHouseFrameLayout = null;
        target.belowOpenHouseDivider = null;
        target.virtualNumberTv = null;
        target.tvEmail = null;
        target.chimeSupportTv = null;
        target.ivMoreSettingUserInfoHeadImg = null;
        target.ivUserUserInfoNickName = null;
        target.tvMoreSettingUserInfoEmail = null;
        target.mTransactionLayout = null;
        target.mTeamDivider = null;
        target.droneTV = null;
        target.mBelowDroneDivider = null;
        target.rlMoreSettingActivityTv = null;
        target.belowActivityDivider = null;
        target.mDroneIcon = null;
        target.mOpenHouseIcon = null;
        target.tvMoreSettingAgentPartner = null;
        target.belowAgentPartnerDivider = null;
        target.tvMoreSettingSettings = null;
        target.belowSettingsDivider = null;
        target.tvMoreSettingDebug = null;
    }
}
