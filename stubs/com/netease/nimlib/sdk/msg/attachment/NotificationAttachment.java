// Stand-in for the NIM instant-messaging SDK (not served): a team event (created, members added or removed...).
package com.netease.nimlib.sdk.msg.attachment;

public class NotificationAttachment implements MsgAttachment {
    private final String type;

    public NotificationAttachment(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toJson(boolean send) {
        return "{\"type\":\"" + type + "\"}";
    }
}
