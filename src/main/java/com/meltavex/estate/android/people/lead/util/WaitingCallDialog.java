/*
 * Shows a dialog that fills the display, holding a call-recording notice, a close button and a
 * frame animation. The constructor inflates the layout and wires the views once. onCreate attaches
 * that same view tree as the dialog content. show() sizes the window and starts the animation, and
 * dismiss() stops it, so the animation runs only while the dialog is up.
 */
package com.meltavex.estate.android.people.lead.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.service.VarComponent;

/**
 * Full-screen dialog with a call-record notice and a looping animation. show() does nothing
 * unless the context is an Activity that is not finishing, dismiss() unless it is not destroyed.
 */
public class WaitingCallDialog extends Dialog {

    TextView numberText;
    ImageView closeButton;
    View contentView;
    ImageView animationView;
    AnimationDrawable animation;
    /**
     * Kept so show() and dismiss() can check the state of the Activity that hosts the dialog.
     */
    Context context;

    public WaitingCallDialog(Context context) {
        this(context, R.style.EstateDialog);
    }

    public WaitingCallDialog(Context context, int theme) {
        super(context, theme);
        // Inflated with no parent before the window exists, so initViews can look up the child
        // views in the constructor and onCreate can attach them later.
        contentView = View.inflate(context, R.layout.virtual_num_wait_call_dialog,
                null);
        this.context = context;
        initViews();
    }

    private void initViews() {
        numberText = (TextView) contentView
                .findViewById(R.id.tv_virtual_number_dialog);
        closeButton = (ImageView) contentView.findViewById(R.id.wait_call_close_iv);
        animationView = (ImageView) contentView.findViewById(R.id.wait_call_dialog_iv);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The notice is chosen once, at construction, so a later change to the call-record setting
        // shows only in a new dialog; the string is read through VarComponent's activity, not the
        // constructor's context.
        boolean callEnable = SettingManager.getInstance().isCallRecordEnabled();

        if (callEnable) {
            numberText.setText(VarComponent.getAppActivity().getString(R.string.call_record_open));
        } else {
            numberText.setText(VarComponent.getAppActivity().getString(R.string.call_record_close));
        }
    }

    @Override
    public void dismiss() {
        // If the Activity is destroyed, the call is skipped and the dialog is left as it is.
        if ((context instanceof Activity) && (!((Activity) context).isDestroyed())) {
            super.dismiss();
            // The drawable is read again on each call, and the animation is stopped only when it
            // is running.
            animation = (AnimationDrawable) animationView.getDrawable();
            Log.d("VirtualNumUtil", "diss" + animation.isRunning());
            if (null != animation && animation.isRunning()) {
                animation.stop();
            }
        }
    }

    @Override
    public void show() {
        if ((context instanceof Activity) && (!((Activity) context).isFinishing())) {
            super.show();
            Window mWindow = getWindow();
            // Attributes are changed after super.show(), once the window is set up, and the size
            // is copied from the display, so a 1080x1920 display gives a 1080x1920 window.
            mWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = mWindow.getAttributes();

            Display display = mWindow.getWindowManager().getDefaultDisplay();
            lp.width = display.getWidth();
            lp.height = display.getHeight();
            mWindow.setAttributes(lp);
            animation = (AnimationDrawable) animationView.getDrawable();
            Log.d("VirtualNumUtil", "show" + animation.isRunning());
            // Started only when not already running, so a second show() does not restart the
            // animation.
            if (null != animation && !animation.isRunning()) {
                animation.start();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
    }
}
