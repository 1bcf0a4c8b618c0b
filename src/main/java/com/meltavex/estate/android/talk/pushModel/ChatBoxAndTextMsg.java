package com.meltavex.estate.android.talk.pushModel;

import androidx.annotation.Keep;

/**
 * @Description: handle net chatBoxChat or textMsg push
 */
@Keep
public class ChatBoxAndTextMsg {
    /**
     * Each field is set only from a non-empty value in notificationContent, otherwise null.
     */
    public String leadFullName;
    public String nimAccid;
}
