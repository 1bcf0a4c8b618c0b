/*
 * Shows an upgrade prompt as a full-screen dialog whose image, title and button row are set
 * through the Builder. The constructor inflates the binding. onCreate installs it as content,
 * binds the Presenter and adds a hidden loading overlay inside secondLayout. A confirm through the
 * Presenter shows that overlay and asks the service layer to contact sales for the stored
 * serviceId. The overlay is hidden again when the response arrives. showProgress and hideProgress
 * depend on onCreate having run, since before then no overlay exists and they do nothing.
 */
package com.meltavex.estate.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.databinding.UpgradeEmptyDialogViewBinding;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonValue;

public class UpgradeEmptyDialog extends Dialog {


    private UpgradeEmptyDialogViewBinding binding;

    /**
     * Set by bindContent and sent with the contact-sales request.
     */
    private int serviceId;
    Presenter presenter;
    protected ViewGroup container;
    private Context context;

    private Activity activity;

    public UpgradeEmptyDialog(Context context, Activity activity, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.activity = activity;
        // Inflated with the application context and no parent; the root is attached only when
        // onCreate sets it as content.
        binding = DataBindingUtil.inflate(LayoutInflater.from(EstateApplication.getContext()), R.layout.upgrade_empty_dialog_view, null, false);
        presenter = new Presenter();
    }


    /**
     * Posts the change to the activity's UI thread so the network callback can call it. It does
     * nothing without an activity or before the overlay is attached.
     */
    public void hideProgress() {
        if (progressView != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    protected View progressView;

    public void attachProgress(ViewGroup container) {
        attachProgressView(container, true);
    }

    /**
     * Covers the container with a full-size overlay that starts hidden.
     */
    public void attachProgressView(ViewGroup container, boolean canCancel) {
        progressView = View.inflate(EstateApplication.getContext(), R.layout.layout_load_progressbar, null);
        if (canCancel) {
            progressView.setFocusable(true);
            // Consuming every touch keeps taps from reaching the views under a visible overlay.
            progressView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            progressView.requestFocus();
        }
        // Back hides a showing overlay and consumes the key; in any other case the key is passed
        // on.
        progressView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK: {
                        if (isProgressShowing()) {
                            hideProgress();
                            return true;
                        }
                    }
                }
                return false;

            }
        });
        progressView.setVisibility(View.GONE);
        this.container = container;
        container.addView(progressView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void dismiss() {
        // Dismisses only when the context is a BaseActivity that is not destroyed; for any other
        // context nothing happens.
        if (context instanceof BaseActivity) {
            if (!((BaseActivity) context).isDestroyed()) {
                super.dismiss();
            }
        }
    }

    public boolean hasProgressView() {
        // progressView is tested first, so container is never read before attachProgressView has
        // set it; the id lookup confirms the overlay is still inside that container.
        return progressView != null && container.findViewById(R.id.load_progressbar) != null;
    }

    public final boolean isProgressShowing() {
        return (hasProgressView() && progressView.getVisibility() == View.VISIBLE);
    }

    /**
     * showButton2 decides whether firstLayout appears at all. Inside it, showButton picks the
     * confirm button or the message text, never both.
     */
    public void bindContent(int imageId, int textId, boolean showButton, int serviceId, boolean showButton2) {
        this.serviceId = serviceId;
        binding.titleText.setText(textId);
        binding.avatarImage.setImageResource(imageId);
        if (showButton2) {
            binding.firstLayout.setVisibility(View.VISIBLE);
            if (showButton) {
                binding.confirmButton.setVisibility(View.VISIBLE);
                binding.messageText.setVisibility(View.GONE);
            } else {
                binding.confirmButton.setVisibility(View.GONE);
                binding.messageText.setVisibility(View.VISIBLE);
            }
        } else {
            binding.firstLayout.setVisibility(View.GONE);
        }
    }

    public void showProgress() {
        if (activity != null && progressView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressView != null) {
                        progressView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(binding.getRoot());
        binding.setPresenter(presenter);
        attachProgress(binding.secondLayout);
    }

    @Override
    public void show() {
        // For a non-Activity context the dialog shows at the theme's own size. For an Activity,
        // nothing happens once it is finishing; otherwise the window is centred and sized to the
        // default display's width and height.
        if (!(context instanceof Activity)) {
            super.show();
        }
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            super.show();
            // stretch the dialog over the whole screen
            Window window = getWindow();
            window.setGravity(Gravity.CENTER);
            Display display = window.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = display.getWidth();
            attributes.height = display.getHeight();
            window.setAttributes(attributes);
        }
    }

    public class Presenter {
        public void onConfirmClick() {
            // An overlay that is already visible is not shown again. The callback hides it
            // whatever the result, and the toast appears only when Methods.noError accepts the
            // response.
            if (!isProgressShowing()) {
                showProgress();
            }
            ServiceProvider.contactSalesUpgrade(serviceId, new INetResponse() {
                @Override
                public void handleResult(INetRequest req, JsonValue jso) {
                    hideProgress();
                    if (Methods.noError(jso)) {
                        Methods.showToast("Our sales rep will reach out to you", false);
                    }
                }
            });
        }

        public void onBackgroundClick() {
            // This goes through the overridden dismiss, so it does nothing unless the context is a
            // BaseActivity that is not destroyed.
            UpgradeEmptyDialog.this.dismiss();
        }
    }

    /**
     * Collects content values and creates a new dialog on every build call, using the EstateDialog
     * theme.
     */
    public static class Builder {
        Context context;
        UpgradeEmptyDialog dialog;
        private int textRes;
        private int imageRes;
        private boolean showPrimaryButton;
        private boolean showCancelButton;
        private int serviceIdValue;
        private Activity activity;

        public Builder(Context context, Activity activity) {
            this.context = context;
            this.activity = activity;
        }

        public UpgradeEmptyDialog build() {
            dialog = new UpgradeEmptyDialog(context, activity, R.style.EstateDialog);
            // showCancelButton is passed inverted, so true hides firstLayout. E.g.
            // setContentWithButtons(img, txt, true, 5, false) yields firstLayout shown with the
            // confirm button and no message text.
            dialog.bindContent(imageRes, textRes, showPrimaryButton, serviceIdValue, !showCancelButton);
            return dialog;
        }


        /**
         * @param showButton         true: 只显示Request按钮、false: 只显示说明文字
         */
        public Builder setContentWithButtons(int imageRes, int textId, boolean showButton, int serviceId, boolean canShowTwoButtons) {
            this.imageRes = imageRes;
            textRes = textId;
            showPrimaryButton = showButton;
            serviceIdValue = serviceId;
            this.showCancelButton = canShowTwoButtons;
            return this;
        }

        /**
         * Leaves showCancelButton untouched, so on a fresh Builder firstLayout stays visible.
         */
        public Builder setContent(int imageRes, int textId, boolean showButton, int serviceId) {
            this.imageRes = imageRes;
            textRes = textId;
            showPrimaryButton = showButton;
            serviceIdValue = serviceId;
            return this;
        }

    }
}
