/*
 * Starts calls and messages to a lead's family phone numbers, choosing between the native dialer
 * or SMS app and server-placed calls or in-app chat. Public entry points check that at least one
 * family member has a phone, show a loading overlay, then enter startCallFlow or showMessageFlow.
 * Both flows first ask the user to pick virtual or real numbering while the stored default is
 * CANCEL_SETUP and the virtual number status is "Active". They save the choice on the server and
 * in SettingManager, then run again. The static waitingDialog is shared: dialLeadNumber opens it
 * and the server-call callbacks dismiss it.
 */
package com.meltavex.estate.android.people.lead.util;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.more.fragment.VirtualNumberTermsNexmo;
import com.meltavex.estate.android.more.model.DefaultPhoneEnum;
import com.meltavex.estate.android.people.lead.communication.PeopleActivityUtil;
import com.meltavex.estate.android.people.lead.detail.model.FamilyMembersInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneInfo;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.PhoneUtils;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.im.session.SessionHelper;
import com.meltavex.estate.uikit.session.enums.ChatSessionEnum;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;

public class VirtualNumUtil {


    /**
     * Holds the most recent waiting dialog; showWaitingDialog replaces it on each call, and the
     * response handlers in requestVirtualCall and requestRealCall dismiss whichever one is stored
     * when their response arrives.
     */
    static WaitingCallDialog waitingDialog;

    /**
     * 拨打电话：获取权限之后的拨打电话流程
     */
    public static void checkPermissionAndCall(Context context, View rootView, final long leadId, final ArrayList<FamilyMembersInfo> familyMembers, CallMsgInterfaceUtil.CallInterface callInterface) {
        // Stays true unless some member has a non-null, non-empty phoneList; a null familyMembers
        // list, or members that all lack phones, ends in the toast below.
        boolean noPhone = true;
        if (familyMembers != null) {
            for (FamilyMembersInfo familyMembersInfo : familyMembers) {
                ArrayList<LeadPhoneInfo> leadPhoneInfoArrayList = familyMembersInfo.phoneList;
                if (leadPhoneInfoArrayList != null && leadPhoneInfoArrayList.size() > 0) {
                    noPhone = false;
                    break;
                }
            }
        }
        if (noPhone) {
            Methods.showToast(context.getString(R.string.lead_no_phone_toast), false);
            return;
        }
        // A null rootView skips the overlay, and the call flow still runs.
        if (rootView != null) {
            VarComponent.getCurrentActivity().showLoadingWithFocus((ViewGroup) rootView);
        }
        final CallMsgInterfaceUtil.CallInterface finalCallInterface = callInterface;
        // RxPermissions is bound to the current activity, so this must run while an activity is in
        // front; the lambda runs once with the grant result.
        RxPermissions rxPermissions = new RxPermissions(VarComponent.getCurrentActivity());
        rxPermissions.request(Manifest.permission.READ_PHONE_STATE)
                .subscribe(granted -> {
                    //不论是否有权限，都执行电话逻辑
                    if (!granted) {
                        Methods.showToast(R.string.timeline_log_call_without_phone_permission, false);
                    }
                    startCallFlow(context, leadId, familyMembers, finalCallInterface);
                });
    }

    /**
     * Saves the default phone type on the server first, and stores it locally only on a successful
     * response. Callers treat onChangeStarted as the success path and re-enter their flow from
     * there. On an error response the local flag is left unchanged and onChangeFinished is called.
     */
    public static void setPhoneType(int flag, CallMsgInterfaceUtil.IChangeInterface changeInterface) {
        ServiceProvider.setDefaultPhone(flag, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                if (Methods.noError(jsonValue)) {
                    // This must be stored before onChangeStarted runs, because the re-entered flow
                    // reads the flag through isVirtualNumberActive.
                    SettingManager.getInstance().setDefaultPhoneFlag(flag);
                    changeInterface.onChangeStarted();
                } else {
                    changeInterface.onChangeFinished();
                }
            }
        });
    }

    /**
     * Despite the name, this is the condition for showing the first-use prompt: the default phone
     * choice is still CANCEL_SETUP and the account's virtual number status is exactly "Active"
     * (case-sensitive). Any other stored choice or status returns false and goes straight to the
     * number picker.
     */
    private static boolean isVirtualNumberActive() {
        if (SettingManager.getInstance().getDefaultPhoneFlag() == DefaultPhoneEnum.CANCEL_SETUP.getId()
                && SettingManager.getInstance().getVirtualNumberStatus().equals("Active")) {
            return true;
        }
        return false;
    }

    /**
     * Opens the native dialer and records the touch on the server without waiting for its
     * response. Result code 2 marks a native-dialer call, unlike code 1 from server-placed calls.
     */
    public static void callRealNumber(Context context, long leadId, String phoneNumber, CallMsgInterfaceUtil.CallInterface callInterface) {
        Methods.dialPhone(context, phoneNumber);
        ServiceProvider.touchPhone(leadId, phoneNumber, null);
        if (callInterface != null) {
            callInterface.onCallResult(2, phoneNumber);
        }
    }

    /**
     * Does the same work as callRealNumber, but only after the user picks a number; the call type
     * from the picker is ignored, so every choice goes to the native dialer. An empty or null list
     * does nothing and fires no callback.
     */
    public static void selectPhoneToCall(Context context, long leadId, ArrayList<FamilyMembersInfo> familyMembers, CallMsgInterfaceUtil.CallInterface callInterface) {
        if (familyMembers != null && familyMembers.size() > 0) {
            LeadPhoneDialogUtil.selectLeadPhone(familyMembers, (phoneNumber, imageUrl, callType) -> {
                Methods.dialPhone(context, phoneNumber);
                ServiceProvider.touchPhone(leadId, phoneNumber, null);
                if (callInterface != null) {
                    callInterface.onCallResult(2, phoneNumber);
                }
            });
        }
    }

    /**
     * A null or empty msg is sent as "", so the SMS app opens with no text. The native SMS
     * activity is logged and result code 4 is reported whether or not the user actually sends.
     */
    public static void sendSmsToLead(Context context, String phone, String msg, CallMsgInterfaceUtil.MessageInterface messageInterface) {
        if (!TextUtils.isEmpty(msg)) {
            Methods.sendSms(context, phone, msg);
        } else {
            Methods.sendSms(context, phone, "");
        }
        PeopleActivityUtil.getInstance().addNativeSmsActivity(EstateApplication.getContext(), phone, 1,null);
        if (messageInterface != null) {
            messageInterface.onMessageResult(4, phone);
        }
    }

    /**
     * Routes a call. While the first-use prompt applies, it shows the choice dialog and re-enters
     * itself after the choice is saved. Otherwise it opens the lead phone picker. A real-number
     * pick goes to the native dialer; any other type goes to dialLeadNumber for a server-placed
     * call.
     */
    static void startCallFlow(Context context, long leadId, ArrayList<FamilyMembersInfo> familyMembers, CallMsgInterfaceUtil.CallInterface callInterface) {
        if (isVirtualNumberActive()) {
            CommonCenterDialog dialog = new CommonCenterDialog(context);
            // The title format gets the formatted virtual number, or "" when none is stored, so
            // the placeholder is never null.
            dialog.setTitle(
                    context.getString(
                            R.string.first_use_virtual_num_dialog_title,
                            !TextUtils.isEmpty(SettingManager.getInstance().getVirtualNumberString())
                                    ? PhoneUtils.formatPhoneNumber(
                                    SettingManager.getInstance().getVirtualNumberString())
                                    : ""));
            dialog.setBody(context.getString(R.string.first_use_virtual_num_dialog_body));
            dialog.setOkText(context.getString(R.string.confirm_btn_yes));
            dialog.setCancelText(context.getString(R.string.confirm_btn_No));
            // The dialog cannot be dismissed with back or an outside touch; the user must answer
            // Yes or No.
            dialog.setCancelable(false);
            dialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
                @Override
                public void onOk() {
                    // Yes opens the terms screen. Only accepting the terms switches to virtual
                    // numbering; rejecting leaves the flag at CANCEL_SETUP, so the next call shows
                    // this prompt again.
                    VirtualNumberTermsNexmo.startTermsForResult(context, true, new CallMsgInterfaceUtil.VirtualNumberTermsNexmoInterface() {
                        @Override
                        public void onTermsAccepted() {
                            setPhoneType(DefaultPhoneEnum.VIRTUAL_NUMBER.getId(), new CallMsgInterfaceUtil.IChangeInterface() {
                                @Override
                                public void onChangeStarted() {
                                    // Re-entry reads the newly stored flag, so the prompt
                                    // condition is now checked against the user's choice rather
                                    // than CANCEL_SETUP.
                                    startCallFlow(context, leadId, familyMembers, callInterface);
                                }

                                @Override
                                public void onChangeFinished() {

                                }
                            });
                        }

                        @Override
                        public void onTermsRejected() {

                        }
                    });
                }
            });
            dialog.setOnCancelClickListener(new CommonCenterDialog.IOnCancelCLickListener() {
                @Override
                public void onCancel() {
                    // No selects real numbering directly, with no terms screen, then re-enters
                    // once the server accepts the change.
                    setPhoneType(DefaultPhoneEnum.REAL_NUMBER.getId(), new CallMsgInterfaceUtil.IChangeInterface() {
                        @Override
                        public void onChangeStarted() {
                            startCallFlow(context, leadId, familyMembers, callInterface);
                        }

                        @Override
                        public void onChangeFinished() {

                        }
                    });
                }
            });
            dialog.show();
        } else if (familyMembers != null && familyMembers.size() > 0) {
            LeadPhoneDialogUtil.selectLeadPhone(familyMembers, new LeadPhoneDialogUtil.SelectLeadPhoneListener() {
                @Override
                public void onPhoneSelected(String phoneNumber, String imageUrl, int callType) {
                    if (callType == DefaultPhoneEnum.REAL_NUMBER.getId()) {
                        callRealNumber(context, leadId, phoneNumber, callInterface);
                        GaProvider.trackEvent("Lead Details_Call", "Select Number");
                    } else {
                        // Non-real picks take the server-call path, which needs network and shows
                        // the waiting dialog.
                        dialLeadNumber(context, leadId, familyMembers, callInterface, phoneNumber, imageUrl);
                    }
                }
            });
        }
    }

    /**
     * Skips the phone-presence check and loading overlay done by sendLeadMessageChecked, and
     * always passes fromTimeLine as false.
     */
    static void sendLeadMessage(Context context, String account, long leadId, ArrayList<FamilyMembersInfo> familyMembers, CallMsgInterfaceUtil.MessageInterface messageInterface, String lid, String leadName) {
        showMessageFlow(context, account, leadId, familyMembers, messageInterface, lid, leadName, false);
    }

    /**
     * Mirrors startCallFlow for messaging, and carries fromTimeLine through every re-entry. After
     * the prompt step it opens the family phone picker. A real-number pick opens the SMS app with
     * empty text; any other type opens an agent-to-lead P2P chat.
     */
    private static void showMessageFlow(Context context, String account, long leadId, ArrayList<FamilyMembersInfo> familyMembers, CallMsgInterfaceUtil.MessageInterface messageInterface, String lid, String leadName, boolean fromTimeLine) {
        if (isVirtualNumberActive()) {
            CommonCenterDialog dialog = new CommonCenterDialog(context);
            dialog.setTitle(
                    context.getString(
                            R.string.first_use_virtual_num_dialog_title,
                            !TextUtils.isEmpty(SettingManager.getInstance().getVirtualNumberString())
                                    ? PhoneUtils.formatPhoneNumber(
                                    SettingManager.getInstance().getVirtualNumberString())
                                    : ""));
            dialog.setBody(context.getString(R.string.first_use_virtual_num_dialog_body));
            dialog.setOkText(context.getString(R.string.confirm_btn_yes));
            dialog.setCancelText(context.getString(R.string.confirm_btn_No));
            dialog.setCancelable(false);
            dialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
                @Override
                public void onOk() {
                    VirtualNumberTermsNexmo.startTermsForResult(context, true, new CallMsgInterfaceUtil.VirtualNumberTermsNexmoInterface() {
                        @Override
                        public void onTermsAccepted() {
                            setPhoneType(DefaultPhoneEnum.VIRTUAL_NUMBER.getId(), new CallMsgInterfaceUtil.IChangeInterface() {
                                @Override
                                public void onChangeStarted() {
                                    showMessageFlow(context, account, leadId, familyMembers, messageInterface, lid, leadName, fromTimeLine);
                                }

                                @Override
                                public void onChangeFinished() {

                                }
                            });
                        }

                        @Override
                        public void onTermsRejected() {

                        }
                    });
                }
            });
            dialog.setOnCancelClickListener(new CommonCenterDialog.IOnCancelCLickListener() {
                @Override
                public void onCancel() {
                    setPhoneType(DefaultPhoneEnum.REAL_NUMBER.getId(), new CallMsgInterfaceUtil.IChangeInterface() {
                        @Override
                        public void onChangeStarted() {
                            showMessageFlow(context, account, leadId, familyMembers, messageInterface, lid, leadName, fromTimeLine);
                        }

                        @Override
                        public void onChangeFinished() {

                        }
                    });
                }
            });
            dialog.show();
        } else {
            if (familyMembers != null && familyMembers.size() > 0) {
                // The true argument is passed to selectFamilyPhone here; startCallFlow uses
                // selectLeadPhone instead.
                LeadPhoneDialogUtil.selectFamilyPhone(familyMembers, true, new LeadPhoneDialogUtil.SelectLeadPhoneListener() {
                    @Override
                    public void onPhoneSelected(String phoneNumber, String imageUrl, int type) {
                        if (type == DefaultPhoneEnum.REAL_NUMBER.getId()) {
                            GaProvider.trackEvent("Lead Details Page_Text", "Lead Details Page_Text");
                            sendSmsToLead(context, phoneNumber, "", messageInterface);
                        } else {
                            // The chat title joins lid and leadName with one space, each replaced
                            // by "" when empty. For example, lid "L12" with an empty name gives
                            // "L12 ", and both empty give " ".
                            SessionHelper.startP2PChatFull(context, account, (TextUtils.isEmpty(lid) ? "" : lid) + " " + (!TextUtils.isEmpty(leadName) ? leadName : ""),
                                    ChatSessionEnum.AGENT_TO_LEAD.ordinal(), fromTimeLine, phoneNumber, imageUrl, type);
                        }
                    }
                });
            }
        }
    }

    /**
     * Convenience entry for non-timeline callers; fromTimeLine is fixed to false.
     */
    public static void sendLeadMessageWithView(Context context, View rootView, String account, long leadId, String lid, String leadName, ArrayList<FamilyMembersInfo> familyMembers, CallMsgInterfaceUtil.MessageInterface messageInterface) {
        sendLeadMessageChecked(context, rootView, account, leadId, lid, leadName, familyMembers, false, messageInterface);
    }

    /**
     * Applies the same no-phone check and overlay as checkPermissionAndCall. It asks for no
     * permission and enters the message flow directly.
     */
    public static void sendLeadMessageChecked(Context context, View rootView, String account, long leadId, String lid, String leadName, ArrayList<FamilyMembersInfo> familyMembers, boolean fromTimeLine, CallMsgInterfaceUtil.MessageInterface messageInterface) {
        boolean noPhone = true;
        if (familyMembers != null) {
            for (FamilyMembersInfo familyMembersInfo : familyMembers) {
                ArrayList<LeadPhoneInfo> leadPhoneInfoArrayList = familyMembersInfo.phoneList;
                if (leadPhoneInfoArrayList != null && leadPhoneInfoArrayList.size() > 0) {
                    noPhone = false;
                    break;
                }
            }
        }
        if (noPhone) {
            Methods.showToast(context.getString(R.string.lead_no_phone_toast), false);
            return;
        }

        if (rootView != null) {
            VarComponent.getCurrentActivity().showLoadingWithFocus((ViewGroup) rootView);
        }
        showMessageFlow(context, account, leadId, familyMembers, messageInterface, lid, leadName, fromTimeLine);
    }

    /**
     * Shown when no network is available for a server-placed call. Yes falls back to the
     * native-dialer picker. No has no listener, so it only closes the dialog and no callback
     * fires.
     */
    private static void showCallFailDialog(Context context, final long leadId, final ArrayList<FamilyMembersInfo> familyMembers, final CallMsgInterfaceUtil.CallInterface callInterface) {
        Log.d("virtualnumutil", "call no net ");
        CommonCenterDialog dialog = new CommonCenterDialog(context);
        dialog.setBody(context.getResources().getString(R.string.virtual_number_call_fail_tips));
        dialog.setTitleVisible(false);
        dialog.setOkText(context.getResources().getString(R.string.confirm_btn_yes));
        dialog.setCancelText(context.getResources().getString(R.string.confirm_btn_No));
        dialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
            @Override
            public void onOk() {
                VirtualNumUtil.selectPhoneToCall(context, leadId, familyMembers, callInterface);
            }
        });
        dialog.show();
    }

    /**
     * Each call creates a new dialog and overwrites the static field; any earlier dialog is no
     * longer reachable through waitingDialog.
     */
    private static void showWaitingDialog(Context context) {
        waitingDialog = new WaitingCallDialog(context);
        if (!waitingDialog.isShowing()) {
            waitingDialog.setCanceledOnTouchOutside(false);
            waitingDialog.show();
        }
    }


    /**
     * Asks the server to place the call through callLead. On success it broadcasts 1 and passes
     * the response's "data" object to onCallDataResult with code 1. The response arrives in a
     * network callback, so UI work is posted with runOnUiThread on the current activity.
     */
    private static void requestVirtualCall(final long leadId, final CallMsgInterfaceUtil.CallInterface callInterface, final String phoneNumber, String lid) {
        ServiceProvider.callLead(leadId, phoneNumber, lid, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                if (Methods.noError(jsonValue)) {
                    // The cast assumes a successful response is a JsonObject; the data object is
                    // captured final for the posted Runnable.
                    final JsonObject jsonObject = ((JsonObject) jsonValue).getJsonObject("data");
                    VirtualNumBroadcast.sendVirtualNumBroadcast(1);
                    if (callInterface != null) {
                        VarComponent.getCurrentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callInterface.onCallDataResult(1, phoneNumber, jsonObject);
                            }
                        });
                    }
                }
                // Dismissal happens on both success and error, so the waiting dialog closes
                // whatever the server returns.
                if (waitingDialog != null) {
                    VarComponent.getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            waitingDialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Same shape as requestVirtualCall, but it uses makeVCall with false and reports through
     * onCallResult with code 1 and no response data. The waiting dialog is dismissed on any
     * result.
     */
    private static void requestRealCall(final long leadId, final CallMsgInterfaceUtil.CallInterface callInterface, final String phoneNumber) {
        ServiceProvider.makeVCall(leadId, phoneNumber, false, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                if (Methods.noError(jsonValue)) {
                    VirtualNumBroadcast.sendVirtualNumBroadcast(1);
                    if (callInterface != null) {
                        VarComponent.getCurrentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callInterface.onCallResult(1, phoneNumber);
                            }
                        });
                    }
                }

                if (waitingDialog != null) {
                    VarComponent.getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            waitingDialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * 拨打电话号码  有网络 根据设置  选择虚拟拨号或原生拨号  没网原生拨号
     */
    private static void dialLeadNumber(Context context, final long leadId, final ArrayList<FamilyMembersInfo> familyMembers, final CallMsgInterfaceUtil.CallInterface callInterface, String phoneNumber, String lid) {
        // A null number returns before any dialog appears, so no callback fires.
        if (phoneNumber == null) {
            return;
        }
        // Network is checked before the waiting dialog is shown; when offline, only the failure
        // dialog appears.
        if (Methods.isNetworkAvailable(context, false)) {
            showWaitingDialog(context);
            // The isUserDialer setting picks the server endpoint: true goes to callLead through
            // requestVirtualCall, and false goes to makeVCall through requestRealCall.
            if (SettingManager.getInstance().isUserDialer() == true) {
                requestVirtualCall(leadId, callInterface, phoneNumber, lid);
            } else {
                requestRealCall(leadId, callInterface, phoneNumber);
            }
        } else {
            showCallFailDialog(context, leadId, familyMembers, callInterface);
        }
    }

}
