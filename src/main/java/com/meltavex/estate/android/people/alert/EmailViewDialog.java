/*
 * Shows one email's subject and HTML body in a centered dialog with a close icon. The constructor
 * inflates the layout and finds the views at once, so setEmailContent can fill them before the
 * dialog is shown, and onCreate later attaches that inflated view as the content. The nested
 * Builder stores a title and body and creates a new dialog on each build. The overridden show and
 * dismiss reach the platform dialog only when the context is a BaseActivity in a usable state.
 */
package com.meltavex.estate.android.people.alert;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.utils.WebViewUtil;

public class EmailViewDialog extends Dialog {
    /**
     * Kept so show and dismiss can check whether it is a BaseActivity and whether that activity is
     * finishing or destroyed.
     */
    private Context context;
    /**
     * Inflated in the constructor and held until onCreate sets it as the dialog's content, so the
     * child views exist before the dialog is created.
     */
    private View contentView;

    private LinearLayout emailLayout;
    private TextView titleView;
    private ImageView closeButton;
    private WebView bodyView;

    public EmailViewDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;

        initViews();
    }

    private void initViews() {
        contentView = View.inflate(context, R.layout.alert_email_view_layout, null);
        emailLayout = (LinearLayout) contentView.findViewById(R.id.email_ll);
        titleView = (TextView) contentView.findViewById(R.id.email_title_tv);
        closeButton = (ImageView) contentView.findViewById(R.id.close_iv);
        bodyView = (WebView) contentView.findViewById(R.id.email_body_wv);
        // Link taps inside the body WebView are routed through WebViewUtil's handler for this
        // context.
        WebViewUtil.setLinkHandler(context, bodyView);

        closeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden dismiss, so the close icon follows the same
                // activity-state check as any other dismiss call.
                EmailViewDialog.this.dismiss();
            }
        });
    }

    /**
     * A null or empty argument leaves its view untouched, so calling with an empty title keeps
     * whatever text the title view already had.
     */
    public void setEmailContent(String title, String bodyHtml) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            titleView.setText(title);
        }

        if (!TextUtils.isEmpty(bodyHtml)) {
            // The body is loaded as inline HTML data with a null base URL and a null history URL,
            // decoded as UTF-8.
            bodyView.loadDataWithBaseURL(null, bodyHtml, "text/html", "utf-8", null);
        }
    }

    /*
     * 此处重载是为了防止 Dialog dismiss时 Activity 终结 ,处理窗口泄露的问题
     * @see android.app.Dialog#dismiss()
     */
    @Override
    public void dismiss() {
        // Dismisses only when the context is a BaseActivity that is not destroyed. With any other
        // context the call does nothing.
        if (context instanceof BaseActivity) {
            if (!((BaseActivity) context).isDestroyed()) {
                super.dismiss();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content fills the width and wraps its height; show later sets the window attributes
        // itself.
        setContentView(contentView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));

    }

    /*
     * 此处重载是为了防止 Dialog show 时 Activity 终结 ,处理窗口泄露的问题
     * @see android.app.Dialog#show()
     */
    @Override
    public void show() {
        // With a non-BaseActivity context, or a finishing activity,
        // nothing is shown.
        if (context instanceof BaseActivity) {
            // Show tests isFinishing, while dismiss tests isDestroyed.
            if (!((BaseActivity) context).isFinishing()) {
                super.show();

                // Gravity and size are applied after super.show(), so every call to show resets
                // the window to centered with width and height both MATCH_PARENT.
                Window dialogWindow = getWindow();

                dialogWindow.setGravity(Gravity.CENTER);

                WindowManager m = dialogWindow.getWindowManager();
                Display d = m.getDefaultDisplay();

                WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

                p.width = WindowManager.LayoutParams.MATCH_PARENT;
                p.height = WindowManager.LayoutParams.MATCH_PARENT;

                dialogWindow.setAttributes(p);
            }
        }

    }

    /**
     * Each build creates a new EmailViewDialog with the AlertDialog style, fills it with the last
     * title and body given, and keeps it in the dialog field.
     */
    public static class Builder {
        Context context;
        EmailViewDialog dialog;

        private String title;
        private String body;

        public Builder(Context context) {
            this.context = context;
        }

        public EmailViewDialog build()  {
            dialog = new EmailViewDialog(context, R.style.AlertDialog);

            dialog.setEmailContent(title, body);

            return dialog;
        }

        /**
         * Returns the same builder so calls chain, as in setEmailContent(title,
         * body).build().show().
         */
        public Builder setEmailContent(String title, String body) {
            this.title = title;
            this.body = body;

            return this;
        }
    }

}
