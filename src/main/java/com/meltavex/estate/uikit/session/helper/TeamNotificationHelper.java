package com.meltavex.estate.uikit.session.helper;

import com.meltavex.estate.uikit.cache.TeamDataCache;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/** Texts for team events and for messages shown as one line. */
public final class TeamNotificationHelper {
    private TeamNotificationHelper() {
    }

    /** "<who> <event>", e.g. "Ann created the group". */
    public static String getNotificationSummary(String tid, String fromAccount, NotificationAttachment attachment) {
        String who = TeamDataCache.getInstance().getTeamMemberDisplayName(tid, fromAccount);
        String event = attachment == null || attachment.getType() == null ? "updated the group" : attachment.getType();
        return who + " " + event;
    }

    public static String getMsgShowText(IMMessage message, String tid) {
        if (message.getAttachment() instanceof NotificationAttachment) {
            return getNotificationSummary(tid, message.getFromAccount(), (NotificationAttachment) message.getAttachment());
        }
        return getMessageText(message);
    }

    /** The message as one line: its text, or what kind of message it is. */
    public static String getMessageText(IMMessage message) {
        MsgTypeEnum type = message.getMsgType();
        if (type == MsgTypeEnum.notification && message.getAttachment() instanceof NotificationAttachment) {
            return getMsgShowText(message, message.getSessionId());
        }
        if (type == MsgTypeEnum.text || type == MsgTypeEnum.tip || message.getContent() != null) {
            return message.getContent() == null ? "" : message.getContent();
        }
        return "[" + type.name() + "]";
    }
}
