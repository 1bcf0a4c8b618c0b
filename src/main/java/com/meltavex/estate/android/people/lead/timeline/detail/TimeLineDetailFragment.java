/*
 * Shows a lead's timeline, filtered by request type, as a paged list of 20 rows per request. A
 * newly inflated view shows the cached first page, then requests page 0. Scrolling to the end
 * triggers onLoadMore, which raises pageIndex and sets loadingMore so the reply is handled as an
 * extra page. Replies are parsed, the non-load-more one is cached under lead id and type, and
 * showTimeLine updates the list, the empty view and whether more can load. A scroll listener sums
 * measured row heights to toggle a scroll-to-top button, and several broadcasts reload the list.
 */
package com.meltavex.estate.android.people.lead.timeline.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.logger.Logger;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.timeline.adapter.TimeLineAdapter;
import com.meltavex.estate.android.people.lead.timeline.model.LeadTimeLineModel;
import com.meltavex.estate.android.people.lead.timeline.parser.LeadTimeLineModelParser;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.audioPlayerUtils.AudioPlayerUtil;
import com.meltavex.estate.android.view.RvEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeLineDetailFragment extends BaseFragment
        implements
        OnPullDownListener,
        View.OnClickListener {
    private static final String TAG = TimeLineDetailFragment.class.getSimpleName();
    private View rootView;

    private XRecyclerView recyclerView;
    private TimeLineAdapter timeLineAdapter;

    private RvEmptyView emptyView;
    private ImageView scrollTopButton;

    private AudioPlayerUtil audioPlayer;
    /**
     * Defaults to 0 when the arguments lack "lead_id". Together with requestType it forms the
     * cache key "leadId_requestType" and filters the request.
     */
    private long leadId;
    private int requestType;

    // 正在加载更多标志
    private boolean loadingMore = false;
    /**
     * Zero-based page sent with each request. onLoadMore increments it, a failed load-more steps
     * it back, and refreshTimeLine resets it.
     */
    private int pageIndex = 0;

    // 计算列表的高度 <--> 控制置顶icon的可见性
    private int lastVisiblePosition;
    /**
     * Maps an adapter position to its height, recorded when that row becomes the first visible
     * one. Positions never reached that way are missing and add nothing to the sum.
     */
    private Map<Integer, Integer> itemHeights = new HashMap<>();

    /**
     * True only when onCreateView inflated a new root. refreshTimeLine uses it to choose between
     * cache-then-request and a silent request.
     */
    private boolean isFirstLoad = true;

    /**
     * Cached rows are shown with hasMore false, so load-more stays off until the network reply
     * decides it. The loading view appears only when the cache gave no rows; for example, 5 cached
     * rows lead to a silent request.
     */
    private void loadCachedTimeLine() {
        ArrayList<LeadTimeLineModel> timeLines = new ArrayList<LeadTimeLineModel>();
        JsonValue cachedJsonValue = JsonCache.getCachedJsonById("LeadTimeLineLeadInfo",
                String.valueOf(leadId) + "_" + String.valueOf(requestType));
        if (cachedJsonValue != null
                && (cachedJsonValue instanceof JsonObject)) {
            boolean hasMore = false;
            JsonObject localJsonObject = (JsonObject) cachedJsonValue;
            JsonObject dataJo = null;
            if (localJsonObject.containsKey("data")) {
                dataJo = localJsonObject.getJsonObject("data");
            }
            if (dataJo != null && dataJo.containsKey("hasMore")) {
                hasMore = dataJo.getNum("hasMore") == 1 ? true : false;
            }
            List<LeadTimeLineModel> timeLinesTemp = LeadTimeLineModelParser.parseTimeLines(localJsonObject);
            timeLines.addAll(timeLinesTemp);
        }
        showTimeLine(false, timeLines);
        requestTimeLine(timeLines.size() == 0);
    }

    private void requestTimeLine(boolean isReloading) {
        // The loading view is shown for a reload, never for load-more.
        if (!loadingMore && isReloading) {
            showLoadingView();
        }
        ServiceProvider.listFilteredTimeline(
                leadId,
                pageIndex,
                20,
                requestType,
                new INetResponse() {
                    @Override
                    public void handleResult(INetRequest paramINetRequest, JsonValue paramJsonValue) {
                        if (isLoadingVisible()) {
                            hideLoadingView();
                        }
                        ArrayList<LeadTimeLineModel> timeLines = new ArrayList<LeadTimeLineModel>();
                        if (paramJsonValue != null && (paramJsonValue instanceof JsonObject)) {
                            JsonObject resultJo = (JsonObject) paramJsonValue;
                            boolean noErrorFlag = Methods.noError(resultJo);
                            if (noErrorFlag) {
                                // Load-more pages are never written, so the cache holds the latest
                                // non-load-more reply.
                                if (!loadingMore) {
                                    // 只缓存第一页数据
                                    JsonCache
                                            .saveJsonById(
                                                    "LeadTimeLineLeadInfo",
                                                    String.valueOf(leadId) + "_" + String.valueOf(requestType),
                                                    paramJsonValue);
                                }

                                JsonObject dataJo = null;
                                if (resultJo.containsKey("data"))
                                    dataJo = resultJo.getJsonObject("data");
                                // A missing "data" object or "hasMore" value counts as no more
                                // pages, which turns load-more off.
                                boolean hasMore = dataJo != null
                                        && (int) dataJo.getNum("hasMore", 0L) == 1;
                                List<LeadTimeLineModel> timeLinesTemp = LeadTimeLineModelParser.parseTimeLines(resultJo);
                                timeLines.addAll(timeLinesTemp);
                                showTimeLine(hasMore, timeLines);
                            } else {
                                endFailedLoadMore();
                            }
                        } else {
                            endFailedLoadMore();
                        }
                    }

                });

    }

    /**
     * On a server error or no reply only a pending load-more state is cleared, with its page
     * stepped back, and the list keeps its rows.
     */
    private void endFailedLoadMore() {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                if (loadingMore) {
                    loadingMore = false;
                    pageIndex--;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Runs on the UI thread and reads loadingMore there, so the flag must still be set when a
     * load-more reply arrives. It passes that flag to the adapter with the rows.
     */
    private void showTimeLine(final boolean hasMore, final ArrayList<LeadTimeLineModel> timeLines) {

        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                if (!loadingMore) {
                    recyclerView.refreshComplete();
                }
                timeLineAdapter.setItems(timeLines, loadingMore);

                // When load-more returns no rows, the empty view is left as it was, so the rows
                // already shown stay visible.
                if (timeLines != null && timeLines.size() > 0) {
                    emptyView.hide();
                } else {
                    if (!loadingMore)
                        emptyView.showEmpty(
                                R.drawable.ic_blank_no_content,
                                R.string.lead_time_line_empty);
                }

                // The flag is cleared only after setItems has seen it, closing the load-more cycle
                // that onLoadMore opened.
                if (loadingMore) {
                    loadingMore = false;
                    recyclerView.loadMoreComplete();
                }
                // Uses the reply's hasMore, or false for cached rows.
                recyclerView.setLoadingMoreEnabled(hasMore);

            }
        });
    }

    /**
     * The adapter is created before setAudioPlayer is called, so a player stored earlier reaches
     * it.
     */
    private void initViews(View rootView) {
        scrollTopButton = (ImageView) rootView.findViewById(R.id.scroll_top_iv);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.time_line_full_list_rv);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        timeLineAdapter = new TimeLineAdapter(getHostActivity(), this);
        // The player service may have connected before this page made its adapter.
        setAudioPlayer(audioPlayer);
        recyclerView.setAdapter(timeLineAdapter);
        emptyView = new RvEmptyView((ViewGroup) rootView, recyclerView);
        emptyView.hide();
        recyclerView.setOnPullDownListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A zero dy, as on layout passes, changes nothing.
                if (dy == 0) return;

                // 累计已滚过条目的高度,超过列表高度时显示置顶按钮
                if (TimeLineDetailFragment.this.recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayout = (LinearLayoutManager) TimeLineDetailFragment.this.recyclerView.getLayoutManager();
                    int currentPosition = linearLayout.findFirstVisibleItemPosition();
                    // Heights are re-summed only when the first visible position changes. For
                    // example, with rows of 300 each and an 800 list height, reaching position 3
                    // sums 900 and shows the button, while going back to 2 sums 600 and hides it.
                    if (currentPosition != lastVisiblePosition) {
                        lastVisiblePosition = currentPosition;
                        View firstViewItem = linearLayout.findViewByPosition(currentPosition);
                        itemHeights.put(currentPosition, firstViewItem.getHeight());
                        int colsumHeight = 0;
                        for (int i = 0; i < currentPosition; ++i) {
                            if (!itemHeights.containsKey(i)) continue;
                            if (itemHeights.get(i) != null) {
                                colsumHeight += itemHeights.get(i);
                            }
                        }
                        if (colsumHeight > TimeLineDetailFragment.this.recyclerView.getHeight()) {
                            scrollTopButton.setVisibility(View.VISIBLE);
                        } else {
                            scrollTopButton.setVisibility(View.GONE);
                        }
                    }
                }

            }
        });
        scrollTopButton.setOnClickListener(this);
    }

    /**
     * Each registered action reloads the list.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            refreshTimeLine();
        }

    };

    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("send_email_action");
        intentFilter.addAction("action_for_virtual_num");
        intentFilter.addAction("refresh_activity_action");
        // Registered when onCreateView inflates the root view and unregistered in onEnterDestroyed.
        getHostActivity().registerReceiver(updateReceiver, intentFilter);
    }

    /**
     * Set from outside this class. onViewCreated uses it once to load from the cache and then
     * clears it.
     */
    public boolean needsReload = false;

    @Override
    public void onViewCreated(View view, Bundle saveState) {
        super.onViewCreated(view, saveState);
        if (needsReload) {
            loadCachedTimeLine();
            needsReload = false;
        }
    }

    /**
     * Pull-to-refresh is disabled in initViews, so this only logs.
     */
    @Override
    public void onRefresh() {
        Logger.t(TAG).d("---------------onRefresh----------------");
    }

    /**
     * For a newly inflated view, this resets to page 0 and shows the cache before requesting.
     * Otherwise it requests page 0 without the loading view.
     */
    public void refreshTimeLine() {
        pageIndex = 0;
        if (isFirstLoad) {
            loadCachedTimeLine();
        } else {
            requestTimeLine(false);
        }
    }

    @Override
    public void onClick(View paramView) {
        if (paramView.getId() == R.id.scroll_top_iv) {
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        // requestType defaults to 0 when absent.
        super.onEnterCreated(savedInstanceState);
        Bundle localBundle = arguments;
        if (localBundle != null) {
            if (localBundle.containsKey("lead_id")) {
                leadId = arguments.getLong("lead_id");
            }
            requestType = arguments.getInt("request_type", 0);
        }
        showTitleBar = false;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            // Inflated without a parent and kept in rootView, so a later onCreateView returns the
            // same view without setting it up again.
            rootView = inflater.inflate(R.layout.lead_time_line_list_layout, null);
            isFirstLoad = true;
        } else {
            isFirstLoad = false;
        }
        showLoading((ViewGroup) rootView);

        if (isFirstLoad) {
            initViews(rootView);
            // Registering only with a new root pairs this with the single unregister in
            // onEnterDestroyed.
            registerUpdateReceiver();
        }
        return rootView;
    }

    @Override
    public void onEnterDestroyed() {
        // Releases the adapter and unregisters the receiver. The host check avoids calling through
        // a missing activity.
        if (timeLineAdapter != null) {
            timeLineAdapter.release();
        }
        if (getHostActivity() != null) {
            getHostActivity().unregisterReceiver(updateReceiver);
        }
        super.onEnterDestroyed();
    }

    public void setAudioPlayer(AudioPlayerUtil audioPlayerUtil) {
        this.audioPlayer = audioPlayerUtil;
        // A null player is not passed on, so the adapter keeps any player it already has.
        if (timeLineAdapter != null && audioPlayerUtil != null) {
            timeLineAdapter.setAudioPlayerUtil(audioPlayerUtil);
        }
    }

    @Override
    public void onLoadMore() {
        Logger.t(TAG).d("---------------onMore----------------");
        // The page rises before the request. If the request fails, endFailedLoadMore steps it
        // back; for example, page 1 returns to 0, so the next try asks for page 1 again.
        pageIndex++;
        loadingMore = true;
        requestTimeLine(false);
    }
}
