/*
 * Manages one repeating RTC_WAKEUP alarm that broadcasts the sync action to
 * AlarmBroadcastReceiver. All three methods build the same intent with the same request code. That
 * shared key is what lets isSyncAlarmSet find the PendingIntent made by scheduleSync and lets
 * cancelSync remove it, so changing it in one place breaks the match.
 */
package com.meltavex.estate.android.dialerlisten;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.meltavex.estate.android.utils.Methods;

import java.util.Calendar;

public class SyncAlarmHelper {
    // requestCode
    private static final int  ALARM_SYNC_REQUEST_CODE = 1;

    // 首次同步间隔时间
    private static int syncFirstTime = 10;
    // sync时间间隔 6小时
    private static int syncIntervalMillis = 6 * 60 * 60 * 1000;

    /**
     * 判断定时器是否已经设置
     * @param context context
     * @return true：设置；false：未设置  
     */
    public static boolean isSyncAlarmSet(Context context) {
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        intent.setAction("com.meltavex.estate.android.action_alarm_trigger_sync");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent when none matches, so
        // this check has no side effect. A match needs the same request code and an equal intent.
        boolean alarmSet = PendingIntent.getBroadcast(context, ALARM_SYNC_REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null;
        return alarmSet;
    }

    /**
     * 设置每六小时一次的定时任务
     * @param context context
     */
    public static void scheduleSync(Context context) {
        // Outside the main app process this returns early, so other processes never schedule the
        // alarm.
        if (!Methods.isMainApp(context)) {
            return;
        }

        // 判断定时器是否已经设置
        if(isSyncAlarmSet(context)) {
            return;
        }

        // Example: if scheduled at 12:00:00, the first broadcast is due around 12:00:10, and later
        // ones every 21,600,000 ms, which is 6 hours.
        Calendar calendar = Calendar.getInstance();
        // 首次触发时间为10s后
        calendar.add(Calendar.SECOND, syncFirstTime);

        // AlarmManager
        AlarmManager alarmService = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Sync Intent
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        intent.setAction("com.meltavex.estate.android.action_alarm_trigger_sync");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        // FLAG_CANCEL_CURRENT discards any existing PendingIntent with this key before creating a
        // new one.
        PendingIntent sender = PendingIntent.getBroadcast(context, ALARM_SYNC_REQUEST_CODE,
                intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 定时器的唤醒时间
        alarmService.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), syncIntervalMillis, sender);
    }

    /**
     * 取消定时器
     * @param context context
     */
    public static void cancelSync(Context context) {
        // 判断定时器是否已经设置
        if(isSyncAlarmSet(context)) {
            AlarmManager alarmService = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
            intent.setAction("com.meltavex.estate.android.action_alarm_trigger_sync");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }
            PendingIntent sender = PendingIntent.getBroadcast(context, ALARM_SYNC_REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Both the alarm and the PendingIntent are cancelled. Cancelling the PendingIntent is
            // what makes isSyncAlarmSet return false afterwards, so scheduleSync can set the alarm
            // again.
            alarmService.cancel(sender);
            sender.cancel();
        }
    }
}
