/*
 * Shows the team's members, with accepted members first and invited ones after them. When the
 * enter animation runs, a cached response stored under TeamMemberList is rendered at once and a
 * network refresh follows; without a cache the list is fetched behind a loading view. Each
 * successful fetch replaces the cache and re-renders. A receiver registered for
 * team_add_member_action refetches after a member is added. Users without MANAGE_TEAM see only
 * members with status 0, and only users with it get the button that jumps to the invited part of
 * the list.
 */
package com.meltavex.estate.android.team.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.logger.Logger;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.permission.Permission;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.team.adapter.TeamAdapter;
import com.meltavex.estate.android.team.model.TeamMemberInfo;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.view.RvEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponseWrapper;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class TeamFragment extends BaseFragment {

    private static final String TAG = TeamFragment.class.getSimpleName();

    private XRecyclerView recyclerView;
    private TeamAdapter adapter;
    private TextView inactiveView;
    private View rootView;
    private RvEmptyView emptyView;
    /**
     * Refreshes without the loading view, so the current list stays visible while new data
     * arrives.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fetchMembers(false);
        }
    };

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        IntentFilter filter = new IntentFilter("team_add_member_action");
        // Registered here and unregistered in onEnterDestroyed; the two calls must stay paired.
        getHostActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        getHostActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onEnterAnimation(Animation animation) {
        super.onEnterAnimation(animation);
        loadCachedMembers();
    }

    private void loadCachedMembers() {
        JsonValue cache = JsonCache.getCachedJson("TeamMemberList");
        if (cache == null) {
            fetchMembers(true);
        } else {
            parseMembers(cache, true);
        }
    }

    /**
     * The inactive button sets this when it jumps to the first invited row; the next onScrolled
     * clears it and makes the extra scroll.
     */
    boolean scrollToTopPending;

    /**
     * The loading view is shown only when asked for, and it is hidden on both outcomes. An error
     * replaces the list with the empty state only when the adapter has no items, so a failed
     * refresh keeps rows already shown.
     */
    private void fetchMembers(boolean showLoading) {
        INetResponseWrapper callback = new INetResponseWrapper() {
            @Override
            public void onError(INetRequest iNetRequest, JsonValue jsonValue) {
                hideLoadingView();
                if (adapter != null && adapter.getItemCount() == 0) {
                    updateMembers(0, 0, null, false);
                }
            }

            @Override
            public void onSuccess(INetRequest request, JsonObject response) {
                hideLoadingView();
                // The raw response is cached before parsing, so the next visit starts from it.
                JsonCache.saveJson("TeamMemberList", response);
                parseMembers(response, false);
            }
        };
        if(showLoading){
            showLoadingView();
        }
        ServiceProvider.listTeamMembersCluster(callback);
    }

    // After jumping to the first inactive member, scroll once more by the bottom of that row
    private void setListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The button shows while the last fully visible position is at or before
                // activeCount, that is, while the invited rows are not yet fully in view. Example:
                // with 5 accepted and 2 invited members, a last visible position of 4 shows the
                // button and 6 hides it.
                int firstItem = layoutManager.findLastCompletelyVisibleItemPosition();
                if (firstItem <= adapter.getActiveCount() && adapter.getInactiveCount() > 0
                        && ModuleProvider.getInstance().getUserPermissionRepo().hasPermissions(Permission.MANAGE_TEAM)) {
                    inactiveView.setVisibility(View.VISIBLE);
                } else {
                    inactiveView.setVisibility(View.GONE);
                }
                if (scrollToTopPending) {
                    scrollToTopPending = false;
                    // Converts the adapter position activeCount into a child index. With
                    // activeCount 5 and first visible position 2, child 3 is used, and the list
                    // scrolls by its bottom. The index check skips the scroll when that row is not
                    // among the laid-out children.
                    int index = adapter.getActiveCount() - layoutManager.findFirstVisibleItemPosition();
                    if (index >= 0 && index < recyclerView.getChildCount()) {
                        View view = recyclerView.getChildAt(index);
                        int bottom = view.getBottom();
                        recyclerView.scrollBy(0, bottom);
                    }
                }
            }
        });
        inactiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // scrollToPosition only brings the row into view; the flag lets the following
                // onScrolled finish the move.
                recyclerView.scrollToPosition(adapter.getActiveCount());
                scrollToTopPending = true;
            }
        });
    }

    private void initViews() {
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.team_rv);
        // Pull-to-refresh and load-more are off, so data comes only from the cache, fetches and
        // the add-member broadcast.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new TeamAdapter(getHostActivity());
        recyclerView.setAdapter(adapter);
        inactiveView = rootView.findViewById(R.id.tv_bottom_inactive);
        emptyView = new RvEmptyView((ViewGroup) rootView, recyclerView);
    }

    private void showMembers(List<TeamMemberInfo> list, int activeCount, int inactiveCount, boolean isCache) {
        // Without MANAGE_TEAM only items with status 0 are kept; the counts are passed on as
        // given.
        if (!ModuleProvider.getInstance().getUserPermissionRepo().hasPermissions(Permission.MANAGE_TEAM) && list != null) {
            list = Observable.fromIterable(list).filter(item -> item.status == 0).toList().blockingGet();
        }
        if (list != null && list.size() > 0) {
            adapter.setData(list, activeCount, inactiveCount);
            updateInactiveButton(activeCount, inactiveCount);
            emptyView.hide();
        } else {
            // Empty cached data draws nothing, because parseMembers follows it with a network
            // fetch. Only an empty network result or an error shows the empty message, with the
            // four characters of PLUS in bold.
            if (!isCache) {
                String empty = getHostResources().getString(R.string.team_no_member);
                SpannableString boldUpgrade = new SpannableString(empty);
                boldUpgrade.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), empty.indexOf("PLUS"),
                        empty.indexOf("PLUS") + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                emptyView.showEmptyText(R.drawable.activities_empty_bg, boldUpgrade);
                inactiveView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one list from data.agreedMembers and then data.invitedMembers, skipping entries that
     * are not objects. activeCount is the number of accepted entries parsed and inactiveCount the
     * number of invited ones. For example, 3 and 2 valid entries give a list of 5 with counts 3
     * and 2. A missing data object yields an empty list with zero counts.
     */
    private void parseMembers(JsonValue response, boolean isCache) {
        List<TeamMemberInfo> data = new ArrayList<>();
        int activeCount = 0;
        int inactiveCount = 0;
        if (response != null && (response instanceof JsonObject)) {
            JsonObject dataObject = ((JsonObject) response).getJsonObject("data");
            if (dataObject != null) {
                JsonArray agreedArray = dataObject.getJsonArray("agreedMembers");
                if (agreedArray != null && agreedArray.size() > 0) {
                    for (int i = 0; i < agreedArray.size(); i++) {
                        JsonValue item = agreedArray.get(i);
                        if (item != null && item instanceof JsonObject) {
                            TeamMemberInfo info = new TeamMemberInfo();
                            info.parseData((JsonObject) item);
                            data.add(info);
                        }
                    }
                }
                activeCount = data.size();
                JsonArray invitedArray = dataObject.getJsonArray("invitedMembers");
                if (invitedArray != null && invitedArray.size() > 0) {
                    for (int i = 0; i < invitedArray.size(); i++) {
                        JsonValue item = invitedArray.get(i);
                        if (item != null && item instanceof JsonObject) {
                            TeamMemberInfo info = new TeamMemberInfo();
                            info.parseData((JsonObject) item);
                            data.add(info);
                            inactiveCount++;
                        }
                    }
                }
            }
            // Cached data that is a JsonObject is followed by a fetch, which shows the loading
            // view only when the cache held no members.
            if (isCache) {
                fetchMembers(data.size() == 0);
            }
        }
        updateMembers(activeCount, inactiveCount, data, isCache);
    }

    private void updateMembers(final int activeCount, final int inactiveCount, List<TeamMemberInfo> data, boolean isCache) {
        // Rendering goes through runOnUiThreadIfAttached because this is reached from network
        // callbacks as well as from the cache path.
        runOnUiThreadIfAttached(() -> {
            showMembers(data, activeCount, inactiveCount, isCache);
        });
    }

    /**
     * Applies the same visibility rule as the scroll listener after new data arrives, and also
     * sets the label: the plural string for more than one invited member, the singular for one.
     */
    private void updateInactiveButton(int activeCount, int inactiveCount) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
        // 当显示的是inactive member时隐藏inactive按钮
        if (firstVisibleItem <= activeCount && inactiveCount > 0
                && ModuleProvider.getInstance().getUserPermissionRepo().hasPermissions(Permission.MANAGE_TEAM)) {
            inactiveView.setVisibility(View.VISIBLE);
            String format = getHostResources().getString(
                    inactiveCount > 1 ? R.string.team_inactive_members : R.string.team_inactive_member);
            inactiveView.setText(format);
        } else {
            inactiveView.setVisibility(View.GONE);
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.team_list_layout, container);
        // initViews must come before setListeners, which attaches listeners to the list and button
        // it finds.
        initViews();
        showLoading((ViewGroup) rootView);
        Logger.t(TAG).d("TeamFragment:onCreateView");
        setTitle(getHostActivity().getResources().getString(R.string.team_fragment_title));
        setListeners();
        return rootView;
    }
}
