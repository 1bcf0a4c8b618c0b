/*
 * Shows a screen telling the user that email verification failed, with the address highlighted
 * inside a localized message, and lets them resend the verification email or go back. launch
 * passes the email as an argument; onEnterCreated stores the host activity and the email, and
 * onCreateView builds the views from them. A resend shows the loading view and calls the service.
 * On status code 0 it toasts success and finishes the host activity; on any other code it toasts
 * the server's message.
 */
package com.meltavex.estate.android.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

/**
 * 重新发送邮件 Fragment
 *
 */
public class ReSendEmailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Cached from getHostActivity in onEnterCreated. Both the back button and the resend callback
     * use it to finish the screen.
     */
    private BaseActivity activity;

    private ImageView backImage;
    private TextView noteText;
    private TextView resendButton;

    /**
     * Read from the "email" argument. setupViews wraps it in a SpannableString, so it must be set
     * before onCreateView runs.
     */
    private String email;

    private void setupViews(View v) {
        showTitleBar = false;
        noteText = (TextView) v.findViewById(R.id.resend_note);
        resendButton = (TextView) v.findViewById(R.id.resend_btn);
        backImage = (ImageView) v.findViewById(R.id.back);

        // The message is built in three parts with single spaces between them: prefix, email,
        // suffix. Only the address gets the color span, across its full length.
        noteText.setText(getHostResources().getString(R.string.email_verify_failed_retry_patr1) + " ");
        SpannableString spanEmail = new SpannableString(email);
        spanEmail.setSpan(new ForegroundColorSpan(getHostResources().getColor(R.color.common_color_282828)),
                0, spanEmail.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        noteText.append(spanEmail);
        noteText.append(" " + getHostResources().getString(R.string.email_verify_failed_retry_patr2));

        setClickListeners();
    }

    private void setClickListeners() {
        resendButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
    }

    private View rootView;

    public static void launch(Context context , String email) {
        Bundle bundle = new Bundle();
        bundle.putString("email" , email);
        TerminalIAcitvity.launchPage(context , ReSendEmailFragment.class , bundle);
    }

    private void resendEmail() {
        showLoadingView();
        ServiceProvider.resendVerifyEmail(email , new INetResponse() {
            @Override
            public void handleResult(INetRequest request , JsonValue jsonValue) {
                // Hidden before the result is checked, so the loading view goes away on every
                // response.
                hideLoadingView();
                JsonObject jsonObject = (JsonObject) jsonValue;
                // Only a response that passes Methods.noError with true is inspected further. A
                // status code of 0 means success; any other code shows the server's msg unchanged.
                if (Methods.noError(jsonObject , true)) {
                    JsonObject status = jsonObject.getJsonObject("status");
                    final int code = (int) status.getNum("code");
                    final String msg = status.getString("msg");
                    if (code == 0) {
                        Methods.showToast(getHostResources().getString(R.string.resend_email_success_toast) , true);
                        activity.finish();
                    } else {
                        Methods.showToast(msg , true);
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id because this fragment is the click listener for both the resend
        // text and the back image.
        switch (v.getId()) {
            case R.id.resend_btn:
                resendEmail();
                break;
            case R.id.back:
                activity.finish();
                break;
        }

    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        activity = getHostActivity();

        Bundle bundle = arguments;
        if (bundle != null) {
            email = bundle.getString("email");
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_re_send_email , null);

        showLoading((ViewGroup) rootView);
        setupViews(rootView);

        return rootView;
    }
}
