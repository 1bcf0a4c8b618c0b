/*
 * Shows a paged, pull-to-refresh list of team members who have new leads, and opens a member's
 * leads when a row is tapped. When the enter animation runs, a cached first page for the current
 * user is shown and then page 0 is requested. Responses pass through responseListener into
 * showMembers, which replaces or appends adapter rows depending on whether a refresh, a load-more
 * or a plain load is in progress. isRefreshing, isLoadingMore, hasMore and offset form the shared
 * paging state: onRefresh sets offset to 0, onLoadMore advances it while hasMore is true, and the
 * failure path steps it back. A lead-detail-update broadcast resets that state and reloads; the
 * receiver is registered in onEnterCreated and removed in onEnterDestroyed.
 */
package com.meltavex.estate.android.chime.memebrNewlead;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.chime.newLeads.NewLeadsFragment;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.ListViewScrollListener;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.ListEmptyView;
import com.meltavex.estate.android.view.ScrollOverListView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员新增的lead
 */
public class MemberNewleadFragment extends BaseFragment implements OnPullDownListener {
    /**
     * True while a pull-to-refresh request is pending. It decides whether an answer replaces the
     * rows and stops the pull spinner.
     */
    private boolean isRefreshing = false;
    /**
     * True while a next-page request is pending. It decides whether an answer is appended and
     * resets the footer.
     */
    private boolean isLoadingMore = false;
    /**
     * Taken from the server's hasMore flag and forced false for cached data. While it is false,
     * onLoadMore does nothing.
     */
    private boolean hasMore = false;
    private View layoutRoot;
    /**
     * Set when no usable cache was shown. It makes requestData show the full loading view instead
     * of the smaller progress indicator.
     */
    private boolean useLoadingView;

    /**
     * A page index, not a row offset: it is sent as the first request argument, matched against
     * the request's pageNo, and stepped by one per page.
     */
    private int offset = 0;
    private int pageSize = 10;

    private ScrollOverListView listView;
    private ChimeMemberNewleadAdapter adapter;
    private ListEmptyView emptyView;


    /**
     * Opens the tapped member's new leads, passing the member id and display name.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Header rows count in the list position, so they are subtracted to get the adapter
            // index. With one header, a tap at position 3 selects item 2.
            position -= listView.getHeaderViewsCount();
            final MemberNewLeadListInfo mNLLI = (MemberNewLeadListInfo) adapter.getItem(position);
            Bundle args = new Bundle();
            args.putLong("member_user_id", mNLLI.memberUserId);
            // A missing part is left out of the joined name.
            args.putString("member_name", ((mNLLI.firstName == null ? "" : mNLLI.firstName) + " " + (mNLLI.lastName == null ? "" : mNLLI.lastName)).trim());
            NewLeadsFragment.launch(getHostActivity(), 1, args);
            GaProvider.trackEvent("Chime_Members With New Leads", "Click A Member Inside");
            GaProvider.logFirebaseEvent("Chime_members", "Members_number_membername_lead");
        }
    };
    private INetResponse responseListener = new INetResponse() {
        @Override
        public void handleResult(INetRequest request, final JsonValue jsonValue) {
            // Both indicators are hidden here because requestData may have shown either one.
            hideLoadingView();
            hideProgress();
            // An answer for another page than the one now asked for (a load-more overtaken by a
            // refresh) is dropped.
            if (request != null && request.getData().getNum("pageNo") != offset) {
                return;
            }

            // On success the rows are shown as network data, so hasMore is taken from the
            // response.
            if (Methods.checkResponse(jsonValue, true, 330009)) {
                showMembers(jsonValue,false);
                // A first-page response is cached under the current user id, so another user never
                // sees it.
                if (offset == 0) {
                    JsonCache.saveJsonById(JsonCache.JASONCACHETYPE.memberAllNewLead, String.valueOf(ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId()), jsonValue);
                }
            } else {
                // On failure, the in-progress state is cleared so the pull or footer spinner
                // stops, and a load-more offset is stepped back. Rows already shown stay.
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        if (isRefreshing) {
                            isRefreshing = false;
                            listView.stopRefresh();
                        } else if (isLoadingMore) {
                            isLoadingMore = false;
                            // Example: a failed load of page 2 puts offset back to 1, so the next
                            // onLoadMore asks for page 2 again.
                            offset--;
                            listView.resetLoadingState();
                        }
                        if (adapter.getCount() <= 0) {
                            emptyView.showEmpty(R.drawable.activities_empty_bg, R.string.member_new_lead_empty_text);
                        } else {
                            emptyView.hide();
                        }

                    }
                });
            }
        }
    };
    /**
     * Resets paging and asks for page 0. With both flags cleared, requestData shows an indicator
     * and showMembers takes the plain replace branch.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            offset = 0;
            pageSize = 10;
            isLoadingMore = false;
            isRefreshing = false;
            hasMore = false;
            requestData();
        }
    };

    /**
     * The cache goes first so rows appear at once. The network answer then replaces them, since
     * neither flag is set.
     */
    private void loadInitialData() {
        loadCachedData();
        requestData();
    }

    private void loadCachedData() {
        JsonValue cachedJson = JsonCache.getCachedJsonById(JsonCache.JASONCACHETYPE.memberAllNewLead,String.valueOf(ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId()));
        // Anything other than a cached JsonObject counts as no cache.
        if (cachedJson == null || !(cachedJson instanceof JsonObject)) {
            useLoadingView = true;
        } else {
            showMembers(cachedJson,true);
        }
    }


    /**
     * An indicator is shown only for a plain load, because refresh and load-more have their own
     * spinners in the list.
     */
    private void requestData() {
        if (!isLoadingMore && !isRefreshing) {
            if (useLoadingView) {
                showLoadingView();
            } else {
                showProgress();
            }
        }

        // The request runs asynchronously and its answer arrives in responseListener.
        ServiceProvider.listNewAssignMembers(this.offset, this.pageSize, this.responseListener);
    }


    private void initViews() {
        this.setTitle("Members");
        showLoading((ViewGroup) layoutRoot);
        listView = (ScrollOverListView) layoutRoot.findViewById(R.id.member_newlead_fragment_slv);
        adapter = new ChimeMemberNewleadAdapter(getHostActivity());
        listView.setAdapter(adapter);
        listView.setOnPullDownListener(this);
        listView.setHasMoreContent(true, 3);
        listView.setOnScrollListener(new ListViewScrollListener(adapter));
        listView.setOnItemClickListener(itemClickListener);
        emptyView = new ListEmptyView((ViewGroup) layoutRoot, listView);

    }

    /**
     * Parses the member rows, then posts the list and adapter updates. If a network response lacks
     * hasMore, the previous value is kept.
     */
    private void showMembers(JsonValue jsonValue, boolean isfromCache) {
        List<MemberNewLeadListInfo> members = new ArrayList();
        if (jsonValue != null && jsonValue instanceof JsonObject) {
            JsonObject responseJsonJO = (JsonObject)jsonValue;
            JsonObject data = responseJsonJO.getJsonObject("data");
            if (data != null) {
                if (isfromCache) {
                    hasMore = false;
                }else if (data.containsKey("hasMore")){
                    hasMore = data.getBool("hasMore");
                }


                JsonArray memberList = data.getJsonArray("teamMembers");
                // The parsed list is never null, so this check always passes.
                if (MemberNewLeadListInfo.listFromJson(memberList) != null){
                    members.addAll(MemberNewLeadListInfo.listFromJson(memberList));
                }
            }
            // An empty cache sets useLoadingView, so the request that follows shows the full
            // loading view.
            if (isfromCache){
                if (members.size() == 0){
                    useLoadingView = true;
                }
            }
        }

        // Adapter and list changes go through runOnUiThreadIfAttached, since the network callback
        // also ends up here.
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                // Refresh replaces, load-more appends, and a plain load replaces. After page 0
                // with 10 rows, a load-more that returns 4 rows leaves 14.
                if (isRefreshing) {
                    isRefreshing = false;
                    listView.stopRefresh();
                    adapter.replaceItems(members);
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    listView.resetLoadingState();
                    adapter.appendItems(members);
                } else {
                    adapter.replaceItems(members);
                }

                // The footer shows only while the server reports more pages.
                if (hasMore) {
                    listView.setShowFooter();
                } else {
                    listView.setHideFooter();
                }
                // The empty view covers the list only when no rows remain after the update.
                if (adapter.getCount() <= 0) {
                    emptyView.showEmpty(R.drawable.activities_empty_bg, R.string.member_new_lead_empty_text);
                } else {
                    emptyView.hide();
                }
            }
        });
    }

    public static void launch(Context context) {
        TerminalIAcitvity.launchPage(context, MemberNewleadFragment.class, null);
    }

    @Override
    public String getPageName() {
        return "Chime_member_bynumber";
    }

    @Override
    public void onRefresh() {
        // Repeated pulls are ignored while one is in flight. A refresh always restarts from the
        // first page, and a pending load-more is given up.
        if (!isRefreshing) {
            isRefreshing = true;
            if (isLoadingMore) {
                isLoadingMore = false;
                listView.resetLoadingState();
            }
            offset = 0;
            requestData();
        }
    }

    @Override
    public void onEnterCreated(Bundle arguments) {
        super.onEnterCreated(arguments);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_lead_detail_info_update");
        this.getHostActivity().registerReceiver(this.refreshReceiver, filter);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layoutRoot must be set before initViews, which looks up views inside it.
        layoutRoot = inflater.inflate(R.layout.member_newlead_fragment_layout, null);
        initViews();
        return layoutRoot;
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        // Paired with the registration in onEnterCreated.
        this.getHostActivity().unregisterReceiver(this.refreshReceiver);
    }

    @Override
    public void onEnterAnimation(Animation arg1) {
        super.onEnterAnimation(arg1);
        // Data loading starts here and not in onCreateView.
        loadInitialData();
    }

    @Override
    public void onLoadMore() {
        // Ignored while a load-more is already pending or no further page exists.
        if (!isLoadingMore) {
            if (hasMore) {
                isLoadingMore = true;
                offset++;
                requestData();
            }
        }
    }
}
