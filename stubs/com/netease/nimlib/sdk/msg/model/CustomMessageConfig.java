// Stand-in for the NIM instant-messaging SDK (not served): per-message push and unread switches.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class CustomMessageConfig implements Serializable {
    public boolean enablePush = true;
    public boolean enablePushNick = true;
    public boolean enableUnreadCount = true;
    public boolean enableHistory = true;
    public boolean enableRoaming = true;
}
