/*
 * Lists the leads of one call list in pages of 50 and keeps the dashboard fragment in step. When
 * the view is created, a cached first page stored under the call list id is shown at once, then
 * reload requests page offset 0 from the network. Scrolling to the end calls onLoadMore, which
 * raises pageOffset and fetches the next page. loadingMore is set by onLoadMore and cleared in the
 * response; it decides whether showLeads appends or replaces. After every response the linked
 * dashboard fragment fetches its own data, and hasMore turns the load-more footer on or off.
 */
package com.meltavex.estate.android.dialer.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.dialer.adapter.SmartCallLeadListAdapter;
import com.meltavex.estate.android.dialer.model.LeadCallList;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.RvEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.List;

public class SmartCallListLeadListFragment extends BaseFragment implements OnPullDownListener {
    @BindView(R.id.home_rv)
    XRecyclerView homeRv;
    private SmartCallLeadListAdapter leadAdapter;
    private RvEmptyView emptyView;
    /**
     * Page index sent with each request; reload resets it to 0, onLoadMore raises it, and a failed
     * load-more lowers it again.
     */
    private int pageOffset = 0;
    private boolean initialized = false;
    private boolean loadingMore = false;
    /**
     * Set only from successful responses, so an error leaves the previous value.
     */
    private boolean hasMore = false;
    private SmartCallListDialboardFragment dialboardFragment;
    private long callListId = 0;
    /**
     * True when no cached page was found, so fetchPage shows a loading view; any response sets it
     * back to false.
     */
    private boolean cacheMissed = false;

    private View contentView;
    private int startIndex = 0;
    private int pageSize = 50;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        contentView = inflater.inflate(R.layout.dialer_call_list_detail, container);
        showTitleBar = false;
        ButterKnife.bind(this, contentView);
        showLoading((ViewGroup) contentView);
        setupList();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle saveInstanceState) {
        super.onViewCreated(view, saveInstanceState);

        // Without a positive id no request is made; the list shows its empty view and load-more is
        // turned off.
        if (callListId > 0) {
            loadFromCache();
        } else {
            emptyView.showEmptyWithButton(R.drawable.ic_blank_no_content, R.string.dialer_no_data, false);
            homeRv.setLoadingMoreEnabled(false);
        }
    }

    private void loadFromCache() {
        JsonValue cached = JsonCache.getCachedJsonById("dialerSmartCallLeadListDetail",
                String.valueOf(callListId));
        // A cache hit still calls reload, so the cached leads stay only until the first page from
        // the network replaces them.
        if (cached != null) {
            cacheMissed = false;
            JsonObject dataObject = ((JsonObject) cached).getJsonObject("data");
            if (dataObject != null) {
                String json = dataObject.toJsonString();
                Gson gson = new Gson();
                LeadCallList leadCallList = gson.fromJson(json, LeadCallList.class);
                if (leadCallList != null) {
                    if (leadCallList.getLeadList() != null) {
                        showLeads(leadCallList.getLeadList());
                    }
                }
            }

            reload();
        } else {
            // On a miss the empty view shows first, and cacheMissed makes fetchPage show a loading
            // view.
            cacheMissed = true;
            emptyView.showEmptyWithButton(R.drawable.ic_blank_no_content, R.string.dialer_no_data, false);
            reload();
        }
    }

    private void setupList() {
        leadAdapter = new SmartCallLeadListAdapter(getHostActivity());
        homeRv.setAdapter(leadAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        homeRv.setLayoutManager(layoutManager);
        homeRv.setLoadingMoreEnabled(true);
        homeRv.setPullRefreshEnabled(false);
        homeRv.setOnPullDownListener(this);

        // Needs contentView, which onCreateView assigns before calling setupList.
        emptyView = new RvEmptyView((ViewGroup) contentView, homeRv);
    }

    private void showLeads(final List<LeadCallList.LeadListBean> leadListBeans) {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                // showLeads posts its runnable before fetchPage posts the one that clears
                // loadingMore, so a load-more page is still appended here.
                if (loadingMore) {
                    leadAdapter.addLeads(leadListBeans);
                } else {
                    leadAdapter.replaceLeads(leadListBeans);
                }
                // After adding or replacing, the empty view shows if the adapter holds no items
                // and is hidden otherwise.
                if (leadAdapter.getItemCount() <= 0) {
                    emptyView.showEmptyWithButton(R.drawable.ic_blank_no_content, R.string.dialer_no_data, false);
                } else {
                    emptyView.hide();
                }
            }
        });
    }

    public void reload() {
        pageOffset = 0;
        // The footer's load-more state is reset together with the offset before the first page is
        // requested.
        homeRv.resetLoadMore();
        fetchPage();
    }

    public void fetchPage() {
        if (cacheMissed && !isLoadingVisible()) {
            showLoadingView();
        }

        ServiceProvider.getCallListLeads(callListId, pageOffset, pageSize, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                hideLoadingView();
                cacheMissed = false;

                if (Methods.noError(jsonValue)) {
                    JsonObject dataObject = ((JsonObject) jsonValue).getJsonObject("data");

                    if (dataObject != null) {
                        String json = dataObject.toJsonString();
                        Gson gson = new Gson();
                        // Read from this page so that the footer update below uses this response's
                        // value.
                        hasMore = dataObject.getBool("hasMore");
                        // only the first page is cached
                        if ((int) dataObject.getNum("curPage") == 1) {
                            JsonCache.saveJsonById(
                                    "dialerSmartCallLeadListDetail", String.valueOf(callListId), jsonValue);
                        }

                        LeadCallList leadCallList = gson.fromJson(json, LeadCallList.class);
                        if (leadCallList != null) {
                            if (leadCallList.getLeadList() != null) {
                                showLeads(leadCallList.getLeadList());
                            }
                        }
                    }
                }

                final boolean failed = !Methods.noError(jsonValue);
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        // Runs for every response, including errors and load-more pages; here on
                        // the main thread, as fetchDetail looks through the dashboard's views.
                        if (dialboardFragment != null) {
                            dialboardFragment.fetchDetail();
                        }
                        if (loadingMore) {
                            loadingMore = false;
                            // Undoes onLoadMore's increment when the page fails, so the next
                            // scroll asks for the same page again. For example, offset 2 becomes
                            // 3, the request fails, it goes back to 2, and the next onLoadMore
                            // requests 3 again. The pageOffset > 0 guard keeps it from going below
                            // zero.
                            if (failed && pageOffset > 0) {
                                pageOffset--;
                            }
                            if (homeRv != null) {
                                // Ends the footer's loading state, but only for load-more
                                // requests.
                                homeRv.refreshComplete();
                            }
                        }

                        // The footer follows the latest hasMore; after an error this is still the
                        // value from the last successful page.
                        if (hasMore) {
                            homeRv.setLoadingMoreEnabled(true);
                        } else {
                            homeRv.setLoadingMoreEnabled(false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Left empty; setupList turns pull-to-refresh off.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The offset is raised and loadingMore set before the request, so the response is
        // appended: from offset 0 this fetches offset 1.
        pageOffset++;
        loadingMore = true;
        fetchPage();
    }

    /**
     * With no linked dashboard, responses refresh only the list.
     */
    public void setDialboardFragment(SmartCallListDialboardFragment dialboardFragment) {
        this.dialboardFragment = dialboardFragment;
    }

    @Override
    public void onEnterCreated(Bundle saveInstanceState) {
        super.onEnterCreated(saveInstanceState);

        Bundle args = arguments;
        if (args != null) {
            // Without arguments the id stays 0 and onViewCreated shows the empty list without any
            // request.
            callListId = args.getLong("callListId", 0);
        }
    }
}
