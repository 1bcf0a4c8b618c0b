/*
 * A screen for picking one lead: it shows the user's leads in a pull-to-refresh list and returns
 * the chosen one to the host activity. A pick returns through setResult with a "lead_info" extra
 * and then finishes the activity. The pick comes either from a tap on a row or from a broadcast
 * sent by the search list. Loading starts in onViewCreated through loadLeads. After that, every
 * page request and response goes through the shared PeopleManager callback. The refreshing,
 * loadingMore and noData flags are shared by the pull gestures, requestLeads and the callbacks.
 * The callbacks clear them on the UI thread through runOnUiThreadIfAttached.
 */
package com.meltavex.estate.android.people.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.adapter.LeadSelectAdapter;
import com.meltavex.estate.android.people.manager.PeopleManager;
import com.meltavex.estate.android.people.model.LeadListInfo;
import com.meltavex.estate.android.people.model.LeadSortEnum;
import com.meltavex.estate.android.people.model.SavedFilterInfo;
import com.meltavex.estate.android.search.SearchAnimationUtil;
import com.meltavex.estate.android.ui.ListViewScrollListener;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.view.ScrollOverListView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LeadSelectFragment extends BaseFragment implements OnPullDownListener {
    private ScrollOverListView listView;
    private LeadSelectAdapter adapter;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    /**
     * The one backing list. onListLoaded replaces its contents in place and requestLeads hands it
     * to the manager. onItemClick indexes into it by adapter position, so it must match what the
     * adapter shows.
     */
    private List<LeadListInfo> leadList = new ArrayList<>();
    /**
     * The page requested next: onRefresh resets it to 0 and each onLoadMore adds 1. onPageLoaded
     * compares the manager's currentPage with it.
     */
    private int pageIndex = 0;
    /**
     * Set by onEmpty or by an empty onListLoaded. requestLeads shows the full loading view only
     * while this is true and no pull gesture is running.
     */
    private boolean noData;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * Starts sorted by creation time and goes out with every page request.
     */
    private SavedFilterInfo filter = new SavedFilterInfo(LeadSortEnum.CreateTime.getValue());

    private View anchorView;
    private PeopleManager peopleManager = new PeopleManager();

    /**
     * Both loadLeads and requestLeads pass this same callback, so each handler must cope with
     * answers to either request.
     */
    private PeopleManager.GetLeadStatus leadStatusCallback = new PeopleManager.GetLeadStatus() {
        @Override
        public void onError() {
            // Clears whichever of refresh or load-more is running, so the list can accept the next
            // pull gesture after a failed request.
            runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {
                    if (refreshing) {
                        stopRefresh();
                    }
                    if (loadingMore) {
                        loadingMore = false;
                        listView.resetLoadingState();
                    }
                }
            });
        }

        @Override
        public void onResponse() {
            // Posted after requestLeads' showLoadingView, so it runs after it on the UI thread.
            hideLoadingView();
        }

        @Override
        public void onEmpty() {
            // Shows the list with its footer hidden, then marks noData. It then asks for a page,
            // and with noData set requestLeads shows the loading view.
            showList(false);
            noData = true;
            requestLeads();
        }

        @Override
        public void onPageLoaded(int currentPage, int totalPage, int totalCount, boolean hasNext, int length, int statType, int size) {

            // For example, with pageIndex at 2 and a reported page of 1, the pending refresh or
            // load-more is ended here. showList below also clears both flags when the list is not
            // empty.
            if (currentPage != pageIndex) {
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshing) {
                            stopRefresh();
                        }
                        if (loadingMore) {
                            loadingMore = false;
                            listView.resetLoadingState();
                        }
                    }
                });
            }
            showList(hasNext);
        }

        @Override
        public void onListLoaded(List<LeadListInfo> leads, boolean hasNext, int totalCount, int statType) {
            // The contents are swapped rather than the field reassigned, so the adapter and the
            // manager keep working on the same list object.
            leadList.clear();
            leadList.addAll(leads);
            runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {
                    if (refreshing) {
                        stopRefresh();
                    }
                    if (loadingMore) {
                        loadingMore = false;
                        listView.resetLoadingState();
                    }
                }
            });

            showList(hasNext);
            // Computed after showList is posted. The posted runnable looks at leadList, not
            // noData, so the order between them does not matter here.
            noData = (leads == null || leads.size() <= 0);

            // Each loaded list leads straight into a page request using the current pageIndex and
            // filter.
            requestLeads();
        }
    };


    private void loadLeads() {
        peopleManager.loadOwnLeads(0L, leadStatusCallback);
    }

    private void requestLeads() {
        // The full-screen loader is only for the empty first load. Pull gestures rely on the
        // list's own header and footer indicators.
        if (!refreshing && !loadingMore && noData) {
            showLoadingView();
        }

        // Passes the live loadingMore flag, the shared leadList, the page number and the filter
        // together in one call.
        peopleManager.loadFirstLeadPage(loadingMore, leadList, 0L, pageIndex, filter, leadStatusCallback);
    }

    private void initViews(View view) {
        listView = (ScrollOverListView) view.findViewById(R.id.people_lv);
        listView.setDivider(null);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.people_empty_rl);
        emptyText = (TextView) view.findViewById(R.id.empty_text);
        emptyText.setText(getHostResources().getString(R.string.lead_list_empty_tip));
        emptyLayout.setVisibility(View.GONE);

        adapter = new LeadSelectAdapter(getHostActivity());
        adapter.setOnViewClickListener(new LeadSelectAdapter.OnViewClickListener() {
            @Override
            public void onHeaderClick() {
                // anchorView is set in onViewCreated, so a header tap before then does nothing.
                if (anchorView != null && titleBar != null) {
                    SearchAnimationUtil.slideOutToLeadSearch(getHostActivity(), 0L, anchorView, titleBar);
                }
            }

            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                // The same "lead_info" result key is used by the broadcast path in chooseReceiver.
                intent.putExtra("lead_info", (Serializable) leadList.get(position));
                getHostActivity().setResult(Activity.RESULT_OK, intent);
                getHostActivity().finish();
            }
        });
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new ListViewScrollListener(adapter));
        listView.setOnPullDownListener(this);
        listView.setHeaderBg(R.color.white);
    }

    private void stopRefresh() {
        // Clears the flag and then stops the list's refresh indicator. It accepts a null listView.
        if (refreshing) {
            refreshing = false;
        }

        if (listView != null)
            listView.stopRefresh();
    }

    private void showList(final boolean hasMore) {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {


                // On an empty list this returns early, so the adapter, the footer and both gesture
                // flags stay as they were.
                if (leadList == null || leadList.size() <= 0) {
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    return;
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }

                adapter.setLeads(leadList);

                // The footer appears only when the response says another page exists, which is
                // what lets onLoadMore fire.
                if (hasMore) {
                    listView.setShowFooter();
                } else {
                    listView.setHideFooter();
                }
                if (loadingMore) {
                    loadingMore = false;
                    listView.resetLoadingState();
                }
                if (refreshing) {
                    stopRefresh();
                }
            }
        });
    }

    /**
     * Takes the lead chosen in the search list from the "choose_lead" extra. It then returns it
     * exactly as a row tap does.
     */
    private BroadcastReceiver chooseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LeadListInfo leadListInfo = (LeadListInfo) intent.getSerializableExtra("choose_lead");
            Intent resultIntent = new Intent();
            resultIntent.putExtra("lead_info", leadListInfo);
            getHostActivity().setResult(Activity.RESULT_OK, resultIntent);
            getHostActivity().finish();
        }
    };


    private void registerChooseReceiver() {
        // Registered on the application context and not exported, so only this app's broadcasts
        // for this action arrive. It is paired with the unregister in onEnterDestroyed.
        ContextCompat.registerReceiver(EstateApplication.getContext(), chooseReceiver,
                new IntentFilter("choose_a_lead_in_search_list"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lead_select_layout, container);
        initViews(view);
        // The loading state goes up before the first request, which starts later in onViewCreated.
        showLoading((ViewGroup) view);
        setTitle("Choose a lead");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view is kept as the anchor for the search slide animations.
        anchorView = view;
        loadLeads();
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        // Registering here and unregistering in onEnterDestroyed keeps the receiver alive for the
        // whole screen lifetime.
        registerChooseReceiver();
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        if (anchorView != null) {
            // When the title bar was hidden by the slide into search, it slides back in on return.
            if (titleBar != null && titleBar.getVisibility() == View.GONE) {
                SearchAnimationUtil.slideInSearchBar(getHostActivity(), anchorView, titleBar);
            }
        }
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        if (chooseReceiver != null) {
            EstateApplication.getContext().unregisterReceiver(chooseReceiver);
        }
    }

    @Override
    public void onRefresh() {
        // A refresh restarts from page 0 and cancels any load-more in progress.
        pageIndex = 0;
        refreshing = true;
        loadingMore = false;
        requestLeads();
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page. requestLeads sends the incremented pageIndex.
        pageIndex += 1;
        refreshing = false;
        loadingMore = true;
        requestLeads();
    }
}
