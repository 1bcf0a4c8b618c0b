// Stand-in for the NIM instant-messaging SDK (not served): a conversation's entry in the recent list, kept by MsgService.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.Map;

public class RecentContact implements Serializable {
    private final String contactId;
    private final SessionTypeEnum sessionType;
    private String fromAccount;
    private String content;
    private MsgTypeEnum msgType = MsgTypeEnum.undef;
    private MsgStatusEnum msgStatus;
    private MsgAttachment attachment;
    private String recentMessageId;
    private long time;
    private int unreadCount;
    private long tag;
    private Map<String, Object> extension;

    public RecentContact(String contactId, SessionTypeEnum sessionType) {
        this.contactId = contactId;
        this.sessionType = sessionType;
    }

    /** Takes the last message's summary. */
    public void update(IMMessage m) {
        fromAccount = m.getFromAccount();
        content = m.getContent();
        msgType = m.getMsgType();
        msgStatus = m.getStatus();
        attachment = m.getAttachment();
        recentMessageId = m.getUuid();
        time = m.getTime();
    }

    public String getContactId() {
        return contactId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getContent() {
        return content;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public MsgStatusEnum getMsgStatus() {
        return msgStatus;
    }

    public MsgAttachment getAttachment() {
        return attachment;
    }

    public String getRecentMessageId() {
        return recentMessageId;
    }

    public long getTime() {
        return time;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getTag() {
        return tag;
    }

    public void setTag(long tag) {
        this.tag = tag;
    }

    public Map<String, Object> getExtension() {
        return extension;
    }

    public void setExtension(Map<String, Object> extension) {
        this.extension = extension;
    }
}
