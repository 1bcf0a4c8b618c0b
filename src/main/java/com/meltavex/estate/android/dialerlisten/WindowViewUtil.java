/*
 * Keeps at most one caller overlay, held in the static overlayView. refreshOverlay posts a task to
 * the application handler that dismisses the current overlay and builds a new one, choosing the
 * view by API level and lock state. Showing the new view is posted again. That later task shows
 * whatever overlayView holds when it runs, and skips if the field was cleared in between.
 */
package com.meltavex.estate.android.dialerlisten;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.dialerlisten.entity.LeadPhoneInfo;

public class WindowViewUtil {
    public static BaseOverlayView overlayView;

    private static boolean isDeviceLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) EstateApplication.getContext().getSystemService(Context.KEYGUARD_SERVICE);
        // isKeyguardLocked exists from Jelly Bean on; older versions fall back to
        // inKeyguardRestrictedInputMode.
        if (isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            return keyguardManager.isKeyguardLocked();
        } else {
            return keyguardManager.inKeyguardRestrictedInputMode();
        }
    }

    public static boolean isSdkAtLeast(int code) {
        return android.os.Build.VERSION.SDK_INT >= code;
    }


    public static void dismissOverlay() {
        if (overlayView == null) {
            return;
        }
        overlayView.removeFromWindow();
        // Clearing the field makes any show task still pending skip, because each one checks for
        // null first.
        overlayView = null;
    }

    private static void showOverlay(LeadPhoneInfo phoneInfo) {
        if (phoneInfo == null) {
            return;
        }

        // Without the draw-over-apps grant on M and later, no overlay is created, so the one
        // dismissed just before stays gone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(EstateApplication.getContext())) {
                return;
            }
        }

        if (isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            // A locked screen gets a CommonOverlayView shown after 500 ms. An unlocked screen gets
            // the notification banner, posted with no delay.
            if (isDeviceLocked()) {
                overlayView = new CommonOverlayView(phoneInfo);
                EstateApplication.getApplicationHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (overlayView != null) {
                            overlayView.show();
                        }
                    }
                }, 500);
            } else {
                overlayView = new NotificationOverlayView(phoneInfo);
                EstateApplication.getApplicationHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (overlayView != null) {
                            overlayView.show();
                        }
                    }
                });
            }

        } else {
            overlayView = new CommonOverlayView(phoneInfo);
            EstateApplication.getApplicationHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (overlayView != null) {
                        overlayView.show();
                    }
                }
            }, 500);
        }
    }

    /**
     * Dismiss and show run inside one posted task, so they happen in order on the handler's thread
     * even when this is called from a DAO callback.
     */
    public static void refreshOverlay(LeadPhoneInfo phoneInfo) {
        EstateApplication.getApplicationHandler().post(new Runnable() {
            @Override
            public void run() {
                WindowViewUtil.dismissOverlay();
                WindowViewUtil.showOverlay(phoneInfo);
            }
        });
    }
}
