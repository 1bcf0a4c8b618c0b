// Stand-in for the NIM instant-messaging SDK (not served): the message store: messages, recent contacts and unread counts, in memory.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.Futures;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MsgService {
    public static final String MSG_CHATTING_ACCOUNT_ALL = "all";
    public static final String MSG_CHATTING_ACCOUNT_NONE = null;

    private final List<IMMessage> messages = new ArrayList<>();
    private final Map<String, RecentContact> recents = new LinkedHashMap<>();
    private String chattingAccount;
    private SessionTypeEnum chattingType;
    private MsgAttachmentParser parser;

    private static String key(String id, SessionTypeEnum type) {
        return type + ":" + id;
    }

    private static MsgServiceObserve observe() {
        return NIMClient.getService(MsgServiceObserve.class);
    }

    private boolean isChatting(String id, SessionTypeEnum type) {
        return MSG_CHATTING_ACCOUNT_ALL.equals(chattingAccount)
                || (chattingAccount != null && chattingAccount.equals(id) && chattingType == type);
    }

    private RecentContact store(IMMessage m) {
        boolean known = false;
        for (IMMessage old : messages) {
            if (old.isTheSame(m)) {
                known = true;
                break;
            }
        }
        if (!known) {
            messages.add(m);
        }
        String k = key(m.getSessionId(), m.getSessionType());
        RecentContact rc = recents.get(k);
        if (rc == null) {
            rc = new RecentContact(m.getSessionId(), m.getSessionType());
            recents.put(k, rc);
        }
        rc.update(m);
        boolean counts = m.getConfig() == null || m.getConfig().enableUnreadCount;
        if (!known && counts && m.getDirect() == MsgDirectionEnum.In && !isChatting(m.getSessionId(), m.getSessionType())) {
            rc.setUnreadCount(rc.getUnreadCount() + 1);
        }
        return rc;
    }

    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        if (NIMClient.getAccount() == null) {
            message.setStatus(MsgStatusEnum.fail);
            MsgServiceObserve.notify(observe().status, message);
            return Futures.failed(com.netease.nimlib.sdk.ResponseCode.RES_FORBIDDEN);
        }
        message.setStatus(MsgStatusEnum.success);
        if (message.getAttachment() instanceof FileAttachment) {
            message.setAttachStatus(((FileAttachment) message.getAttachment()).getPath() != null
                    ? AttachStatusEnum.transferred : AttachStatusEnum.fail);
        }
        RecentContact rc = store(message);
        MsgServiceObserve.notify(observe().status, message);
        MsgServiceObserve.notify(observe().recent, Collections.singletonList(rc));
        return Futures.success(null);
    }

    /** Keeps a message; with notify it reaches the receive observers as an incoming one, and,
     * outside its open chat, the status bar. */
    public InvocationFuture<Void> saveMessageToLocal(IMMessage message, boolean notify) {
        boolean chatting = isChatting(message.getSessionId(), message.getSessionType());
        RecentContact rc = store(message);
        if (notify) {
            MsgServiceObserve.notify(observe().receive, Collections.singletonList(message));
            if (!chatting && message.getDirect() == MsgDirectionEnum.In) {
                notifyStatusBar(message);
            }
        }
        MsgServiceObserve.notify(observe().recent, Collections.singletonList(rc));
        return Futures.success(null);
    }

    public static final String EXTRA_NOTIFY_CONTENT = "com.netease.nim.EXTRA.NOTIFY_CONTENT";

    /** As the SDK does with a notification config: one notification per session, opening the entrance. */
    private static void notifyStatusBar(IMMessage m) {
        com.netease.nimlib.sdk.SDKOptions options = NIMClient.getOptions();
        android.content.Context ctx = NIMClient.getContext();
        if (ctx == null || !NIMClient.isNotificationOn() || options == null || options.statusBarNotificationConfig == null
                || options.statusBarNotificationConfig.notificationEntrance == null) {
            return;
        }
        com.netease.nimlib.sdk.StatusBarNotificationConfig config = options.statusBarNotificationConfig;
        ArrayList<IMMessage> content = new ArrayList<>();
        content.add(m);
        android.content.Intent intent = new android.content.Intent(ctx, config.notificationEntrance);
        intent.putExtra(EXTRA_NOTIFY_CONTENT, content);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        int id = (m.getSessionType() + m.getSessionId()).hashCode();
        android.app.PendingIntent tap = android.app.PendingIntent.getActivity(ctx, id, intent,
                android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
        android.app.NotificationManager manager = ctx.getSystemService(android.app.NotificationManager.class);
        manager.createNotificationChannel(new android.app.NotificationChannel("nim_message_channel", "Messages",
                android.app.NotificationManager.IMPORTANCE_DEFAULT));
        String name = m.getFromNick() != null ? m.getFromNick() : m.getFromAccount();
        android.app.Notification notification = new android.app.Notification.Builder(ctx, "nim_message_channel")
                .setSmallIcon(config.notificationSmallIconId != 0 ? config.notificationSmallIconId
                        : android.R.drawable.stat_notify_chat)
                .setContentTitle(config.titleOnlyShowAppName ? ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()) : name)
                .setContentText(config.hideContent ? "" : m.getContent())
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build();
        manager.notify("nim_message", id, notification);
    }

    public void setChattingAccount(String account, SessionTypeEnum type) {
        chattingAccount = account;
        chattingType = type;
        if (account != null) {
            clearUnreadCount(account, type);
        }
    }

    public void clearUnreadCount(String account, SessionTypeEnum type) {
        RecentContact rc = recents.get(key(account, type));
        if (rc != null && rc.getUnreadCount() > 0) {
            rc.setUnreadCount(0);
            MsgServiceObserve.notify(observe().recent, Collections.singletonList(rc));
        }
    }

    public int getTotalUnreadCount() {
        int total = 0;
        for (RecentContact rc : recents.values()) {
            total += rc.getUnreadCount();
        }
        return total;
    }

    public void clearChattingHistory(String account, SessionTypeEnum type) {
        Iterator<IMMessage> it = messages.iterator();
        while (it.hasNext()) {
            IMMessage m = it.next();
            if (m.getSessionId().equals(account) && m.getSessionType() == type) {
                it.remove();
            }
        }
    }

    public void deleteRecentContact2(String account, SessionTypeEnum type) {
        RecentContact rc = recents.remove(key(account, type));
        if (rc != null) {
            MsgServiceObserve.notify(observe().recentDeleted, rc);
        }
    }

    public RecentContact queryRecentContact(String account, SessionTypeEnum type) {
        return recents.get(key(account, type));
    }

    /** Newest first. */
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return Futures.success(queryRecentContactsBlock());
    }

    public List<RecentContact> queryRecentContactsBlock() {
        List<RecentContact> list = new ArrayList<>(recents.values());
        Collections.sort(list, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return list;
    }

    public void updateRecent(RecentContact contact) {
        recents.put(key(contact.getContactId(), contact.getSessionType()), contact);
    }

    public void updateRecentAndNotify(RecentContact contact) {
        updateRecent(contact);
        MsgServiceObserve.notify(observe().recent, Collections.singletonList(contact));
    }

    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> found = new ArrayList<>();
        for (IMMessage m : messages) {
            if (uuids.contains(m.getUuid())) {
                found.add(m);
            }
        }
        return found;
    }

    /** Messages of one type older than the anchor (all, when its time is 0), newest first. */
    public InvocationFuture<List<IMMessage>> queryMessageListByType(MsgTypeEnum type, IMMessage anchor, int limit) {
        List<IMMessage> found = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && found.size() < limit; i--) {
            IMMessage m = messages.get(i);
            if (m.getMsgType() == type && m.getSessionId().equals(anchor.getSessionId())
                    && m.getSessionType() == anchor.getSessionType()
                    && (anchor.getTime() == 0 || m.getTime() <= anchor.getTime()) && !m.isTheSame(anchor)) {
                found.add(m);
            }
        }
        return Futures.success(found);
    }

    /** History of the anchor's session, before (QUERY_OLD) or after it, oldest first when asc. */
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        List<IMMessage> session = new ArrayList<>();
        for (IMMessage m : messages) {
            if (m.getSessionId().equals(anchor.getSessionId()) && m.getSessionType() == anchor.getSessionType()
                    && !m.isTheSame(anchor)) {
                boolean old = anchor.getTime() == 0 || m.getTime() <= anchor.getTime();
                if (direction == QueryDirectionEnum.QUERY_OLD ? old : m.getTime() >= anchor.getTime()) {
                    session.add(m);
                }
            }
        }
        List<IMMessage> page = direction == QueryDirectionEnum.QUERY_OLD
                ? session.subList(Math.max(0, session.size() - limit), session.size())
                : session.subList(0, Math.min(limit, session.size()));
        List<IMMessage> result = new ArrayList<>(page);
        if (!asc) {
            Collections.reverse(result);
        }
        return Futures.success(result);
    }

    /** Attachments are files on this machine: a file that is there is transferred, else it fails. */
    public AbortableFuture<Void> downloadAttachment(IMMessage message, boolean thumb) {
        boolean there = message.getAttachment() instanceof FileAttachment
                && ((FileAttachment) message.getAttachment()).getPath() != null;
        message.setAttachStatus(there ? AttachStatusEnum.transferred : AttachStatusEnum.fail);
        MsgServiceObserve.notify(observe().status, message);
        return there ? Futures.success(null) : Futures.failed(com.netease.nimlib.sdk.ResponseCode.RES_ENONEXIST);
    }

    public void registerCustomAttachmentParser(MsgAttachmentParser customParser) {
        parser = customParser;
    }

    public MsgAttachmentParser getCustomAttachmentParser() {
        return parser;
    }
}
