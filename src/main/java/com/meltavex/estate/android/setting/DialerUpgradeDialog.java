/*
 * Shows a full-screen upgrade prompt. ButterKnife binds its views to the inflated layout in the
 * constructor, and the caller sets the image and text. The upgrade button dismisses the dialog and
 * then calls the OK listener. Pressing back dismisses the dialog and finishes the host, so the
 * context must be a BaseActivity. show sizes the window to the width and height of the default
 * display.
 */
package com.meltavex.estate.android.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.BaseActivity;

public class DialerUpgradeDialog extends Dialog {
    private View dialogView;
    /**
     * Used for inflation, for the Activity checks and for finishing the host on back.
     */
    private Context context;
    @BindView(R.id.upgrade_iv)
    ImageView upgradeIv;
    @BindView(R.id.upgrade_tv)
    TextView upgradeTv;
    @BindView(R.id.upgrade_btn)
    Button upgradeBtn;
    @BindView(R.id.assign_ll)
    LinearLayout assignLl;
    private OnOKCLickListener okListener;


    public DialerUpgradeDialog(Context context) {
        this(context, R.style.EstateDialog);
    }

    public DialerUpgradeDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initViews();
    }

    private void initViews() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialer_upgrade_dialog_layout, null);
        // Binding happens in the constructor rather than in onCreate, so the setters work as soon
        // as the dialog exists. The binding also routes upgrade button clicks to onViewClicked.
        ButterKnife.bind(this, dialogView);
    }

    public void setOnOkListener(OnOKCLickListener listener) {
        okListener = listener;
    }
    public void setUpgradeImage(Drawable drawable) {
        upgradeIv.setImageDrawable(drawable);
    }

    public void setUpgradeText(String text) {
        upgradeTv.setText(text);
    }



    @Override
    public void dismiss() {
        if (context instanceof Activity && !((Activity) context).isDestroyed()) {
            super.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses the dialog and finishes the host, and the key event is still passed to
        // the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            ((BaseActivity) context).finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface OnOKCLickListener {
        void onOk();
    }

    @OnClick(R.id.upgrade_btn)
    public void onViewClicked() {
        // Dismiss first, then notify; with a null listener the click only dismisses.
        dismiss();
        if (okListener != null) {
            okListener.onOk();
        }
    }

    @Override
    public void show() {
        // Showing needs a live BaseActivity, while dismiss accepts any Activity not destroyed.
        if (context instanceof BaseActivity && !((BaseActivity) context).isFinishing()) {
            super.show();
            Window window = getWindow();
            // Width and height come from the display, so the window covers the whole screen
            // instead of wrapping the layout set in onCreate.
            Display d = window.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = d.getWidth();
            lp.height = d.getHeight();
            window.setAttributes(lp);
        }
    }
}
