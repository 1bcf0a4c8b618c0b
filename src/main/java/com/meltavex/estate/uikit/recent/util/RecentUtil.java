/*
 * Classifies, summarizes and orders recent IM conversations, keeping a "chatType" entry (a
 * ChatSessionEnum ordinal) in each RecentContact's extension map. getChatSessionType derives the
 * type from the peer's user info for one-to-one sessions, or from team data for team sessions. It
 * writes the type back with MsgService.updateRecent. classifyRecentContacts splits a source list
 * into agent, lead and flagged lists using these types and the peer's reply flags.
 * getRecentSummary builds preview text, asking the RecentContactsCallback first and falling back
 * to getDefaultSummary. Many helpers make blocking SDK queries or persist the contact per item, so
 * a large list means many SDK calls.
 */
package com.meltavex.estate.uikit.recent.util;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.im.main.model.ExtensionUserType;
import com.meltavex.estate.im.session.extension.AppointmentChatAttachment;
import com.meltavex.estate.im.session.extension.CustomAttachment;
import com.meltavex.estate.im.session.extension.FailMessageAttachment;
import com.meltavex.estate.im.session.extension.ListingMsgAttachment;
import com.meltavex.estate.im.session.extension.ListingSearchAttachment;
import com.meltavex.estate.im.session.extension.TaskChatAttachment;
import com.meltavex.estate.im.team.TeamCreateHelper;
import com.meltavex.estate.uikit.cache.NimUserInfoCache;
import com.meltavex.estate.uikit.cache.TeamDataCache;
import com.meltavex.estate.uikit.session.enums.ChatSessionEnum;
import com.meltavex.estate.uikit.session.helper.TeamNotificationHelper;
import com.meltavex.estate.uikit.session.module.ChatUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentUtil {

    /**
     * 最近联系人列表排序,tag最低位为1的排在前面,其次按时间倒序
     */
    private static Comparator<RecentContact> recentContactComparator = new Comparator<RecentContact>() {
        @Override
        public int compare(RecentContact o1, RecentContact o2) {
            // Each masked tag is 0 or 1, so tag is -1, 0 or 1. For example, o1 with bit set and o2
            // without gives 1, returning -1, so o1 sorts first.
            long tag = (o1.getTag() & 1L)
                    - (o2.getTag() & 1L);
            if (tag != 0) {
                return tag > 0 ? -1 : 1;
            } else {
                long time = o1.getTime() - o2.getTime();
                // Uses the sign instead of casting the long difference to int. For example, times
                // 200 and 100 give 100 and return -1, so the newer contact sorts first.
                return time == 0 ? 0 : (time > 0 ? -1 : 1);
            }
        }
    };

    /**
     * Returns true only for team sessions. A cached "chatType" is compared with chatType and
     * nothing is written. Without one, the team is queried: an agent-to-leads team gets a new
     * extension holding chatType, which is persisted, and the method returns true. The stored
     * value is the argument as given. A non-lead team gets no write and returns false, so the next
     * call queries the team again.
     */
    public static boolean markTeamChatType(RecentContact contact, int chatType) {
        if (contact.getSessionType() == SessionTypeEnum.Team) {
            Map<String, Object> extension = contact.getExtension();
            if (extension != null && extension.containsKey("chatType")) {
                // The stored value must be an Integer for this unboxing cast.
                int oldChatType = (int) extension.get("chatType");
                return oldChatType == chatType;
            } else {
                Team team = NIMClient.getService(TeamService.class).queryTeamBlock(contact.getContactId());
                if (team != null && TeamCreateHelper.isAgentToLeads(team)) {
                    Map<String, Object> ext = new HashMap<>();
                    ext.put("chatType", chatType);
                    contact.setExtension(ext);
                    NIMClient.getService(MsgService.class).updateRecent(contact);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Text content is returned as is, except for the image-only marker. Tip and attachment
     * messages take the callback's summary when it is non-null, else the default summary. A
     * non-text, non-tip message without an attachment returns an empty string.
     */
    public static String getRecentSummary(RecentContact recent, RecentContactsCallback callback) {
        String actual = "";
        if (recent.getMsgType() == MsgTypeEnum.text) {
            actual = recent.getContent();
            // The marker is matched ignoring case, so "[pure_image_mms]" also becomes "[image]".
            if ("[PURE_IMAGE_MMS]".equalsIgnoreCase(recent.getContent())) {
                actual = "[image]";
            }
            return actual;
        } else if (recent.getMsgType() == MsgTypeEnum.tip) {
            String tip = null;
            if (callback != null) {
                tip = callback.getTipSummary(recent);
            }
            tip = tip != null ? tip : getDefaultSummary(recent);
            return tip;
        } else if (recent.getAttachment() != null) {
            String tip = null;
            if (callback != null) {
                tip = callback.getAttachmentSummary(recent.getAttachment());
            }
            tip = tip != null ? tip : getDefaultSummary(recent);
            return tip;
        }
        return actual;
    }

    /**
     * condition holds ChatSessionEnum ordinals. All three output lists are cleared first, so they
     * hold only this call's results. There are three paths. Exactly AGENT_TO_AGENT plus
     * AGENTS_GROUP collects agent sessions, then sorts them. Any set containing AGENT_TO_LEADS
     * copies lead team sessions into both contactList and leadsContactList, unsorted. Otherwise it
     * does a full walk, filtering by condition when one is given. flaggedList is filled only by
     * the full walk.
     */
    public static void classifyRecentContacts(List<RecentContact> sourceList,
                                              List<RecentContact> contactList,
                                              List<RecentContact> leadsContactList,
                                              ArrayList<RecentContact> flaggedList,
                                              int... condition) {
        contactList.clear();
        leadsContactList.clear();
        flaggedList.clear();

        List<Integer> conditionList = null;
        if (condition.length != 0) {
            conditionList = new ArrayList<>();
            for (int c : condition) {
                conditionList.add(c);
            }
            // 按AGENT_TO_AGENT和AGENTS_GROUP排序
            if (condition.length == 2
                    && conditionList.contains(ChatSessionEnum.AGENT_TO_AGENT.ordinal())
                    && conditionList.contains(ChatSessionEnum.AGENTS_GROUP.ordinal())) {
                // Lead team sessions still land in leadsContactList here; only contactList is
                // sorted.
                collectAgentContacts(sourceList, contactList, leadsContactList);
                sortRecentContacts(contactList);
                return;
            } else if (conditionList.contains(ChatSessionEnum.AGENT_TO_LEADS.ordinal())) {
                for (RecentContact c : sourceList) {
                    if (RecentUtil.getChatSessionType(c)
                            == ChatSessionEnum.AGENT_TO_LEADS.ordinal()) {
                        contactList.add(c);
                        leadsContactList.add(c);
                    }
                }
                return;
            }
        }

        for (RecentContact contact : sourceList) {
            if (contact.getSessionType() == SessionTypeEnum.P2P) {
                // A one-to-one contact with no extension is seeded from the remote extension of
                // its latest message, and the change is persisted.
                if (contact.getExtension() == null) {
                    List<IMMessage> msgList = queryRecentMessages(contact);
                    if (msgList != null && msgList.size() > 0) {
                        Map<String, Object> extension = msgList.get(0).getRemoteExtension();
                        contact.setExtension(extension);
                        NIMClient.getService(MsgService.class).updateRecent(contact);
                    }
                }
                // Flagged contacts go only to flaggedList, whatever the condition. Contacts not
                // enabled are dropped. The remaining ones go to contactList, and
                // getChatSessionType may rewrite their chatType while filtering.
                if (isFlaggedContact(contact)) {
                    flaggedList.add(contact);
                } else if (!isContactEnabled(contact)) {
                    continue;
                } else if (conditionList != null) {
                    if (conditionList.contains(RecentUtil.getChatSessionType(contact))) {
                        contactList.add(contact);
                    }
                } else {
                    contactList.add(contact);
                }
            } else if (contact.getSessionType() == SessionTypeEnum.Team) {
                // A team extension here is expected to hold an Integer "chatType". Lead teams go
                // to leadsContactList without condition filtering. chatType values other than the
                // two checked are skipped.
                Map<String, Object> extension = contact.getExtension();
                if (extension != null) {
                    int chatType = (int) extension.get("chatType");
                    if (chatType == ChatSessionEnum.AGENT_TO_LEADS.ordinal()) {
                        leadsContactList.add(contact);
                    } else if (chatType == ChatSessionEnum.AGENTS_GROUP.ordinal()) {
                        if (conditionList != null) {
                            if (conditionList.contains(RecentUtil.getChatSessionType(contact))) {
                                contactList.add(contact);
                            }
                        } else {
                            contactList.add(contact);
                        }
                    }
                } else {
                    // With no extension, the team is looked up, cached, and tagged as lead or
                    // agents group, and the tag is persisted. Teams the SDK cannot return are left
                    // out of every list.
                    Team team = NIMClient.getService(TeamService.class).queryTeamBlock(contact.getContactId());

                    if (team != null) {
                        Map<String, Object> ext = new HashMap<>();
                        // 把群的信息加入缓存
                        TeamDataCache.getInstance().addOrUpdateTeam(team);
                        if (TeamCreateHelper.isAgentToLeads(team)) {
                            ext.put("chatType", ChatSessionEnum.AGENT_TO_LEADS.ordinal());
                            contact.setExtension(ext);
                            leadsContactList.add(contact);
                            NIMClient.getService(MsgService.class).updateRecent(contact);
                        } else {
                            ext.put("chatType", ChatSessionEnum.AGENTS_GROUP.ordinal());
                            contact.setExtension(ext);
                            if (conditionList != null) {
                                if (conditionList.contains(RecentUtil.getChatSessionType(contact))) {
                                    contactList.add(contact);
                                }
                            } else {
                                contactList.add(contact);
                            }
                            NIMClient.getService(MsgService.class).updateRecent(contact);
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps each message type to a localized label. Text returns raw content. Tip looks up the
     * recent message by id and shows its content, or a generic notice if not found. Notification
     * is delegated to TeamNotificationHelper. Custom falls back to a generic label when
     * getCustomMessageSummary returns empty.
     */
    private static String getDefaultSummary(final RecentContact recentContact) {
        String content = "";
        switch (recentContact.getMsgType()) {
            case text:
                content = recentContact.getContent();
                break;
            case image:
                content = EstateApplication.getContext().getResources().getString(R.string.nim_message_pic);
                break;
            case video:
                content = EstateApplication.getContext().getResources().getString(R.string.nim_message_video);
                break;
            case audio:
                content = EstateApplication.getContext().getResources().getString(R.string.nim_message_voice);
                break;
            case location:
                content = EstateApplication.getContext().getResources().getString(R.string.nim_message_location);
                break;
            case file:
                content = EstateApplication.getContext().getResources().getString(R.string.nim_message_doc);
                break;
            case tip:
                final List<String> uuid = new ArrayList<>();
                uuid.add(recentContact.getRecentMessageId());
                List<IMMessage> msgList = NIMClient.getService(MsgService.class).
                        queryMessageListByUuidBlock(uuid);
                if (msgList != null && msgList.size() > 0) {
                    content = msgList.get(0).getContent();
                } else {
                    content = EstateApplication.getContext().getResources().getString(R.string.nim_message_notify);
                }
                break;
            case notification:
                content = TeamNotificationHelper.getNotificationSummary(recentContact.getContactId(),
                        recentContact.getFromAccount(),
                        (NotificationAttachment) recentContact.getAttachment());
                break;
            case custom:
                content = getCustomMessageSummary(recentContact);
                // A non-empty custom summary exits here; only an empty one reaches the generic
                // label below.
                if (!TextUtils.isEmpty(content)) {
                    break;
                }
                content = VarComponent.getResources().getString(R.string.nim_customized_message);
                break;
            default:
                content = VarComponent.getResources().getString(R.string.nim_unknown_message);
        }
        return content;
    }

    /**
     * For one-to-one sessions, the peer's cached user info decides the type. Lead or visitor users
     * are checked first and give AGENT_TO_LEAD; agents give AGENT_TO_AGENT. Each of these cases
     * writes and persists the type on every call. Missing info or any other user type gives
     * UNKNOWN without a write. Team sessions give AGENT_TO_LEADS when markTeamChatType confirms
     * it, else AGENTS_GROUP; other session types give UNKNOWN.
     */
    public static int getChatSessionType(RecentContact recentContact) {
        if (recentContact.getSessionType() == SessionTypeEnum.P2P) {
            NimUserInfo info = NimUserInfoCache.getInstance().getUserInfo(recentContact.getContactId());
            if (info != null) {
                ChatUserInfo chatUserInfo = new ChatUserInfo();
                chatUserInfo.userInfo = info;
                chatUserInfo.parseExtension(info.getExtension());
                if (ExtensionUserType.isLeadType(chatUserInfo.userType)
                        || ExtensionUserType.isVisitor(chatUserInfo.userType)) {
                    // Copying into a new map keeps the existing keys while leaving the original
                    // map untouched.
                    Map<String, Object> extension = new HashMap<>();
                    if (recentContact.getExtension() != null) {
                        extension.putAll(recentContact.getExtension());
                    }
                    extension.put("chatType", ChatSessionEnum.AGENT_TO_LEAD.ordinal());
                    recentContact.setExtension(extension);
                    NIMClient.getService(MsgService.class).updateRecent(recentContact);
                    return ChatSessionEnum.AGENT_TO_LEAD.ordinal();
                } else if (ExtensionUserType.isAgent(chatUserInfo.userType)) {
                    Map<String, Object> extension = new HashMap<>();
                    if (recentContact.getExtension() != null) {
                        extension.putAll(recentContact.getExtension());
                    }
                    extension.put("chatType", ChatSessionEnum.AGENT_TO_AGENT.ordinal());
                    recentContact.setExtension(extension);
                    NIMClient.getService(MsgService.class).updateRecent(recentContact);
                    return ChatSessionEnum.AGENT_TO_AGENT.ordinal();
                }
            }
            return ChatSessionEnum.UNKNOWN.ordinal();
        } else if (recentContact.getSessionType() == SessionTypeEnum.Team) {
            if (markTeamChatType(recentContact, ChatSessionEnum.AGENT_TO_LEADS.ordinal())) {
                return ChatSessionEnum.AGENT_TO_LEADS.ordinal();
            }
            return ChatSessionEnum.AGENTS_GROUP.ordinal();
        } else {
            return ChatSessionEnum.UNKNOWN.ordinal();
        }
    }

    /**
     * Sorts the caller's list in place as a side effect before taking its first element; null or
     * empty input returns null.
     */
    public static RecentContact getTopRecentContact(List<RecentContact> list) {
        RecentContact topRecentContact = null;
        if (list != null && list.size() > 0) {
            sortRecentContacts(list);
            topRecentContact = list.get(0);
        }
        return topRecentContact;
    }

    public static RecentContact queryRecentContact2(String contactId,
                                                    SessionTypeEnum sessionType) {
        return NIMClient.getService(MsgService.class).queryRecentContact(contactId, sessionType);
    }

    /**
     * Clears the given bits locally, e.g. tag 0b101 with mask 1 leaves 0b100; nothing is persisted
     * here.
     */
    public static void clearTag(RecentContact contact, long tag) {
        contact.setTag(contact.getTag() & ~tag);
    }

    /**
     * Sorts in place: contacts with tag bit 0 set come first, then newest first.
     */
    public static void sortRecentContacts(List<RecentContact> list) {
        if (list.size() == 0) {
            return;
        }
        Collections.sort(list,recentContactComparator);
    }

    /**
     * True only when cached user info exists and shows both aiQualified and replied; missing info
     * returns false.
     */
    public static boolean isFlaggedContact(RecentContact contact) {
        boolean withColors = false;
        NimUserInfoCache.getInstance().refreshUserInfo(contact.getContactId(), null);
        NimUserInfo info = NimUserInfoCache.getInstance().getUserInfo(contact.getContactId());
        if (info != null) {
            ChatUserInfo chatUserInfo = new ChatUserInfo();
            chatUserInfo.userInfo = info;
            chatUserInfo.parseExtension(info.getExtension());
            if (chatUserInfo.aiQualified && chatUserInfo.replied) {
                withColors = true;
            }
        }
        return withColors;
    }

    /**
     * Treats a contact as enabled unless its user info shows no reply; missing info keeps it
     * enabled.
     */
    public static boolean isContactEnabled(RecentContact contact) {
        boolean withColors = true;
        NimUserInfoCache.getInstance().refreshUserInfo(contact.getContactId(), null);
        NimUserInfo info = NimUserInfoCache.getInstance().getUserInfo(contact.getContactId());
        if (info != null) {
            ChatUserInfo chatUserInfo = new ChatUserInfo();
            chatUserInfo.userInfo = info;
            chatUserInfo.parseExtension(info.getExtension());
            // 不显示
            if (!chatUserInfo.replied) {
                withColors = false;
            }
        }
        return withColors;
    }

    /**
     * Removes the first entry with the same contact id and session type, then inserts the given
     * object at index 0. Without a match, the list grows by one.
     */
    public static void moveToTop(RecentContact recentContact, List<RecentContact> src) {
        int position = -1;
        for (int i = 0; i < src.size(); i++) {
            if (recentContact.getContactId().equals(src.get(i).getContactId()) &&
                    recentContact.getSessionType() == src.get(i).getSessionType()) {
                position = i;
                break;
            }
        }
        if (position >= 0) {
            src.remove(position);
        }
        src.add(0, recentContact);
    }

    /**
     * Merges ext into the stored extension in place, with ext winning on clashing keys. With no
     * stored extension, ext itself is set. Unlike the other writers here, this one uses
     * updateRecentAndNotify. Nothing happens when no recent contact exists.
     */
    public static void updateRecentExtension(String contactId,
                                             SessionTypeEnum sessionType,
                                             Map<String, Object> ext) {
        RecentContact c = queryRecentContact2(contactId, sessionType);
        if (c != null) {
            Map<String, Object> extension = c.getExtension();
            if (extension != null) {
                extension.putAll(ext);
                ext = extension;
            }

            c.setExtension(ext);
            NIMClient.getService(MsgService.class).updateRecentAndNotify(c);
        }
    }

    /**
     * Looks up the session's latest message by its uuid with a blocking query.
     */
    public static List<IMMessage> queryRecentMessages(RecentContact contact) {
        String uuid = contact.getRecentMessageId();
        List<String> uuids = new ArrayList<>(1);
        uuids.add(uuid);
        return NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
    }

    /**
     * Matches on contact id alone, so the first entry with that id is updated whatever its session
     * type. Its chatType is overwritten in a copied extension and persisted; no match does
     * nothing.
     */
    public static void updateChatTypeById(String contactId, int onlyGetChatType,
                                          List<RecentContact> sourceData) {
        int position = -1;
        for (int i = 0; i < sourceData.size(); i++) {
            if (contactId.equals(sourceData.get(i).getContactId())) {
                position = i;
                break;
            }
        }
        if (position >= 0) {
            RecentContact c = sourceData.get(position);
            Map<String, Object> ext = new HashMap<>();
            if (c.getExtension() != null) {
                ext.putAll(c.getExtension());
            }
            ext.put("chatType", onlyGetChatType);
            c.setExtension(ext);
            NIMClient.getService(MsgService.class).updateRecent(c);
        }
    }

    /**
     * Returns an empty string when the message is missing or its attachment is not a
     * CustomAttachment, which lets getDefaultSummary fall back. Otherwise, known attachment
     * classes map to fixed labels, a listing search shows its own message, and anything else gets
     * a generic label.
     */
    private static String getCustomMessageSummary(RecentContact recent) {
        String uuid = recent.getRecentMessageId();
        List<String> uuids = new ArrayList<>();
        uuids.add(uuid);
        List<IMMessage> msgList = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
        if (msgList == null || msgList.isEmpty()) {
            return "";
        }

        IMMessage msg = msgList.get(0);
        if (msg == null || !(msg.getAttachment() instanceof CustomAttachment)) {
            return "";
        }

        if (msg.getAttachment() instanceof AppointmentChatAttachment) {
            return "[New Appointment]";
        } else if (msg.getAttachment() instanceof TaskChatAttachment) {
            return "[New Task]";
        } else if (msg.getAttachment() instanceof ListingMsgAttachment) {
            return "[Listing]";
        } else if (msg.getAttachment() instanceof ListingSearchAttachment) {
            ListingSearchAttachment listingSearchAttachment =
                    (ListingSearchAttachment)msg.getAttachment();
            return listingSearchAttachment.getMessage();
        } else {
            String resource = EstateApplication.getContext().getResources().getString(R.string.unknown_notifications);
            CustomAttachment attachment = (CustomAttachment)msg.getAttachment();
            // 101: 发送失败的消息
            if (attachment != null && attachment.getType() == 101) {
                // The cast relies on attachments with this type code being FailMessageAttachment
                // instances; their smsContent is formatted into the label.
                FailMessageAttachment failAttachment = (FailMessageAttachment)attachment;
                resource = EstateApplication.getContext().getResources().getString(R.string.send_virtual_text_failed, failAttachment.smsContent);
            }
            return resource;
        }
    }

    /**
     * 收集经纪人群聊和经纪人单聊会话,群聊在前
     */
    private static void collectAgentContacts(List<RecentContact> sourceList,
                                             List<RecentContact> provider,
                                             List<RecentContact> leadList) {
        // Group and one-to-one agent sessions are gathered separately, so provider receives all
        // group sessions first, then agent chats, each in source order. provider and leadList are
        // appended to, not cleared.
        List<RecentContact> groupList = new ArrayList<>();
        List<RecentContact> chatList = new ArrayList<>();
        for (RecentContact c : sourceList) {
            if (c.getSessionType() == SessionTypeEnum.Team) {
                // getChatSessionType can run twice for one team session, and each call may query
                // the team or persist the contact.
                if (getChatSessionType(c) == ChatSessionEnum.AGENTS_GROUP.ordinal()) {
                    groupList.add(c);
                } else if (getChatSessionType(c) == ChatSessionEnum.AGENT_TO_LEADS.ordinal()) {
                    leadList.add(c);
                }
            } else if (c.getSessionType() == SessionTypeEnum.P2P) {
                // Only AGENT_TO_AGENT chats are kept; one-to-one lead and unknown sessions are
                // dropped.
                if (getChatSessionType(c) == ChatSessionEnum.AGENT_TO_AGENT.ordinal()) {
                    chatList.add(c);
                }
            }
        }

        if (groupList.size() > 0) {
            provider.addAll(groupList);
        }

        if (chatList.size() > 0) {
            provider.addAll(chatList);
        }

    }
}
