/*
 * Drives the bottom action bar on the lead detail screen by binding the call, email, text and
 * more-action buttons from the root view. setDetailInfo must run with loaded lead data before
 * call, email and text can become enabled. Each click passes a fast-click guard, runs its action
 * and then logs analytics. Calls and texts either go straight to the VirtualNumUtil flows or, when
 * routing is on and the settings require it, first pass a server authorization check in
 * runContactAction. The more-action dialog reports its visibility back here and receives forwarded
 * activity results.
 */
package com.meltavex.estate.android.people.lead.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.email.EmailUtil;
import com.meltavex.estate.android.more.model.DefaultPhoneEnum;
import com.meltavex.estate.android.people.lead.detail.model.FamilyMembersInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadDetailInfo;
import com.meltavex.estate.android.people.lead.timeline.detail.logcall.DialerCallResultDialog;
import com.meltavex.estate.android.people.lead.timeline.detail.logcall.LogCallUtil;
import com.meltavex.estate.android.people.lead.util.CallMsgInterfaceUtil;
import com.meltavex.estate.android.people.lead.util.VirtualNumUtil;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.ClickUtil;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IDialogIsShow so the more-action dialog can report when it opens or closes.
 */
public class LeadTabBottomView implements View.OnClickListener,LeadTabBottomMoreActionDialog.IDialogIsShow {

    /**
     * Null until setDetailInfo is called; every action reads the lead, its family members and its
     * routing flag from here.
     */
    private LeadDetailInfo leadDetailInfo;
    private View rootView;
    private Context context;

    private ImageButton callButton;
    private ImageButton emailButton;
    private ImageButton textButton;
    private ImageButton moreActionButton;
    /**
     * A new dialog is built each time the more-action button opens one, and onActivityResult
     * forwards results to the most recent one.
     */
    private LeadTabBottomMoreActionDialog moreActionDialog;
    /**
     * Shows and hides the loading view around the authorization request, posts its results onto
     * the UI thread and is passed to the call logger.
     */
    private LeadTabFragment fragment;




    public LeadTabBottomView(Context context, View rootView, LeadTabFragment mFragment) {
        this.context=context;
        this.rootView=rootView;
        this.fragment=mFragment;

        // Buttons must be found first, since setButtonListeners dereferences the fields.
        findButtons();
        setButtonListeners();


    }

    private void setButtonListeners() {
        callButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        moreActionButton.setOnClickListener(this);
    }

    private void findButtons() {
        callButton=rootView.findViewById(R.id.imageBtn_call);
        emailButton=rootView.findViewById(R.id.imageBtn_email);
        textButton=rootView.findViewById(R.id.imageBtn_text);
        moreActionButton=rootView.findViewById(R.id.imageBtn_more_action);
        // Call, email and text start disabled until setDetailInfo finds contact data; the
        // more-action button is left enabled so its dialog can open without a lead.
        callButton.setEnabled(false);
        emailButton.setEnabled(false);
        textButton.setEnabled(false);
    }

    public void setDetailInfo(LeadDetailInfo info) {
        this.leadDetailInfo = info;

        // Call needs at least one phone family member, and a null info disables it, so passing
        // null resets the bar.
        if (leadDetailInfo == null || leadDetailInfo.buildPhoneFamilyMembers() == null || leadDetailInfo.buildPhoneFamilyMembers().size() == 0) {
            callButton.setEnabled(false);
        } else {
            callButton.setEnabled(true);
        }

        // Text also needs a phone family member. It is then disabled only when the lead has no
        // phones, a virtual number is configured and the default phone is the virtual number. For
        // example, no phones with a virtual number set and default VIRTUAL_NUMBER gives disabled,
        // while the same case with default REAL_NUMBER gives enabled.
        if (leadDetailInfo == null || leadDetailInfo.buildPhoneFamilyMembers() == null || leadDetailInfo.buildPhoneFamilyMembers().size() == 0) {
            textButton.setEnabled(false);
        } else {
            if (leadDetailInfo.phones != null && leadDetailInfo.phones.size() > 0) {
                textButton.setEnabled(true);
            } else if (TextUtils.isEmpty(SettingManager.getInstance().getVirtualNumberString())) {
                textButton.setEnabled(true);
            } else if (SettingManager.getInstance().getDefaultPhoneFlag() == DefaultPhoneEnum.VIRTUAL_NUMBER.getId()) {
                textButton.setEnabled(false);
            } else {
                textButton.setEnabled(true);
            }
        }
        if (leadDetailInfo == null || leadDetailInfo.buildEmailFamilyMembers() == null || leadDetailInfo.buildEmailFamilyMembers().size() == 0) {
            emailButton.setEnabled(false);
        } else {
            emailButton.setEnabled(true);
        }

    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeat taps so that a call or a dialog is not triggered twice.
        if (ClickUtil.isFastClick()) {
            return;
        }
        switch (v.getId()){
            case R.id.imageBtn_call:
                callLead();
                GaProvider.trackEvent("Lead Details_Call","Click Call");
                GaProvider.logFirebaseEvent("Leaddetail_bottom","Detail_call");
                break;
            case R.id.imageBtn_email:
                sendEmail();
                GaProvider.trackEvent("Lead Details_Email","Email Lead");
                GaProvider.logFirebaseEvent("Leaddetail_bottom","Detail_email");
                break;
            case R.id.imageBtn_text:
                sendText();
                GaProvider.trackEvent("Lead Details_Email","Click Text");
                GaProvider.logFirebaseEvent("Leaddetail_bottom","Detail_text");
                break;
            case R.id.imageBtn_more_action:
                // The button toggles: a tap while the dialog shows cancels it, and otherwise a new
                // dialog is built with the current lead and with this view as its visibility
                // listener.
                if (moreActionDialog != null && moreActionDialog.isShowing()) {
                    moreActionDialog.cancel();
                } else {
                    moreActionDialog = new LeadTabBottomMoreActionDialog(context, leadDetailInfo,this);
                    moreActionDialog.show();
                    GaProvider.trackEvent("Lead Details_Email","Click Add");
                }
                break;
        }

    }

    /**
     *  打电话功能
     */
    private void callLead() {
        // A null lead yields a null list, so the toast also covers the case where setDetailInfo
        // has not run yet.
        List<FamilyMembersInfo> phoneList = leadDetailInfo == null ? null : leadDetailInfo.buildPhoneFamilyMembers() ;
        if(phoneList == null || phoneList.size() <= 0){
            Methods.showToast(R.string.lead_no_phone_toast, false);
            return;
        }
        // With routing on and the real number as default, the call waits for the authorization
        // check; every other combination calls at once. Both paths end in callViaVirtualNumber.
        if (leadDetailInfo.routingStatus && SettingManager.getInstance().getDefaultPhoneFlag() == DefaultPhoneEnum.REAL_NUMBER.getId()) {
            runContactAction("call");
            return;

        }
        callViaVirtualNumber();
    }

    /**
     *  打电话/发短信前的授权检测
     * @param action
     */
    private void runContactAction(final String action) {
        if(null!=fragment) {
            fragment.showLoadingView();
        }
        // The check is keyed by lead id. On success the requested action runs on the UI thread
        // only while the fragment is attached, and the action string picks between calling and
        // texting.
        ServiceProvider.checkTouchOauth(leadDetailInfo.lead.leadId, new INetResponse() {
            @Override
            protected void handleResult(INetRequest iNetRequest, JsonValue response) {
                // Hidden before branching so the loading view clears on both success and failure.
                if (fragment != null) {
                    fragment.hideLoadingView();
                }
                if (Methods.noError(response)) {
                    // available
                    if (fragment != null) {
                        fragment.runOnUiThreadIfAttached(new Runnable() {
                            @Override
                            public void run() {
                                if ("call".equals(action)) {
                                    callViaVirtualNumber();
                                } else if ("text".equals(action)) {
                                    sendTextViaVirtualNumber(leadDetailInfo.belongLeadPond);
                                }
                            }
                        });
                    }
                } else {

                    // On failure the status object is read, and a code of 700013 finishes the app
                    // activity and broadcasts a type_delete_lead update carrying the lead's stage
                    // id followed by 0.
                    JsonObject info = ((JsonObject)response).getJsonObject("status");
                    if (info != null) {
                        int code = (int) info.getNum("code");
                        if (code == 700013) {

                           fragment.runOnUiThreadIfAttached(new Runnable() {
                                @Override
                                public void run() {
                                    VarComponent.getAppActivity().finish();
                                    Bundle args = new Bundle();
                                    args.putLongArray("stage_id", new long[]{leadDetailInfo.lead.stageId,0});
                                    LeadDetailInfoUpdateBroadcast.sendUpdateWithExtras("type_delete_lead",args);
                                }
                            });
                        }

                    }
                }

            }
        });

    }

    /**
     *  发邮箱功能
     */
    private void sendEmail() {
        // Needs a lead, and shows a toast when there is no email member. Otherwise the composer
        // opens, addressed to lead.email; the editor loads the members' addresses by the lead id.
        if (leadDetailInfo == null || leadDetailInfo.lead == null) {
            return;
        }
        List<FamilyMembersInfo> emailList = leadDetailInfo == null ? null : leadDetailInfo.buildEmailFamilyMembers();
        if (emailList == null || emailList.size() <= 0) {
            Methods.showToast(R.string.lead_no_email_toast, false);
            return;
        }

        EmailUtil.openEmailEntry(context, leadDetailInfo.lead.leadId, new String[]{leadDetailInfo.lead.email}, -1);
    }

    private void sendText() {
        if (leadDetailInfo == null || leadDetailInfo.lead == null) {
            return;
        }
        ArrayList<FamilyMembersInfo> textList = leadDetailInfo.buildPhoneFamilyMembers() ;
        if (textList == null || textList.size() <= 0) {
            Methods.showToast(context.getString(R.string.lead_no_phone_toast), true);
            return;
        }
        // Routing on plus either no virtual number or a non-virtual default needs the
        // authorization check first; otherwise the text goes straight to the virtual-number flow.
        // Example: routing on, a virtual number set and default VIRTUAL_NUMBER skip the check.
        if (leadDetailInfo.routingStatus && (TextUtils.isEmpty(SettingManager.getInstance().getVirtualNumberString())
            || SettingManager.getInstance().getDefaultPhoneFlag() != DefaultPhoneEnum.VIRTUAL_NUMBER.getId())) {
            runContactAction("text");
            return;
        }
        sendTextViaVirtualNumber(leadDetailInfo.belongLeadPond);
    }

    /**
     *  通过虚拟号码打电话
     */
    private void callViaVirtualNumber() {
        // VirtualNumUtil gets the lead id and phone family members, checks permissions and places
        // the call. Both callbacks post update_last_touch on the bus.
        VirtualNumUtil.checkPermissionAndCall(context, rootView, leadDetailInfo.lead.leadId
                , leadDetailInfo.buildPhoneFamilyMembers(), new CallMsgInterfaceUtil.CallInterface() {
            @Override
            public void onCallResult(int code, String msg) {
                // Builds the name for the call log: "Ann" and "Lee" give "Ann Lee", and an empty
                // first name leaves a space before the last name.
                StringBuilder logTo = new StringBuilder();
                if (!TextUtils.isEmpty(leadDetailInfo.lead.firstName)) {
                    logTo.append(leadDetailInfo.lead.firstName);
                }
                if (!TextUtils.isEmpty(leadDetailInfo.lead.lastName)) {
                    logTo.append(" ").append(leadDetailInfo.lead.lastName);
                }
                LogCallUtil.logCall(fragment, leadDetailInfo.lead.leadId, logTo.toString(), msg, code);
                BusProvider.getInstance().post("update_last_touch");

            }

            @Override
            public void onCallDataResult(int code, String msg, JsonObject dataObj) {
                // show the result dialog for the call record
                if (dataObj != null) {
                    long up = dataObj.getNum("callRecordId");
                    // isManually is true only when the returned status is "failed"; it and the
                    // callRecordId feed the result dialog.
                    boolean isManually = "failed".equals(dataObj.getString("status"));

                    DialerCallResultDialog logCallResultDialog = new DialerCallResultDialog(VarComponent.getAppActivity(), false, leadDetailInfo.lead.leadId,
                            leadDetailInfo.lead.firstName + " " + leadDetailInfo.lead.lastName, up , isManually);
                    logCallResultDialog.populateCallRecord();
                    logCallResultDialog.show();
                }
                // Posted whether or not data came back.
                BusProvider.getInstance().post("update_last_touch");
            }
        });
    }

    /**
     *  通过虚拟号码发短信
      * @param belongLeadPond
     */
    private void sendTextViaVirtualNumber(boolean belongLeadPond) {
        // Passes the lead's nimAccid, id, names and phone members to VirtualNumUtil; the result
        // callback below ignores the outcome.
        VirtualNumUtil.sendLeadMessageChecked(context, rootView, leadDetailInfo.lead.nimAccid
                , leadDetailInfo.lead.leadId, leadDetailInfo.lead.firstName, leadDetailInfo.lead.lastName,
                leadDetailInfo.buildPhoneFamilyMembers(), belongLeadPond, new CallMsgInterfaceUtil.MessageInterface() {
            @Override
            public void onMessageResult(int code, String msg) {

            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean isShowing) {
        if (moreActionButton != null) {
            moreActionButton.setSelected(isShowing);
        }
    }

    /**
     * Only RESULT_OK is handled; each known request code goes to its handler on the current
     * more-action dialog, and other codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 0xFF01:
                moreActionDialog.onCameraPhotoTaken();
                break;
            case 43981:
                moreActionDialog.onDropboxResult(intent);
                break;
            case 0xFF05:
                moreActionDialog.onGoogleDriveResult(intent);
                break;
        }
    }
}
