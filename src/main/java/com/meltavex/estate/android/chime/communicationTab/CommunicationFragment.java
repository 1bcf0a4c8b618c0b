/*
 * Shows the current user's communication list as a paged, pull-to-refresh list. Loading starts in
 * initData after the enter animation: the first page cached under the user's lead id is shown at
 * once, then requestData asks ServiceProvider.listNews for the page in pageOffset. Each response
 * passes through handleResponse, which parses the items, rebuilds newsIds and hands them to
 * showList to replace or extend the adapter's items. The fields isRefreshing, isLoadingMore,
 * hasMore, pageOffset and refreshCount are shared by onRefresh, onLoadMore and the response
 * callbacks, and decide whether a response replaces the list, extends it or is dropped. An
 * "update_ui_after_delete_item" broadcast only rechecks whether the empty view should show.
 */
package com.meltavex.estate.android.chime.communicationTab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.people.model.CommunicationTypeEnum;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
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

import java.util.List;

public class CommunicationFragment extends BaseFragment implements OnPullDownListener {
    /**
     * Static, so every instance shares these two values; each listNews call sends them as the
     * request type and subtype.
     */
    public static int requestType = 1;
    public static int requestSubType = 1;
    private XRecyclerView communicationList = null;
    private CommunicationAdapter communicationAdapter;
    private boolean isRefreshing = false;  // 表明是否正在刷新
    private boolean isLoadingMore = false; // 表明是否正在加载更多
    private boolean hasMore;               // 表明是否有更多数据
    private int pageOffset = 0;            // 默认的页数
    /**
     * Sent as the page size, while pageOffset counts pages: loading the second page sends offset 1
     * with size 20.
     */
    private int pageSize = 20;             // 默认每页显示的个数
    private RvEmptyView emptyView;
    /**
     * Set in initData to the comma-joined values of two CommunicationTypeEnum constants, and sent
     * with every request.
     */
    public String typeFilter;
    private View layoutRoot;
    /**
     * Holds the comma-joined nid values of the pages listed: a load-more page adds its own, any
     * other response starts afresh. The tab fragment sends it to batchDeleteNews.
     */
    public String newsIds = "";

    // 需要请求
    private boolean needsReload = false;
    // 下拉刷新的次数，用于识别刷新前发出的请求
    private int refreshCount = 0;

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutRoot = inflater.inflate(R.layout.chime_communication_layout, null);
        ViewGroup vg = (ViewGroup) layoutRoot;
        showLoading(vg);
        initViews(layoutRoot);
        // The receiver is registered on the host activity, not on this view, and is unregistered
        // in onEnterDestroyed.
        registerUpdateReceiver();
        return layoutRoot;
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        if (communicationAdapter.getItemCount() <= 0) {
            setEmptyViewVisible(false);
        } else {
            setEmptyViewVisible(true);
        }
    }

    @Override
    public void onEnterResumed() {
        super.onEnterResumed();
        // A refresh still marked as running when the fragment resumes has its indicator closed and
        // its flag cleared, so the next pull is accepted again. If that request answers later, its
        // response is handled as a plain reload and replaces the list.
        if (isRefreshing) {
            isRefreshing = false;
            communicationList.refreshComplete();
        }
    }

    private void setEmptyViewVisible(boolean visible) {}

    @Override
    public void onEnterDestroyed() {
        // Pairs with registerUpdateReceiver, which onCreateView calls on the same host activity.
        if (updateReceiver != null) {
            getHostActivity().unregisterReceiver(updateReceiver);
        }
        super.onEnterDestroyed();
    }

    @Override
    public void onEnterAnimation(Animation t) {
        super.onEnterAnimation(t);
        // Data loading starts only here, after the enter animation, not when the view is created.
        initData();
    }

    private void initData() {
        typeFilter = CommunicationTypeEnum.NEW_EMAIL.getValue() + "," + CommunicationTypeEnum.REPLY_EMIAL.getValue();
        // The cache is read before the request because it sets needsReload, which decides whether
        // requestData shows the loading view.
        loadFromCache();
        requestData();
    }

    private void loadFromCache() {
        long leadId = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getLeadId();
        JsonValue jv = JsonCache.getCachedJsonById(JsonCache.JASONCACHETYPE.communicationList, String.valueOf(leadId));
        // A cached response goes through the same handleResponse as a live one, with isFromCache
        // set. A missing or non-object cache entry sets needsReload.
        if (jv != null && jv instanceof JsonObject) {
            this.handleResponse(jv, true);
        } else {
            needsReload = true;
        }
    }

    /**
     * 初始化views
     *
     * @param view
     */
    private void initViews(View view) {
        communicationList = (XRecyclerView) view.findViewById(R.id.communication_lv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        communicationList.setLayoutManager(layoutManager);

        communicationAdapter = new CommunicationAdapter(getHostActivity());
        communicationList.setAdapter(communicationAdapter);

        emptyView = new RvEmptyView((ViewGroup) view, communicationList);
        communicationList.setOnPullDownListener(this);
        // Load-more stays off until showList turns it on for a page that reports hasMore.
        communicationList.setLoadingMoreEnabled(false);
    }

    /**
     * 处理返回数据
     */
    private void handleResponse(JsonValue jv, boolean isFromCache) {
        // A response without "data" shows the empty list before "status" is read. One without
        // "status" returns with no change to the UI.
        JsonObject allObject = (JsonObject) jv;
        JsonObject root = allObject.getJsonObject("data");
        if (root == null) {
            // 没有communications
            showList(true, null);
            return;
        }

        // 判断status是否为700000，如果为700000提示没有leadId
        JsonObject status = allObject.getJsonObject("status");
        if (status == null) {
            return;
        }

        int code = 0;
        if (status.containsKey("code")) {
            // A missing "code" counts as 0, so only an explicit 700000 opens the no-lead dialog,
            // and no list is shown for that response.
            code = (int) status.getNum("code");
        }
        if (code == 700000) {
            this.runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {
                    showNoLeadDialog();
                }
            });
            return;
        }

        // hasMore is false unless "hasMore" is present and true; it gates onLoadMore and turns
        // load-more on in showList.
        hasMore = root.containsKey("hasMore") && root.getBool("hasMore");
        JsonArray itemsJson = root.getJsonArray("list");
        if (itemsJson != null && itemsJson.size() > 0) {
            // parseList keeps only version-1 items, so a non-empty "list" can still give an empty
            // list here.
            List<CommunicationItem> items = CommunicationItem.parseList(itemsJson);
            if (isFromCache) {
                // A cached page whose items were all dropped leaves needsReload true, so the
                // network request that follows shows the loading view.
                needsReload = items.size() > 0 ? false : true;
            }
            // Runs for every page, including load-more pages, whose ids are added to the earlier
            // pages'.
            buildNewsIds(items);
            // Called after buildNewsIds because the runnable it posts clears isLoadingMore, which
            // buildNewsIds reads to choose between extending and restarting the ids.
            showList(false, items);
        } else {
            showList(true, null);
        }
    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only rechecks the adapter's count to show or hide the empty view; it neither reloads
            // the list nor changes newsIds.
            refreshEmptyState();
        }
    };

    /**
     * 通知删除后更新UI
     */
    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_ui_after_delete_item");
        getHostActivity().registerReceiver(updateReceiver, intentFilter);
    }

    /**
     * For a first page with nids 5 and 9, then a load-more page with nid 12, newsIds goes from
     * "5,9" to "5,9," and then "5,9,12".
     */
    private void buildNewsIds(List<CommunicationItem> items) {
        // A load-more page keeps the earlier pages' ids; any other response starts afresh.
        newsIds = isLoadingMore && newsIds.length() > 0 ? newsIds + "," : "";
        for (CommunicationItem item : items) {
            newsIds += item.nid + ",";
        }
        // Drops the trailing comma, so nids 5, 9 and 12 give "5,9,12". An empty list leaves what
        // was kept.
        if (newsIds.length() > 0) {
            newsIds = newsIds.substring(0, newsIds.length() - 1);
        }
    }

    /**
     * 用户没有leadId的时候，提示没有leadId，点击确定后关闭页面
     */
    private void showNoLeadDialog() {
        // The dialog has only an OK button, and OK finishes the host activity, closing the whole
        // page.
        final CommonCenterDialog dialog = new CommonCenterDialog(getHostActivity());
        dialog.setBody(getHostResources().getString(R.string.leadd_detail_no_lead_tips));
        dialog.setTitleVisible(false);
        dialog.setCancelVisible(false);
        dialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
            @Override
            public void onOk() {
                CommunicationFragment.this.getHostActivity().finish();
            }
        });
        dialog.show();
    }

    private void refreshEmptyState() {
        this.runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                if (communicationAdapter.getItemCount() <= 0) {
                    emptyView.showEmpty(R.drawable.activities_empty_bg, R.string.communication_list_empty);
                    setEmptyViewVisible(false);
                } else {
                    emptyView.hide();
                    setEmptyViewVisible(true);
                }
            }
        });
    }

    /**
     * Both branches do their work in a runnable passed to runOnUiThreadIfAttached, so the flags
     * they read are those current when it runs, not when showList was called.
     */
    private void showList(final boolean isEmpty, final List<CommunicationItem> items) {
        if (isEmpty) {
            this.runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {
                    // An empty load-more page keeps the items already shown and turns load-more
                    // off, without showing the empty view.
                    if (isLoadingMore) {
                        communicationList.setLoadingMoreEnabled(false);
                        communicationList.loadMoreComplete();
                        isLoadingMore = false;
                        return;
                    } else {
                        if (isRefreshing) {
                            communicationList.refreshComplete();
                            isRefreshing = false;
                        }
                    }
                    // Otherwise the adapter is given null items and the empty view is shown; a
                    // running refresh is ended first.
                    communicationAdapter.setItems(items);

                    setEmptyViewVisible(false);
                    emptyView.showEmpty(R.drawable.activities_empty_bg, R.string.communication_list_empty);
                }
            });
        } else {
            this.runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {
                    if (isLoadingMore) {
                        // A load-more page is appended; any other page replaces the adapter's
                        // items.
                        communicationAdapter.addItems(items);
                        communicationList.loadMoreComplete();
                        isLoadingMore = false;
                    } else {
                        if (isRefreshing) {
                            communicationAdapter.setItems(items);
                            communicationList.refreshComplete();
                            isRefreshing = false;
                        } else {
                            communicationAdapter.setItems(items);
                        }
                    }

                    if (hasMore) {
                        communicationList.setLoadingMoreEnabled(true);
                    } else {
                        communicationList.setLoadingMoreEnabled(false);
                    }

                    setEmptyViewVisible(true);
                    emptyView.hide();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Ignores repeated pulls while a refresh runs. The page resets to 0, and any load-more in
        // progress is ended and its response is ignored.
        if (!isRefreshing) {
            // refreshCount goes up before the request, so responses to requests sent before this
            // pull carry an older count and are dropped in requestData.
            isRefreshing = true;
            refreshCount++;
            pageOffset = 0;
            if (isLoadingMore) {
                communicationList.loadMoreComplete();
            }
            needsReload = false;
            isLoadingMore = false;
            requestData();
        }
    }

    public void requestData() {
        // The full loading view appears only on a plain load with no usable cache: not during a
        // pull or a load-more, and not when it already shows.
        if (!isLoadingMore && !isRefreshing && !isLoadingVisible() && needsReload) {
            getHostActivity().getCurrentFragment().showLoadingView();
        }
        // The offset and refresh count are captured now, because the fields can change before the
        // response arrives.
        final int requestOffset = pageOffset;
        final int requestRefreshCount = refreshCount;
        INetResponse response = new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue jsonValue) {
                // The loading view is hidden before the staleness check, so even a dropped
                // response hides it.
                getHostActivity().getCurrentFragment().hideLoadingView();
                // A pull made after this request was sent has raised refreshCount. For example, a
                // load-more sent at count 2 is dropped once a pull makes the count 3.
                if (requestRefreshCount != refreshCount) {
                    return;
                }
                // Only successful first-page responses are cached, since the key has no page
                // number.
                if (Methods.noError(jsonValue)) {
                    CommunicationFragment.this.handleResponse(jsonValue, false);
                    String id = String.valueOf(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getLeadId());
                    if (requestOffset == 0) {
                        JsonCache.saveJsonById(JsonCache.JASONCACHETYPE.communicationList, id, jsonValue);
                    }
                } else {
                    // On failure the running load-more or refresh is ended. A failed load-more
                    // also turns load-more off until a later page reports hasMore.
                    CommunicationFragment.this.runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            if (isLoadingMore) {
                                communicationList.setLoadingMoreEnabled(false);
                                communicationList.loadMoreComplete();
                                isLoadingMore = false;
                            } else if (isRefreshing) {
                                communicationList.refreshComplete();
                                isRefreshing = false;
                            }
                        }
                    });
                    // Shows the empty view when nothing is listed yet.
                    refreshEmptyState();
                }
            }
        };
        ServiceProvider.listNews(typeFilter, requestType, requestSubType, pageOffset, pageSize, response);
    }

    @Override
    public void onLoadMore() {
        // Only one load-more runs at a time, and only after a page that reported hasMore;
        // pageOffset goes up by one page, for example from 0 to 1.
        if (!isLoadingMore && hasMore) {
            isLoadingMore = true;
            pageOffset++;
            needsReload = false;
            requestData();
        }
    }

    public String getNewsIds() {
        return newsIds;
    }
}
