package com.meltavex.estate.android.people.lead.timeline.detail.logcall;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.meltavex.estate.android.dialerlisten.DialerTimelineUtil;
import com.meltavex.estate.android.notificationManager.NotificationHelper;

/**
 * Records a received call (the "receive_phone_number" extra) on the lead's timeline, as an
 * incoming native call (type 2) at the time it rang.
 */
public class LogCallReceiveService extends IntentService {
    public LogCallReceiveService() {
        super("LogCallReceiveService");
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
        String number = intent == null ? null : intent.getStringExtra("receive_phone_number");
        if (TextUtils.isEmpty(number)) {
            return;
        }
        DialerTimelineUtil.recordNativeCall(number, System.currentTimeMillis(), 2);
    }
}
