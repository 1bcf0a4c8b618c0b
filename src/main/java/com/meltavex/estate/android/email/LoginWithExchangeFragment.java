/*
 * Runs the Exchange sign-in screen. The user types an email and a password, plus a server under
 * the advanced options, and the title-bar button sends them through
 * ServiceProvider.loginWithExchange. createTitleView makes that button disabled, and the
 * TextChange watcher added in setupListeners enables it only while email and password both hold
 * text. On a successful reply that contains an email, SettingManager records the address and the
 * authorized flag, and the host activity finishes. Status code -12 instead shows a dialog or a
 * toast, depending on whether a server was entered.
 */
package com.meltavex.estate.android.email;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.ClickUtil;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

public class LoginWithExchangeFragment extends BaseFragment {
    private View contentView;
    /**
     * Title-bar button built in createTitleView rather than taken from the layout, so every use
     * checks it for null first.
     */
    private TextView loginButton;
    private EditText emailEdit;
    private EditText passwordEdit;
    private EditText serverEdit;
    private CheckBox advancedCheckBox;
    /**
     * Holds the server field; the advanced checkbox switches it between GONE and VISIBLE.
     */
    private LinearLayout advancedOptionsLayout;

    private void setupListeners() {
        // The checkbox changes its own label between the show and hide strings together with the
        // layout's visibility, so the two stay paired: checking it shows the server field and sets
        // the hide label.
        advancedCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            advancedCheckBox.setText(getHostActivity()
                                    .getString(R.string.exchange_hide_advanced));
                            advancedOptionsLayout.setVisibility(View.VISIBLE);
                        } else {
                            advancedCheckBox.setText(getHostActivity()
                                    .getString(R.string.exchange_show_advanced));
                            advancedOptionsLayout.setVisibility(View.GONE);
                        }
                    }
                });
        // One watcher serves both fields because it rereads both lengths on every change; the
        // server field gets none, so it never affects whether the button is enabled.
        TextWatcher watcher = new TextChange();
        emailEdit.addTextChangedListener(watcher);
        passwordEdit.addTextChangedListener(watcher);
    }

    /**
     * Looks the views up in contentView, so it has to run after inflation and before
     * setupListeners, which dereferences these fields; loginButton is not set here because it
     * lives in the title bar.
     */
    private void bindViews() {
        emailEdit = (EditText) contentView
                .findViewById(R.id.edt_exchange_email);
        passwordEdit = (EditText) contentView
                .findViewById(R.id.edt_exchange_password);
        serverEdit = (EditText) contentView
                .findViewById(R.id.edt_exchange_server);
        advancedCheckBox = (CheckBox) contentView
                .findViewById(R.id.chk_exchange_advanced_options);
        advancedOptionsLayout = (LinearLayout) contentView
                .findViewById(R.id.ll_advanced_options);

    }

    private void submitLogin() {
        // The loading view and the disabled button keep a second request from being sent while
        // this one is pending; the response handler undoes both.
        showLoadingView();
        if (loginButton != null) {
            loginButton.setEnabled(false);
        }
        // Captured before sending so the -12 branch judges the server that was actually submitted,
        // not text typed afterwards.
        final String server = serverEdit.getText().toString();
        ServiceProvider.loginWithExchange(
                emailEdit.getText().toString(),
                passwordEdit.getText().toString(), server,
                new INetResponse() {

                    @Override
                    public void handleResult(INetRequest req, JsonValue obj) {
                        // Loading is hidden directly from the callback, while the button change is
                        // posted through runOnUiThreadIfAttached; the button is re-enabled on
                        // every outcome, including success just before the activity finishes.
                        hideLoadingView();
                        runOnUiThreadIfAttached(new Runnable() {

                            @Override
                            public void run() {
                                if (loginButton != null) {
                                    loginButton.setEnabled(true);
                                }
                            }
                        });
                        // The reply is cast straight to JsonObject with no type check.
                        JsonObject json = (JsonObject) obj;
                        if (Methods.noError(json, true)) {
                            JsonObject data = json.getJsonObject("data");
                            // Without an email key the settings stay untouched, yet the activity
                            // still finishes below.
                            if (data.containsKey("email")) {
                                SettingManager.getInstance().setExchangeAddress(
                                        data.getString("email"));
                                SettingManager.getInstance().setExchangeAuthorized(true);
                            }
                            runOnUiThreadIfAttached(new Runnable() {
                                @Override
                                public void run() {
                                    getHostActivity().finish();
                                }
                            });
                        } else {
                            // The numeric status code is truncated to int, and only -12 gets any
                            // further handling in this method.
                            int code = (int) json.getJsonObject("status")
                                    .getNum("code");
                            if (code == -12) {
                                runOnUiThreadIfAttached(new Runnable() {

                                    @Override
                                    public void run() {
                                        // An empty server gets the dialog whose OK opens the
                                        // advanced options; a filled-in server gets only a toast.
                                        if (TextUtils.isEmpty(server)) {
                                            showExchangeErrorDialog();
                                        } else {
                                            Methods.showToast(
                                                    R.string.login_exchange_error_toast,
                                                    false);
                                        }

                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * Shared watcher that recomputes the button state from both fields on each change; its before
     * and after callbacks are empty.
     */
    class TextChange implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
            // Enables the button only while both fields have text; it is created disabled in
            // createTitleView.
            if (loginButton != null) {
                loginButton.setEnabled(emailEdit.length() > 0 && passwordEdit.length() > 0);
            }

        }

        @Override
        public void afterTextChanged(Editable arg0) {

        }
    }

    /**
     * Opens this fragment through TerminalIAcitvity.launchPage with no arguments.
     */
    public static void start(Context c) {
        TerminalIAcitvity.launchPage(c, LoginWithExchangeFragment.class, null);
    }

    /**
     * The dialog has no title and no cancel button, and setCancelable(false) stops back from
     * dismissing it, so OK is the only way out.
     */
    private void showExchangeErrorDialog() {
        CommonCenterDialog dialog = new CommonCenterDialog(getHostActivity());
        dialog.setBody(getHostActivity().getString(
                R.string.login_exchange_error_dialog_body));
        dialog.setTitleVisible(false);
        dialog.setCancelVisible(false);
        dialog.setCancelable(false);
        dialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {

            @Override
            public void onOk() {
                // Checking the box fires the listener from setupListeners, which reveals the
                // server field and switches the label; if the box is already checked, no change
                // event fires and the field simply stays visible.
                advancedCheckBox.setChecked(true);
            }
        });
        dialog.show();
    }

    @Override
    public View createTitleView(Context c, ViewGroup parent) {
        loginButton = TitleBarUtils.createLeftTextButton(c,
                getHostActivity().getString(R.string.log_in_with_exchange));
        // Starts disabled; TextChange enables it once email and password are both non-empty.
        loginButton.setEnabled(false);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps that ClickUtil reports as fast clicks are dropped before anything else
                // runs.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // The keyboard is closed before the request starts.
                Methods.hideSoftInput(contentView);
                submitLogin();
            }
        });
        return loginButton;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        // The layout is inflated into container, and the resulting view is the root that bindViews
        // searches and that showLoading covers.
        contentView = inflater.inflate(
                R.layout.login_with_exchange_layout, container);
        setTitle(getHostActivity().getString(R.string.login_exchange_title));
        showLoading((ViewGroup) contentView);
        bindViews();
        // Must come after bindViews, because it attaches listeners to the bound fields.
        setupListeners();
        return contentView;
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        // Each time the page becomes visible, the keyboard is set to stay hidden and the window to
        // resize for it, and then any keyboard already open is closed.
        getHostActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Methods.hideSoftInput(contentView);
    }
}
