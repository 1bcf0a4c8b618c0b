/*
 * Dialog that lets the user send email through Gmail or connect an account, pinned to the bottom
 * of the screen. Builder creates the dialog, then calls setupOptions to attach click listeners and
 * setTemplateArgs to store the template ID, recipients and fragment. The listeners read templateId
 * and emails only when clicked, so that call order works. The dialog registers itself with
 * GoogleUtils as the load callback, and onLoadStart and onLoadEnd show and hide the fragment's
 * loading view during that flow.
 */
package com.meltavex.estate.android.email;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.GoogleUtils;
import com.meltavex.estate.android.utils.Methods;

public class ChooseEmailDialog  extends Dialog  implements GoogleUtils.LoadInterface {

    private RelativeLayout gmailLayout;
    private TextView exchangeText;
    private TextView gmailText;
    private ImageView closeView;

    private View contentView;
    /**
     * Kept for starting the next screens and for the Activity state checks in show and dismiss.
     */
    private Context context;

    /**
     * A negative value opens a blank composer and any other value opens the template screen. If
     * setTemplate is never called, Builder leaves it at 0, which takes the template branch.
     */
    private long templateId;
    private String[] emails;

    BaseFragment fragment;

    public ChooseEmailDialog(Context context, int theme) {

        super(context, theme);
        // Inflated in the constructor so setupOptions can attach listeners before onCreate runs.
        // onCreate only attaches this view.
        contentView = View.inflate(context, R.layout.choose_email_dialog_layout, null);

        this.context = context;

        initViews();
    }

    private void initViews(){
        gmailLayout = (RelativeLayout) contentView.findViewById(R.id.choose_email_gmail_rl);
        gmailText = (TextView) contentView.findViewById(R.id.choose_email_dialog_gmail_tv);
        closeView = (ImageView) contentView.findViewById(R.id.choose_email_send_way_close_iv);
        exchangeText = (TextView) contentView.findViewById(R.id.tv_choose_email_exchange);
    }

    /**
     * A non-empty Gmail account makes the row compose mail. An empty one makes it start the Google
     * connect flow with this dialog as the load callback.
     */
    private void setupOptions(String gmailAccount, String chimeAccount, String exchangeAccount) {
        if (! TextUtils.isEmpty(gmailAccount)) {
            gmailText.setText(context.getResources().getString(R.string.use_gmail));

            gmailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("ChooseEmailDialog", "use gamail click");
                    // The dialog closes before the next screen starts, so it is not left over the
                    // composer.
                    dismiss();

                    if (templateId < 0) {
                        EmailEditFragment.start(context,
                                null,
                                emails,
                                "", "", null, false);
                    } else {
                        EmailTemplateActivity.start(context,
                                templateId,
                                emails,
                                false);
                    }
                }
            });
        } else {
            gmailText.setText(context.getResources().getString(R.string.connect_your_gmail));

            gmailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("ChooseEmailDialog", "connect_your_gmail");
                    dismiss();

                    GoogleUtils.openGoogleService(context, "gmail", ChooseEmailDialog.this);
                }
            });
        }

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The Exchange login action is attached only when no Exchange account is given. Otherwise
        // the text gets no click listener here.
        if(TextUtils.isEmpty(exchangeAccount)) {
            exchangeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginWithExchangeFragment.start(context);
                    dismiss();
                }
            });
        }
    }

    private void setTemplateArgs(long templateId, String[] emails, BaseFragment fragment) {
        this.templateId = templateId;
        this.emails = emails;
        this.fragment = fragment;
    }

    @Override
    public void dismiss() {
        // Dismiss does nothing unless the context is an Activity that is not destroyed, show
        // unless it is not finishing. With any other context the dialog never appears.
        if(context instanceof Activity && !((Activity) context).isDestroyed()) {
            super.dismiss();
        }
    }

    @Override
    public void onAccountLoaded() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(contentView);
    }

    /**
     * fragment is null unless the Builder was given one, and then no loading view is shown.
     */
    @Override
    public void onLoadStart() {
        if(fragment != null) {
            fragment.showLoadingView();
        }
    }

    @Override
    public void onSettingsUpdated() {

    }

    @Override
    public void onLoadEnd() {
        if(fragment != null) {
            fragment.hideLoadingView();
        }
    }

    /**
     * Collects accounts and template arguments. Nothing is applied until build.
     */
    public static class Builder {
        private Context context;
        String gmailAddress;
        String emailAddress;
        String exchangeAccount;
        long templateId;
        String[] emails;
        BaseFragment fragment;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAccounts(String gmailAddress,
                                   String emailAddress,
                                   String exchangeAccount) {
            this.gmailAddress = gmailAddress;
            this.emailAddress = emailAddress;
            this.exchangeAccount = exchangeAccount;

            return this;
        }

        public Builder setTemplate(long templateId, String[] emails, BaseFragment fragment) {
            this.templateId = templateId;
            this.emails = emails;
            this.fragment = fragment;

            return this;
        }

        public ChooseEmailDialog build() {
            ChooseEmailDialog dialog = new ChooseEmailDialog(context, R.style.EstateDialog);

            //set account composition
            dialog.setupOptions(gmailAddress, emailAddress, exchangeAccount);

            //template arguments
            dialog.setTemplateArgs(templateId, emails, fragment);

            return dialog;
        }
    }

    @Override
    public void show() {
        // Shows nothing for a non-Activity context or a finishing Activity. Once shown, the window
        // spans the full display width and its height minus the status bar; for example, a
        // 1920-pixel display with a 72-pixel status bar gives 1848.
        if(context instanceof  Activity && !((Activity) context).isFinishing()) {
            super.show();

            Window window = getWindow();
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

            Display d = window.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();
            p.width = (int) (d.getWidth() * 1.0);
            p.height = d.getHeight() - Methods.getStatusBarHeight();
            window.setAttributes(p);
        }
    }

}
