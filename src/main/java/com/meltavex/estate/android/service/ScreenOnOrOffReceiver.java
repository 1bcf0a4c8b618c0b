package com.meltavex.estate.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the screen turning on and off; each started screen registers one for
 * ACTION_SCREEN_ON and ACTION_SCREEN_OFF.
 */
public class ScreenOnOrOffReceiver extends BroadcastReceiver {
    private static volatile boolean screenOn = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            screenOn = false;
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            screenOn = true;
        }
    }

    /** True until a screen-off broadcast arrives, and again after the next screen-on. */
    public static boolean isScreenOn() {
        return screenOn;
    }
}
