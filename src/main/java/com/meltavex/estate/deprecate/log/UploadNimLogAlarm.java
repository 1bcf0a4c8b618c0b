/*
 * Schedules a repeating RTC_WAKEUP alarm that sends the upload-log action to
 * UploadAlarmBroadcastReceiver every 3 hours, starting 10 seconds after scheduling. All three
 * entry points build the same intent, with the same receiver, action, flags and request code 2, so
 * the PendingIntent lookups in isScheduled and cancel match the one used for the alarm. schedule
 * runs only in the main app process and does nothing if a matching PendingIntent already exists.
 */
package com.meltavex.estate.deprecate.log;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.meltavex.estate.android.utils.Methods;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class UploadNimLogAlarm {
    /**
     * 3 hours is 10,800,000 ms between repeats.
     */
    private static long repeatInterval = TimeUnit.HOURS.toMillis(3);
    private static int delaySeconds = 10;

    public static boolean isScheduled(Context context){
        Intent intent = new Intent(context, UploadAlarmBroadcastReceiver.class);
        intent.setAction("com.meltavex.estate.android.action_upload_log");
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the app even while it is in the
        // stopped state.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES );
        }
        // FLAG_NO_CREATE yields null when no matching pending intent exists
        PendingIntent sender = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if(sender != null){
            return true;
        }
        return false;
    }

    public static void schedule(Context context){
        if (!Methods.isMainApp(context)) {
            return;
        }
        // Skipping when already scheduled keeps each new process start from pushing the first run
        // back by another 10 seconds.
        if(isScheduled(context)){
            return;
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        // The first firing is the current time plus 10 seconds.
        calendar.add(Calendar.SECOND, delaySeconds);
        scheduleRepeating(context, am, calendar);

    }

    public static void cancel(Context context){
        if(!isScheduled(context)){
            return;
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, UploadAlarmBroadcastReceiver.class);
        intent.setAction("com.meltavex.estate.android.action_upload_log");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES );
        }
        // FLAG_CANCEL_CURRENT cancels the existing PendingIntent, and the new one is cancelled below,
        // so isScheduled() returns false afterwards. The alarm itself is removed by am.cancel(), which matches on the intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pendingIntent);
        pendingIntent.cancel();
    }


    private static void scheduleRepeating(Context context, AlarmManager am, Calendar startCal) {
        Intent intent = new Intent(context, UploadAlarmBroadcastReceiver.class);
        intent.setAction("com.meltavex.estate.android.action_upload_log");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        // FLAG_CANCEL_CURRENT discards any existing matching PendingIntent before creating a new
        // one, and setRepeating with a matching intent replaces an earlier alarm instead of adding
        // a second.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, startCal.getTimeInMillis(), repeatInterval, pendingIntent);
    }

}
