/*
 * Sign-in screen: it builds the views, fills in the last account (and, in debug builds, a stored
 * debug user and password), checks the input, and calls loginRepo.signIn through RxJava. On
 * success it goes to the new-feature guide, to lead document upload for shared content, or to the
 * desktop. Two one-shot layout listeners record rootHeight and accountBottomY. The soft-keyboard
 * listener uses them to slide scrollLayout up so the password area stays visible, then slides it
 * back down. loginDisposable holds the one in-flight sign-in; it is disposed on a new attempt and
 * on onPause.
 */
package com.meltavex.estate.android.login;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import butterknife.ButterKnife;

import com.meltavex.estate.android.AppConfig;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SessionErrorManager;
import com.meltavex.estate.android.core.login.LoginRepo;
import com.meltavex.estate.android.core.user.UserRepo;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.newfeatures.NewFeatureActivity;
import com.meltavex.estate.android.people.lead.document.LeadUploadDocumentFragment;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.SharedPrefHelper;
import com.meltavex.estate.android.utils.Variables;
import com.meltavex.estate.android.view.AutoCompleteEmailViewWithClearBtn;
import com.meltavex.estate.android.view.MonitorSoftKeyBoardLayout;
import com.meltavex.estate.android.widget.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.estate.debugtools.DebugManagerActivityV2;
import com.meltavex.estate.utils.Base64;
import com.meltavex.estate.utils.PreferenceHelper;

import dagger.android.AndroidInjection;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;

import javax.inject.Inject;

/**
 * Handles clicks for its buttons and watches text in both inputs; onTextChanged reacts only to the
 * password length, whichever field changed.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private AutoCompleteEmailViewWithClearBtn accountInput;

    private EditText passwordInput;

    private TextView forgetPasswordText;

    private TextView termsOfServiceText;

    private RelativeLayout termsOfServiceLayout;

    private ImageView pwdClearButton;

    @Inject
    LoginRepo loginRepo;

    @Inject
    UserRepo userRepo;

    @Inject
    PreferenceHelper preferenceHelper;

    @Inject
    SessionErrorManager sessionErrorManager;

    private MonitorSoftKeyBoardLayout loginRootLayout;

    private LinearLayout scrollLayout;

    private AutoAttachRecyclingImageView backgroundImage;

    private ImageView logoImage;

    private TextView loginButton;

    private TextView registerButton;

    /**
     * Measured height of the root layout, captured once after the first layout; it stays 0 until
     * then, so a keyboard opening earlier computes marginDistance from 0.
     */
    private int rootHeight;

    /**
     * Window Y of the account input's bottom edge, captured once after the first layout and used
     * as the base for estimating where the password area ends.
     */
    private int accountBottomY;

    /**
     * Subscription of the latest sign-in request; the previous one is disposed before it is
     * replaced, and onPause disposes it so no result arrives after pausing.
     */
    private Disposable loginDisposable;

    private void bindListeners() {
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        forgetPasswordText.setOnClickListener(this);
        pwdClearButton.setOnClickListener(this);
        termsOfServiceText.setOnClickListener(this);
        logoImage.setOnLongClickListener(this::onLogoLongClick);

        // Removing the listener after its first callback records the height once, so later layout
        // passes (such as the resize SOFT_INPUT_ADJUST_RESIZE causes when the keyboard opens)
        // don't overwrite it with the shrunken height.
        loginRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootHeight = loginRootLayout.getMeasuredHeight();
                loginRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // getLocationInWindow gives the top edge; adding the measured height gives the bottom,
        // e.g. top 400 px plus height 135 px is 535.
        accountInput.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = accountInput.getMeasuredHeight();
                int[] location = new int[2];
                accountInput.getLocationInWindow(location);

                accountBottomY = location[1] + height;

                accountInput.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        loginRootLayout.setOnSoftInputOpenListener(new MonitorSoftKeyBoardLayout.OnSoftInputOpenListener() {

            @Override
            public void onKeyboardOpened(int softKeyboardHeight) {
                termsOfServiceLayout.setVisibility(View.INVISIBLE);

                // account input bottom plus three 45dp rows and a 30dp margin
                int passwordBottomY = accountBottomY + Methods.dpToPx(45) * 3 + Methods.dpToPx(30);

                // Space left below the estimated password bottom; e.g. if dpToPx(45) is 135 and
                // dpToPx(30) is 90, accountBottomY 535 gives passwordBottomY 1030, and rootHeight
                // 1800 leaves 770.
                int marginDistance = rootHeight - passwordBottomY;

                // Only a keyboard taller than that space moves the content; e.g. a 900 px keyboard
                // against 770 px gives an overlap of 130, so the margin animates over 200 ms from
                // dpToPx(80) down by 130 px.
                if (softKeyboardHeight > marginDistance) {
                    int overlap = softKeyboardHeight - marginDistance;

                    // The slide always starts from 80 dp, not from whatever margin is in place at
                    // that moment.
                    int currentMarginTop = 80;
                    int targetMarginTop = Methods.dpToPx(currentMarginTop) - overlap;

                    final ValueAnimator valueAnimator = ValueAnimator.ofInt(Methods.dpToPx(currentMarginTop), targetMarginTop);
                    valueAnimator.setDuration(200);
                    valueAnimator.addUpdateListener(animation -> setTopMargin(animation));
                    valueAnimator.start();
                }
            }

            @Override
            public void isClosed() {
                accountInput.dismissDropDown();
                termsOfServiceLayout.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollLayout.getLayoutParams();
                final ValueAnimator valueAnimator = ValueAnimator.ofInt(params.topMargin, Methods.dpToPx(80));
                valueAnimator.setDuration(200);
                valueAnimator.addUpdateListener(animation -> setTopMarginLimited(animation));
                valueAnimator.start();
            }

            @Override
            public void onKeyboardHeightChanged(int height) { }

            // Writes each animated value into the top margin; setLayoutParams is what makes the
            // layout re-measure with it.
            private void setTopMargin(ValueAnimator animation) {
                RelativeLayout.LayoutParams paramsToBeSet = (RelativeLayout.LayoutParams) scrollLayout.getLayoutParams();
                paramsToBeSet.topMargin = (int) animation.getAnimatedValue();
                scrollLayout.setLayoutParams(paramsToBeSet);
            }

            // Cancels the animation once the margin is already at or above 100 dp; below that,
            // each animated value is applied as is.
            private void setTopMarginLimited(ValueAnimator animation) {
                RelativeLayout.LayoutParams paramsToBeSet = (RelativeLayout.LayoutParams) scrollLayout.getLayoutParams();

                if (paramsToBeSet.topMargin >= Methods.dpToPx(100)) {
                    animation.cancel();
                } else {
                    paramsToBeSet.topMargin = (int) animation.getAnimatedValue();
                    scrollLayout.setLayoutParams(paramsToBeSet);
                }
            }
        });

        // Both inputs share this activity as watcher, so any edit refreshes the clear button and
        // the forgot-password link.
        passwordInput.addTextChangedListener(this);
        accountInput.addTextChangedListener(this);
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        loginRootLayout = (MonitorSoftKeyBoardLayout) findViewById(R.id.login_root);
        scrollLayout = (LinearLayout) findViewById(R.id.srcoll_layout);
        backgroundImage = (AutoAttachRecyclingImageView) findViewById(R.id.bg_image_v);
        backgroundImage.setImageResource(R.drawable.login_bg);
        logoImage = (ImageView) findViewById(R.id.chime_logo_image);
        loginButton = (TextView) findViewById(R.id.login_btn);
        registerButton = (TextView) findViewById(R.id.register_btn);
        accountInput = (AutoCompleteEmailViewWithClearBtn) findViewById(R.id.account_text);
        passwordInput = (EditText) findViewById(R.id.password_text);

        // Fills in the last account saved by attemptLogin and places the cursor at its end.
        String account = preferenceHelper.getString("last_sign_account", "");
        if (!TextUtils.isEmpty(account)) {
            accountInput.setText(account);
            accountInput.setSelection(account.length());
        }

        // In debug builds a debug_user preference split on ':' overrides the fill: the first part
        // becomes the email and the Base64-decoded second part the password. Without a second part
        // the password stays empty, and an encoding exception is logged and also leaves it empty.
        if (AppConfig.isDebug()) {
            SharedPreferences sp = EstateApplication.getContext().getApplicationContext().getSharedPreferences("debug_config", Context.MODE_PRIVATE);
            String user = sp.getString("debug_user", "");
            if (!TextUtils.isEmpty(user)) {
                String[] accountManager = user.split(":");
                String pwd = "";
                if (accountManager.length >= 2) {
                    try {
                        pwd = new String(Base64.decode(accountManager[1]), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Log.w("LoginActivity", e.getMessage());
                    }
                }
                String email = "";
                if (accountManager.length >= 1) {
                    email = accountManager[0];
                }

                accountInput.setText(email);
                passwordInput.setText(pwd);
            }
        }

        forgetPasswordText = (TextView) findViewById(R.id.forget_text);
        forgetPasswordText.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);

        termsOfServiceText = (TextView) findViewById(R.id.terms_of_service);
        termsOfServiceLayout = (RelativeLayout) findViewById(R.id.terms_of_service_layout);
        pwdClearButton = (ImageView) findViewById(R.id.pwd_clear_btn);
        showLoadingWithFocus(loginRootLayout);
        // Called last because it sets listeners on the view fields found above; calling it earlier
        // would dereference null fields.
        bindListeners();
    }

    /**
     * Opens the debug tools only in debug builds, but returns true in every build so the long
     * press is consumed.
     */
    private boolean onLogoLongClick(View v) {
        if (AppConfig.isDebug()) {
            startActivity(new Intent(this, DebugManagerActivityV2.class));
        }
        return true;
    }

    /**
     * The Disposable parameter and throws clause let it serve as the doOnSubscribe callback; it
     * only shows the loading view.
     */
    private void showProgressOnSubscribe(Disposable disposable) throws Exception {
        showLoadingView();
    }

    /**
     * Runs on the main thread after signIn succeeds: it resumes the session-error listening that
     * onCreate stopped, reports RESULT_OK, then picks the next screen. The guide opens while the
     * per-user flag (user id plus "is_show_guide_page", default true) holds and the user has not
     * skipped it. Otherwise ACTION_SEND goes to lead upload and anything else to the desktop. For
     * ACTION_SEND the extras are copied into the guide intent so the shared content travels on.
     */
    private void onLoginSuccess() throws Exception {
        sessionErrorManager.startListening();
        setResult(Activity.RESULT_OK);

        String showGuidePageKey = userRepo.getCurrentUser().getUserId() + "is_show_guide_page";
        if (preferenceHelper.getBoolean(showGuidePageKey, Boolean.TRUE)
                && !ModuleProvider.getInstance().getUserRepo().getCurrentUser().isGuidePageSkipped()) {
            final Intent intent = new Intent(this, NewFeatureActivity.class);
            final String intentType = getIntent().getAction();
            if (Intent.ACTION_SEND.equals(intentType)) {
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
            finish();
        } else {
            Bundle bundle = getIntent().getExtras();
            final String action = getIntent().getAction();
            if (Intent.ACTION_SEND.equals(action)) {
                goToLeadUpload(bundle);
            } else {
                goToDesktop();
            }
        }
    }

    /**
     * Does nothing when called from the login screen itself. From an activity, finishAffinity
     * first closes that activity's task stack; the NEW_TASK and CLEAR_TASK flags then start login
     * alone in a fresh task, which also works from a non-activity context.
     */
    public static void start(Context context) {
        if (context instanceof LoginActivity) {
            return;
        }

        if (context instanceof Activity) {
            ActivityCompat.finishAffinity((Activity) context);
        }

        final Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Checks input before any network call and stops at the first failure with a toast. The
     * account must be non-empty and contain '@'; the password must be non-empty and 6 to 20
     * characters after trimming. For example, "abc12" (5) is rejected and "abc123" passes; both
     * values are trimmed, so surrounding spaces are never sent.
     */
    private void attemptLogin() {
        final String account = accountInput.getText().toString().trim();
        final String pwd = passwordInput.getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            Methods.showToast(getResources().getString(R.string.login_email_empty), false);
            return;
        } else if (!account.contains("@")) {
            Methods.showToast(getResources().getString(R.string.login_please_fix_account_format_toast), false);
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            Methods.showToast(getResources().getString(R.string.login_pwd_empty), false);
            return;
        } else if (pwd.length() < 6 || pwd.length() > 20) {
            Methods.showToast(getResources().getString(R.string.password_format_notes), false);
            return;
        }

        showLoadingView();

        // Disposes a still-running earlier request so only one result is handled.
        if (loginDisposable != null) {
            loginDisposable.dispose();
        }

        // Saved before the request, so even an account whose sign-in fails is filled in next time.
        preferenceHelper.putString("last_sign_account", account);
        // Results are observed on the main thread so onLoginSuccess and the error handler can
        // touch views; doFinally hides the loading view after success, error or disposal.
        loginDisposable = loginRepo.signIn(account, pwd)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(this::showProgressOnSubscribe)
                .doFinally(this::hideLoading)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLoginSuccess, new APIErrorConsumer() {
                    @Override
                    protected void handleError(APIException e) {
                        // API error code 310003 opens ReSendEmailFragment for the typed account;
                        // every other API error shows its message as a toast.
                        if (e.getCode() == 310003) {
                            ReSendEmailFragment.launch(LoginActivity.this, account);
                        } else {
                            Methods.showToast(e.getMsg(), true);
                        }
                    }
                });
    }

    /**
     * After Variables.finishOtherActivities it opens the desktop and finishes this screen, so Back
     * doesn't return to login.
     */
    private void goToDesktop() {
        Variables.finishOtherActivities(this);
        startActivity(new Intent(this, NewDesktopActivity.class));
        finish();
    }

    /**
     * Same pattern as goToDesktop, but passes the shared-content extras to the lead upload screen.
     */
    private void goToLeadUpload(Bundle bundle) {
        Variables.finishOtherActivities(this);
        LeadUploadDocumentFragment.startForThirdPartyShare(this, bundle, true);
        finish();
    }

    private void openUrl(String url) {
        final Uri uri = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    public String getGaPageName() {
        return "Log_in";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_text:
                FindPasswordFragment.start(this, accountInput.getText().toString().trim());
                GaProvider.logFirebaseEvent("Login", "Forgot_password");
                break;
            case R.id.login_btn:
                Methods.hideSoftInput(passwordInput);
                attemptLogin();
                GaProvider.trackEventWithLabel("Login Page", "click Login", SharedPrefHelper.getString("utm_source"));
                GaProvider.logFirebaseEvent("Login", "log_In");
                break;
            case R.id.register_btn:
                RegisterFragment.start(this);
                GaProvider.trackEventWithLabel("Login Page", "click Signup", SharedPrefHelper.getString("utm_source"));
                GaProvider.logFirebaseEvent("Login", "Sign_up");
                break;
            case R.id.pwd_clear_btn:
                passwordInput.setText("");
                break;
            case R.id.terms_of_service:
                openUrl(getResources().getString(R.string.terms_of_service_url));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        Variables.finishOtherActivities(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_login_layout);
        ButterKnife.bind(this);

        initViews();

        sessionErrorManager.stopListening();
    }

    @Override
    protected void onPause() {
        // Hides the keyboard and dropdown and disposes the sign-in, so leaving mid-login cancels
        // the request and doFinally clears the loading view.
        super.onPause();
        Methods.hideSoftInput(passwordInput);
        if (accountInput.isPopupShowing()) {
            accountInput.dismissDropDown();
        }
        if (loginDisposable != null) {
            loginDisposable.dispose();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (passwordInput.getText().length() > 0) {
            forgetPasswordText.setVisibility(View.GONE);
            pwdClearButton.setVisibility(View.VISIBLE);
        } else {
            forgetPasswordText.setVisibility(View.VISIBLE);
            pwdClearButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) { }
}
