package com.meltavex.estate.android.dialerlisten;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.utils.DateFormat;

/**
 * Starts a lead-number sync on the alarm action or on a connectivity change, but only for a
 * logged-in user on Wi-Fi.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!ModuleProvider.getInstance().getLoginRepo().isLoggedIn()) {
            return;
        }

        if (!Methods.isWifiConnected(EstateApplication.getContext())) {
            return;
        }

        // The alarm action always starts a sync; a connectivity change is also subject to the
        // six-hour check below.
        if ("com.meltavex.estate.android.action_alarm_trigger_sync".equals(intent.getAction())) {
            DialerDataManager.INSTANCE.start();
        }
        else
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // 距上次更新不足6小时则不再同步
                if (!DateFormat.isWithinHours(SettingManager.getInstance().getNumberClientUpdateTime(), System.currentTimeMillis(), 6)) {
                    DialerDataManager.INSTANCE.start();
                }
            }

    }
}
