/*
 * Shows a paged list of leads and lets the user pick one, which is handed back to the host
 * activity as RESULT_OK with the lead under KEY_LEAD_INFO. Back, the title-bar left button or an
 * empty pick end it with RESULT_CANCELED instead. Leads are first read from cache through
 * loadLeads, and the shared leadStatusListener then triggers fetchLeadList for the paged load,
 * which pull-down refresh and load-more repeat. Paging state lives in pageIndex, refreshing and
 * loadingMore, which onRefresh and onLoadMore set before each fetch and updateListView clears
 * afterwards. A lead can also arrive from the search page, either through onActivityResult or
 * through the UPDATE_LIST_EVENT broadcast.
 */
package com.meltavex.estate.uikit.lead;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.manager.PeopleManager;
import com.meltavex.estate.android.people.model.LeadListInfo;
import com.meltavex.estate.android.people.model.LeadSortEnum;
import com.meltavex.estate.android.people.model.SavedFilterInfo;
import com.meltavex.estate.android.search.SearchAnimationUtil;
import com.meltavex.estate.android.ui.ListViewScrollListener;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.ListEmptyView;
import com.meltavex.estate.android.view.ScrollOverListView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.uikit.lead.adapter.LeadSelectAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChatLeadSelectFragment extends BaseFragment implements OnPullDownListener {
    /**
     * Result extra key under which the chosen lead is put for the caller.
     */
    public static final String KEY_LEAD_INFO = "lead_info";
    /**
     * Broadcast action the receiver listens for; the lead itself travels under CHOOSE_LEAD.
     */
    public static final String UPDATE_LIST_EVENT = "choose_a_lead_in_search_list";
    public static final String CHOOSE_LEAD = "choose_lead";

    private ScrollOverListView peopleListView;
    private LeadSelectAdapter adapter;
    private List<LeadListInfo> leadList = new ArrayList<>();
    private ListEmptyView emptyView;
    private LinearLayout searchHeaderView;
    /**
     * Zero-based page of the next fetch: 0 after a refresh, and two load-mores after that make it
     * 2.
     */
    private int pageIndex = 0;

    private View contentView;

    /**
     * Set by onRefresh and onLoadMore so that fetchLeadList skips the full-screen loading view and
     * the UI callback knows which list indicator to reset.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;
    /**
     * Starts sorted by creation time; onEnterCreated may add the agent id to its assignedTo list.
     */
    private SavedFilterInfo filterInfo = new SavedFilterInfo(LeadSortEnum.CreateTime.getValue());

    private PeopleManager peopleManager = new PeopleManager();

    /**
     * Read from the launch arguments; when false, pool leads (assignedId of -1) cannot be picked.
     */
    private boolean canChooseLeadPond;

    /**
     * One listener serves both the cache load and the paged fetch, so the cache result leads
     * straight on to a fetch.
     */
    private PeopleManager.GetLeadStatus leadStatusListener = new PeopleManager.GetLeadStatus() {
        @Override
        public void onError() {
            // On error the list is redrawn from whatever leadList already holds, with no footer.
            updateListView(false);
        }

        @Override
        public void onResponse() {
            if (isLoadingVisible()) {
                hideLoadingView();
            }
        }

        @Override
        public void onEmpty() {
            // An empty cache goes straight on to a fetch.
            fetchLeadList();
        }

        @Override
        public void onPageLoaded(int page, int pageSize, int totalLeadCount, boolean hasMore, int totalAccountCount, int flowListSize, int favoriteListSize) {
            // A page other than the one asked for still clears the refresh and load-more
            // indicators before the list is redrawn.
            if (page != pageIndex) {
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshing) stopRefreshing();
                        if (loadingMore) {
                            loadingMore = false;
                            peopleListView.resetLoadingState();
                        }
                    }
                });
            }
            // Runs for every page, matching or not.
            updateListView(hasMore);
        }

        @Override
        public void onListLoaded(List<LeadListInfo> leadList, boolean hasMore, int page, int pageSize) {
            // The cached leads replace the list in place, since the same list object is handed to
            // the manager on each fetch.
            ChatLeadSelectFragment.this.leadList.clear();
            ChatLeadSelectFragment.this.leadList.addAll(leadList);
            updateListView(hasMore);
            // Fetches fresh data after the cached leads are shown.
            fetchLeadList();
        }
    };

    /**
     * Lets the search page return a lead by broadcast rather than only by activity result; either
     * way the host finishes with that lead.
     */
    private BroadcastReceiver chooseLeadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Anything that is not a LeadListInfo is ignored, as in onActivityResult.
            if (!(intent.getSerializableExtra(CHOOSE_LEAD) instanceof LeadListInfo)) {
                return;
            }
            LeadListInfo leadListInfo = (LeadListInfo) intent.getSerializableExtra(CHOOSE_LEAD);
            Intent data = new Intent();
            data.putExtra(KEY_LEAD_INFO, leadListInfo);
            getHostActivity().setResult(Activity.RESULT_OK, data);
            getHostActivity().finish();
        }
    };

    /**
     * A null lead finishes with RESULT_CANCELED and no data, which is how back and the title
     * button cancel.
     */
    private void finishWithLead(LeadListInfo leadListInfo) {
        if (leadListInfo != null) {
            Intent intent = new Intent();
            intent.putExtra(KEY_LEAD_INFO, leadListInfo);
            getHostActivity().setResult(Activity.RESULT_OK, intent);
            getHostActivity().finish();
        } else {
            getHostActivity().setResult(Activity.RESULT_CANCELED, null);
            getHostActivity().finish();
        }
    }

    /**
     * Reads up to five cached leads, starting at page 0, for the first assigned agent or 0.
     */
    private void loadLeads() {
        //没有顾问id时传0,否则取筛选条件里的第一个顾问id
        peopleManager.loadLeadsFromCache(0, 5, filterInfo.assignedTo.size() > 0 ? filterInfo.assignedTo.get(0) : 0, leadStatusListener);
    }

    private void fetchLeadList() {
        // The full-screen loading view appears only on a first load with nothing shown, not while
        // pull-to-refresh or load-more shows its own indicator.
        if (!refreshing && !loadingMore && leadList.size() == 0) {
            showLoadingView();
        }
        // Passes loadingMore, the shared leadList and the current pageIndex, so the caller must
        // set pageIndex and the flags before calling.
        peopleManager.loadLeadPageWithSize(loadingMore, leadList, 0, pageIndex, filterInfo, 5, leadStatusListener);
    }

    private void initViews(View view) {
        // The search box is a list header, so it scrolls with the leads and shifts item positions
        // by one.
        searchHeaderView = (LinearLayout) View.inflate(getHostActivity(), R.layout.lead_select_search_header_layout, null);
        peopleListView = (ScrollOverListView) view.findViewById(R.id.people_lv);
        peopleListView.setDivider(null);
        peopleListView.addHeaderView(searchHeaderView);
        // The empty view covers the list when updateListView finds no leads.
        emptyView = new ListEmptyView((ViewGroup) view, peopleListView);
        adapter = new LeadSelectAdapter(getHostActivity());
        peopleListView.setAdapter(adapter);
        peopleListView.setOnScrollListener(new ListViewScrollListener(adapter));
        peopleListView.setOnPullDownListener(this);
        peopleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Header rows are counted in the click position; with the one search header,
                // position 1 becomes 0, the first lead.
                position -= peopleListView.getHeaderViewsCount();
                Object obj = adapter.getItem(position);
                LeadListInfo leadListInfo = (obj instanceof LeadListInfo) ? (LeadListInfo) adapter.getItem(position) : null;
                if (leadListInfo != null) {
                    // A pool lead is refused with a toast unless the launch allowed it.
                    if (!ChatLeadSelectFragment.this.canChooseLeadPond && leadListInfo.assignedId == -1) {
                        Methods.showToast(R.string.lead_belong_lead_pond, false);
                        return;
                    }
                    finishWithLead(leadListInfo);
                }


            }
        });
        // The search opens only after onViewCreated has set contentView and a title bar exists.
        searchHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentView != null && titleBar != null) {
                    //打开线索搜索页,选中结果在 onActivityResult 中处理
                    requestCode = 1001;
                    SearchAnimationUtil.startSearch(getHostActivity(),
                            filterInfo, requestCode, contentView, titleBar, canChooseLeadPond);
                }
            }
        });
    }

    /**
     * Clears the flag and stops the list's refresh indicator; the null check covers calls made
     * before initViews.
     */
    private void stopRefreshing() {
        if (refreshing) {
            refreshing = false;
        }
        if (peopleListView != null) {
            peopleListView.stopRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always starts again from the first page.
        pageIndex = 0;
        refreshing = true;
        loadingMore = false;
        fetchLeadList();
    }

    @Override
    public void onLoadMore() {
        // Advances one page per load-more.
        pageIndex++;
        refreshing = false;
        loadingMore = true;
        fetchLeadList();
    }

    /**
     * All view work goes through runOnUiThreadIfAttached because the listener may call from
     * another thread, and nothing runs once the fragment is detached.
     */
    private void updateListView(boolean hasMore) {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                // The adapter always gets the whole leadList, not just the latest page.
                adapter.replaceData(leadList);
                if (leadList == null || leadList.size() == 0) {
                    if (emptyView != null) {
                        //此处有两种情况,
                        //  1,输入搜索条件,根据条件没查到结果
                        //  2,如果一个条件也不输入,查询结果结果为空
                        if (filterInfo.isDefault()) {
                            // With the default filter an empty list means no leads at all;
                            // otherwise the filter matched nothing, so a different tip is shown.
                            emptyView.showEmpty(R.drawable.people_lead_list_empty_bg, R.string.lead_list_no_lead_tip);
                        } else {
                            emptyView.showEmpty(R.drawable.people_lead_list_empty_bg, R.string.lead_list_empty_tip);
                        }
                    }
                } else {
                    if (emptyView != null) {
                        emptyView.hide();
                    }
                }

                // The footer is shown only while the server reports more pages.
                if (hasMore) {
                    peopleListView.setShowFooter();
                } else {
                    peopleListView.setHideFooter();
                }
                // Only the indicator that started this fetch is reset, and its flag is cleared so
                // the next fetch starts clean.
                if (loadingMore) {
                    loadingMore = false;
                    peopleListView.resetLoadingState();
                }
                if (refreshing) {
                    stopRefreshing();
                }
            }
        });
    }

    /**
     * Registered on the application context, so onEnterDestroyed unregisters it from the same
     * context.
     */
    private void registerChooseReceiver() {
        IntentFilter filter = new IntentFilter(UPDATE_LIST_EVENT);
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from this receiver; below
        // API 33 ContextCompat does so with the app's own signature permission.
        ContextCompat.registerReceiver(EstateApplication.getContext(), chooseLeadReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Opens this fragment for a result; an agentId of 0 or less adds no agent to the filter.
     */
    public static void launch(Context context, long agentId, int requestCode, boolean canChooseLeadPond) {
        Bundle bundle = new Bundle();
        bundle.putLong("agent_id", agentId);
        bundle.putBoolean("can_choose_lead_pond", canChooseLeadPond);
        TerminalIAcitvity.launchPageForResult(context, ChatLeadSelectFragment.class, bundle, requestCode);
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        // When the title bar is hidden on return from search, it and the content slide back in.
        if (contentView != null && titleBar != null) {
            if (titleBar.getVisibility() == View.GONE) {
                SearchAnimationUtil.slideInSearchBar(getHostActivity(), contentView, titleBar);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for the search animations, which move this view together with the title bar.
        contentView = view;
        loadLeads();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated straight into the container, and the loading view is laid over it until the
        // first response.
        View view = inflater.inflate(R.layout.chat_select_lead_layout, container);
        initViews(view);
        showLoading((ViewGroup) view);
        setTitle(getHostResources().getString(R.string.lead_select_title));
        return view;
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        registerChooseReceiver();
        // A positive agent id is added to the filter so that only that agent's leads are listed.
        if (arguments != null) {
            long agentId = arguments.getLong("agent_id", 0);
            canChooseLeadPond = arguments.getBoolean("can_choose_lead_pond", false);
            if (agentId > 0) {
                if (filterInfo.assignedTo == null) {
                    filterInfo.assignedTo = new ArrayList<>();
                }
                filterInfo.assignedTo.add(agentId);
            }
        }
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Back is consumed and treated as a cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithLead(null);
            return true;
        }
        return super.onKeyEvent(keyCode, event);
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        // Pairs with registerChooseReceiver.
        if (chooseLeadReceiver != null) {
            EstateApplication.getContext().unregisterReceiver(chooseLeadReceiver);
        }
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup parent) {
        View view = super.createLeftTitleView(context, parent);
        // The left title button cancels just as back does.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithLead(null);
            }
        });
        return view;
    }

    @Override
    public void onEnterAnimation(Animation transit) {
        super.onEnterAnimation(transit);
        // Starts the paged fetch once the enter animation begins.
        fetchLeadList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the search request and with RESULT_OK are handled; anything that is
        // not a LeadListInfo is dropped.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getSerializableExtra(CHOOSE_LEAD) != null &&
                    data.getSerializableExtra(CHOOSE_LEAD) instanceof LeadListInfo) {
                finishWithLead((LeadListInfo) data.getSerializableExtra(CHOOSE_LEAD));
            }
        }
    }
}
