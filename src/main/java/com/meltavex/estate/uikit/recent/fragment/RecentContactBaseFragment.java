package com.meltavex.estate.uikit.recent.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meltavex.estate.android.errorMessage.EmptyErrorView;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.im.IMManager;
import com.meltavex.estate.uikit.recent.adapter.RecentContactAdapter;
import com.meltavex.estate.uikit.recent.util.RecentContactsCallback;
import com.meltavex.estate.uikit.recent.util.RecentUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of recent chats. Subclasses pick which chats it holds (handleLoadedContacts fills
 * pendingContacts from what was loaded), how the view looks and what a tap does (callback).
 */
public abstract class RecentContactBaseFragment extends BaseFragment {
    protected final List<RecentContact> recentContacts = new ArrayList<>();
    protected final List<RecentContact> pendingContacts = new ArrayList<>();
    protected RecentContactAdapter adapter;
    protected View contentView;
    protected ListView listView;
    protected EmptyErrorView emptyErrorView;
    protected RecentContactsCallback callback;

    private final Observer<List<RecentContact>> changeObserver = this::onRecentContactsChanged;
    private final Observer<RecentContact> deleteObserver = this::removeRecentContact;

    protected abstract RecentContactAdapter createAdapter();

    protected abstract String createLogTag();

    protected abstract View createContentView2(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState);

    protected abstract void updateEmptyState();

    protected abstract void onRecentContactsChanged(List<RecentContact> recentContacts);

    protected abstract void handleLoadedContacts(List<RecentContact> recents, int... value);

    protected abstract void removeRecentContact(RecentContact recentContact);

    protected abstract void setupViews();

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = createContentView2(inflater, container, savedInstance);
        setupViews();
        adapter = createAdapter();
        adapter.setCallback(callback);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, v, position, id) -> {
            if (callback != null && position < recentContacts.size()) {
                callback.onContactClick(recentContacts.get(position));
            }
        });
        registerObservers(true);
        loadRecentContacts(false);
        return view;
    }

    /** Called once with true when the view is made; subclasses add their own registrations. */
    protected void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeRecentContact(changeObserver, register);
        service.observeRecentContactDeleted(deleteObserver, register);
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeRecentContact(changeObserver, false);
        service.observeRecentContactDeleted(deleteObserver, false);
    }

    /** Loads the recent chats again; those handleLoadedContacts keeps replace the list. */
    protected void loadRecentContacts(final boolean notifyCount) {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallback<List<RecentContact>>() {
            @Override
            public void onSuccess(List<RecentContact> loaded) {
                pendingContacts.clear();
                handleLoadedContacts(loaded);
                recentContacts.clear();
                recentContacts.addAll(pendingContacts);
                removeLoadingView();
                refreshList(notifyCount);
            }

            @Override
            public void onFailed(int code) {
                removeLoadingView();
                refreshList(false);
            }

            @Override
            public void onException(Throwable exception) {
                onFailed(0);
            }
        });
    }

    /** Newest first, then the empty state; with notifyCount the unread total goes to the callback. */
    protected void refreshList(boolean notifyCount) {
        RecentUtil.sortRecentContacts(recentContacts);
        updateEmptyState();
        if (callback != null) {
            callback.onDataChanged();
            if (notifyCount) {
                int unread = 0;
                for (RecentContact rc : recentContacts) {
                    unread += rc.getUnreadCount();
                }
                callback.onCountChanged(unread);
            }
        }
    }

    /** Refreshes the chat badge from the unread total. */
    protected void updateBadgeCount(int count) {
        IMManager.INSTANCE.getChatBuddleAndRefresh();
    }
}
