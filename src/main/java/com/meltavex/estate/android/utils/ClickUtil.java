/*
 * Debounces taps: isFastClick is true within 500 ms of the last accepted click.
 */
package com.meltavex.estate.android.utils;

import android.os.SystemClock;

public class ClickUtil {
    private static long lastClickTime;
    public static boolean isFastClick() {
        long time = SystemClock.elapsedRealtime();
        if ( time - lastClickTime < 500) {
            return true;
        }
        // Only accepted clicks reset the window.
        lastClickTime = time;
        return false;
    }
}
