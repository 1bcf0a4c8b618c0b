/*
 * Sets a new login password. start launches this fragment in a TerminalIAcitvity with the old
 * password in its arguments. The Done button in the title bar checks the two fields locally and,
 * only if they pass, calls the user repository's changePassword on the io scheduler, with results
 * handled on the main thread. A loading view shows on subscribe and hides when the call ends.
 * Success shows a toast, and an API error shows its message. The subscription is kept so that a
 * new attempt or the destruction of the view disposes of it.
 */
package com.meltavex.estate.android.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SettingResetLoginPasswordFragment extends BaseFragment {
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private String newPassword;
    private String confirmPassword;
    /**
     * Set in onEnterCreated; the back button uses it to finish the host.
     */
    private BaseActivity baseActivity;
    /**
     * Null unless the arguments carry the key written by start.
     */
    private String oldPassword;
    private View contentView;
    private TextView doneButton;
    private Disposable changePwdDisposable;

    private void bindViews(View contentView) {
        setTitle(getHostResources().getString(R.string.title_set_password));
        newPwdEdit = contentView.findViewById(R.id.reset_pwd_input_pwd);
        confirmPwdEdit = contentView.findViewById(R.id.reset_pwd_confirm_pwd);
    }

    /**
     * The throws clauses let these methods be passed as RxJava Consumer and Action method
     * references in changePassword.
     */
    private void onChangePwdStart(Disposable disposable) throws Exception {
        showLoadingView();
    }

    private void onChangePwdSuccess() throws Exception {
        Methods.showToast(getHostResources().getString(R.string.change_password_success_toast), true);
    }

    public static void start(Context context, String oldPassword) {
        Bundle bundle = new Bundle();
        bundle.putString("oldPassword", oldPassword);
        TerminalIAcitvity.launchPage(context, SettingResetLoginPasswordFragment.class, bundle);
    }

    @Override
    public void onEnterStarted() {
        // Opens the keyboard on the new-password field each time the page starts.
        Methods.showSoftInput(newPwdEdit);

        Log.d("zyr", "reset pwd fragment onResume");
        super.onEnterStarted();
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup titleBar) {
        View backBtn = TitleBarUtils.createBackButton(context);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Methods.showSoftInput(newPwdEdit);
                baseActivity.finish();
            }
        });
        return backBtn;
    }


    @Override
    public View createTitleView(Context context, ViewGroup titleBar) {
        // A left-text button fills the title slot and acts as the page's Done action.
        doneButton = TitleBarUtils.createLeftTextButton(context, null);
        doneButton.setText("Done");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validation, whether or not the checks then pass.
                Methods.hideSoftInput(confirmPwdEdit);
                changePassword();
            }
        });
        return doneButton;
    }

    /**
     * Checks run in this order: the new password is not empty, its trimmed length is 6 to 20, and
     * it matches the confirm field. The first failure shows its toast and returns without a
     * request. For example "abc" fails the length check, and "abcdef" with confirm "abcdeg" fails
     * the match check.
     */
    public void changePassword() {

        newPassword = newPwdEdit.getText().toString().trim();
        confirmPassword = confirmPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newPassword)) {
            Methods.showToast(getHostResources().getString(R.string.password_can_not_be_empty), true);

            return;
        }
        if (newPassword.length() < 6 || newPassword.length() > 20) {
            Methods.showToast(getHostResources().getString(R.string.password_format_notes), true);

            return;
        }

        if (TextUtils.isEmpty(confirmPassword) || !newPassword.equals(confirmPassword)) {
            Methods.showToast(getHostResources().getString(R.string.change_pwd_two_don_not_match), true);

            return;
        }

        // Disposing an earlier request first means a second tap on Done abandons the first call,
        // so only the latest result is handled.
        if (changePwdDisposable != null) {
            changePwdDisposable.dispose();
        }
        // subscribeOn runs the request on the io pool, and observeOn brings callbacks back to the
        // main thread for toasts and views. doFinally hides the loading view after success, error
        // or disposal.
        changePwdDisposable = ModuleProvider.getInstance().getUserRepo().changePassword(oldPassword, newPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::onChangePwdStart)
                .doFinally(this::hideLoadingView)
                .subscribe(this::onChangePwdSuccess, new APIErrorConsumer() {
                    // Only the APIException message reaches the user; nothing else changes on
                    // failure.
                    @Override
                    protected void handleError(APIException apiException) {
                        Methods.showToast(apiException.getMsg(), true);
                    }
                });
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);

        baseActivity = getHostActivity();
        // SOFT_INPUT_STATE_VISIBLE asks for the keyboard on entry, and ADJUST_RESIZE shrinks the
        // window so the fields stay above the keyboard.
        baseActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        // Arguments without the key leave oldPassword null.
        if (arguments.containsKey("oldPassword")) {
            oldPassword = arguments.getString("oldPassword");
        }

    }


    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_setting_reset_login_password_layout, null);
        showLoading((ViewGroup) contentView);
        bindViews(contentView);

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing here stops result callbacks from running after the views are destroyed.
        if (changePwdDisposable != null) {
            changePwdDisposable.dispose();
        }
    }

    @Override
    public void onEnterVisible() {
        Methods.hideSoftInput(newPwdEdit);
        Log.d("zyr", "reset pwd fragment onPause");

        super.onEnterVisible();
    }
}
