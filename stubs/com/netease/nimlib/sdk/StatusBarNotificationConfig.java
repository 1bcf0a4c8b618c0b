// Stand-in for the NIM instant-messaging SDK (not served): the status-bar notification settings.
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
    public boolean ring = true;
    public boolean vibrate = true;
    public String notificationSound;
    public int ledARGB = -1;
    public int ledOnMs = -1;
    public int ledOffMs = -1;
    public boolean downTimeToggle;
    public String downTimeBegin;
    public String downTimeEnd;
    public boolean titleOnlyShowAppName;
    public boolean hideContent;
    public int notificationSmallIconId;
    /** The Activity a tap on a message notification opens, with the messages under NOTIFY_CONTENT. */
    public Class<? extends android.app.Activity> notificationEntrance;
}
