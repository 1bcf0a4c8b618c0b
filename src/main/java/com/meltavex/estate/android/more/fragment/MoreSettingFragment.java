/*
 * Builds the settings screen: changing the login password by checking the current one first,
 * logging out, notification settings with a fallback into the system settings, the About page, and
 * switches for the send-lead flag, Gmail, Google Calendar, Exchange, IMAP/SMTP and Outlook
 * calendar. Every switch takes its state from the SettingManager singleton, which is the shared
 * state here. After each server call, dialog or refresh callback the switches are read back from
 * it, so a failed or refused change makes the switch flip back. Gmail, Exchange and IMAP/SMTP
 * can't be connected together, and neither can the two calendars. onCreateView must call initViews
 * before bindListeners.
 */
package com.meltavex.estate.android.more.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.orhanobut.logger.Logger;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.email.LoginWithExchangeFragment;
import com.meltavex.estate.android.email.LoginWithImapSmtpFragment;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.setting.InputPwdDialog;
import com.meltavex.estate.android.setting.SettingResetLoginPasswordFragment;
import com.meltavex.estate.android.setting.notification.SettingNotificationFragment;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.ClickUtil;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.GoogleUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.OutlookUtil;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.android.view.SlipButton;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The fragment is its own click listener, its own switch listener and the callback target for the
 * Google and Outlook helpers. So the results of the authorization calls it starts come back to
 * this same instance.
 */
public class MoreSettingFragment extends BaseFragment implements View.OnClickListener,
        SlipButton.OnChangedListener, GoogleUtils.LoadInterface, OutlookUtil.OutlookLoadInterface {

    private TextView loginPasswordText;
    private TextView aboutText;
    private TextView logoutText;
    private TextView notificationText;
    private SlipButton sendLeadSwitch;
    private SlipButton googleAuthSwitch;
    private SlipButton googleCalendarSwitch;
    private SlipButton exchangeSwitch;
    private SlipButton imapSmtpSwitch;
    /**
     * Built once in initViews. Each logout click creates a new dialog from it.
     */
    private EstateDialog.Builder logoutDialogBuilder;
    /**
     * Asks for the current password. Its OK handler stores the text in oldPassword and starts the
     * server check.
     */
    private InputPwdDialog inputPwdDialog;
    /**
     * Shown when the password check fails. Its OK reopens inputPwdDialog, so the user can retry as
     * many times as needed.
     */
    private CommonCenterDialog verifyFailedDialog;
    /**
     * Controls the logDebug output. With its initial false value, the debug lines are skipped.
     */
    private boolean debugLogEnabled = false;
    /**
     * The password typed in inputPwdDialog. It is sent to the server check and, once accepted,
     * handed to the reset page.
     */
    private String oldPassword;
    private SlipButton outlookCalendarSwitch;
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.more_tab_setting_layout, null);
        // Runs before initViews, which sets layout params on the inherited loadingView.
        showLoading((ViewGroup)rootView);
        // initViews must come first. bindListeners uses the views and dialogs that initViews
        // assigns, so the reverse order would hit null fields.
        initViews(rootView);
        bindListeners();
        return rootView;
    }

    /**
     * 请求服务器，验证旧密码
     */
    private void verifyOldPassword() {
        // The loading view stays up until the server answers. It is hidden before the result is
        // looked at.
        showLoadingView();
        // Sends oldPassword for checking. Dialogs and navigation in the handler go through the
        // runOnUiThreadIfAttached helpers, not straight to the views.
        ServiceProvider.checkPassword(oldPassword, new INetResponse() {
            @Override
            public void handleResult(INetRequest req, JsonValue obj) {
                hideLoadingView();
                // A null response or a non-object response counts as a failed check. It shows the
                // same dialog as an error reported by the server.
                if(obj == null || !(obj instanceof JsonObject)) {
                    showVerifyFailedDialog();
                    if(debugLogEnabled) {
                        logDebug("obj == null || !(obj instanceof JsonObject)");
                    }
                    return;
                }
                JsonObject rootJson = (JsonObject)obj;
                // Only an error-free response opens the reset page. Any error leads to the failed
                // dialog and the retry loop.
                if(Methods.noError(rootJson, false)) {
                    openResetPassword();
                } else {
                    showVerifyFailedDialog();
                }
            }
        });
    }

    /**
     * Besides registering clicks and switch changes, this sets up the password retry loop: OK on
     * the input dialog starts the check, a failure shows the failed dialog, and its OK shows the
     * input dialog again.
     */
    private void bindListeners() {
        logoutText.setOnClickListener(this);
        notificationText.setOnClickListener(this);
        sendLeadSwitch.setOnChangedListener(this);
        googleAuthSwitch.setOnChangedListener(this);
        googleCalendarSwitch.setOnChangedListener(this);
        exchangeSwitch.setOnChangedListener(this);
        imapSmtpSwitch.setOnChangedListener(this);
        outlookCalendarSwitch.setOnChangedListener(this);
        aboutText.setOnClickListener(this);
        loginPasswordText.setOnClickListener(this);
        inputPwdDialog.setOnOkClickListener(new InputPwdDialog.IOnOKCLickListener() {
            @Override
            public void onOk(String pwd) {
                if(debugLogEnabled) {
                    logDebug("input old password");
                }
                oldPassword = pwd;
                verifyOldPassword();
            }
        });
        // Cancel takes no action. oldPassword keeps whatever value it had before.
        inputPwdDialog.setOnCancelClickListener(new InputPwdDialog.IOnCancelCLickListener() {
            @Override
            public void onCancel() {
            }
        });
        verifyFailedDialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
            @Override
            public void onOk() {
                // Nothing is reopened if the host activity is finishing. Showing a dialog on a
                // finishing activity can fail.
                if(getHostActivity().isFinishing() || inputPwdDialog == null) {
                    return;
                }
                inputPwdDialog.show();
            }
        });
    }

    private void initViews(View rootView) {
        // The loading view fills the whole RelativeLayout and is centered in it.
        RelativeLayout.LayoutParams loadingViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        loadingViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(loadingViewParams);
        loginPasswordText = (TextView) rootView
                .findViewById(R.id.login_password_text);
        aboutText = (TextView) rootView.findViewById(R.id.about_text);
        logoutText = (TextView) rootView.findViewById(R.id.tv_more_setting_logout);
        notificationText = (TextView) rootView.findViewById(R.id.notification_text);
        sendLeadSwitch = (SlipButton) rootView.findViewById(R.id.setting_send_lead_switch);
        googleAuthSwitch = (SlipButton)rootView.findViewById(R.id.slip_button_more_tab_setting_google_auth_switch);
        googleCalendarSwitch = (SlipButton)rootView.findViewById(R.id.slip_button_more_tab_setting_google_calendar_switch);
        exchangeSwitch = (SlipButton)rootView.findViewById(R.id.slip_exchange);
        imapSmtpSwitch = (SlipButton)rootView.findViewById(R.id.slip_IMAP_SMTP);
        outlookCalendarSwitch = rootView.findViewById(R.id.slip_button_more_tab_setting_outlook_calendar_switch);
        // Every switch starts from the flag stored in SettingManager. The screen shows the saved
        // state before onEnterStarted refreshes the Google and Outlook values.
        googleAuthSwitch.setStatus(SettingManager.getInstance().isGmailAuthorized());
        googleCalendarSwitch.setStatus(SettingManager.getInstance().isGoogleCalendarAuthorized());
        exchangeSwitch.setStatus(SettingManager.getInstance().isExchangeAuthorized());
        imapSmtpSwitch.setStatus(SettingManager.getInstance().isImapSmtpAuthorized());
        sendLeadSwitch.setStatus(SettingManager.getInstance().isSendLeadSwitch());
        outlookCalendarSwitch.setStatus(SettingManager.getInstance().isOutlookCalendarAuthorized());
        setTitle("Settings");
        // The builder's OK button runs performLogout, so logging out takes a second confirmation
        // after the first click.
        logoutDialogBuilder = new EstateDialog.Builder(getHostActivity());
        logoutDialogBuilder.setDeleteButton("OK", v -> {
            performLogout(v);
        });
        logoutDialogBuilder.setDeleteTextColor(R.color.common_color_2491fc);
        inputPwdDialog = new InputPwdDialog(getHostActivity());
        verifyFailedDialog = new CommonCenterDialog(getHostActivity());
        // With the cancel button hidden, OK is the only button, and it leads back to the password
        // input.
        verifyFailedDialog.setCancelVisible(false);
        verifyFailedDialog.setTitle(getHostResources().getString(R.string.dialog_verify_password_failed_title));
        verifyFailedDialog.setBody(getHostResources().getString(R.string.dialog_verify_password_failed_body));
    }

    /**
     * Signs out on the IO scheduler and handles the result on the main thread. doFinally hides the
     * loading view on both success and error. doOnError shows the server's message as a toast. The
     * view argument isn't used.
     */
    private void performLogout(View view) {
        // Recorded before the request is sent, so the OK click is tracked even if sign-out then
        // fails.
        GaProvider.trackEventWithLabel("More_Settings", "Log Out", "Click OK");
        showLoadingView();
        ModuleProvider.getInstance().getLoginRepo().signOut()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::hideLoadingView)
                .doOnError(new APIErrorConsumer() {
                    @Override
                    protected void handleError(APIException apiException) {
                        Methods.showToast(apiException.getMsg(), true);
                    }
                }).subscribe();
    }

    /**
     * Posts the message to the UI thread and checks debugLogEnabled again when the post runs.
     */
    private void logDebug(final String message) {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                if(debugLogEnabled) {
                    Log.d("MoreSettingFragment", message);
                }
            }
        });
    }

    /**
     * 断开Exchange
     */
    private void disconnectExchange() {
        // The loading view is shown only if it isn't already visible.
        if(isLoadingVisible() == false){
            showLoadingView();
        }
        // Revokes the Exchange account stored in SettingManager.
        ServiceProvider.revokeExchangeEmail(
                SettingManager.getInstance().getExchangeAccount(), new INetResponse() {
                    @Override
                    public void handleResult(INetRequest req, JsonValue obj) {
                        hideLoadingView();
                        JsonObject rootJson = null;
                        // Only an error-free response clears the stored authorized flag and
                        // address.
                        if (Methods.noError(rootJson =(JsonObject) obj, true)) {
                            SettingManager.getInstance().setExchangeAuthorized(false);
                            SettingManager.getInstance().setExchangeAddress(null);
                        }
                        // The switch is read back from SettingManager on success and on failure
                        // alike. Example: the user turns Exchange off and the server returns an
                        // error. The flag stays true, so the switch flips back on.
                        runOnUiThreadIfAttached(new Runnable() {
                            @Override
                            public void run() {
                                exchangeSwitch.setStatus(SettingManager.getInstance().isExchangeAuthorized());
                            }
                        });
                    }
                });
    }

    /**
     * Works like disconnectExchange, but the revoke call takes no account argument. It also clears
     * the IMAP/SMTP flag and address only on success.
     */
    private void disconnectImapSmtp() {
        if(isLoadingVisible() == false){
            showLoadingView();
        }
        ServiceProvider.revokeProtocolEmail(new INetResponse() {
            @Override
            public void handleResult(INetRequest req, JsonValue obj) {
                hideLoadingView();
                JsonObject rootJson = null;
                if (Methods.noError(rootJson =(JsonObject) obj, true)) {
                    SettingManager.getInstance().setImapSmtpAuthorized(false);
                    SettingManager.getInstance().setImapSmtpAddress(null);
                }
                // On success this shows the switch off. On failure it flips back on.
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        imapSmtpSwitch.setStatus(SettingManager.getInstance().isImapSmtpAuthorized());
                    }
                });
            }
        });
    }

    /**
     * The switch already shows the requested state when this runs. If the call succeeds, isOpen is
     * stored. If it fails, the stored value is read back so the switch reverts. Example: off to on
     * with a server error keeps false stored and turns the switch off again.
     */
    private void updateSendLeads(boolean isOpen) {
        showLoadingView();
        ServiceProvider.changeSendLeadFlag(isOpen, new INetResponse() {
            @Override
            public void handleResult(INetRequest req, JsonValue obj) {
                hideLoadingView();
                if (Methods.noError(obj)) {
                    SettingManager.getInstance().setSendLeadSwitch(isOpen);
                }  else {
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            sendLeadSwitch.setStatus(SettingManager.getInstance().isSendLeadSwitch());
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens this fragment as a page of TerminalIAcitvity. The empty Bundle is fine because nothing
     * here reads arguments.
     */
    public static void launch(BaseActivity activity) {
        TerminalIAcitvity.launchPage(activity, MoreSettingFragment.class, new Bundle());
    }

    /**
     * Shown when the user turns on one email provider while another is connected. The dialog has
     * no title, no cancel button and can't be cancelled. Its OK reads the three email switches
     * back from the stored flags, which turns off the switch the user just turned on.
     */
    private void showDisconnectDialog(String message){
        CommonCenterDialog dialog = new CommonCenterDialog(getHostActivity());
        dialog.setBody(message);
        dialog.setTitleVisible(false);
        dialog.setCancelVisible(false);
        dialog.setCancelable(false);
        dialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
            @Override
            public void onOk() {
                googleAuthSwitch.setStatus(SettingManager.getInstance().isGmailAuthorized());
                exchangeSwitch.setStatus(SettingManager.getInstance().isExchangeAuthorized());
                imapSmtpSwitch.setStatus(SettingManager.getInstance().isImapSmtpAuthorized());
            }
        });
        dialog.show();
        // Set after show(). Back runs the same resync and returns true, so the key is consumed.
        // Together with setCancelable(false), back doesn't dismiss the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    googleAuthSwitch.setStatus(SettingManager.getInstance().isGmailAuthorized());
                    exchangeSwitch.setStatus(SettingManager.getInstance().isExchangeAuthorized());
                    imapSmtpSwitch.setStatus(SettingManager.getInstance().isImapSmtpAuthorized());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Called from the network callback, so the dialog is shown inside the posted Runnable. It is
     * skipped if the activity is finishing.
     */
    private void showVerifyFailedDialog() {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                if(getHostActivity().isFinishing() || verifyFailedDialog == null) {
                    return;
                }
                verifyFailedDialog.show();
            }
        });
    }

    /**
     * Passes the verified oldPassword to the reset page, so that page already has the current
     * password.
     */
    private void openResetPassword() {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                SettingResetLoginPasswordFragment.start(getHostActivity(), oldPassword);
            }
        });
    }

    /**
     * Each time the page is entered, the Google settings and the Outlook status are reloaded
     * through callbacks to this fragment. The Exchange and IMAP/SMTP switches are read back from
     * the stored flags, so changes made to those flags while away are shown.
     */
    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        GoogleUtils.loadGoogleSettings(getHostActivity(),true,true,true,this);
        OutlookUtil.loadOutlookStatus(this);
        exchangeSwitch.setStatus(SettingManager.getInstance().isExchangeAuthorized());
        imapSmtpSwitch.setStatus(SettingManager.getInstance().isImapSmtpAuthorized());
    }

    /**
     * The helpers' load start and end callbacks map onto this fragment's loading view.
     */
    @Override
    public void onLoadStart() {
        showLoadingView();
    }

    @Override
    public void onLoadEnd() {
        hideLoadingView();
    }

    /**
     * Refreshes only the Outlook calendar switch. The Google switches are refreshed in
     * onSettingsUpdated.
     */
    @Override
    public void onLoadComplete() {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                outlookCalendarSwitch.setStatus(SettingManager.getInstance().isOutlookCalendarAuthorized());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_password_text:
                // The dialog isn't shown if the activity is finishing or the dialog hasn't been
                // created yet.
                if (getHostActivity().isFinishing() || inputPwdDialog == null) {
                    return;
                }
                GaProvider.logFirebaseEvent("More_setting","More_setting_changepassword");
                inputPwdDialog.show();
                break;
            case R.id.tv_more_setting_logout:
                /// GA埋点
                GaProvider.trackEventWithLabel("More_Settings", "Log Out", "Click Log Out");
                /// GA埋点
                GaProvider.logFirebaseEvent("More_setting","More_setting_logout");
                // The analytics events above are logged before this check, so the click counts
                // even if no dialog appears.
                if (getHostActivity().isFinishing() || logoutDialogBuilder == null) {
                    return;
                }
                // A new dialog is created on each click from the single builder.
                logoutDialogBuilder.create().show();
                break;
            case R.id.notification_text:
                /// GA埋点
                GaProvider.trackEventWithLabel("More_Settings", "Notification", "Click Notification");
                GaProvider.trackEvent("More_setting","More_setting_notification");
                // If notifications are on, the notification settings page opens straight away. If
                // not, a dialog offers to open the system settings first.
                if(NotificationManagerCompat.from(EstateApplication.getContext()).areNotificationsEnabled()){
                    SettingNotificationFragment.start(getHostActivity());
                }else {
                    CommonCenterDialog dialog = new CommonCenterDialog(getHostActivity());
                    dialog.setTitle(getHostActivity().getResources().getString(R.string.setting_notification_dialog_title));
                    dialog.setBody(getHostActivity().getResources().getString(R.string.setting_notification_dialog_content));
                    dialog.setOkText(getHostActivity().getResources().getString(R.string.more_setting));
                    dialog.setCancelText(getHostActivity().getResources().getString(R.string.cancel));
                    dialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
                        @Override
                        public void onOk() {
                            dialog.dismiss();
                            // The intent depends on the SDK level. API 26 and up uses the
                            // framework's EXTRA_APP_PACKAGE. API 21 to 25 passes the package and
                            // uid under the keys app_package and app_uid. Older levels open the
                            // app details page instead.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                //android 8.0引导
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getHostActivity().getPackageName());
                                // Request code 1 makes the return land in case 1 of
                                // onActivityResult, which checks the notification state again.
                                startActivityForResult(intent,1);
                            }
                            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                //android 5.0-7.0
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                intent.putExtra("app_package",getHostActivity().getPackageName());
                                intent.putExtra("app_uid", getHostActivity().getApplicationInfo().uid);
                                startActivityForResult(intent,1);
                            }else {
                                //其他
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getHostActivity().getPackageName()));
                                startActivityForResult(intent,1);
                            }
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.about_text:
                Logger.t("MoreSettingFragment").d("enter About");
                GaProvider.logFirebaseEvent("More_setting","More_setting_about");
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        AboutFragment.startAboutPage(getHostActivity());
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void showLoading() {
        showLoadingView();
    }

    @Override
    public void hideLoading() {
     hideLoadingView();
    }

    @Override
    public void onAccountLoaded() {

    }

    @Override
    public void onChanged(View v, boolean checkState) {
        switch (v.getId()) {
            case R.id.setting_send_lead_switch:
                // A fast repeat toggle is dropped. The switch is set back to the opposite of
                // checkState and no server call is made.
                if(!ClickUtil.isFastClick()){
                    GaProvider.logFirebaseEvent("More_setting","More_setting_sendleads");
                    updateSendLeads(checkState);
                } else {
                    sendLeadSwitch.setStatus(!checkState);
                }
                break;
            case R.id.slip_button_more_tab_setting_google_auth_switch:
                GaProvider.logFirebaseEvent("More_setting","More_setting_gmail");
                // Each provider case acts only when the new state differs from the stored flag.
                // Turning Gmail on while Exchange or IMAP/SMTP is connected shows the disconnect
                // dialog instead of starting authorization. Turning it off revokes the gmail scope
                // only if it was authorized.
                if(checkState && !SettingManager.getInstance().isGmailAuthorized()){
                    if(SettingManager.getInstance().isExchangeAuthorized()
                            || SettingManager.getInstance().isImapSmtpAuthorized()){
                        String tips=getHostResources().getString(R.string.dialog_body_disconnect_other_email);
                        showDisconnectDialog(tips);
                    } else {
                        GoogleUtils.openGoogleService(getHostActivity(), "gmail", MoreSettingFragment.this);
                    }
                } else if(!checkState && SettingManager.getInstance().isGmailAuthorized()){
                    GoogleUtils.revokeGoogleScope(getHostActivity(), "gmail", this);
                }
                break;
            case R.id.slip_button_more_tab_setting_google_calendar_switch:
                GaProvider.logFirebaseEvent("More_setting","More_setting_googlecanlender");
                // The two calendars can't be connected together. If Outlook calendar is connected,
                // the Google Calendar switch is read back at once (still off) and a toast explains
                // why.
                if(checkState && !SettingManager.getInstance().isGoogleCalendarAuthorized()){
                    if (SettingManager.getInstance().isOutlookCalendarAuthorized()){
                        googleCalendarSwitch.setStatus(SettingManager.getInstance().isGoogleCalendarAuthorized());
                        Methods.showToast(R.string.has_connect_outlook_calendar_tip,false);
                    } else {
                        GoogleUtils.openGoogleService(getHostActivity(), "calendar", MoreSettingFragment.this);
                    }
                } else if(!checkState && SettingManager.getInstance().isGoogleCalendarAuthorized()){
                    GoogleUtils.revokeGoogleScope(getHostActivity(), "calendar", this);
                }
                break;
            case R.id.slip_exchange:
                GaProvider.logFirebaseEvent("More_setting","More_setting_exchange");
                // Exchange can't be connected while Gmail or IMAP/SMTP is connected. Otherwise the
                // Exchange login page opens. Turning it off calls disconnectExchange only when a
                // connection is stored.
                if(checkState && !SettingManager.getInstance().isExchangeAuthorized()){
                    if(SettingManager.getInstance().isGmailAuthorized()
                            || SettingManager.getInstance().isImapSmtpAuthorized()){
                        String tips=getHostResources().getString(R.string.dialog_body_disconnect_other_email);
                        showDisconnectDialog(tips);
                    } else {
                        LoginWithExchangeFragment.start(getHostActivity());
                    }
                } else if(!checkState && SettingManager.getInstance().isExchangeAuthorized()){
                    disconnectExchange();
                }
                break;
            case R.id.slip_IMAP_SMTP:
                GaProvider.logFirebaseEvent("More_setting","More_setting_iamp/smtp");
                // Same check as Exchange, with Gmail and Exchange as the blocking providers.
                // Turning it off calls disconnectImapSmtp only when a connection is stored.
                if(checkState && !SettingManager.getInstance().isImapSmtpAuthorized()){
                    if(SettingManager.getInstance().isGmailAuthorized()
                            || SettingManager.getInstance().isExchangeAuthorized()){
                        String tips=getHostResources().getString(R.string.dialog_body_disconnect_other_email);
                        showDisconnectDialog(tips);
                    } else {
                        LoginWithImapSmtpFragment.start(getHostActivity());
                    }
                } else if(!checkState && SettingManager.getInstance().isImapSmtpAuthorized()){
                    disconnectImapSmtp();
                }
                break;
            case R.id.slip_button_more_tab_setting_outlook_calendar_switch:
                GaProvider.logFirebaseEvent("More_setting","More_setting_outlook");
                // The reverse of the Google Calendar case. A connected Google calendar blocks
                // binding Outlook, resets this switch and shows a toast.
                if (checkState && !SettingManager.getInstance().isOutlookCalendarAuthorized()){
                    if (SettingManager.getInstance().isGoogleCalendarAuthorized()){
                        outlookCalendarSwitch.setStatus(SettingManager.getInstance().isOutlookCalendarAuthorized());
                        Methods.showToast(R.string.has_connect_google_calendar_tip,false);
                    } else {
                        OutlookUtil.bindOutlook(this);
                    }
                } else if (!checkState && SettingManager.getInstance().isOutlookCalendarAuthorized()){
                    OutlookUtil.unbindOutlook(this);
                }
                break;

        }
    }

    /**
     * Reads both Google switches back from SettingManager on the UI thread, so they match the
     * stored flags after a Google load, authorization or revoke.
     */
    @Override
    public void onSettingsUpdated() {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                googleAuthSwitch.setStatus(SettingManager.getInstance().isGmailAuthorized());
                googleCalendarSwitch.setStatus(SettingManager.getInstance().isGoogleCalendarAuthorized());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the notification settings intents. On return the state is
        // checked again. If notifications are still off, the same dialog appears again, so the
        // loop lasts until they are enabled or the user cancels.
        switch (requestCode) {
            case 1:
                if(NotificationManagerCompat.from(EstateApplication.getContext()).areNotificationsEnabled()){
                    SettingNotificationFragment.start(getHostActivity());
                }else {
                    CommonCenterDialog dialog = new CommonCenterDialog(getHostActivity());
                    dialog.setTitle(getHostActivity().getResources().getString(R.string.setting_notification_dialog_title));
                    dialog.setBody(getHostActivity().getResources().getString(R.string.setting_notification_dialog_content));
                    dialog.setOkText(getHostActivity().getResources().getString(R.string.more_setting));
                    dialog.setCancelText(getHostActivity().getResources().getString(R.string.cancel));
                    dialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
                        @Override
                        public void onOk() {
                            dialog.dismiss();
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                //android 8.0引导
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getHostActivity().getPackageName());
                                startActivityForResult(intent,1);
                            }
                            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                //android 5.0-7.0
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                intent.putExtra("app_package",getHostActivity().getPackageName());
                                intent.putExtra("app_uid", getHostActivity().getApplicationInfo().uid);
                                startActivityForResult(intent,1);
                            }else {
                                //其他
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getHostActivity().getPackageName()));
                                startActivityForResult(intent,1);
                            }
                        }
                    });
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String getPageName() {
        // A fixed name that this page reports for itself.
        return "More_settings";
    }
}
