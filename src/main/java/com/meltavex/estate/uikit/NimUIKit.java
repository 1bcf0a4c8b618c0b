package com.meltavex.estate.uikit;

import android.content.Context;

import com.meltavex.estate.uikit.cache.FriendDataCache;
import com.meltavex.estate.uikit.cache.NimUserInfoCache;
import com.meltavex.estate.uikit.cache.TeamDataCache;
import com.meltavex.estate.uikit.session.SessionCustomization;
import com.meltavex.estate.uikit.session.SessionEventListener;
import com.meltavex.estate.uikit.session.activity.P2PMessageActivity;
import com.meltavex.estate.uikit.session.activity.TeamMessageActivity;
import com.meltavex.estate.uikit.session.module.MsgForwardFilter;
import com.meltavex.estate.uikit.session.module.MsgRevokeFilter;
import com.meltavex.estate.uikit.session.viewholder.MsgViewHolderBase;
import com.meltavex.estate.uikit.session.viewholder.MsgViewHolderFactory;
import com.meltavex.estate.uikit.team.activity.NormalTeamInfoFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/** The chat kit's entry: its context, the signed-in account, chat launchers and the kit's hooks. */
public final class NimUIKit {
    private static Context context;
    private static SessionEventListener sessionListener;
    private static MsgForwardFilter msgForwardFilter;
    private static MsgRevokeFilter msgRevokeFilter;
    private static final CacheManager cacheManager = new CacheManager();

    private NimUIKit() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getAccount() {
        return NIMClient.getAccount();
    }

    /** Opens a one-to-one or team chat; action is passed on as where it was opened from. */
    public static void startChatting(Context ctx, String id, String name, SessionTypeEnum type, int chatType,
                                     SessionCustomization customization, IMMessage anchor, String action, int filterIndex) {
        if (type == SessionTypeEnum.Team) {
            TeamMessageActivity.startTeamMessageFrom(ctx, id, chatType, customization, null, anchor, action, filterIndex);
        } else {
            P2PMessageActivity.startP2PSessionFrom(ctx, id, name, chatType, customization, anchor, action, filterIndex);
        }
    }

    public static void startChattingWithTouchBottom(Context ctx, String id, String name, SessionTypeEnum type, int chatType,
                                                    SessionCustomization customization, IMMessage anchor, boolean touchBottom, String action) {
        startChatting(ctx, id, name, type, chatType, customization, anchor, action, -1);
    }

    public static void startChattingWithPages(Context ctx, String id, String name, SessionTypeEnum type, int chatType,
                                              SessionCustomization customization, IMMessage anchor, boolean touchBottom,
                                              String sourcePage, String destPage, int filterIndex) {
        startChatting(ctx, id, name, type, chatType, customization, anchor, sourcePage, filterIndex);
    }

    public static void startTeamSession(Context ctx, String teamId, String name, SessionTypeEnum type, int chatType,
                                        SessionCustomization customization, IMMessage anchor, int filterIndex) {
        TeamMessageActivity.startTeamMessage(ctx, teamId, chatType, customization, null, anchor, filterIndex, false);
    }

    public static void startTeamInfo(Context ctx, String teamId) {
        NormalTeamInfoFragment.start(ctx, teamId);
    }

    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
        MsgViewHolderFactory.registerViewHolder(attach, viewHolder);
    }

    public static void registerTipMsgViewHolder(Class<? extends MsgViewHolderBase> viewHolder) {
        MsgViewHolderFactory.setTipViewHolderClass(viewHolder);
    }

    public static void setSessionListener(SessionEventListener listener) {
        sessionListener = listener;
    }

    public static SessionEventListener getSessionListener() {
        return sessionListener;
    }

    public static void setMsgForwardFilter(MsgForwardFilter filter) {
        msgForwardFilter = filter;
    }

    public static MsgForwardFilter getMsgForwardFilter() {
        return msgForwardFilter;
    }

    public static void setMsgRevokeFilter(MsgRevokeFilter filter) {
        msgRevokeFilter = filter;
    }

    public static MsgRevokeFilter getMsgRevokeFilter() {
        return msgRevokeFilter;
    }

    public static CacheManager getCacheManager() {
        return cacheManager;
    }

    /** Drops the cached users, teams and friends (on sign-out or low memory). */
    public static class CacheManager {
        public void clearCache() {
            NimUserInfoCache.getInstance().clear();
            TeamDataCache.getInstance().clear();
            FriendDataCache.getInstance().clear();
        }
    }
}
