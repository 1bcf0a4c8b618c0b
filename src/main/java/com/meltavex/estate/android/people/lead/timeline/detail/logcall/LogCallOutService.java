package com.meltavex.estate.android.people.lead.timeline.detail.logcall;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.notificationManager.NotificationHelper;

/**
 * Caches an outgoing call (the "call_number" extra and the time it was placed) so that
 * LogCallIdleService can record it on the lead's timeline once the phone is idle again.
 */
public class LogCallOutService extends IntentService {
    public LogCallOutService() {
        super("LogCallOutService");
    }

    /**
     * Started with startForegroundService from O on, so it enters the foreground at once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = NotificationHelper.getInstance().createDefaultNotification();
            startForeground(Integer.MAX_VALUE, notification);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String number = intent == null ? null : intent.getStringExtra("call_number");
        if (TextUtils.isEmpty(number)) {
            return;
        }
        LogOutgoingCallModel model = new LogOutgoingCallModel();
        model.callNum = number;
        model.callTime = System.currentTimeMillis();
        SettingManager.getInstance().addOutgoingCallLog(model);
    }
}
