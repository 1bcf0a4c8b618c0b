/*
 * Starts a log upload when it receives either the upload-alarm action or a connectivity change,
 * but only while the user is logged in and wifi is connected. The alarm action always uploads. A
 * connectivity change uploads only when the last successful upload is not within the past 3 hours.
 */
package com.meltavex.estate.deprecate.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.utils.DateFormat;

public class UploadAlarmBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Both guards run before the action check, so an alarm that fires while off wifi or logged
        // out is skipped until a later broadcast.
        if (!ModuleProvider.getInstance().getLoginRepo().isLoggedIn()) {
            return;
        }
        if (!Methods.isWifiConnected(EstateApplication.getContext())) {
            return;
        }

        if ("com.meltavex.estate.android.action_upload_log".equals(intent.getAction())) {
            UploadLogManager.INSTANCE.upload();
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // The stored time is set only after a successful upload, so repeated network changes
            // within 3 hours of one success do not start new uploads.
            if (!DateFormat.isWithinHours(SettingManager.getInstance().getUploadLogUpdateTime(),
                    System.currentTimeMillis(), 3)) {
                UploadLogManager.INSTANCE.upload();
            }
        }
    }
}
