/*
 * Screen that sends a password reset email. start() puts an optional email into the arguments and
 * opens the fragment in TerminalIAcitvity. onEnterCreated reads the email back and saves the host
 * activity, and onCreateView inflates the layout and prefills the field. Tapping send hides the
 * keyboard and submits the trimmed address through ServiceProvider.sendPasswordResetMail, with a
 * loading view shown until the reply arrives. A status code of 0 shows a success toast and closes
 * the host activity, while any other code toasts the server's status message.
 */
package com.meltavex.estate.android.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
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

public class FindPasswordFragment extends BaseFragment implements View.OnClickListener {
    private View contentView;
    private TextView notesView;
    private TextInputEditText emailEditText;
    private TextInputLayout emailLayout;
    private TextView sendButton;

    /**
     * Saved in onEnterCreated and used in the network callback to finish the screen.
     */
    private BaseActivity activity;

    /**
     * Prefill value from the arguments; null when none was passed.
     */
    private String email;

    @Override
    public View createTitleView(Context context, ViewGroup parent) {
        return null;
    }

    private void initViews(View contentView) {
        setTitle(getHostResources().getString(R.string.reset_password_title));

        notesView = (TextView) contentView.findViewById(R.id.change_pwd_notes);
        emailEditText = (TextInputEditText) contentView.findViewById(R.id.change_pwd_input_email_edit_text);
        emailLayout = (TextInputLayout) contentView.findViewById(R.id.change_pwd_input_email_edit_ll);
        sendButton = (TextView) contentView.findViewById(R.id.text_send);
        // Prefills only if onEnterCreated has already read an email from the arguments.
        if (email != null) {
            emailEditText.setText(email);
        }

        setupListeners();
    }

    private void setupListeners() {
        sendButton.setOnClickListener(this);
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides the error set by the blank-input check in submitEmail.
                emailLayout.setErrorEnabled(false);
            }
        });
    }

    public static void start(Context context, String email) {
        Bundle args = new Bundle();
        // The key "email" must match the one read in onEnterCreated.
        args.putString("email", email);
        TerminalIAcitvity.launchPage(context, FindPasswordFragment.class, args);
    }
    
    private void submitEmail() {
        String email = emailEditText.getText().toString().trim();
        // Because of trim(), input of only spaces counts as empty. For example, "   " becomes ""
        // and shows the required-field error without sending any request.
        if (email == null || email.length() == 0) {
            emailLayout.setError(getHostActivity().getString(R.string.sign_up_fill_out_this_field));
            return;
        }

        showLoadingView();
        ServiceProvider.sendPasswordResetMail(email, new INetResponse() {
            @Override
            public void handleResult(INetRequest req, JsonValue result) {
                // The loading view is hidden before any checks, so it clears on every reply that
                // reaches this callback.
                hideLoadingView();
                JsonObject jobj = (JsonObject) result;
                // Methods.noError gates the rest, and the outcome is then read from the code and
                // status fields of the status object.
                if (Methods.noError(jobj, true)) {
                    JsonObject json = jobj.getJsonObject("status");
                    int code = (int) json.getNum("code");
                    String net_msg = json.getString("status");
                    if (0 == code) {
                        Methods.showToast(getHostResources().getString(R.string.reset_password_send_email_success_toast), true);
                        activity.finish();
                    } else {
                        Methods.showToast(net_msg,true);
                    }
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "Reset_password";
    }

    @Override
    public void onEnterCreated(Bundle savedInstance) {
        super.onEnterCreated(savedInstance);
        // ADJUST_PAN shifts the window instead of resizing it when the keyboard opens, and
        // STATE_ALWAYS_VISIBLE requests the keyboard on entry.
        getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        
        activity = getHostActivity();
        Bundle args = this.arguments;
        if (args != null) {
            email = args.getString("email");
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        contentView = inflater.inflate(R.layout.fragment_find_pwd_layout, null);
        showLoading((ViewGroup) contentView);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onEnterVisible() {
        if (emailEditText != null) {
            Methods.hideSoftInput(emailEditText);
        }
        super.onEnterVisible();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.text_send:
                // The keyboard is hidden before submitting, including when the input turns out to
                // be blank.
                Methods.hideSoftInput(emailEditText);
                submitEmail();
                break;
        }
    }
}
