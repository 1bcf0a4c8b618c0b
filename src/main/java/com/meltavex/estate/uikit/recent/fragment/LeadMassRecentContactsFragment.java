/*
 * Lists team conversations of the AGENT_TO_LEADS chat type, on top of RecentContactBaseFragment
 * and its recentContacts, pendingContacts and adapter. Loaded contacts of that type are queued in
 * pendingContacts. Change notifications move matching contacts within recentContacts and refresh
 * the list without a full reload. Login broadcasts set the title and the state of the add button,
 * which opens ChooseGroupTextLeadFragment, and a stored errCode picks the empty-page text once.
 * createRightTitleView and createTitleView must have run before onEnterStarted or handleStatus
 * touch their views.
 */
package com.meltavex.estate.uikit.recent.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.meltavex.estate.android.errorMessage.EmptyErrorView;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.NimLoadingTitleView;
import com.meltavex.estate.im.IMManager;
import com.meltavex.estate.im.receiver.NimLoginStatusReceiver;
import com.meltavex.estate.im.session.SessionHelper;
import com.meltavex.estate.uikit.common.adapter.TAdapterDelegate;
import com.meltavex.estate.uikit.common.adapter.TViewHolder;
import com.meltavex.estate.uikit.common.util.log.LogUtil;
import com.meltavex.estate.uikit.contact.fragment.ChooseGroupTextLeadFragment;
import com.meltavex.estate.uikit.recent.adapter.RecentContactAdapter;
import com.meltavex.estate.uikit.recent.util.RecentContactsCallback;
import com.meltavex.estate.uikit.recent.util.RecentUtil;
import com.meltavex.estate.uikit.recent.viewholder.TeamRecentViewHolder;
import com.meltavex.estate.uikit.session.enums.ChatSessionEnum;

import java.util.List;

public class LeadMassRecentContactsFragment extends RecentContactBaseFragment implements TAdapterDelegate, NimLoginStatusReceiver.ILoginStatusHandler {

    private final static String TAG = LeadMassRecentContactsFragment.class.getSimpleName();
    private NimLoginStatusReceiver loginStatusReceiver;

    private NimLoadingTitleView loadingTitleView;

    /**
     * Login failure code from "retry_login_fail", with zero meaning none; updateEmptyState shows
     * its text once and resets it.
     */
    private int errCode;

    /**
     * Title-bar add button: hidden when offline or after a failed login, disabled while
     * connecting, and shown and enabled again only by the success broadcast.
     */
    private ImageView addButton;

    public static void launch(Context context) {
        TerminalIAcitvity.launchPage(context, LeadMassRecentContactsFragment.class, null);
    }

    /**
     * When the IM client is not logged in, it starts a login if the network is up; otherwise it
     * shows the disconnected title and hides addButton, which stays hidden until a
     * "retry_login_success" broadcast.
     */
    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        //判断是否登录成功了
        if (NIMClient.getStatus() != StatusCode.LOGINED) {
            //判断网络是否连接
            if (Methods.isNetworkAvailable(getHostActivity(), false)) {
                LogUtil.i(TAG, "yunxin LeadMassRecentContactsFragment onResume try login");
                IMManager.INSTANCE.talkLogin(false);
            } else {
                loadingTitleView.setTitle(com.meltavex.estate.android.R.string.chat_title_disconnect);
                addButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String getPageName() {
        // Fixed page name returned for this screen.
        return "Chats_All_Lead Mass Text";
    }

    @Override
    public View createRightTitleView(Context context, ViewGroup container) {
        loadingTitleView = new NimLoadingTitleView(getHostActivity());
        loadingTitleView.setTitle(com.meltavex.estate.android.R.string.lead_group_text);
        loadingTitleView.setTitleViewDrawable(null, null, null, null);
        return loadingTitleView;
    }

    /**
     * Creates addButton; a click opens ChooseGroupTextLeadFragment with false and then logs an
     * analytics event.
     */
    @Override
    public View createTitleView(Context context, ViewGroup container) {
        addButton = TitleBarUtils.createPlainImageView(context);
        addButton.setImageResource(com.meltavex.estate.android.R.drawable.chat_add_btn_seletor);
        //点击事件 跳转选人界面 去创建讨论组
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChooseGroupTextLeadFragment.launch(getHostActivity(), false);
                GaProvider.logFirebaseEvent("Chat_top", "Chat_leadmasstext_add");
            }
        });
        return addButton;
    }

    @Override
    protected void removeRecentContact(RecentContact recentContact) {
        // remove item
        for (RecentContact item : recentContacts) {
            if (TextUtils.equals(item.getContactId(), recentContact.getContactId())
                    && item.getSessionType() == recentContact.getSessionType()) {

                recentContacts.remove(item);
                break;
            }
        }

        updateEmptyState();
    }

    /**
     * Queues only contacts for which markTeamChatType with the AGENT_TO_LEADS ordinal returns
     * true, applying clearTag to each first; a null batch adds nothing.
     */
    @Override
    protected void handleLoadedContacts(List<RecentContact> recents, int... value) {
        if (recents != null) {
            for (RecentContact rc : recents) {
                if (RecentUtil.markTeamChatType(rc, ChatSessionEnum.AGENT_TO_LEADS.ordinal())) {
                    RecentUtil.clearTag(rc, 1L);
                    pendingContacts.add(rc);
                }
            }
        }
    }

    @Override
    protected RecentContactAdapter createAdapter() {
        return new RecentContactAdapter(getHostActivity(), recentContacts, this);
    }

    @Override
    protected String createLogTag() {
        return TAG;
    }

    @Override
    protected View createContentView2(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        // With parent as root, inflate attaches the layout and returns parent, so contentView and
        // the list lookup use that group; loading shows until the first result.
        contentView = inflater.inflate(com.meltavex.estate.android.R.layout.task_list_fragment_layout, parent);
        listView = contentView.findViewById(com.meltavex.estate.android.R.id.task_list);
        emptyErrorView = new EmptyErrorView((ViewGroup) contentView, listView);
        showLoading((ViewGroup) contentView);
        return contentView;
    }

    /**
     * Notifies the adapter, then picks the empty view: a logged-out empty list with a nonzero
     * errCode shows the mapped text and resets the code, and any other empty case shows the
     * mass-text empty string; a non-empty list hides it.
     */
    @Override
    protected void updateEmptyState() {
        adapter.notifyDataSetChanged();
        if (recentContacts.isEmpty()) {
            //判断是否登录成功了
            if (NIMClient.getStatus() != StatusCode.LOGINED) {
                if (errCode != 0) {
                    emptyErrorView.showErrorRes(com.meltavex.estate.android.R.drawable.ic_blank_no_content, IMManager.INSTANCE.getTextResIdByErrCode(errCode));
                    errCode = 0;
                } else {
                    emptyErrorView.showErrorRes(com.meltavex.estate.android.R.drawable.ic_blank_no_content, com.meltavex.estate.android.R.string.chat_lead_mass_text_empty_text);
                }
            } else {
                emptyErrorView.showErrorRes(com.meltavex.estate.android.R.drawable.ic_blank_no_content, com.meltavex.estate.android.R.string.chat_lead_mass_text_empty_text);
            }
        } else {
            emptyErrorView.hide();
        }
    }


    /**
     * Only changed contacts whose chat type equals the AGENT_TO_LEADS ordinal are handled; each
     * has clearTag applied and goes through moveToTop on recentContacts. For example, changes [A
     * of that type, B of another] skip B, move A, and refresh once; with no match, nothing is
     * refreshed.
     */
    @Override
    protected void onRecentContactsChanged(List<RecentContact> recentContacts1) {
        boolean hasNew = false;
        for (RecentContact rc : recentContacts1) {
            if (RecentUtil.getChatSessionType(rc) != ChatSessionEnum.AGENT_TO_LEADS.ordinal()) {
                continue;
            }
            hasNew = true;
            RecentUtil.clearTag(rc, 1L);

            RecentUtil.moveToTop(rc, recentContacts);
        }
        if (hasNew) {
            refreshList(false);
        }


    }

    // -------------------- 观察者 --------------------

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        // Unregisters the receiver created in registerObservers.
        getHostActivity().unregisterReceiver(loginStatusReceiver);
    }

    @Override
    protected void registerObservers(boolean register) {
        super.registerObservers(register);
        // A new receiver is built with this fragment as handler, and the field keeps the one to
        // unregister.
        loginStatusReceiver = new NimLoginStatusReceiver(this);
        loginStatusReceiver.register(getHostActivity());
    }

    @Override
    public Class<? extends TViewHolder> getViewHolderClass(int position) {
        // Every row uses the team view holder.
        return TeamRecentViewHolder.class;
    }


    @Override
    public void handleStatus(Intent intent) {
        // Other actions are ignored; addButton must exist, since each branch changes it.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            //登录失败
            if (intent.getAction().equals("retry_login_fail")) {
                // Saved before the reload so that the empty page can show the matching text; a
                // missing extra gives zero.
                errCode = intent.getIntExtra("err_code", 0);
                loadingTitleView.setTitle(com.meltavex.estate.android.R.string.chat_title_disconnect);
                loadingTitleView.setProgressBarVisible(false);
                addButton.setVisibility(View.GONE);
                // 触发空白页刷新
                loadRecentContacts(false);
            }
            //登录中
            else if (intent.getAction().equals("retry_login_connecting")) {
                loadingTitleView.setTitle(com.meltavex.estate.android.R.string.chat_title_connecting);
                loadingTitleView.setProgressBarVisible(true);
                // Only disabled here, so the button can remain visible but inert while connecting.
                addButton.setEnabled(false);
            }
            //登录成功
            else if (intent.getAction().equals("retry_login_success")) {
                loadingTitleView.setTitle(com.meltavex.estate.android.R.string.lead_group_text);
                loadingTitleView.setProgressBarVisible(false);
                // Visibility and enabled state are both restored, undoing the fail and connecting
                // branches.
                addButton.setVisibility(View.VISIBLE);
                addButton.setEnabled(true);
                //触发空白页刷新
                loadRecentContacts(false);
            }
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    protected void setupViews() {
        // A click logs an analytics event and then opens a team chat tagged with the
        // AGENT_TO_LEADS ordinal; summaries are null, and count changes go to updateBadgeCount.
        callback = new RecentContactsCallback() {
            @Override
            public void onContactClick(RecentContact recentContact) {
                GaProvider.logFirebaseEvent("Chat_top", "Chat_leadmasstext_select");
                SessionHelper.startTeamChat(getHostActivity(), recentContact.getContactId(), ChatSessionEnum.AGENT_TO_LEADS.ordinal());
            }

            @Override
            public String getTipSummary(RecentContact recentContact) {
                return null;
            }

            @Override
            public String getAttachmentSummary(MsgAttachment attachment) {
                return null;
            }

            @Override
            public void onCountChanged(int count) {
                updateBadgeCount(count);
            }

            @Override
            public void onDataChanged() {

            }
        };
    }
}
