/*
 * Shows the user's lenders as one list, active lenders first and inactive after, filled from a
 * JSON cache at once and then refreshed from the network. onEnterAnimation calls loadData only
 * when the free or share-cost lender setting is on; otherwise it shows an upgrade view. loadData
 * binds cached data under "LenderMemberList" if present, and bindMembers then starts fetchMembers,
 * whose success saves the response to that cache key and binds it again with isCache false.
 * Pull-to-refresh runs the same fetch without the loading view. A bottom tip appears while
 * inactive entries lie below the visible rows, and tapping it scrolls them into view.
 */
package com.meltavex.estate.android.lender.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.logger.Logger;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.lender.adapter.LenderAdapter;
import com.meltavex.estate.android.lender.model.LenderInfo;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.view.RvEmptyView;
import com.meltavex.estate.android.view.UpgradeEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponseWrapper;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class LenderFragment extends BaseFragment implements OnPullDownListener {

    private static final String LOG_TAG = LenderFragment.class.getSimpleName();
    private View rootView;

    /**
     * Set by onRefresh and cleared in both network callbacks right after refreshComplete, so the
     * pull header is finished exactly once per refresh.
     */
    private boolean isRefreshing = false;
    private XRecyclerView recyclerView;
    private LenderAdapter adapter;
    private RvEmptyView emptyView;
    private UpgradeEmptyView upgradeEmptyView;
    private TextView inactiveTipView;
    /**
     * Set by the inactive tip's click and consumed by the next onScrolled call, which does the
     * final adjustment.
     */
    private boolean scrollToFirstInactive;
    private boolean pullRefreshEnabled = true;


    /**
     * Load-more is disabled in initViews, so nothing is needed here.
     */
    @Override
    public void onLoadMore() {

    }

    private void loadData() {
        // The same key is written in onSuccess, so a later visit shows the last successful
        // response straight away.
        JsonValue obj = JsonCache.getCachedJson("LenderMemberList");
        if (obj == null || !(obj instanceof JsonObject)) {
            // No usable cache: fetch with the full-screen loading view.
            fetchMembers(true);
        } else {
            JsonObject cache = (JsonObject) obj;
            bindMembers(cache, true);
        }
    }

    private void fetchMembers(final boolean showLoadingView) {
        INetResponseWrapper iNetResponseWrapper = new INetResponseWrapper() {

            @Override
            public void onError(INetRequest iNetRequest, JsonValue jsonValue) {
                // On error, existing rows are kept; only an empty adapter is switched to the empty
                // state via updateAdapter(null, 0, 0, false).
                if (isLoadingVisible()) {
                    hideLoadingView();
                }
                if (isRefreshing) {
                    recyclerView.refreshComplete();
                    isRefreshing = false;
                }
                if (adapter != null && adapter.getItemCount() == 0) {
                    updateAdapter(null, 0, 0, false);
                }
            }

            @Override
            public void onSuccess(INetRequest iNetRequest, JsonObject jsonObject) {
                if (isLoadingVisible()) {
                    hideLoadingView();
                }
                if (isRefreshing) {
                    recyclerView.refreshComplete();
                    isRefreshing = false;
                }
                // The response is cached before binding; isCache false lets an empty result show
                // the empty state.
                JsonCache.saveJson("LenderMemberList", jsonObject);
                bindMembers(jsonObject, false);
            }
        };
        if (showLoadingView) {
            showLoadingView();
        }
        ServiceProvider.listLenders(iNetResponseWrapper, false);
    }

    private void setListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast relies on the LinearLayoutManager installed in initViews.
                LinearLayoutManager layoutManager = (LinearLayoutManager) (recyclerView
                        .getLayoutManager());
                int lastCompletelyDisplayedItemPosition = layoutManager
                        .findLastCompletelyVisibleItemPosition();
                // Shows the tip while the last fully visible position is at most the active count
                // and inactive entries exist; with 5 active and 3 inactive, a last visible
                // position of 4 shows the tip and 7 hides it.
                if (lastCompletelyDisplayedItemPosition <= adapter.getActiveCount() &&
                        adapter.getInactiveCount() > 0) {
                    inactiveTipView.setVisibility(View.VISIBLE);
                } else {
                    inactiveTipView.setVisibility(View.GONE);
                }
                if (scrollToFirstInactive) {
                    scrollToFirstInactive = false;
                    int firstCompleteVisibleIndex = layoutManager
                            .findFirstCompletelyVisibleItemPosition();
                    // Turns the adapter position of the active count into a child index; with 5
                    // active and the first fully visible position 2, child 3 is used and the list
                    // scrolls by that child's bottom edge in pixels.
                    int inactivePosition = adapter.getActiveCount() -
                            firstCompleteVisibleIndex;
                    // The range check skips the adjustment when that position is not among the
                    // attached children.
                    if (inactivePosition >= 0 && inactivePosition < recyclerView.getChildCount()) {
                        int offset = recyclerView.getChildAt(inactivePosition).getBottom();
                        recyclerView.scrollBy(0, offset);
                    }
                }
            }
        });
        inactiveTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int activeCount = adapter.getActiveCount();
                // scrollToPosition only brings the position into view; the flag makes the
                // resulting onScrolled finish the scroll.
                recyclerView.scrollToPosition(activeCount);
                scrollToFirstInactive = true;
            }
        });
    }

    @Override
    public void onEnterAnimation(Animation animation) {
        super.onEnterAnimation(animation);
        if (SettingManager.getInstance().isShowFreeLender() || SettingManager.getInstance()
                .isShowShareCostLender()) {
            loadData();
        } else {
            boolean canRegistFreeLender = ModuleProvider.getInstance().getUserRepo().getSessionStore
                    ().getFreeLenderStatus() == 0;
            upgradeEmptyView.bindContent(R.drawable.upgrade_team_lender, R.string
                    .upgrade_lender_body, canRegistFreeLender, false, 20);
        }
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.lender_rv);
        // Pull-to-refresh drives onRefresh; load-more stays off, matching the empty onLoadMore.
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getHostActivity()));
        recyclerView.setOnPullDownListener(this);
        adapter = new LenderAdapter(this.getHostActivity());
        recyclerView.setAdapter(adapter);
        inactiveTipView = rootView.findViewById(R.id.tv_bottom_inactive);
        // The empty view is bound to the root and the list so it can replace the list when there
        // is no data.
        emptyView = new RvEmptyView((ViewGroup) rootView, recyclerView);
        upgradeEmptyView = new UpgradeEmptyView((ViewGroup) rootView, getHostActivity());
    }

    /**
     * Builds one list with all active entries followed by inactive ones, skipping null and
     * non-object items; activeList [obj, null, obj] and inactiveList [obj] give 3 entries,
     * activeListSize 2 and inactiveListSize 1.
     */
    private void bindMembers(JsonObject members, boolean isCache) {
        List<LenderInfo> listAll = new ArrayList<>();

        int activeListSize = 0;

        int inactiveListSize = 0;

        if (members != null) {
            JsonObject data = members.getJsonObject("data");
            if (data != null) {
                JsonArray activeListData = data.getJsonArray("activeList");
                if (activeListData != null && activeListData.size() > 0) {
                    for (int i = 0; i < activeListData.size(); i++) {
                        JsonValue item = activeListData.get(i);
                        if (item != null && item instanceof JsonObject) {
                            LenderInfo lenderInfo = new LenderInfo();
                            lenderInfo.fillFromJson((JsonObject) item);
                            listAll.add(lenderInfo);
                        }
                    }
                }
                // Taken from the list size after the active loop, so skipped items are not
                // counted.
                activeListSize = listAll.size();

                JsonArray inactiveListData = data.getJsonArray("inactiveList");
                if (inactiveListData != null && inactiveListData.size() > 0) {
                    for (int i = 0; i < inactiveListData.size(); i++) {
                        JsonValue item = inactiveListData.get(i);
                        if (item != null && item instanceof JsonObject) {
                            LenderInfo lenderInfo = new LenderInfo();
                            lenderInfo.fillFromJson((JsonObject) item);
                            listAll.add(lenderInfo);
                            inactiveListSize++;
                        }
                    }
                }
            }
        }

        if (isCache) {
            // Cached data still triggers a fetch, showing the loading view only when the cache
            // yielded no entries; the request starts before the cached list is shown.
            fetchMembers(listAll.size() == 0);
        }
        updateAdapter(listAll, activeListSize, inactiveListSize, isCache);
    }

    private void updateAdapter(final List<LenderInfo> cachelst, final int activeLeadSize,
                               final int inactiveLeadSize, final boolean isCache) {
        // The entries are copied into a new list before the Runnable is posted, so the adapter
        // receives its own list.
        final List<LenderInfo> newList = new ArrayList<LenderInfo>();
        if (cachelst != null) {
            newList.addAll(cachelst);
        }
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                // An empty list from the cache changes nothing, leaving the screen to the pending
                // fetch; only an empty network or error result shows the empty state and hides the
                // tip.
                if (newList.size() > 0) {
                    adapter.setData(newList, activeLeadSize, inactiveLeadSize);
                    emptyView.hide();
                    updateInactiveTip(activeLeadSize, inactiveLeadSize);
                } else {
                    if (!isCache) {
                        emptyView.showEmpty(R.drawable.activities_empty_bg, R.string
                                .lender_empty_string);
                        inactiveTipView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Same visibility rule as the scroll listener, plus text: 1 inactive entry uses the singular
     * string and 2 or more the plural.
     */
    private void updateInactiveTip(int activeLeadSize, int inactiveLeadSize) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) (recyclerView.getLayoutManager());
        int lastCompletelyDisplayedItemPosition = layoutManager
                .findLastCompletelyVisibleItemPosition();
        if (lastCompletelyDisplayedItemPosition <= activeLeadSize && inactiveLeadSize > 0) {
            inactiveTipView.setVisibility(View.VISIBLE);
            String inactiveDesc = getHostResources().getString(inactiveLeadSize > 1 ? R.string
                    .lender_inactive_members : R.string.lender_inactive_member);
            inactiveTipView.setText(inactiveDesc);
        } else {
            inactiveTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // No loading view here because the pull header already shows progress.
        isRefreshing = true;
        fetchMembers(false);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // With a non-null container, this two-argument inflate attaches the layout to container
        // and returns container, so rootView and every later lookup work on the container.
        rootView = inflater.inflate(R.layout.lender_list_layout, container);
        initViews();
        // The loading overlay goes on after initViews has built the list and empty views.
        showLoading((ViewGroup) rootView);
        Logger.t(LOG_TAG).d("onCreateView");
        // Listeners come last because they use recyclerView, inactiveTipView and adapter created
        // in initViews.
        setListeners();
        return rootView;
    }
}
