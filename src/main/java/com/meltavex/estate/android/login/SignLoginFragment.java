/*
 * Signs a user in with a username and password through ServiceProvider.signLogin. On status code 0
 * it sets RESULT_OK on the host activity and finishes it, so a caller that started it with launch
 * and a request code learns of the success. Other codes show the server message as a toast. The
 * sign-up button opens an external sign-up page in a titled web view instead of registering here.
 */
package com.meltavex.estate.android.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.view.CommonBigButton;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.webview.BaseWebViewFragment;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

public class SignLoginFragment extends BaseFragment implements View.OnClickListener {

    private View contentView;
    private EditText nameEdit;
    private EditText passwordEdit;//用户名、登陆密码
    private CommonBigButton loginButton;//登陆
    private CommonBigButton signUpButton;//注册
    private BaseActivity activity;
    /**
     * Started for a result, which the caller receives through the RESULT_OK set in login.
     */
    public static void launch(Context context, int requestCode) {
        TerminalIAcitvity.launchPageForResult(context, SignLoginFragment.class, null, requestCode);
    }

    private void initViews(View root) {
        setTitle("Sign");
        nameEdit = (EditText) root.findViewById(R.id.sign_login_name_text);
        passwordEdit = (EditText) root.findViewById(R.id.sign_login_password_text);
        signUpButton = (CommonBigButton) root.findViewById(R.id.sign_login_sign_up_text);
        loginButton = (CommonBigButton) root.findViewById(R.id.sign_login_button);
        bindListeners();
    }

    private void bindListeners() {
        loginButton.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
    }

    /**
     * Sends the trimmed credentials. The callback hides the loading view first, whatever the
     * outcome. Only when Methods.noError passes is the status code read: 0 finishes with
     * RESULT_OK, and any other code toasts the message.
     */
    private void login() {
        String username = nameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();

        showLoadingView();
        ServiceProvider.signLogin(username, password, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                hideLoadingView();

                JsonObject loginResp = (JsonObject) jsonValue;
                if (Methods.noError(loginResp, true)) {
                    JsonObject status = loginResp.getJsonObject("status");
                    int code = (int) status.getNum("code");
                    String msg = status.getString("msg");
                    if (code == 0) {
                        getHostActivity().setResult(Activity.RESULT_OK);
                        getHostActivity().finish();
                    } else {
                        Methods.showToast(msg, true);
                    }
                }
            }
        });
    }

    @Override

    public void onClick(View v) {
        // One listener serves both buttons and dispatches on the view id.
        switch (v.getId()) {
            case R.id.sign_login_sign_up_text://注册
                // Uses the activity captured in onEnterCreated as the host for the web page.
                BaseWebViewFragment.openTitledUrl(activity, "Docu Sign", "https://secure.docusign.com/signup/free");
                break;
            case R.id.sign_login_button://登录
                // Hides the keyboard before the request starts.
                Methods.hideSoftInput(passwordEdit);
                login();
                break;
            default:
                break;
        }
    }

    @Override
    public void onEnterCreated(Bundle bundle) {
        super.onEnterCreated(bundle);
        this.activity = getHostActivity();
    }
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. showLoading attaches the loading view to this root before the
        // inputs are looked up.
        contentView = inflater.inflate(R.layout.fragment_docsign_layout2, null);
        showLoading((ViewGroup) contentView);
        initViews(contentView);
        return contentView;
    }
}
