package com.meltavex.estate.android.people.lead.timeline.model;

/**
 * Carries one chat message: sender, content and message text, timestamp, message id, from and to
 * types as longs, and a reference id.
 */
public class ChatContentBean {

    public String sender;
    public String content;
    public long timestamp;
    public long messageId;
    public long fromType;
    public String message;
    public long toType;
    public String refId;
}
