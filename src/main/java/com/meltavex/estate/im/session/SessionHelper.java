/*
 * Sets up the chat UI kit for one-to-one (P2P) and team sessions and opens them. init registers
 * the custom attachment parser, a view holder for each attachment type, a message click listener,
 * and forward and revoke filters. Each of the two customizations is built on its first get call
 * and then returned as the same object. Each pairs numbered input actions with two title buttons,
 * and the first button opens a popup menu whose item tags select history, cloud search or
 * clearing. The many start methods fill in defaults (a null anchor, a -1 index, an empty action)
 * and end in a few NimUIKit calls; every P2P path stops if no account is logged in or if the peer
 * is the user's own account.
 */
package com.meltavex.estate.im.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.LeadTabFragment;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.team.detail.TeamDetailFragment;
import com.meltavex.estate.android.team.model.TeamMemberInfo;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.im.IMCache;
import com.meltavex.estate.im.main.model.ExtensionUserType;
import com.meltavex.estate.im.session.activity.MessageHistoryActivity;
import com.meltavex.estate.im.session.extension.AppointmentChatAttachment;
import com.meltavex.estate.im.session.extension.CustomAttachParser;
import com.meltavex.estate.im.session.extension.CustomAttachment;
import com.meltavex.estate.im.session.extension.ListingMsgAttachment;
import com.meltavex.estate.im.session.extension.ListingSearchAttachment;
import com.meltavex.estate.im.session.extension.TaskChatAttachment;
import com.meltavex.estate.im.session.search.SearchMessageActivity;
import com.meltavex.estate.im.session.viewholder.MsgViewHolderDefCustom;
import com.meltavex.estate.im.session.viewholder.MsgViewHolderFile;
import com.meltavex.estate.im.session.viewholder.MsgViewHolderTip;
import com.meltavex.estate.uikit.NimUIKit;
import com.meltavex.estate.uikit.cache.TeamDataCache;
import com.meltavex.estate.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.meltavex.estate.uikit.common.ui.popupmenu.NIMPopupMenu;
import com.meltavex.estate.uikit.common.ui.popupmenu.PopupMenuItem;
import com.meltavex.estate.uikit.session.SessionCustomization;
import com.meltavex.estate.uikit.session.SessionEventListener;
import com.meltavex.estate.uikit.session.actions.AppointmentAction;
import com.meltavex.estate.uikit.session.actions.BaseAction;
import com.meltavex.estate.uikit.session.actions.CameraImageAction;
import com.meltavex.estate.uikit.session.actions.CameraImageForMmsAction;
import com.meltavex.estate.uikit.session.actions.DocAction;
import com.meltavex.estate.uikit.session.actions.LocationAction;
import com.meltavex.estate.uikit.session.actions.PickLocalImageAction;
import com.meltavex.estate.uikit.session.actions.PickLocalImageForMmsAction;
import com.meltavex.estate.uikit.session.actions.SmsAction;
import com.meltavex.estate.uikit.session.actions.TagAction;
import com.meltavex.estate.uikit.session.actions.TaskAction;
import com.meltavex.estate.uikit.session.helper.MessageListPanelHelper;
import com.meltavex.estate.uikit.session.module.ChatUserInfo;
import com.meltavex.estate.uikit.session.module.MsgForwardFilter;
import com.meltavex.estate.uikit.session.module.MsgRevokeFilter;
import com.meltavex.estate.uikit.session.viewholder.MsgViewHolderAppointment;
import com.meltavex.estate.uikit.session.viewholder.MsgViewHolderListing;
import com.meltavex.estate.uikit.session.viewholder.MsgViewHolderListingSearch;
import com.meltavex.estate.uikit.session.viewholder.MsgViewHolderTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话相关辅助类
 */
public class SessionHelper {

    /**
     * smsContent is passed as the team session id with an empty name; the team customization is
     * built here on first use if no earlier call has built it.
     */
    public static void openTeamSession(IMMessage anchor,String smsContent, Context context, int iManageType,
            int isMenagerIefExternal) {
        NimUIKit.startTeamSession(context, smsContent, "",
                SessionTypeEnum.Team, iManageType, getTeamCustomization(),
                anchor, isMenagerIefExternal);
    }

    // 注册消息附件对应的ViewHolder
    private static void registerViewHolders() {
        // Pairs each attachment class with the view holder class that renders it; classes, not
        // instances, are passed to the kit.
        NimUIKit.registerMsgItemViewHolder(FileAttachment.class, 
                                MsgViewHolderFile.class);
        NimUIKit.registerMsgItemViewHolder(AppointmentChatAttachment.class,
                MsgViewHolderAppointment.class);
        NimUIKit.registerMsgItemViewHolder(TaskChatAttachment.class,
                MsgViewHolderTask.class);
        NimUIKit.registerMsgItemViewHolder(CustomAttachment.class,
                MsgViewHolderDefCustom.class);
        NimUIKit.registerMsgItemViewHolder(ListingMsgAttachment.class,
                MsgViewHolderListing.class);
        NimUIKit.registerMsgItemViewHolder(ListingSearchAttachment.class,
                MsgViewHolderListingSearch.class);
        // Tip messages get their own holder, registered apart from the attachment mapping.
        NimUIKit.registerTipMsgViewHolder(MsgViewHolderTip.class);
    }

    /**
     * One listener serves every popup menu built by showPopupMenu: it reads the context, session
     * id and type from the clicked item, so it holds no session of its own. A tag other than 0, 1
     * or 2 falls through the switch with no action.
     */
    private static NIMPopupMenu.MenuItemClickListener menuItemClickListener = new NIMPopupMenu.MenuItemClickListener() {
        @Override
        public void onItemClick(final PopupMenuItem item) {
            switch (item.getTag()) {
                case 0:// 消息历史
                    MessageHistoryActivity.start(item.getContext(), item.getSessionId(),
                            item.getSessionType());
                    break;
                case 1:// 云端消息搜索
                    SearchMessageActivity.start(item.getContext(), item.getSessionId(),
                            item.getSessionType());
                    break;
                case 2:// 清空聊天记录
                    // The prompt text is read through IMCache's context, while the dialog itself
                    // is shown on the item's context.
                    String title = IMCache.getContext().getString(R.string.would_you_like_to_clear_all);
                    EasyAlertDialogHelper.createOkCancelDialog(item.getContext(),
                            null, title, true,
                            new EasyAlertDialogHelper.OnDialogActionListener() {
                                @Override
                                public void doOkAction() {
                                    // Deletes the session's stored history first, then tells the
                                    // message list panel, so an open list for that session can
                                    // drop the messages it already shows.
                                    NIMClient.getService(
                                            MsgService.class).clearChattingHistory(
                                                    item.getSessionId(), item.getSessionType());
                                    MessageListPanelHelper.getInstance().notifyClearMessages(item.getSessionId());
                                }

                                @Override
                                public void doCancelAction() {
                                }
                            }).show();
                    break;
            }
        }
    };

    private static List<PopupMenuItem> buildPopupMenuItems(
            Context context, String sessionId, SessionTypeEnum sessionType) {
        // Tags 0, 1 and 2 must match the cases in menuItemClickListener. Each call returns a new
        // list, which showPopupMenu hands to a new menu.
        List<PopupMenuItem> items = new ArrayList<PopupMenuItem>();
        PopupMenuItem item = null;
        // 消息历史
        item = new PopupMenuItem(context,
                0, sessionId,
                sessionType,IMCache.getContext()
                .getString(R.string.message_history_query));
        items.add(item);
        // 消息搜索
        item = new PopupMenuItem(context,
                1, sessionId,
                sessionType, IMCache.getContext().getString(R.string.message_search));
        items.add(item);
        // 清空聊天记录
        item = new PopupMenuItem(context,
                2, sessionId,
                sessionType,
                IMCache.getContext().getString(R.string.message_clear));
        items.add(item);
        return items;
    }

    // 单聊会话的定制化UI接口
    private static SessionCustomization p2pCustomization;

    // 单聊会话的定制化UI(加号按钮内容定制、顶部按钮)
    public static SessionCustomization getP2PCustomization() {
        // The null check has no locking; the first call builds and stores the object and each
        // later call returns that same instance, so anything set on it reaches every P2P session.
        if (p2pCustomization == null) {// 单例模式
            // The override only calls the base class, so P2P sessions keep its default result
            // handling.
            p2pCustomization = new SessionCustomization() {
                @Override
                public void onActivityResult(Activity activity,
                        int requestCode,
                        int resultCode, Intent data) {
                    super.onActivityResult(activity, requestCode, resultCode,
                            data);
                }
            };

            // Keys are action slots; P2P leaves slot 8 unused, which the team map fills with a tag
            // action. A HashMap keeps no insertion order, so the keys, not the order of put calls,
            // identify each action.
            Map<Integer, BaseAction> actionList = new HashMap<Integer, BaseAction>();

            /**图片*/

            actionList.put(1, new CameraImageAction());// 拍照

            actionList.put(2, new PickLocalImageAction());// 默认的图片按钮（图库中选择）

            /**位置*/
            actionList.put(3, new LocationAction());// 位置

            /** 文档*/
            actionList.put(4, new DocAction());

            /** 短信*/
            actionList.put(5, new SmsAction());

            /** 任务*/
            actionList.put(6, new TaskAction());

            /** 邀约*/
            actionList.put(7, new AppointmentAction());

            // Slots 9 and 10 hold the MMS image actions, kept apart from the plain image actions
            // in slots 1 and 2.
            actionList.put(9, new PickLocalImageForMmsAction());
            actionList.put(10, new CameraImageForMmsAction());

            p2pCustomization.actions = actionList;
            p2pCustomization.withSticker = true;

            /* 顶部按钮*/
            ArrayList<SessionCustomization.OptionsButton> buttons = new ArrayList<>();

            // The first title button opens the history, search and clear menu for this session,
            // typed as P2P.
            SessionCustomization.OptionsButton button1 = new SessionCustomization.OptionsButton() {
                @Override
                public void onClick(Context context, View view, String sessionId) {
                    showPopupMenu(context, view, sessionId, SessionTypeEnum.P2P);
                }
            };
            button1.iconId = R.drawable.nim_ic_messge_history;

            SessionCustomization.OptionsButton button2 = new SessionCustomization.OptionsButton() {
                @Override
                public void onClick(Context context, View view, String sessionId) {

                }
            };
            button2.iconId = R.drawable.nim_ic_message_actionbar_p2p_add;
            buttons.add(button1);
            buttons.add(button2);
            p2pCustomization.buttons = buttons;
        }

        return p2pCustomization;
    }

    private static void showPopupMenu(Context context, View view, String sessionId, SessionTypeEnum sessionType)
    {
        // The menu is created on each call with the current session's context, id and type, so it
        // holds no earlier one.
        new NIMPopupMenu(context, buildPopupMenuItems(context, sessionId, sessionType), menuItemClickListener)
                .show(view);
    }

    // 群组会话的定制化UI接口
    private static SessionCustomization teamCustomization;

    /**
     * Built on first call like the P2P one and likewise returned as the same instance afterwards;
     * unlike P2P, its result handler can close the chat screen.
     */
    public static SessionCustomization getTeamCustomization() {
        if (teamCustomization == null) {
            teamCustomization = new SessionCustomization() {
                @Override
                public void onActivityResult(
                        Activity activity,
                        int requestCode,
                        int resultCode,
                        Intent data) {
                    // Only request code 4 with RESULT_OK is handled, and the reason extra decides
                    // whether the chat closes. For example, reason RESULT_EXTRA_REASON_QUIT sets
                    // needFinish to true and the activity finishes; any other reason string keeps
                    // it open.
                    if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
                        String reason = data.getStringExtra("RESULT_EXTRA_REASON");
                        final boolean needFinish;
                        // A missing reason extra leaves the activity open.
                        if (reason != null) {
                            switch (reason) {
                                case "RESULT_EXTRA_REASON_DISMISS":
                                case "RESULT_EXTRA_REASON_QUIT":
                                    needFinish = true;
                                    break;
                                default:
                                    needFinish = false;
                            }

                            if (needFinish)
                                activity.finish();
                        }
                    }
                }
            };


            // Same slots as P2P plus slot 8 for tags; the puts run in a different order (6 and 7
            // before 5), which has no effect because each action is found by its key.
            Map<Integer, BaseAction> actionList = new HashMap<>();

            actionList.put(1, new CameraImageAction());// 拍照

            /**图片*/
            actionList.put(2, new PickLocalImageAction());// 默认的图片按钮（图库中选择）

            /**位置*/
            actionList.put(3, new LocationAction());// 位置

            /** 文档*/
            actionList.put(4, new DocAction());

            /** 任务 */
            actionList.put(6, new TaskAction());

            /** 邀约 */
            actionList.put(7, new AppointmentAction());

            /** 短信 */
            actionList.put(5, new SmsAction());

            /** 标签 */
            actionList.put(8, new TagAction());

            actionList.put(9, new PickLocalImageForMmsAction());
            actionList.put(10, new CameraImageForMmsAction());

            teamCustomization.actions = actionList;

            ArrayList<SessionCustomization.OptionsButton> buttons = new ArrayList<>();

            // As in P2P, the first button opens the shared popup menu, here with Team as the
            // session type.
            SessionCustomization.OptionsButton button1 = new SessionCustomization.OptionsButton() {
                @Override
                public void onClick(Context context, View view, String sessionId) {
                    showPopupMenu(context, view, sessionId, SessionTypeEnum.Team);
                }
            };
            button1.iconId = R.drawable.nim_ic_messge_history;

            // Opens team info only for a team found in the local cache that is marked as the
            // user's; an id missing from the cache or a team not marked as the user's shows the
            // invalid-team toast instead.
            SessionCustomization.OptionsButton button2 = new SessionCustomization.OptionsButton() {
                @Override
                public void onClick(Context context, View view, String sessionId) {
                    Team team = TeamDataCache.getInstance().getTeamById(sessionId);
                    if (team != null && team.isMyTeam()) {
                        NimUIKit.startTeamInfo(context, sessionId);
                    } else {
                        Methods.showToast(R.string.team_invalid_tip, false);
                    }
                }
            };
            button2.iconId = R.drawable.nim_ic_message_actionbar_team;
            buttons.add(button1);
            buttons.add(button2);
            teamCustomization.buttons = buttons;

            teamCustomization.withSticker = true;
        }

        return teamCustomization;
    }

    /**
     * Chooses a detail screen from the fetched sender info: a lead-type user with a positive
     * lastTime opens the lead screen keyed by lastTime; otherwise a positive timeMark opens a team
     * member screen keyed by timeMark. With neither, or a null userInfo, nothing opens. For
     * example, lead type with lastTime 0 and timeMark 12 fails the first test and opens member 12.
     */
    private static void openUserDetail(Context context, ChatUserInfo userInfo) {
        if(userInfo != null) {
            if(ExtensionUserType.isLeadType(userInfo.userType)
                    && userInfo.lastTime > 0) {
                LeadTabFragment.launchWithId(context, userInfo.lastTime);
            } else if(userInfo.timeMark > 0) {
                TeamMemberInfo memberInfo = new TeamMemberInfo();
                memberInfo.teamMemberId = userInfo.timeMark;
                // The member screen is started from VarComponent's current activity rather than
                // from the passed context.
                TeamDetailFragment.start(VarComponent.getCurrentActivity(),
                        memberInfo);
            }
        }
    }

    /**
     * Nothing guards against a second call, which repeats every registration; the parser is
     * registered with MsgService before the kit-level holders, listener and filters.
     */
    public static void init() {
        // 设置自定义消息的解析器
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(
                new CustomAttachParser());

        registerViewHolders();
        registerEventListener();

        // 注册转发过滤器
        registerForwardFilter();

        // 注册撤回消息过滤器
        registerRevokeFilter();
    }

    private static void registerForwardFilter() {
        // Blocks forwarding only for incoming messages whose attachment is still transferring or
        // has failed; outgoing messages are never blocked by this filter.
        NimUIKit.setMsgForwardFilter(new MsgForwardFilter() {
            @Override
            public boolean shouldIgnore(IMMessage message) {
                if (message.getDirect() == MsgDirectionEnum.In &&
                        (message.getAttachStatus() == AttachStatusEnum.transferring
                                || message.getAttachStatus() == AttachStatusEnum.fail)) {
                    // 对方的消息，附件还在传输中或传输失败
                    return true; // 不允许转发
                } else {
                    return false;
                }

            }
        });
    }

    private static void registerRevokeFilter() {
        // No method is overridden, so the filter keeps whatever MsgRevokeFilter itself defines.
        NimUIKit.setMsgRevokeFilter(new MsgRevokeFilter() {
        });
    }

    // 消息被点击的事件监听
    private static void registerEventListener() {
        // A click fetches the sender's user info asynchronously and opens the detail screen only
        // from onComplete, once the fields are filled.
        NimUIKit.setSessionListener(new SessionEventListener() {
            @Override
            public void onMessageClick(final Context context, IMMessage message) {
                // A new ChatUserInfo per click is filled by fetchUserInfo and read in the
                // callback, so openUserDetail sees this click's sender rather than fields left
                // from an earlier click.
                final ChatUserInfo userInfo = new ChatUserInfo();
                userInfo.fetchUserInfo(message.getFromAccount(),
                        new ChatUserInfo.GetChatUserInfoCallback() {
                            @Override
                            public void onComplete() {
                                openUserDetail(context, userInfo);
                            }
                        });
            }

            @Override
            public void onMessageLongClick(Context context, IMMessage message) {

            }
        });
    }

    /**
     * Reaches startChattingWithTouchBottom through startP2PChatAdvanced, startP2PChatWithFlag and
     * startP2PChatWithTag, with touchBottom false, a null anchor and an empty action.
     */
    public static void startP2PChat(Context context, String smsContent, String name, int iManageType) {
        startP2PChatAdvanced(context, smsContent, name, iManageType, false);
    }

    /**
     * 启动单聊界面
     * @param anchor 跳转到指定的消息位置
     */
    public static void startP2PChatWithMessage(Context context, String smsContent, String name, int iManageType, IMMessage anchor,String action,int isMenagerIef) {
        // First of the two guards on every P2P start path: with no account a toast shows and no
        // chat opens; when smsContent, the peer account id passed to the kit, equals the user's
        // own account, the method returns silently, so no chat with oneself is opened.
        if (TextUtils.isEmpty(IMCache.getAccount())) {
            Methods.showToast("Account fetch failed.", false);
            return;
        }
        if (IMCache.getAccount().equals(smsContent)) {
            return;
        }
        // This path uses startChatting, which takes an action and index but no touchBottom flag.
        NimUIKit.startChatting(context, smsContent,  name,
                SessionTypeEnum.P2P, iManageType,
                getP2PCustomization(), anchor,action,isMenagerIef);
    }

    /**
     * -1 is the index passed when the caller has none; team starts use the same default.
     */
    public static void startP2PChatWithExtra(Context context, String smsContent, String name, int iManageType, String action) {
        startP2PChatWithExtraIndex(context, smsContent, name, iManageType, action, -1);
    }

    public static void startP2PChatWithExtraIndex(Context context, String smsContent, String name, int iManageType, String action, int isMenagerIef) {
        startP2PChatWithMessage(context, smsContent, name, iManageType, null, action, isMenagerIef);
    }

    /**
     * Only reorders the arguments and adds a null anchor.
     */
    public static void startP2PChatAdvanced(Context context, String smsContent, String name, int iManageType, boolean touchBottom) {
        startP2PChatWithFlag(null, smsContent, name, context, iManageType, touchBottom);
    }

    public static void startP2PChatFull(final Context context, final String smsContent, final String name, final int iManageType,
                                        final boolean touchBottom, final String sourcePage,
                                        final String destPage, final int isMenagerIef) {
        // Passes a null anchor; the called method runs the same account guards as the other P2P
        // paths and then the page-aware kit call.
        startP2PChatWithMessageFull(null, smsContent, name, context, iManageType, touchBottom, sourcePage, destPage, isMenagerIef);
    }

    /**
     * 启动单聊界面
     * @param anchor 跳转到指定的消息位置
     */
    public static void startP2PChatWithFlag(IMMessage anchor, String smsContent, String name, Context context, int iManageType, boolean touchBottom) {
        // An empty action is the default here; startP2PChatAdvanced reaches this method with a
        // null anchor.
        startP2PChatWithTag(anchor, smsContent, name, context, iManageType, touchBottom, "");
    }

    public static void startP2PChatWithTag(IMMessage anchor, String smsContent, String name, Context context, int iManageType, boolean touchBottom, String action) {
        if (TextUtils.isEmpty(IMCache.getAccount())) {
            Methods.showToast("Account fetch failed.", false);
            return;
        }

        if (IMCache.getAccount().equals(smsContent)) {
            return;
        }

        // touchBottom and action are forwarded; no index is passed on this path.
        NimUIKit.startChattingWithTouchBottom(context, smsContent,  name, SessionTypeEnum.P2P, iManageType, getP2PCustomization(), anchor, touchBottom, action);
    }

    public static void startP2PChatWithMessageFull(IMMessage anchor, String smsContent, String name, final Context context, int iManageType, boolean touchBottom, String sourcePage, String destPage, int isMenagerIef) {
        if (TextUtils.isEmpty(IMCache.getAccount())) {
            Methods.showToast("Account fetch failed.", false);
            return;
        }

        if (IMCache.getAccount().equals(smsContent)) {
            return;
        }

        // Only this path carries source and destination pages together with touchBottom and the
        // index.
        NimUIKit.startChattingWithPages(context, smsContent, name, SessionTypeEnum.P2P, iManageType, getP2PCustomization(), anchor, touchBottom, sourcePage, destPage, isMenagerIef);
    }

    /**
     * Team starts skip the account checks that the P2P paths run. This method and
     * startTeamChatWithIndex go through openTeamSession with a null anchor, while the WithMessage
     * and WithTag methods use startChatting with an action.
     */
    public static void startTeamChat(Context context, String teamId, int iManageType) {
        startTeamChatWithIndex(context, teamId, iManageType, -1);
    }

    public static void startTeamChatWithIndex(Context context, String teamId, int iManageType, int isMenagerIefExternal) {
        openTeamSession(null, teamId, context, iManageType, isMenagerIefExternal);
    }

    /**
     * Team chats opened here get an empty name, as in openTeamSession, and may carry an anchor
     * message and an action.
     */
    public static void startTeamChatWithMessage(final Context context, final String teamId, final int iManageType, IMMessage anchor, final String action, final int isMenagerIef) {
        NimUIKit.startChatting(context, teamId,  "",
                SessionTypeEnum.Team, iManageType,
                getTeamCustomization(), anchor,action,isMenagerIef);
    }

    public static void startTeamChatWithTag(final Context context, final String teamId, final int iManageType, final String action) {
        startTeamChatWithTagIndex(context, teamId, iManageType, action, -1);
    }

    /**
     * Tag-based team starts pass a null anchor, so no message position is targeted.
     */
    public static void startTeamChatWithTagIndex(final Context context, final String teamId, final int iManageType, final String action, final int isMenagerIef) {
        startTeamChatWithMessage(context, teamId, iManageType, null, action, isMenagerIef);
    }

}
