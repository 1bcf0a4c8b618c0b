/*
 * Shows a list of recent conversations in a page opened through TerminalIAcitvity, on top of
 * RecentContactBaseFragment, which owns recentContacts, pendingContacts, adapter and the load
 * cycle. Each loaded batch goes through handleLoadedContacts, which keeps only the contacts
 * RecentUtil.isFlaggedContact accepts in pendingContacts. Any change notification triggers a full
 * reload. Login broadcasts received by NimLoginStatusReceiver drive the title text and store an
 * errCode, which updateEmptyState uses once to pick the empty-page message. A bus subscription
 * removes the contact named by an AiQualifyStatusChanged event.
 */
package com.meltavex.estate.uikit.recent.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.meltavex.estate.android.errorMessage.EmptyErrorView;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.Events;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.NimLoadingTitleView;
import com.meltavex.estate.im.IMManager;
import com.meltavex.estate.im.receiver.NimLoginStatusReceiver;
import com.meltavex.estate.im.session.SessionHelper;
import com.meltavex.estate.uikit.common.adapter.TAdapterDelegate;
import com.meltavex.estate.uikit.common.adapter.TViewHolder;
import com.meltavex.estate.uikit.common.util.log.LogUtil;
import com.meltavex.estate.uikit.recent.adapter.RecentContactAdapter;
import com.meltavex.estate.uikit.recent.util.RecentContactsCallback;
import com.meltavex.estate.uikit.recent.util.RecentUtil;
import com.meltavex.estate.uikit.recent.viewholder.CommonRecentViewHolder;
import com.meltavex.estate.uikit.uinfo.UserInfoHelper;

import io.reactivex.disposables.Disposable;

import java.util.Iterator;
import java.util.List;

/**
 * desc: 对话列表
 */
public class AiAssistantRecentContactsFragment extends RecentContactBaseFragment implements TAdapterDelegate, NimLoginStatusReceiver.ILoginStatusHandler {

    private final static String TAG = AiAssistantRecentContactsFragment.class.getSimpleName();
    private NimLoginStatusReceiver loginStatusReceiver;

    private NimLoadingTitleView loadingTitleView;

    /**
     * Login failure code from the last "retry_login_fail" broadcast, with zero meaning none is
     * pending; updateEmptyState shows its text once and then resets it, so later empty states fall
     * back to the generic text.
     */
    private int errCode;

    /**
     * Kept so onEnterDestroyed can dispose the bus subscription; it stays null until onViewCreated
     * runs.
     */
    private Disposable eventSubscription;

    public static void launch(Context context) {
        TerminalIAcitvity.launchPage(context, AiAssistantRecentContactsFragment.class, null);
    }

    /**
     * Runs on each entry: when the IM client is not logged in, it starts a login if the network is
     * up (the outcome arrives later through handleStatus), otherwise it shows the disconnected
     * title at once; loadingTitleView must already exist from createRightTitleView.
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
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The filter compares classes exactly, so only AiQualifyStatusChanged itself passes, not
        // subclasses; the Disposable is kept for cleanup.
        eventSubscription = BusProvider.getInstance()
                .observe()
                .filter(o -> o.getClass().equals(Events.AiQualifyStatusChanged.class))
                .subscribe(o -> onAiQualifyStatusChanged(o));
    }

    /**
     * Removes at most the first contact whose id equals event.accId, matching on id alone and
     * ignoring session type; the declared Exception fits the RxJava Consumer used in
     * onViewCreated.
     */
    private void onAiQualifyStatusChanged(Object o) throws Exception {
        Events.AiQualifyStatusChanged event = (Events.AiQualifyStatusChanged) o;
        boolean flag = false;
        //移除对话
        Iterator<RecentContact> iterator = recentContacts.iterator();
        while (iterator.hasNext()) {
            //如果存在于需要移除的ai
            if (iterator.next().getContactId().equals(event.accId)) {
                iterator.remove();
                flag = true;
                break;
            }
        }
        // The adapter and empty view are refreshed only when a contact was actually removed.
        if (flag) {
            updateEmptyState();
        }
    }

    /**
     * Creates loadingTitleView, which onEnterStarted and handleStatus later retitle; the starting
     * title is the following text with no drawables.
     */
    @Override
    public View createRightTitleView(Context context, ViewGroup container) {
        loadingTitleView = new NimLoadingTitleView(getHostActivity());
        loadingTitleView.setTitle(com.meltavex.estate.android.R.string.lead_ai_assistant_following_text);
        loadingTitleView.setTitleViewDrawable(null, null, null, null);
        return loadingTitleView;
    }

    /**
     * A match needs both the same contact id and the same session type, and TextUtils.equals also
     * treats two null ids as equal; break exits right after remove, so the for-each iterator never
     * advances over the changed list. The empty state is refreshed even when nothing matched.
     */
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

    @Override
    protected void handleLoadedContacts(List<RecentContact> recents, int... value) {
        // Cleared first, so each load rebuilds pendingContacts from the new batch alone.
        pendingContacts.clear();
        // A null batch leaves pendingContacts empty.
        if (recents != null) {
            for (RecentContact rc : recents) {
                if (RecentUtil.isFlaggedContact(rc)) {
                    // Each accepted contact has clearTag applied before it is queued.
                    RecentUtil.clearTag(rc, 1L);
                    pendingContacts.add(rc);
                }
            }
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is clickable.
        return true;
    }

    @Override
    protected RecentContactAdapter createAdapter() {
        // The adapter reads recentContacts, so every edit to that list is followed by
        // notifyDataSetChanged in updateEmptyState.
        return new RecentContactAdapter(getHostActivity(), recentContacts, this);
    }

    @Override
    protected String createLogTag() {
        return TAG;
    }

    @Override
    protected View createContentView2(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        // With a non-null root, inflate attaches the layout to parent and returns parent, so
        // contentView is the parent group; the loading view stays until the first load completes.
        contentView = inflater.inflate(com.meltavex.estate.android.R.layout.task_list_fragment_layout, parent);
        listView = contentView.findViewById(com.meltavex.estate.android.R.id.task_list);
        emptyErrorView = new EmptyErrorView((ViewGroup) contentView, listView);
        showLoading((ViewGroup) contentView);
        return contentView;
    }

    /**
     * Always notifies the adapter first. On an empty list while logged out, a nonzero errCode
     * picks its mapped text and is reset to zero, so the next empty refresh shows the generic
     * text; logged in, or with no code, the generic text is shown. A non-empty list hides the
     * view.
     */
    @Override
    protected void updateEmptyState() {
        adapter.notifyDataSetChanged();
        if (recentContacts.isEmpty()) {
            //判断是否登录成功了
            if (NIMClient.getStatus() != StatusCode.LOGINED) {
                LogUtil.i(TAG, "yunxin : notifyDataSetChanged, errCode:" + errCode);
                if (errCode != 0) {
                    emptyErrorView.showErrorRes(com.meltavex.estate.android.R.drawable.ic_blank_no_content, IMManager.INSTANCE.getTextResIdByErrCode(errCode));
                    errCode = 0;
                } else {
                    emptyErrorView.showErrorRes(com.meltavex.estate.android.R.drawable.ic_blank_no_content, com.meltavex.estate.android.R.string.chat_session_empty_text);
                }
            } else {
                emptyErrorView.showErrorRes(com.meltavex.estate.android.R.drawable.ic_blank_no_content, com.meltavex.estate.android.R.string.chat_session_empty_text);
            }
        } else {
            emptyErrorView.hide();
        }
    }


    @Override
    protected void onRecentContactsChanged(List<RecentContact> recentContacts1) {
        // Ignores the changed items and reloads the whole list with force set.
        loadRecentContacts(true);
    }

    // -------------------- 观察者 --------------------

    @Override
    public void onEnterDestroyed() {
        // Disposes the bus subscription if it was made, then unregisters the receiver created in
        // registerObservers.
        super.onEnterDestroyed();
        if (eventSubscription != null) {
            eventSubscription.dispose();
        }
        getHostActivity().unregisterReceiver(loginStatusReceiver);
    }

    @Override
    protected void registerObservers(boolean register) {
        super.registerObservers(register);
        // A new receiver is built with this fragment as handler; the field holds the one
        // onEnterDestroyed unregisters.
        loginStatusReceiver = new NimLoginStatusReceiver(this);
        loginStatusReceiver.register(getHostActivity());
    }

    @Override
    public Class<? extends TViewHolder> getViewHolderClass(int position) {
        return CommonRecentViewHolder.class;
    }

    @Override
    public void onEnterAnimation(Animation nextAnim) {
        super.onEnterAnimation(nextAnim);
        // The first load is deferred until the enter animation starts.
        loadRecentContacts(false);
    }

    @Override
    public void handleStatus(Intent intent) {
        // Actions other than the three names below are ignored.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            //登录失败
            if (intent.getAction().equals("retry_login_fail")) {
                // Stored before the reload so that updateEmptyState sees the code; a missing extra
                // gives zero, which means the generic empty text.
                errCode = intent.getIntExtra("err_code", 0);
                loadingTitleView.setTitle(com.meltavex.estate.android.R.string.chat_title_disconnect);
                loadingTitleView.setProgressBarVisible(false);
                // 触发空白页刷新
                loadRecentContacts(false);
            }
            //登录中
            else if (intent.getAction().equals("retry_login_connecting")) {
                loadingTitleView.setTitle(com.meltavex.estate.android.R.string.chat_title_connecting);
                loadingTitleView.setProgressBarVisible(true);
            }
            //登录成功
            else if (intent.getAction().equals("retry_login_success")) {
                loadingTitleView.setTitle(com.meltavex.estate.android.R.string.lead_ai_assistant_following_text);
                loadingTitleView.setProgressBarVisible(false);
                //触发空白页刷新
                loadRecentContacts(false);
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * A click opens a one-to-one chat using the contact's display name and the type from
     * RecentUtil, then logs an analytics event; both summaries return null, and count changes go
     * to updateBadgeCount.
     */
    @Override
    protected void setupViews() {
        callback = new RecentContactsCallback() {
            @Override
            public void onContactClick(RecentContact recentContact) {
                SessionHelper.startP2PChat(getHostActivity(), recentContact.getContactId(),
                        UserInfoHelper.getDisplayName(recentContact.getContactId(), recentContact.getSessionType()),
                        RecentUtil.getChatSessionType(recentContact));
                GaProvider.logFirebaseEvent("Chat_list", "Chat_AI_select");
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
