package com.meltavex.estate.uikit.recent.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.errorMessage.EmptyErrorView;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.im.session.SessionHelper;
import com.meltavex.estate.uikit.common.adapter.TAdapterDelegate;
import com.meltavex.estate.uikit.common.adapter.TViewHolder;
import com.meltavex.estate.uikit.recent.activity.ChatContactDrawerActivity;
import com.meltavex.estate.uikit.recent.adapter.RecentContactAdapter;
import com.meltavex.estate.uikit.recent.util.RecentContactsCallback;
import com.meltavex.estate.uikit.recent.util.RecentUtil;
import com.meltavex.estate.uikit.recent.viewholder.CommonRecentViewHolder;
import com.meltavex.estate.uikit.recent.viewholder.TeamRecentViewHolder;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/** The desktop's chats tab: every recent chat, newest first; its title button opens the contacts drawer. */
public class RecentContactsFragment extends RecentContactBaseFragment implements TAdapterDelegate {
    private static final String TAG = RecentContactsFragment.class.getSimpleName();

    @Override
    public String getPageName() {
        return "Chats";
    }

    /** No back: the tab is the desktop's root, which has no page to go back to (NewDesktopActivity.goBack throws). */
    @Override
    public View createLeftTitleView(Context context, ViewGroup container) {
        return null;
    }

    @Override
    public View createRightTitleView(Context context, ViewGroup container) {
        TextView title = TitleBarUtils.createTitleTextView(context);
        title.setText(R.string.chat_tab_title);
        return title;
    }

    @Override
    public View createTitleView(Context context, ViewGroup container) {
        ImageView contacts = TitleBarUtils.createPlainImageView(context);
        contacts.setImageResource(R.drawable.chat_add_btn_seletor);
        contacts.setOnClickListener(v -> ChatContactDrawerActivity.launch(getHostActivity()));
        return contacts;
    }

    /** Scrolls to the next chat with unread messages after the first one shown, wrapping round. */
    public void jumpToNextUnread() {
        if (listView == null || recentContacts.isEmpty()) {
            return;
        }
        int start = listView.getFirstVisiblePosition();
        for (int i = 1; i <= recentContacts.size(); i++) {
            int p = (start + i) % recentContacts.size();
            if (recentContacts.get(p).getUnreadCount() > 0) {
                listView.setSelection(p);
                return;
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
    protected View createContentView2(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.task_list_fragment_layout, parent, false);
        listView = contentView.findViewById(R.id.task_list);
        emptyErrorView = new EmptyErrorView((ViewGroup) contentView, listView);
        return contentView;
    }

    @Override
    protected void updateEmptyState() {
        adapter.notifyDataSetChanged();
        if (recentContacts.isEmpty()) {
            emptyErrorView.showErrorRes(R.drawable.ic_blank_no_content, R.string.chat_session_empty_text);
        } else {
            emptyErrorView.hide();
        }
    }

    @Override
    protected void handleLoadedContacts(List<RecentContact> recents, int... value) {
        if (recents != null) {
            pendingContacts.addAll(recents);
        }
    }

    @Override
    protected void onRecentContactsChanged(List<RecentContact> changed) {
        for (RecentContact rc : changed) {
            RecentUtil.moveToTop(rc, recentContacts);
        }
        refreshList(true);
    }

    @Override
    protected void removeRecentContact(RecentContact recentContact) {
        for (RecentContact item : recentContacts) {
            if (item.getContactId().equals(recentContact.getContactId())
                    && item.getSessionType() == recentContact.getSessionType()) {
                recentContacts.remove(item);
                break;
            }
        }
        refreshList(true);
    }

    @Override
    protected void setupViews() {
        callback = new RecentContactsCallback() {
            @Override
            public void onContactClick(RecentContact recent) {
                int chatType = RecentUtil.getChatSessionType(recent);
                if (recent.getSessionType() == SessionTypeEnum.Team) {
                    SessionHelper.startTeamChat(getHostActivity(), recent.getContactId(), chatType);
                } else {
                    SessionHelper.startP2PChat(getHostActivity(), recent.getContactId(), "", chatType);
                }
            }

            @Override
            public String getTipSummary(RecentContact recent) {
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

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Class<? extends TViewHolder> getViewHolderClass(int position) {
        return recentContacts.get(position).getSessionType() == SessionTypeEnum.Team
                ? TeamRecentViewHolder.class : CommonRecentViewHolder.class;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
