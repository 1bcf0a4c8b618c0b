/*
 * Reacts to two app-defined broadcast actions. Call-state idle enqueues a one-time
 * LogCallIdleWorker with WorkManager. A received call starts LogCallReceiveService with the
 * caller's number. Any other action does nothing.
 */
package com.meltavex.estate.android.people.lead.timeline.detail.logcall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.meltavex.estate.android.EstateApplication;

public class LogCalIdleReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.meltavex.estate.android.call_state_idle_action")) {
            WorkManager.getInstance(EstateApplication.getContext()).enqueue(OneTimeWorkRequest.from(LogCallIdleWorker.class));
        } else if(intent.getAction().equals("com.meltavex.estate.android.received_call_action")) {
            Intent intentService = new Intent(EstateApplication.getContext(), LogCallReceiveService.class);
            String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            // A missing or empty number returns without starting the service.
            if(TextUtils.isEmpty(phoneNumber)) {
                return;
            }
            intentService.putExtra("receive_phone_number", phoneNumber);
            // From Android 8.0, apps in the background must use startForegroundService, and the
            // started service then has to call startForeground soon after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                EstateApplication.getContext().startForegroundService(intentService);
            } else {
                EstateApplication.getContext().startService(intentService);
            }
        }

    }
}
