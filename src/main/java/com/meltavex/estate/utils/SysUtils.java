/*
 * Reads device and process facts: the Wi-Fi MAC address, the height of a system status icon, and
 * the name of the process running this code.
 */
package com.meltavex.estate.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.meltavex.estate.android.EstateApplication;

public class SysUtils {

    public static String getWifiMacAddress(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = null;
        if (wm != null) {
            info = wm.getConnectionInfo();
            if (null != info) {
                return info.getMacAddress();
            }
        }
        // Returned when there is no WifiManager or no connection info.
        return "000000";
    }

    public static int getStatusIconHeight() {
        Context context = EstateApplication.getContext();
        // Uses the application context rather than a caller's context; the result is the
        // drawable's intrinsic height in pixels.
        Drawable icon = context.getResources().getDrawable(android.R.drawable.stat_sys_phone_call);
        return icon.getIntrinsicHeight();
    }

    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();

        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Finds the entry whose pid equals this process's pid; null is returned when none matches.
        for (ActivityManager.RunningAppProcessInfo process : manager
                .getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }

}
