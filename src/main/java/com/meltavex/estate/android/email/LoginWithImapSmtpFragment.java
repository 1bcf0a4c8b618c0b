/*
 * Drives an IMAP/SMTP sign-in form built with data binding. A MyHandler instance given to the
 * binding routes input changes to updateLoginButtonState and taps on the two security-mode fields
 * to a picker dialog. The title-bar button starts disabled and is enabled only while all eight
 * fields are non-empty. Its tap calls submitSettings, which reads the fields, parses both ports
 * and sends everything through ServiceProvider.loginWithImapSmtp. A successful reply with data
 * stores the returned email in SettingManager and finishes the host activity; an error reply
 * re-enables the button. The securityDialogShowing flag is set when a picker opens and cleared on
 * its dismissal, which keeps a second picker from opening.
 */
package com.meltavex.estate.android.email;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.databinding.ImapSmtpFragmentBinding;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

public class LoginWithImapSmtpFragment extends BaseFragment {
    private ImapSmtpFragmentBinding binding;
    /**
     * Order matters: index 0, "SSL", is the starting value of both mode fields and the fallback
     * preselection in the picker. submitSettings lowercases the choice, so "TLS" is sent as "tls".
     */
    private static final String[] securityModes = new String[]{"SSL", "TLS",
            "NONE"};
    /**
     * Set when a picker opens and cleared only by that picker's dismiss callback.
     */
    private boolean securityDialogShowing = false;
    /**
     * Title-bar login button; it is null until createTitleView runs, hence the null checks.
     */
    private TextView titleView;

    public class MyHandler {

        /**
         * Every input change rechecks all eight fields, not just the one that changed.
         */
        public void onInputChanged() {
            updateLoginButtonState();
        }

        public void onClick(View v) {
            // Mode 1 targets the IMAP field (testConnectionText) and mode 2 the SMTP field
            // (saveText); the current text is passed so the picker opens on it.
            switch (v.getId()) {
                case R.id.txt_IMAP_security_mode:
                    if (!securityDialogShowing) {
                        showSecurityModeDialog(1, binding.testConnectionText
                                .getText().toString());
                    }
                    break;
                case R.id.txt_SMTP_security_mode:
                    if (!securityDialogShowing) {
                        showSecurityModeDialog(2, binding.saveText.getText()
                                .toString());
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private void submitSettings() {
        INetResponse res = new INetResponse() {

            @Override
            protected void handleResult(INetRequest req, JsonValue obj) {
                // Loading is hidden for every reply, success or error.
                hideLoadingView();
                if (Methods.noError(obj)) {
                    JsonObject data = ((JsonObject) obj).getJsonObject("data");
                    // A success without a data object does nothing more: no setting changes and
                    // the page stays open.
                    if (data != null) {
                        // A missing email becomes "", which stores an empty address and marks the
                        // account not authorized.
                        String emailAddress = data.getString("email", "");
                        SettingManager.getInstance().setImapSmtpAddress(emailAddress);
                        SettingManager.getInstance().setImapSmtpAuthorized(
                                !TextUtils.isEmpty(emailAddress));
                        runOnUiThreadIfAttached(new Runnable() {
                            @Override
                            public void run() {
                                Methods.hideSoftInput(binding.incomingHostEdit);
                                getHostActivity().finish();
                            }
                        });
                    }
                } else {
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            // Only the error branch touches the button, turning it back on so the
                            // user can retry.
                            if (titleView != null) {
                                titleView.setEnabled(true);
                            }
                        }
                    });
                }
            }
        };

        // Fields are read by binding id as follows: incomingHostEdit gives the email,
        // outgoingPortEdit the password, outgoingHostEdit the IMAP host, incomingPortEdit the IMAP
        // port, usernameEdit the SMTP port and passwordEdit the SMTP host.
        String email = binding.incomingHostEdit.getText()
                .toString();
        String password = binding.outgoingPortEdit.getText()
                .toString();
        String imapHost = binding.outgoingHostEdit.getText()
                .toString();
        String imapSecurityMode = binding.testConnectionText.getText()
                .toString().toLowerCase();
        // parseInt throws NumberFormatException for text that is not a plain int, such as "993a"
        // or a value above 2147483647; the enable check only ensures the text is non-empty.
        int imapPort = Integer.parseInt(binding.incomingPortEdit.getText().toString());
        int smtpPort = Integer.parseInt(binding.usernameEdit.getText().toString());
        String smtpHost = binding.passwordEdit.getText()
                .toString();
        String smtpSecurityMode = binding.saveText.getText()
                .toString().toLowerCase();
        // Skips showing the loading view when one is already up.
        if (!isLoadingVisible()) {
            showLoadingView();
        }

        ServiceProvider.loginWithImapSmtp(
                email,
                password,
                imapHost,
                imapPort,
                imapSecurityMode,
                smtpHost,
                smtpPort,
                smtpSecurityMode,
                res);
    }

    private void updateLoginButtonState() {
        // All eight must be non-empty. The two mode fields start as "SSL" and the picker only
        // writes array values into them, so the six typed inputs decide; for example, a blank SMTP
        // host keeps the button disabled.
        boolean enable = binding.incomingHostEdit.getText().length() > 0
                && binding.outgoingPortEdit.getText().length() > 0
                && binding.incomingPortEdit.getText().length() > 0
                && binding.outgoingHostEdit.getText().length() > 0
                && binding.testConnectionText.getText().length() > 0
                && binding.passwordEdit.getText().length() > 0
                && binding.usernameEdit.getText().length() > 0
                && binding.saveText.getText().length() > 0;
        if (titleView != null) {
            titleView.setEnabled(enable);
        }
    }

    public static void start(Context c) {
        TerminalIAcitvity.launchPage(c, LoginWithImapSmtpFragment.class, null);
    }

    private void showSecurityModeDialog(final int mode,
                                        @NonNull String currentValue) {
        // The picker is marked open first, so MyHandler.onClick ignores mode taps until it is
        // dismissed.
        securityDialogShowing = true;
        final EstateDialog.Builder builder = new EstateDialog.Builder(getHostActivity());
        builder.setItems(securityModes, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions outside the array are ignored, and any mode other than 1 or 2 changes
                // nothing.
                if (position >= 0
                        && position < securityModes.length) {
                    switch (mode) {
                        case 1:
                            binding.testConnectionText
                                    .setText(securityModes[position]);
                            break;
                        case 2:
                            binding.saveText.setText(securityModes[position]);
                            break;
                    }

                }
            }

        });
        // An exact, case-sensitive match picks the preselected row: "TLS" gives 1, while "tls" or
        // unknown text falls back to 0 (SSL).
        int choice = 0;
        for (int i = 0; i < securityModes.length; ++i) {
            if (securityModes[i].equals(currentValue)) {
                choice = i;
                break;
            }
        }
        builder.setCheckedItems(1, new int[]{
                choice});
        builder.setDialogChangeListener(new EstateDialog.Builder.IDialogChangeListener() {

            @Override
            public void onShow() {
            }

            @Override
            public void onDismiss() {
                // Clearing the flag here is what lets the next tap open a picker again.
                securityDialogShowing = false;
            }
        });
        builder.create().show();
    }


    @Override
    public View createTitleView(Context c, ViewGroup parent) {
        // Disabled until updateLoginButtonState finds every field filled; a tap calls
        // submitSettings directly.
        titleView = TitleBarUtils.createLeftTextButton(
                getHostActivity(),
                getHostActivity().getResources().getString(R.string.imap_smtp_login));
        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitSettings();
            }
        });
        titleView.setEnabled(false);
        return titleView;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {

        // Inflated with no parent and not attached; the binding root is what this method returns.
        binding = DataBindingUtil.inflate(
                inflater,
                R.layout.login_with_imap_smtp_layout,
                null, false);
        binding.setHandler(new MyHandler());
        // Both security fields start at SSL, so the picker and the enable check have a value from
        // the beginning.
        binding.testConnectionText.setText(securityModes[0]);
        binding.saveText.setText(securityModes[0]);
        // The loading view is set up over the binding root.
        showLoading((ViewGroup) binding.getRoot());
        setTitle(getHostActivity().getResources().getString(R.string.IMAP_SMTP_title));
        return binding.getRoot();
    }
}
