/*
 * Shows the bound state of four mail options and routes taps to the matching login or creation
 * page. onCreateView inflates the layout, finds the views and subscribes to the user-info stream.
 * Every emission re-reads SettingManager through refreshEmailStatus to show an account text or an
 * arrow on each row. onClick checks the same SettingManager values to choose between starting a
 * login and showing the disconnect dialog. The subscription is disposed in onDestroyView, and the
 * Google login path can toggle the loading view through the LoadInterface callbacks.
 */
package com.meltavex.estate.android.more.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.email.EmailCreateChimeEmailFragment;
import com.meltavex.estate.android.email.LoginWithExchangeFragment;
import com.meltavex.estate.android.email.LoginWithImapSmtpFragment;
import com.meltavex.estate.android.network.entity.UserInfo;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.GoogleUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Email settings page. Gmail, Exchange and IMAP/SMTP are mutually exclusive: tapping an unbound
 * one while another is bound shows a dialog instead of starting a login. Chime mail displays
 * its address, or without one opens the page that creates it.
 */
public class EmailFragment extends BaseFragment implements View.OnClickListener,
        GoogleUtils.LoadInterface {
    @Override
    public String getPageName() {
        return "More_email";
    }


    /**
     * Inflated layout root that every view field below is looked up from in initViews, so those
     * fields stay null until onCreateView has run.
     */
    private View rootView;

    private RelativeLayout gmailLayout;
    private TextView gmailText;
    private ImageView gmailArrow;
    private RelativeLayout chimeMailLayout;
    private TextView chimeMailText;
    private RelativeLayout exchangeLayout;
    private TextView exchangeText;
    private ImageView exchangeArrow;

    private RelativeLayout imapSmtpLayout;
    private TextView imapSmtpText;
    private ImageView imapSmtpArrow;

    /**
     * Held so onDestroyView can dispose the user-info stream; without that, emissions after the
     * view is gone would still call refreshEmailStatus on detached views.
     */
    private Disposable userInfoSubscription;

    /**
     * LoadInterface callbacks with no body; on this page the row state is refreshed only from the
     * user-info stream.
     */
    @Override
    public void onAccountLoaded() {

    }

    @Override
    public void onSettingsUpdated() {

    }

    /**
     * Must run after initViews, because the layouts are null before it and setOnClickListener
     * would throw a NullPointerException.
     */
    private void bindClickListeners() {
        gmailLayout.setOnClickListener(this);
        chimeMailLayout.setOnClickListener(this);
        exchangeLayout.setOnClickListener(this);
        imapSmtpLayout.setOnClickListener(this);
    }

    private void initViews() {
        gmailLayout = rootView.findViewById(R.id.gmail_ly);
        gmailText = rootView.findViewById(R.id.gmail_tv);
        gmailArrow = rootView.findViewById(R.id.gmail_right_arrow);
        chimeMailLayout = rootView.findViewById(R.id.chime_mail_ly);
        chimeMailText = rootView.findViewById(R.id.chime_mail_tv);
        exchangeLayout = rootView.findViewById(R.id.rl_exchange);
        exchangeText = rootView.findViewById(R.id.tv_exchange);
        exchangeArrow = rootView.findViewById(R.id.iv_exchange_right_arrow);
        imapSmtpLayout = rootView.findViewById(R.id.rl_IMAP_SMTP);
        imapSmtpText = rootView.findViewById(R.id.tv_IMAP_SMTP);
        imapSmtpArrow = rootView.findViewById(R.id.iv_IMAP_SMTP_right_arrow);

        // Repository work runs on the io scheduler and results are delivered on the main thread,
        // which refreshEmailStatus needs because it changes views; the views are looked up above
        // before subscribing, so an emission never finds them null.
        userInfoSubscription = ModuleProvider.getInstance().getUserRepo().observeUserInfo()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(userAccount -> onUserInfoLoaded(userAccount));
    }

    /**
     * The UserInfo value itself is not read; each emission only serves as the signal to re-read
     * the account values kept in SettingManager.
     */
    private void onUserInfoLoaded(UserInfo userAccount)
            throws Exception {
        refreshEmailStatus();
    }

    //外部调用使用，用于启动EmailFragment
    public static void start(Context context) {
        TerminalIAcitvity.launchPage(
                context, EmailFragment.class, null);
    }

    /**
     * 显示禁用其它邮箱对话框
     */
    private void showDisconnectOtherEmailDialog(String body) {
        // Back press and the cancel button are turned off, leaving OK as the only choice, and the
        // OK listener runs no code, so the bound accounts are unchanged after the dialog closes.
        CommonCenterDialog dialog = new CommonCenterDialog(getHostActivity());
        dialog.setBody(body);
        dialog.setTitleVisible(false);
        dialog.setCancelVisible(false);
        dialog.setCancelable(false);
        dialog.setOnOkClickListener(() -> {

        });
        dialog.show();
    }

    /**
     * Each row follows whether its stored account is empty: a non-empty account shows the text and
     * hides the arrow, and an empty one does the reverse. Gmail also needs isGmailAuthorized, so a
     * stored Gmail address without authorization still shows the arrow.
     */
    private void refreshEmailStatus() {
        //gamil邮箱如果是directlogin的话就把google的关联隐藏掉，直接显示gmailText。
        if (!TextUtils.isEmpty(SettingManager.getInstance().getGmailAccount()) && SettingManager.getInstance().isGmailAuthorized()) {
            gmailArrow.setVisibility(View.GONE);
            gmailText.setVisibility(View.VISIBLE);
            gmailText.setText(SettingManager.getInstance().getGmailAccount());
        }
        //google的关联，当gmail directlogin 不为空时隐藏
        else {//google的关联
            gmailArrow.setVisibility(View.VISIBLE);
            gmailText.setVisibility(View.GONE);
        }

        //ChimeMail绑定成功并且存储了Chime地址，则显示Chime邮箱地址
        if ((TextUtils.isEmpty(SettingManager.getInstance().getChimeMail()))) {
            chimeMailText.setVisibility(View.GONE);
        } else {
            chimeMailText.setVisibility(View.VISIBLE);
            chimeMailText.setText(SettingManager.getInstance().getChimeMail());
        }

        //Exchange邮箱绑定成功则显示Exchange邮箱账号
        if (!TextUtils.isEmpty(SettingManager.getInstance().getExchangeAccount())) {
            exchangeArrow.setVisibility(View.GONE);
            exchangeText.setText(SettingManager.getInstance().getExchangeAccount());
            exchangeText.setVisibility(View.VISIBLE);
        } else {
            exchangeArrow.setVisibility(View.VISIBLE);
            exchangeText.setVisibility(View.GONE);
        }

        //imap 邮箱 绑定成功则显示imap邮箱账号
        if (!TextUtils.isEmpty(SettingManager.getInstance().getImapSmtpAccount())) {
            imapSmtpArrow.setVisibility(View.GONE);
            imapSmtpText.setText(SettingManager.getInstance().getImapSmtpAccount());
            imapSmtpText.setVisibility(View.VISIBLE);
        } else {
            imapSmtpArrow.setVisibility(View.VISIBLE);
            imapSmtpText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadStart() {
        showLoadingView();
    }

    @Override
    public void onLoadEnd() {
        hideLoadingView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gmail_ly:
                GaProvider.trackEvent("More_Email", "Click Gmail");
                // A tap on an authorized Gmail row does nothing. An unauthorized one opens the
                // Google flow only when neither an Exchange nor an IMAP/SMTP account is stored.
                if (!SettingManager.getInstance().isGmailAuthorized()) {
                    if (TextUtils.isEmpty(SettingManager.getInstance().getExchangeAccount())
                            && TextUtils.isEmpty(SettingManager.getInstance().getImapSmtpAccount())) {
                        // Passing this as the LoadInterface lets GoogleUtils drive the loading
                        // view through onLoadStart and onLoadEnd.
                        GoogleUtils.openGoogleService(getHostActivity(), "gmail", this);
                    } else
                        showDisconnectOtherEmailDialog(getHostResources().getString(R.string.dialog_body_disconnect_other_email));
                }
                break;
            case R.id.chime_mail_ly:
                // Without an own (Chime) address yet, the row opens the page that creates one.
                if (TextUtils.isEmpty(SettingManager.getInstance().getChimeMail())) {
                    TerminalIAcitvity.launchPage(getHostActivity(), EmailCreateChimeEmailFragment.class, null);
                }
                // A row that already has an address ignores the tap.
                break;
            case R.id.rl_exchange:

                GaProvider.logFirebaseEvent("More_list", "More_email_exchange");
                // Only an empty Exchange account reacts to the tap. Gmail counts as bound here
                // through isGmailAuthorized alone, whether or not a Gmail address is stored.
                if (TextUtils.isEmpty(SettingManager.getInstance().getExchangeAccount())) {
                    if (SettingManager.getInstance().isGmailAuthorized() || !TextUtils.isEmpty(SettingManager.getInstance().getImapSmtpAccount())) {
                        showDisconnectOtherEmailDialog(getHostResources().getString(R.string.dialog_body_disconnect_other_email));
                    } else {
                        LoginWithExchangeFragment.start(getHostActivity());
                    }
                }
                break;
            case R.id.rl_IMAP_SMTP:

                GaProvider.logFirebaseEvent("More_list", "More_email_imap/smtp");
                // Same rule as Exchange with the roles swapped: the IMAP/SMTP login opens only
                // when no IMAP/SMTP account is stored, no Exchange account is stored and Gmail is
                // not authorized.
                if (TextUtils.isEmpty(SettingManager.getInstance().getImapSmtpAccount())) {
                    if (!TextUtils.isEmpty(SettingManager.getInstance().getExchangeAccount()) || SettingManager.getInstance().isGmailAuthorized()) {
                        showDisconnectOtherEmailDialog(getHostResources().getString(R.string.dialog_body_disconnect_other_email));
                    } else {
                        LoginWithImapSmtpFragment.start(getHostActivity());
                    }
                }
                break;
        }

    }


    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.more_email_fragment, null);
        // The layout root is cast to ViewGroup for the loading overlay, so more_email_fragment
        // must have a ViewGroup root or this throws ClassCastException.
        showLoading((ViewGroup) this.rootView);
        setTitle(getHostResources().getString(R.string.more_email));
        // initViews has to come before bindClickListeners, which sets listeners on the views it
        // finds.
        initViews();
        bindClickListeners();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null only if onCreateView never reached initViews; disposing stops further refreshes
        // against this destroyed view.
        if (userInfoSubscription != null) {
            userInfoSubscription.dispose();
        }
    }
}
