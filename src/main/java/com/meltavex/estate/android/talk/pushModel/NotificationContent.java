/*
 * Plain holder for call-related push fields, filled by PushInfoModel from notificationContent and
 * copied into intent extras.
 */
package com.meltavex.estate.android.talk.pushModel;

import androidx.annotation.Keep;

/**
 * @Description: handle incoming and outgoing call.Net.
 */
@Keep
public class NotificationContent {
    public String phoneNumber;
    public int phoneState;
    public long uuid;
    public long sourceId;
    public String sourceName;
    public long tagId;
    public String tagName;
}
