package com.meltavex.estate.android.dialerlisten;

import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.dialerlisten.entity.LeadPhoneInfo;
import com.meltavex.estate.android.utils.Variables;

/**
 * Overlay showing the phone number and lead name at the top of the screen.
 */
public class CommonOverlayView extends BaseOverlayView {

    public CommonOverlayView(LeadPhoneInfo phoneInfo) {
        super(phoneInfo);
    }

    @Override
    protected int getLayoutResouceId() {
        // One layout for Android 7.1 (API 25) and up, one for 5.0 (API 21) up to 7.1, and one for
        // older versions.
        if (WindowViewUtil.isSdkAtLeast(Build.VERSION_CODES.N_MR1)) {
            return R.layout.newer_overlay_view_layout;
        } else if (WindowViewUtil.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            return R.layout.overlay_view_layout;
        } else {
            return R.layout.older_overlay_view_layout;
        }
    }

    @Override
    protected WindowManager.LayoutParams getWindowLayoutParams() {
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.type = WindowViewUtil.isSdkAtLeast(Build.VERSION_CODES.O)
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.WRAP_CONTENT;
        param.x = 0;

        // Zero means no stored height, so the phone-call status icon's height is used as the top
        // offset instead.
        if (Variables.statusIconHeight == 0) {
            Drawable draw =
                    EstateApplication.getContext().getResources()
                            .getDrawable(android.R.drawable.stat_sys_phone_call);
            int statusIconHeight = draw.getIntrinsicHeight();
            param.y = statusIconHeight;
        } else {
            param.y = Variables.statusIconHeight;
        }

        param.format = PixelFormat.RGBA_8888;
        param.gravity = Gravity.TOP | Gravity.LEFT;
        param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

        // The overlay window asks for portrait orientation while shown.
        param.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        return param;
    }

    @Override
    protected void setInitData(LeadPhoneInfo state) {
        // Without a layout or data the text fields keep their layout defaults.
        if (overlayView == null || state == null)
            return;

        TextView numberView = (TextView) overlayView.findViewById(R.id.overlay_view_layout_number);
        numberView.setText(state.phoneNumber);

        TextView nameView = (TextView) overlayView.findViewById(R.id.overlay_view_layout_name);
        nameView.setText(getDisplayName(state));
    }
}
