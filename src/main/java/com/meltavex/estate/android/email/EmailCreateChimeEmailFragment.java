/*
 * Screen where the user picks a name for a new address. The typed name plus a domain string
 * resource forms the address. The server is asked whether that address is already bound. If no
 * user holds it, a second request creates the binding, and on a zero status code the address is
 * saved in settings and the host activity finishes. ButterKnife fills the two view fields from the
 * inflated layout.
 */
package com.meltavex.estate.android.email;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.ui.view.CommonBigButton;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

/**
 * Create Chime Email Fragment
 */
public class EmailCreateChimeEmailFragment extends BaseFragment implements View.OnClickListener {

    View contentView;

    @BindView(R.id.create_chime_email_et)
    EditText mCreateEmailEt;
    @BindView(R.id.create_chime_email_btn)
    CommonBigButton mCreateEmailBtn;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.email_create_chime_email_fragment, null);
        ButterKnife.bind(this, contentView);
        showLoading((ViewGroup) contentView);

        mCreateEmailBtn.setOnClickListener(this);

        setTitle(getHostActivity().getResources().getString(R.string.create_chime_email_fragment_title));

        return contentView;
    }

    /**
     * A back key-down closes the screen; every other event is passed on. Either way it returns
     * true, so the event always counts as handled.
     */
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            closeFragment();
        } else {
            super.onKeyEvent(keyCode, event);
        }
        return true;
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        // The keyboard is raised 300 ms after the screen starts entering, focused on the name
        // field.
        getHostActivity().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Methods.showSoftInput(mCreateEmailEt);
            }
        }, 300);
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup titleBar) {
        ImageView backButton = TitleBarUtils.createBackButton(context);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });
        return backButton;
    }

    /**
     * Hides the keyboard before finishing the host activity.
     */
    public void closeFragment() {
        Methods.hideSoftInput(mCreateEmailEt);
        getHostActivity().finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.create_chime_email_btn:
                createChimeEmail();
                break;
        }
    }

    private void createChimeEmail() {

        Methods.hideSoftInput(mCreateEmailEt);

        StringBuilder emailAddress = new StringBuilder();
        final String name = mCreateEmailEt.getText().toString();
        // An empty name shows a tip and sends no request.
        if (TextUtils.isEmpty(name)) {
            Methods.showToast(R.string.email_create_empty_tip, false);
            return;
        }
        // The address is the typed text exactly as entered, with no trimming or checks, followed
        // by the chime_com string.
        emailAddress.append(name).append(this.getHostActivity().getResources().getString(R.string.chime_com));


        showLoadingView();
        ServiceProvider.getEmailBindingState(emailAddress.toString(), EmailProviderEnum.AWS.value, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                // The loading view is hidden before the error check, so it also goes away when the
                // request fails.
                hideLoadingView();
                if (!Methods.noError(jsonValue)) {
                    return;
                }


                JsonObject jsonObject = ((JsonObject) jsonValue).getJsonObject("data");

                if (null == jsonObject) {
                    return;
                }
                // A userId of -1 means no one holds the address, and only then is a binding
                // created; any other value shows the "already exists" tip. The binding uses the
                // email from the server's reply, not the locally built string.
                long userid = jsonObject.getNum("userId");
                final String email = jsonObject.getString("email");

                if (-1 != userid) {
                    Methods.showToast(R.string.email_create_exist_tip, false);
                } else {
                    // This request shows no loading view. Errors and nonzero status codes end it
                    // without a message.
                    ServiceProvider.createChimeBinding(email, new INetResponse() {
                        @Override
                        public void handleResult(INetRequest request, JsonValue result) {
                            if (!Methods.noError(result)) {
                                return;
                            }

                            long code = ((JsonObject) result).getJsonObject("status").getNum("code");
                            if (0 == code) {
                                Methods.showToast(R.string.email_create_success_tip, false);
                                // The address is stored before the activity finishes, so it is
                                // saved when the next screen reads settings.
                                SettingManager.getInstance().setChimeMail(email);
                                getHostActivity().finish();
                            }
                        }
                    });
                }
            }

        });
    }
}
