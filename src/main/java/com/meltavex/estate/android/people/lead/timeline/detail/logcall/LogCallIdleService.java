/*
 * An IntentService that drains the cached outgoing call log. For each cached entry, it calls
 * dismissDialog on the registered IRequestCallInterface when that interface reports a log-call
 * dialog showing for the number; otherwise it records the entry as a native call with source 1. On
 * Android O and later it calls startForeground in onCreate and again in onStartCommand.
 */
package com.meltavex.estate.android.people.lead.timeline.detail.logcall;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.dialerlisten.DialerTimelineUtil;
import com.meltavex.estate.android.notificationManager.NotificationHelper;

import java.util.List;

public class LogCallIdleService extends IntentService {
    public LogCallIdleService() {
        super("LogCallIdleService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Notification notification = NotificationHelper.getInstance().createDefaultNotification();
            startForeground(Integer.MAX_VALUE, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("LogCallIdleService", "onHandleIntent");
        List<LogOutgoingCallModel> outgoingCallLogCache = SettingManager.getInstance().getOutgoingCallLogCache();
        if (null != outgoingCallLogCache && outgoingCallLogCache.size() != 0) {
            int length = outgoingCallLogCache.size();

            IRequestCallInterface requestCallInterface = LogCallUtil.getRequestCallInterface();

            for (int i = 0; i < length; i++) {
                LogOutgoingCallModel outgoingCallModel = outgoingCallLogCache.get(i);
                if (outgoingCallModel != null) {
                    // When the interface claims the number, the entry is not recorded here and
                    // dismissDialog is called instead.
                    if (requestCallInterface != null && requestCallInterface.handleIncomingNumber(outgoingCallModel.callNum)) {
                        requestCallInterface.dismissDialog();
                    } else {
                        DialerTimelineUtil.recordNativeCall(outgoingCallModel.callNum, outgoingCallModel.callTime, 1);
                    }
                }
            }

            // Always true at this point, since an empty list was excluded above;
            // addOutgoingCallLog receives null once every entry has been handled.
            if (length > 0) {
                SettingManager.getInstance().addOutgoingCallLog(null);
            }
        }
    }

    /**
     * Promotes the service to the foreground on every start as well.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = NotificationHelper.getInstance().createDefaultNotification();
            startForeground(Integer.MAX_VALUE, notification);
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
