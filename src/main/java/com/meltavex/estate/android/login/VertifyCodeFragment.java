/*
 * Verifies the phone number carried in the ThirdInfo argument by asking the server to send a code
 * and then checking the six-character code the user types. onEnterCreated loads the ThirdInfo, and
 * onViewCreated sends the first code as soon as the views are ready. Each successful send starts a
 * 30-second countdown that keeps the resend button disabled. A successful check opens
 * RequiredQuestionnaireFragment with the same ThirdInfo, and the timer is cancelled in
 * onEnterDestroyed.
 */
package com.meltavex.estate.android.login;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonValue;

public class VertifyCodeFragment extends FreeTrailGradientBgBaseFragment {
    private TextView nextButton, phoneNumView;
    private TextView resendButton;
    private TextView rightView, titleView;
    private EditText codeEditText;
    private AutoAttachRecyclingImageView backButton;
    private String resendFormat, resendDefaultText;
    /**
     * Read from the arguments key that start() writes. sendVerifyCode and submitVerifyCode return
     * early while it is null.
     */
    private ThirdInfo thirdInfo;

    /**
     * At most one timer is live: startCountdown cancels the old timer before creating another, and
     * onEnterDestroyed cancels the last one.
     */
    private CountDownTimer countDownTimer;

    private void loadThirdInfo() {
        Bundle b = arguments;
        if(b != null) {
            // The key must match the one start() stores the object under.
            thirdInfo = b.getParcelable("m_third_info");
        }
    }

    private TextWatcher codeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String code = codeEditText.getText().toString().trim();
            // Enables next only at exactly six characters; the LengthFilter(6) in
            // bindClickListeners stops longer input.
            if(!TextUtils.isEmpty(code) && code.length() == 6) {
                if(nextButton != null) {
                    nextButton.setEnabled(true);
                }
            } else {
                if(nextButton != null) {
                    nextButton.setEnabled(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar();
        // findViews reads thirdInfo.phoneNum, so loadThirdInfo in onEnterCreated must already have
        // run.
        findViews();
        bindClickListeners();
        loadResendTexts();
        // Entering the page is what sends the first code, so the user does not have to tap resend.
        sendVerifyCode();
        showLoading(rootLayout);
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        loadThirdInfo();
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        // Stops pending ticks so that no callback touches the views of a destroyed page.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        Methods.hideSoftInput(codeEditText);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_third_register_vertifycode_layout;
    }

    private void loadResendTexts() {
        resendFormat = EstateApplication.getContext().getString(R.string.free_trail_vertifycode_another_request);
        resendDefaultText = EstateApplication.getContext().getString(R.string.free_trail_vertifycode_another_request_default);
    }

    private void bindClickListeners() {
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend issues the same request as the first send; the button stays disabled
                // while a countdown runs.
                sendVerifyCode();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVerifyCode();
            }
        });
        codeEditText.setFilters(new InputFilter[]{new EmptyInputFilter(), new InputFilter.LengthFilter(6)});
        codeEditText.addTextChangedListener(codeTextWatcher);
    }

    private void initTitleBar() {
        backButton = (AutoAttachRecyclingImageView) rootLayout.findViewById(R.id.mLeftView);
        rightView = (TextView) rootLayout.findViewById(R.id.mRightView);
        backButton.setImageResource(R.drawable.free_trail_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back on this page closes the host activity at once, with no confirmation dialog.
                getHostActivity().finish();
            }
        });
        backButton.setVisibility(View.VISIBLE);
        rightView.setVisibility(View.GONE);
        titleView = (TextView) rootLayout.findViewById(R.id.free_trail_title);
        titleView.setText(String.format(EstateApplication.getContext().getString(R.string.free_trail_start_title), "1", "3"));
    }

    private void findViews() {
        phoneNumView = (TextView) rootLayout.findViewById(R.id.free_trail_vertify_code_numdestv);
        codeEditText = (EditText) rootLayout.findViewById(R.id.free_trial_vertifycode_et);
        resendButton = (TextView) rootLayout.findViewById(R.id.free_trial_vertifycode_resend_tv);
        nextButton = (TextView) rootLayout.findViewById(R.id.free_trial_next_btn);
        phoneNumView.setText(String.format(EstateApplication.getContext().getString(R.string.free_trail_vertifycode_phonenum_pre), thirdInfo.phoneNum));
    }

    private void startCountdown() {
        // Called from sendVerifyCode's network callback, so creating the timer and changing the
        // button are wrapped in runOnUiThreadIfAttached.
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                resendButton.setEnabled(false);
                if(countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The timer runs 30000 ms with a tick every 1000 ms. A tick at 29400 ms left shows
                // 29, because the division truncates. onFinish re-enables resend and restores the
                // default label.
                countDownTimer = new CountDownTimer(30000, 1000) {
                    @Override
                    public void onTick(final long millisUntilFinished) {
                        runOnUiThreadIfAttached(new Runnable() {
                            @Override
                            public void run() {
                                long time = millisUntilFinished / 1000;
                                resendButton.setText(String.format(resendFormat, time));
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        runOnUiThreadIfAttached(new Runnable() {
                            @Override
                            public void run() {
                                resendButton.setEnabled(true);
                                resendButton.setText(resendDefaultText);
                            }
                        });
                    }
                };
                countDownTimer.start();
            }
        });

    }

    /**
     * ThirdRegisterFragment calls this; the ThirdInfo travels as a Parcelable under the key that
     * loadThirdInfo reads.
     */
    public static void start(Context context, ThirdInfo thirdInfo) {
        Bundle b = new Bundle();
        b.putParcelable("m_third_info", thirdInfo);
        TerminalIAcitvity.launchPage(context, VertifyCodeFragment.class, b);
    }

    private void sendVerifyCode() {
        if(thirdInfo == null) {
            return;
        }
        ServiceProvider.requestVerifyCode(thirdInfo.phoneNum, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                // Only a successful send shows the toast and starts the countdown; otherwise the
                // resend button keeps its current state.
                if(Methods.noError(jsonValue)) {
                    Methods.showToast(R.string.free_trail_vertifycode_send_success, false);
                    startCountdown();
                }
            }
        });
    }

    private void submitVerifyCode() {
        String code = codeEditText.getText().toString().trim();
        if(thirdInfo == null) {
            return;
        }
        // Shows the loading view only when it is attached and not already visible. The response
        // hides it again first, whether or not the check passed.
        if(isLoadingViewAttached() && !isLoadingVisible()) {
            showLoadingView();
        }
        ServiceProvider.checkVerifyCode(thirdInfo.phoneNum, code, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                if(isLoadingVisible() && isLoadingViewAttached()) {
                    hideLoadingView();
                }
                // A passing check moves on to the questionnaire with the same ThirdInfo; a failing
                // one leaves the user here to try again.
                if(Methods.noError(jsonValue)) {
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            RequiredQuestionnaireFragment.start(getHostActivity(), thirdInfo);
                        }
                    });
                }
            }
        });
    }
}
