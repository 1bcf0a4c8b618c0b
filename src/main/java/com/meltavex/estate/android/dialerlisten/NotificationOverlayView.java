/*
 * Banner-style overlay for a lead phone number: it picks a layout by API level, builds a
 * full-width window pinned to the top, and fills in the number and display name from a
 * LeadPhoneInfo. It supplies the hooks that BaseOverlayView calls, and WindowViewUtil uses it on
 * Lollipop and later when the device is unlocked.
 */
package com.meltavex.estate.android.dialerlisten;

import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.dialerlisten.entity.LeadPhoneInfo;

public class NotificationOverlayView extends BaseOverlayView {

    public NotificationOverlayView(LeadPhoneInfo info) {
        super(info);
    }

    @Override
    protected int getLayoutResouceId() {
        // N and later get the newer layout; older versions get a variant whose outer margins are
        // set in setBorderLayoutParams.
        if (WindowViewUtil.isSdkAtLeast(Build.VERSION_CODES.N)) {
            return R.layout.notification_overlay_view_layout;
        } else {
            return R.layout.older_notification_overlay_view_layout;
        }
    }

    @Override
    protected WindowManager.LayoutParams getWindowLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // APPLICATION_OVERLAY is the overlay window type apps must use from O onward; TYPE_PHONE
        // covers earlier versions.
        params.type = WindowViewUtil.isSdkAtLeast(Build.VERSION_CODES.O)
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        params.x = 0;
        params.y = 0;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // The window is not focusable and not touchable, so it never takes input and taps reach
        // the app beneath. The lock-screen flags let it appear over the keyguard and turn the
        // screen on.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        return params;
    }

    @Override
    protected void setBorderLayoutParams(FrameLayout.LayoutParams params) {
        // Margins apply only below N. Left and right are always set, and top only from M. Example:
        // SDK 23 gets all three margins, while SDK 22 gets only the side margins.
        if (params != null && !WindowViewUtil.isSdkAtLeast(Build.VERSION_CODES.N)) {
            int padding = (int) EstateApplication.getContext().getResources().getDimension(R.dimen.space_10dp);
            params.leftMargin = padding;
            params.rightMargin = padding;
            if (WindowViewUtil.isSdkAtLeast(Build.VERSION_CODES.M)) {
                params.topMargin = padding;
            }
        }
    }

    @Override
    protected void setInitData(LeadPhoneInfo info) {
        // Returns silently if the view or the info is null, which leaves the layout's default text
        // in place.
        if (overlayView == null || info == null) {
            return;
        }

        TextView numberTv = overlayView.findViewById(R.id.overlay_view_layout_number);
        numberTv.setText(info.phoneNumber);

        TextView labelTv = overlayView.findViewById(R.id.overlay_view_layout_name);
        labelTv.setText(getDisplayName(info));
    }
}
