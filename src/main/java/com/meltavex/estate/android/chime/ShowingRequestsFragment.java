/*
 * Screen that lists pending showing requests with pull-to-refresh and paging. On entering, it
 * shows the cached first page, then requests the current page. Responses are turned into pending
 * AppointmentItems and passed to showItems, which appends when a load-more is under way and
 * replaces otherwise. A sequence counter drops responses from requests that were superseded. A bus
 * subscription reloads page 0 on "update_appointments" until the fragment is destroyed. showItems
 * relies on the views and adapter made in onCreateView.
 */
package com.meltavex.estate.android.chime;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.appointment.AppointmentItem;
import com.meltavex.estate.android.people.lead.appointment.AppointmentType;
import com.meltavex.estate.android.people.lead.timeline.detail.logcall.LogCallFragmentContainer;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.RvEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ShowingRequestsFragment extends LogCallFragmentContainer
        implements OnPullDownListener {

    private XRecyclerView recyclerView;
    private RvEmptyView emptyView;

    private ShowingRequestAdapter adapter;

    /**
     * refreshing is set by onRefresh and loadingMore by onLoadMore. showItems reads both to finish
     * the matching indicator and to choose between replacing and appending, then clears them.
     */
    private boolean refreshing;
    private boolean loadingMore = false;
    /**
     * Counts requests; only the result of the latest one is shown.
     */
    private volatile int requestSeq = 0;

    /**
     * Kept so onEnterDestroyed can dispose it and stop bus events from reaching a destroyed
     * fragment.
     */
    private Disposable busSubscription;

    /**
     * page is zero-based. onLoadMore increments it, and both refresh and the update event reset it
     * to 0. Every request asks for pageSize items.
     */
    private int page = 0;
    private int pageSize = 20;

    /**
     * The cached JSON is handled with isCache true so handleResponse does not save it again.
     */
    private void loadCachedList() {
        JsonValue json = JsonCache.getCachedJson("ShowingRequestList");
        if (json != null)
            handleResponse(json, true);
    }

    private void requestList() {
        // The loading view is skipped during pull-to-refresh, which shows its own indicator, and
        // when it is already visible.
        if (!refreshing && !isLoadingVisible()) {
            showLoadingView();
        }
        // For example, a refresh sends request 1 and a load-more then sends request 2. When
        // response 1 arrives, requestSeq is 2, so the response only hides the loading view and is
        // dropped.
        final int seq = ++requestSeq;
        ServiceProvider.getShowingRequests(
                new INetResponse() {
                    @Override
                    public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                        hideLoadingView();
                        if (seq != requestSeq) {
                            return;
                        }
                        if (Methods.noError(jsonValue)) {
                            ShowingRequestsFragment.this.handleResponse(jsonValue, false);
                        } else {
                            // On error the list is emptied, or, during load-more, nothing is
                            // appended. Loading more is then disabled.
                            showItems(null, false);
                        }
                    }

                }, page, pageSize);

    }

    /**
     * Events other than the "update_appointments" string are ignored.
     */
    private void onUpdateEvent(Object obj) throws Exception {
        if (obj.equals("update_appointments")) {
            page = 0;
            requestList();
        }
    }

    private void handleResponse(JsonValue jsonValue, boolean isCache) {
        // Assumes the response is a JSON object. A missing "data" gives an empty list with hasMore
        // false.
        JsonObject data = ((JsonObject) jsonValue).getJsonObject("data");
        boolean hasMore = false;
        List<AppointmentItem> list = new ArrayList<>();
        if (data != null) {
            hasMore = data.getBool("hasMore");
            JsonArray task = data.getJsonArray("taskList");
            Gson gson = new GsonBuilder().create();
            List<TaskApptModel> appts = TaskApptModel.parseList(gson, task);
            if (appts != null && appts.size() > 0) {
                for (TaskApptModel apptModel : appts) {
                    AppointmentItem item = apptModel.toAppointmentItem();
                    // Every parsed item is marked as pending, whatever type the server sent.
                    item.type = AppointmentType.PENDING.value;
                    list.add(item);
                }
            }
            // Only a freshly loaded first page is cached
            if (page == 0 && !isCache) {
                // Saved under the same key that loadCachedList reads.
                JsonCache.saveJson("ShowingRequestList", jsonValue);
            }
        }
        showItems(list, hasMore);
    }


    public static void start(Context context) {
        TerminalIAcitvity.launchPage(context, ShowingRequestsFragment.class, null);
    }

    private void showItems(final List<AppointmentItem> items, final boolean hasMore) {
        // Runs only while the fragment is attached, because the adapter and views are touched.
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                if (refreshing) {
                    refreshing = false;
                    recyclerView.refreshComplete();
                }
                if (loadingMore) {
                    recyclerView.loadMoreComplete();
                    loadingMore = false;
                    adapter.appendItems(items);
                } else {
                    adapter.setItems(items);
                }
                // Load-more is offered only when the server reported hasMore for this page.
                recyclerView.setLoadingMoreEnabled(hasMore);
                // The empty view depends on the adapter's total count, so an empty appended page
                // keeps the earlier rows visible.
                if (adapter.getItemCount() == 0) {
                    emptyView.showEmpty(R.drawable.ic_blank_no_content
                            , R.string.no_showing_request_tip);
                } else {
                    emptyView.hide();
                }
            }
        });

    }

    @Override
    public String getPageTitle() {
        return getHostActivity().getString(R.string.pending_request_group_title);
    }

    @Override
    public void onRefresh() {
        // Ends a pending load-more so that the refreshed page replaces the list instead of being
        // appended. The older load-more response is then dropped by the sequence check.
        if (loadingMore) {
            loadingMore = false;
            recyclerView.loadMoreComplete();
        }
        refreshing = true;
        page = 0;
        requestList();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.chime_fragment_layout, container, false);

        recyclerView = view.findViewById(R.id.chime_lv);
        recyclerView.setOnPullDownListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getHostActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ShowingRequestAdapter(this);
        recyclerView.setAdapter(adapter);

        emptyView = new RvEmptyView((ViewGroup) view, recyclerView);

        // RxJava's Consumer may throw, so onUpdateEvent can declare Exception inside the lambda.
        busSubscription = BusProvider.getInstance().observe()
                .subscribe(o -> onUpdateEvent(o));
        showLoading((ViewGroup) view);
        return view;
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        busSubscription.dispose();
    }

    @Override
    public void onEnterAnimation(Animation t) {
        super.onEnterAnimation(t);
        // The cached page appears first. The network result then replaces it, because neither
        // refresh nor load-more is active.
        loadCachedList();
        requestList();
    }

    @Override
    public void onLoadMore() {
        // Ignores a second load-more while one is in flight, so the page number is not skipped.
        if (!loadingMore) {
            ++page;

            loadingMore = true;
            requestList();
        }
    }

    @Override
    public String getPageName() {
        // The same name is used as the analytics category for this screen's events in
        // ShowingRequestAdapter.
        return "Chime_showingrequest";
    }
}
