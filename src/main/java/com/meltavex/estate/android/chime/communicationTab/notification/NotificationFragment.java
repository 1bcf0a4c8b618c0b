/*
 * Shows the notification list from a local database through a CursorLoader, and above it a header
 * area of aggregated entries (task reminders, opportunities) that link to their own pages. Server
 * responses for new or older notifications are written to the database, and the loader then
 * delivers a fresh cursor to the adapter. The header area comes from the server's aggregation
 * request, or from the local database when that request fails or returns nothing. The
 * pendingRequests counter and the isPullRefreshing and isLoadingMore flags are shared by both
 * request paths, so the loading view, empty view and bubble update only once the last request
 * finishes. The loader must be created in onCreateView, because its first cursor is what starts
 * the initial requests.
 */
package com.meltavex.estate.android.chime.communicationTab.notification;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.chime.communicationTab.notification.opportunities.NotifiOpportunitiesFragment;
import com.meltavex.estate.android.chime.communicationTab.notification.taskReminder.NotifiTaskReminderFragment;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.errorMessage.EmptyErrorView;
import com.meltavex.estate.android.notificationManager.NotificationHelper;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.ListViewScrollListener;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.ScrollOverListView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.deprecate.model.NotificationModel;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Description:通知内容列表页面
 */
public class NotificationFragment extends BaseFragment implements OnPullDownListener, LoaderManager.LoaderCallbacks<Cursor> {
    // 请求来源
    private static final String SOURCE_FROM_FIRST = "get_data_from_first";
    /**
     * Request source tags: FIRST is the fetch started by the first cursor, OTHER is a refresh,
     * resume or push, and LOAD_MORE asks for older items. The tag decides whether max-id and
     * has-more settings are written and whether the bubble may be cleared.
     */
    private static final String SOURCE_FROM_OTHER = "get_data_from_other";
    private static final String SOURCE_FROM_LOAD_MORE = "get_data_from_on_more";
    // 头部背景显示方式
    private static final String SHOW_BACKGROUND_DEFAULT = "show_background_with_default";
    /**
     * UNREAD_STATE is used for headers taken from the server aggregation, where flagged entries
     * get the unread background and set hasUnread. DEFAULT is used for local or cleared headers.
     */
    private static final String SHOW_BACKGROUND_UNREAD_STATE = "show_background_with_unread_state";

    // UI
    private ScrollOverListView listView;
    private View contentView;
    private LinearLayout headerContainer;
    private LinearLayout otherMessageHeader;
    private EmptyErrorView emptyErrorView;
    // 适配器
    private NotificationAdapter adapter;
    // 两种标记
    private boolean isPullRefreshing = false, isLoadingMore = false;
    // 其它配置属性
    private int pageSize = 50;
    /**
     * Counts aggregation and list requests that are still in flight. It goes up before each
     * request is sent and down first in each callback. The loading view is hidden, and the empty
     * view and bubble are updated, only when it is back to zero.
     */
    private AtomicInteger pendingRequests = new AtomicInteger(0);
    /**
     * Bus subscription made in onCreateView and disposed in onEnterDestroyed.
     */
    private Disposable busDisposable;
    /**
     * 是否清除本地缓存
     */
    private boolean clearLocalCache = false;
    /**
     * 是否第一次加载数据
     */
    private boolean firstLoad;
    /**
     * 是否存在未读
     */
    private boolean hasUnread = false;

    /**
     * 请求聚合头信息的广播
     */
    private BroadcastReceiver clearAggregationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fetches the aggregation again so the headers reflect the cleared state on the
            // server.
            requestAggregation();
        }
    };
    /**
     * 清除所有已经阅读标志后，更新Ui的广播
     */
    private BroadcastReceiver clearAggregationUiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null list makes showHeaders empty and detach the header container, then refresh
            // the view state.
            showHeaders(null, SHOW_BACKGROUND_DEFAULT);
        }
    };
    /** A notification push arrived (PushManager): fetch the new notifications. */
    private BroadcastReceiver notificationPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A push takes the same path as a pull-down refresh, including its guard against
            // overlapping refreshes.
            onRefresh();
        }
    };

    /**
     * 添加其他消息的标题
     */
    private void addOtherMessageHeader() {
        // The "other messages" row is added after the header items, so showHeaders counts it as
        // one of the container's children.
        otherMessageHeader = (LinearLayout) LayoutInflater.from(getHostActivity()).inflate(R.layout.notification_header_item_other_message, headerContainer, false);
        headerContainer.addView(otherMessageHeader);
    }

    /**
     * 初始化控件
     *
     * @param rootView
     */
    private void initViews(View rootView) {
        // The container is only built here; showHeaders attaches it to the list once there is at
        // least one real header to show.
        headerContainer = (LinearLayout) LayoutInflater.from(getHostActivity()).inflate(R.layout.notification_header, listView, false);
        listView = (ScrollOverListView) rootView.findViewById(R.id.notification_lv);
        adapter = new NotificationAdapter(getHostActivity());
        listView.setAdapter(adapter);
        listView.setHasMoreContent(true, 1);
        listView.setNewsFeedHideFooter();
        listView.setOnPullDownListener(this);
        listView.setOnScrollListener(new ListViewScrollListener(adapter));
        // Needs contentView, so onCreateView has to inflate it before calling this method.
        emptyErrorView = new EmptyErrorView((ViewGroup) contentView, listView);
        // 初始化Loader
        getHostActivity().getLoaderManager().initLoader(0, null, NotificationFragment.this);
    }

    /**
     * Only the string event "notification_refresh" triggers a refresh, and any other bus event is
     * ignored. The method declares throws so it can be the body of the subscribe lambda.
     */
    private void handleBusEvent(Object event) throws Exception {
        if (event.equals("notification_refresh")) {
            onRefresh();
        }
    }

    /**
     * 移除头部容器
     */
    private void removeHeaderContainer() {
        // Also drops the container from getHeaderViewList, which updateViewState and
        // updateHeaderVisibility use to tell whether headers are shown.
        if (listView.getHeaderViewList().contains(headerContainer)) {
            listView.removeHeaderView(headerContainer);
            listView.getHeaderViewList().remove(headerContainer);
        }
    }

    /**
     * 通知列表内容返回数据的处理
     *
     * @param jsonValue
     * @param source
     * @param lastId
     */
    private void handleListResponse(JsonValue jsonValue, final String source, long lastId) {
        // A response without data still records lastId as the max id for non-load-more requests,
        // then ends the loading without a bubble check.
        JsonObject obj = ((JsonObject) jsonValue).getJsonObject("data");
        if (obj == null) {
            saveLastItemId(source, null, lastId);
            finishLoading(source, false);
            return;
        }
        // A missing hasMore or isDeleteLocalCache key counts as false.
        boolean hasMore = obj.containsKey("hasMore") && obj.getBool("hasMore");
        boolean isLocalCache = obj.containsKey("isDeleteLocalCache") && obj.getBool("isDeleteLocalCache");
        clearLocalCache = isLocalCache;
        saveHasMoreSetting(source, hasMore, isLocalCache);
        JsonArray list = obj.getJsonArray("notificationList");
        // An empty page keeps lastId as the max id, so the next refresh asks from the same point.
        if (list == null || list.size() <= 0) {
            saveLastItemId(source, null, lastId);
            finishLoading(source, false);
            return;
        }
        // The first parsed item's id becomes the new max id. finishLoading then runs only from the
        // save callback, with the bubble check on, and the saved rows reach the adapter through
        // the loader.
        List<NotificationItem> notifications = NotificationItem.parseList(list);
        saveLastItemId(source, notifications, lastId);
        saveItemsToDb(source, notifications);
    }

    /**
     * 通知聚合请求数据的处理
     *
     * @param jsonVal
     */
    private void handleAggregationResponse(JsonValue jsonVal) {
        // Headers come from the server only when aggregationList is present and non-empty. A
        // missing data object or an empty list both fall back to local headers.
        JsonObject response = (JsonObject) jsonVal;
        JsonObject data = response.getJsonObject("data");
        if (data == null) {
            loadLocalHeaders();
            return;
        }

        if (data.containsKey("aggregationList")) {
            JsonArray jsonArray = data.getJsonArray("aggregationList");
            if (jsonArray != null && jsonArray.size() > 0) {
                List<NotificationHeadInfo> headInfoList = NotificationHeadInfo.parseList(jsonArray);
                showHeaders(headInfoList, SHOW_BACKGROUND_UNREAD_STATE);
                return;
            }
        }

        loadLocalHeaders();
    }

    /**
     * 注册广播接收器
     */
    private void registerReceivers() {
        // Three receivers are registered on the host activity, and onEnterDestroyed unregisters
        // each of them.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("clear_aggregation_action");
        getHostActivity().registerReceiver(clearAggregationReceiver, intentFilter);
        intentFilter = new IntentFilter();
        intentFilter.addAction("clear_aggregation_update_ui_action");
        getHostActivity().registerReceiver(clearAggregationUiReceiver, intentFilter);
        getHostActivity().registerReceiver(notificationPushReceiver, new IntentFilter("update_date_after_get_notification_push"));
    }

    /**
     * 保存通知项目到数据库
     *
     * @param source
     * @param notifications
     */
    private void saveItemsToDb(final String source, List<NotificationItem> notifications) {
        // If the last list response asked for it, the local cache is cleared as part of the save.
        // Loading state is only finished once the write completes.
        NotificationUtil.saveNotifications(notifications, clearLocalCache, new NotificationCommonUtil.AfterSaveToDBListener() {
            @Override
            public void onSaveFinished() {
                finishLoading(source, true);
            }
        });
    }

    /**
     * 保存是否还有更多的通知信息
     *
     * @param source
     * @param hasMore
     * @param isLocalCache
     */
    private void saveHasMoreSetting(String source, boolean hasMore, boolean isLocalCache) {
        // has-more is stored for every load-more page, whenever the server asks to drop the cache,
        // and on the first fetch into an empty list. A refresh into a list that already has items
        // leaves the stored value alone, because that flag describes older items paged in by
        // load-more. For example, a refresh returning hasMore=false with 30 items already shown
        // keeps a stored true.
        if (source.equals(SOURCE_FROM_LOAD_MORE)) {
            SettingManager.getInstance().setNotificationHasMore(hasMore);
        } else if (isLocalCache) {
            SettingManager.getInstance().setNotificationHasMore(hasMore);
        } else if (source.equals(SOURCE_FROM_FIRST) && adapter.getCount() == 0) {
            SettingManager.getInstance().setNotificationHasMore(hasMore);
        }
    }

    /**
     * 保存请求前的最大通知ID
     *
     * @param source
     * @param lastId
     */
    private void saveRequestTime(String source, long lastId) {
        // Before a new-items request, the max id it starts from is recorded. Load-more requests
        // carry an old id and are skipped.
        if (source != SOURCE_FROM_LOAD_MORE) {
            SettingManager.getInstance().setNotificationBeforeMaxId(lastId);
        }
    }

    /**
     * 检测是否显示分割线
     *
     * @param headInfoList
     * @param position
     * @return
     */
    private boolean shouldShowDivider(List<NotificationHeadInfo> headInfoList, int position) {
        // Only the next entry is checked. For counts [3,0,2], item 0 gets no divider because entry
        // 1 has a count of 0, and item 2 gets none because it is last.
        return position + 1 < headInfoList.size() && headInfoList.get(position + 1).count > 0;
    }

    /**
     * 更新通知铃铛
     *
     * @param source
     */
    private void updateNotificationBubble(String source) {
        // The bubble is cleared only for new-item or other refreshes, only when no flagged header
        // is shown, and only when it is currently set. A broadcast tells other screens to update
        // it.
        if (source != SOURCE_FROM_LOAD_MORE && !hasUnread && SettingManager.getInstance().hasNotificationBubble()) {
            SettingManager.getInstance().setHasNotificationBubble(false);
            Intent intent = new Intent("update_notification_bubble");
            getHostActivity().sendBroadcast(intent);
        }
    }

    /**
     * 更新视图状态
     *
     * @param source
     * @param showBubble
     */
    private void updateViewState(final String source, final boolean showBubble) {
        // Runs on the UI thread. All state changes wait until pendingRequests is zero, so
        // whichever request finishes last decides them.
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                notifyLoadingIfIdle();

                if (pendingRequests.get() == 0) {
                    if (showBubble) {
                        updateNotificationBubble(source);
                    }

                    updateHeaderVisibility();

                    // The empty view appears only when the cursor has no rows and no header
                    // container is attached. The right-side view is shown or hidden to match.
                    if (adapter.getCount() > 0 || listView.getHeaderViewList().contains(headerContainer)) {
                        sendRightViewStatus(true);
                        emptyErrorView.hide();
                    } else {
                        sendRightViewStatus(false);
                        emptyErrorView.showErrorRes(R.drawable.activities_empty_bg, R.string.notification_list_empty);
                    }
                }
            }
        });
    }

    /**
     * 加载本地头Item信息
     */
    private void loadLocalHeaders() {
        // The local fallback loads headers only for the task reminder and opportunities types.
        List<Integer> notificationTypes = new ArrayList<>();
        notificationTypes.add(NotificationHeaderTypeEnum.REMINDER.value);
        notificationTypes.add(NotificationHeaderTypeEnum.OPPORTUNITIES.value);
        NotificationUtil.loadHeaderInfo(notificationTypes, new AfterGetLocalHeaderData() {
            @Override
            public void onHeadersLoaded(List<NotificationHeadInfo> headInfoList) {
                showHeaders(headInfoList, SHOW_BACKGROUND_DEFAULT);
            }
        });
    }

    /**
     * 显示头信息
     *
     * @param headInfoList
     * @param showBackgroundState
     */
    private void showHeaders(final List<NotificationHeadInfo> headInfoList, final String showBackgroundState) {
        // Rebuilds the headers from scratch: it clears and detaches the container, adds one item
        // per header whose count is above 0, then adds the "other messages" row. The container is
        // attached only with more than one child, so at least one real header is needed. For
        // counts [0,5], one item plus the row gives 2 children, and the container is attached.
        runOnUiThreadIfAttached(new Runnable() {
            public void run() {
                headerContainer.removeAllViews();
                removeHeaderContainer();

                if (headInfoList != null && headInfoList.size() > 0) {
                    for (int i = 0; i < headInfoList.size(); i++) {
                        if (headInfoList.get(i).count > 0) {
                            addHeaderItem(headInfoList, showBackgroundState, i);
                        }
                    }

                    addOtherMessageHeader();

                    if (headerContainer.getChildCount() > 1) {
                        listView.addHeaderView(headerContainer);
                    }
                }
            }
        });

        // Refreshes empty and bubble state with the bubble check on, treating the change as a
        // non-load-more update.
        updateViewState(SOURCE_FROM_OTHER, true);
    }

    /**
     * 保存最大的通知ID
     *
     * @param source
     * @param notifications
     * @param lastId
     */
    private void saveLastItemId(String source, List<NotificationItem> notifications, long lastId) {
        // Load-more pages never move the max id. Otherwise the first parsed item's id is stored,
        // or lastId is stored again when the page was empty.
        if (source != SOURCE_FROM_LOAD_MORE) {
            if (notifications != null && notifications.size() > 0) {
                SettingManager.getInstance().setNotificationMaxId(notifications.get(0).notificationId);
            } else {
                SettingManager.getInstance().setNotificationMaxId(lastId);
            }
        }
    }

    /**
     * 更新头部可见性
     */
    private void updateHeaderVisibility() {
        // The "other messages" row is visible only when a header is attached and the list has
        // rows, separating the headers from the list items.
        if (otherMessageHeader != null) {
            if (listView.getHeaderViewList().size() > 0 && adapter.getCount() > 0) {
                otherMessageHeader.setVisibility(View.VISIBLE);
            } else {
                otherMessageHeader.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 发送广播设置右侧视图显示状态
     *
     * @param show
     */
    private void sendRightViewStatus(boolean show) {
        // Tells the host, through an application-context broadcast, whether the right-side view
        // should show. The value tracks whether the page has content.
        Intent intent = new Intent("update_right_view_status_action");
        intent.putExtra("show", show);
        EstateApplication.getContext().sendBroadcast(intent);
    }

    /**
     * 完成加载
     *
     * @param source
     * @param showBubble
     */
    private void finishLoading(String source, boolean showBubble) {
        // Reads has-more before posting to the UI thread, so it reflects what saveHasMoreSetting
        // just stored for this response.
        final boolean hasMore = SettingManager.getInstance().hasMoreNotifications();

        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                // Only one indicator is stopped, and load-more takes priority. onRefresh clears
                // isLoadingMore, so both are rarely set at once.
                if (isLoadingMore) {
                    listView.resetLoadingState();
                    isLoadingMore = false;
                } else if (isPullRefreshing) {
                    listView.stopRefresh();
                    isPullRefreshing = false;
                }
                if (hasMore) {
                    listView.setShowFooter();
                } else {
                    listView.setHideFooter();
                }
            }
        });

        updateViewState(source, showBubble);
    }

    /**
     * 如果之前的请求都已经结束就停止界面loading
     */
    private void notifyLoadingIfIdle() {
        // A late request returning does not hide the loading view while another request is still
        // in flight.
        if (pendingRequests.get() == 0) {
            runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {
                    hideLoadingView();
                }
            });
        }
    }

    /**
     * 清除通知气泡
     */
    private void clearNotificationBadge() {
        // Run once when the view is created, so opening this page drops the ids held by
        // NotificationHelper for this list.
        NotificationHelper.getInstance().clearIds(NotificationHelper.typeThreeIds, 3);
    }

    /**
     * 请求通知聚合
     */
    private void requestAggregation() {
        // A full-page loading view is shown only when no pull or footer indicator is active and
        // the host is not already loading.
        if (!isLoadingMore && !isPullRefreshing && !getHostActivity().isLoading()) {
            showLoadingView();
        }
        // Incremented before sending so the decrement in the callback balances it. The callback
        // decrements first so the view-state checks that follow see the new count.
        pendingRequests.incrementAndGet();
        INetResponse response = new INetResponse() {
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                pendingRequests.decrementAndGet();
                if (Methods.noError(jsonValue)) {
                    handleAggregationResponse(jsonValue);
                } else {
                    loadLocalHeaders();
                }
            }
        };
        ServiceProvider.requestNotificationAggregation(NotificationTypeEnum.aggregationTypes(), response);
    }

    /**
     * 请求通知列表数据
     *
     * @param direction
     * @param lastId
     * @param source
     */
    private void requestNotifications(int direction, final long lastId, final String source) {
        // Direction 1 with the stored max id fetches newer items. onLoadMore uses direction 0 with
        // the oldest shown id to fetch older ones. Each page holds up to pageSize (50) items.
        saveRequestTime(source, lastId);
        // Checks isLoadingVisible here, whereas requestAggregation checks the host's isLoading, so
        // the aggregation request sent just before does not show a second loading view.
        if (!isLoadingMore && !isPullRefreshing && !isLoadingVisible()) {
            showLoadingView();
        }
        pendingRequests.incrementAndGet();
        INetResponse response = new INetResponse() {
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                pendingRequests.decrementAndGet();
                if (Methods.noError(jsonValue)) {
                    handleListResponse(jsonValue, source, lastId);
                } else {
                    finishLoading(source, false);
                }
            }
        };
        ServiceProvider.requestNotificationList(ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId(), NotificationTypeEnum.listTypes(), direction, lastId, pageSize, response);
    }

    /**
     * 添加头部Item
     *
     * @param headInfoList
     * @param showBackgroundState
     * @param position
     */
    private void addHeaderItem(final List<NotificationHeadInfo> headInfoList, String showBackgroundState, int position) {
        final NotificationHeadInfo headInfo = headInfoList.get(position);
        RelativeLayout headerItem = (RelativeLayout) LayoutInflater.from(getHostActivity()).inflate(R.layout.notification_header_item, headerContainer, false);
        ImageView headerImg = (ImageView) headerItem.findViewById(R.id.notification_header_img);
        TextView headerTitle = (TextView) headerItem.findViewById(R.id.notification_title);
        TextView headerCount = (TextView) headerItem.findViewById(R.id.notification_item_count);
        TextView headerTime = (TextView) headerItem.findViewById(R.id.notification_time);
        View headDivider = headerItem.findViewById(R.id.item_division_line);
        headerTitle.setText(headInfo.title);

        // Counts above 99 show "99+", so 120 shows "99+" and 7 shows "7". A count of 0 hides the
        // badge.
        if (headInfo.unreadCount > 0) {
            if (headInfo.unreadCount > 99) {
                headerCount.setText("99+");
            } else {
                headerCount.setText(headInfo.unreadCount + "");
            }
            headerCount.setVisibility(View.VISIBLE);
        } else {
            headerCount.setVisibility(View.GONE);
        }
        headerTime.setText(DateFormat.formatTime(headInfo.updateTime));

        // In unread mode, a flagged header sets hasUnread, which stops updateNotificationBubble
        // from clearing the bubble.
        if (showBackgroundState.equals(SHOW_BACKGROUND_UNREAD_STATE)) {
            if (headInfo.flagged) {
                hasUnread = true;
                headerItem.setBackgroundDrawable(getHostResources().getDrawable(R.drawable.notification_layout_unread_bg_selector));
            } else {
                headerItem.setBackgroundDrawable(getHostResources().getDrawable(R.drawable.notification_layout_bg_selector));
                hasUnread = hasUnread ? true : false;
            }
        } else if (showBackgroundState.equals(SHOW_BACKGROUND_DEFAULT)) {
            headerItem.setBackgroundDrawable(getHostResources().getDrawable(R.drawable.notification_layout_bg_selector));
            hasUnread = hasUnread ? true : false;
        }

        // The icon and click target are chosen by matching the title text to the enum names. A
        // title that matches neither gets no icon and no click handler.
        if (headerTitle.getText().toString().equals(NotificationHeaderTypeEnum.REMINDER.getName())) {
            headerImg.setImageResource(R.drawable.ic_list_task_reminder);

            headerItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转任务提醒
                    NotifiTaskReminderFragment.start(getHostActivity());
                    GaProvider.trackEventWithLabel("Chime_Notifications", "Task Reminder", "Click Task Reminder");
                    GaProvider.logFirebaseEvent("Chime_notification", "Notif_taskreminder");
                }
            });

        } else if (headerTitle.getText().toString().equals(NotificationHeaderTypeEnum.OPPORTUNITIES.getName())) {
            headerImg.setImageResource(R.drawable.ic_list_opportunities);

            headerItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转商机
                    NotifiOpportunitiesFragment.start(getHostActivity());
                    GaProvider.trackEventWithLabel("Chime_Notifications", "Opportunities", "Click Opportunities");
                    GaProvider.logFirebaseEvent("Chime_notification", "Notif_opp");
                }
            });
        }

        // The divider is shown when the next entry will also be drawn, following the rule in
        // shouldShowDivider.
        if (shouldShowDivider(headInfoList, position)) {
            headDivider.setVisibility(View.VISIBLE);
        } else {
            headDivider.setVisibility(View.GONE);
        }
        headerContainer.addView(headerItem);
    }

    @Override
    public void onEnterStarted() {
        // Aggregation is fetched on every entry, but the list is fetched only after the first
        // cursor has arrived, because before that onLoadFinished sends it.
        hasUnread = false;
        requestAggregation();
        if (!firstLoad) {
            requestNotifications(1, SettingManager.getInstance().getNotificationMaxIdValue(), SOURCE_FROM_OTHER);
        }
        super.onEnterStarted();
    }

    @Override
    public void onEnterResumed() {
        super.onEnterResumed();
        // Stops a refresh indicator left running while the page was away, since finishLoading may
        // not have reached the UI then.
        if (isPullRefreshing) {
            isPullRefreshing = false;
            listView.stopRefresh();
        }
    }

    /**
     * Loader管理器回调监听，当底层数据库发生变化是会调用此方法
     *
     * @param loader
     * @param data
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Registering the notification URI makes the loader deliver a new cursor whenever the
        // notification data at that URI changes. The first cursor starts the initial aggregation
        // and list requests, and later cursors only refresh the view state.
        if (data != null) {
            data.setNotificationUri(getHostActivity().getContentResolver(), NotificationModel.getInstance().getUri());
            adapter.changeCursor(data);
            if (firstLoad) {
                requestAggregation();
                requestNotifications(1, SettingManager.getInstance().getNotificationMaxIdValue(), SOURCE_FROM_FIRST);
                firstLoad = false;
            } else {
                // 刷新时的加载处理情况
                updateViewState(SOURCE_FROM_OTHER, true);
            }
        }
    }

    /**
     * 下拉刷新时的请求
     */
    @Override
    public void onRefresh() {
        // hasUnread is reset even when a refresh is already running. Any load-more in progress is
        // cancelled, so finishLoading stops the pull indicator.
        hasUnread = false;
        if (isPullRefreshing) {
            return;
        }
        isPullRefreshing = true;
        if (isLoadingMore) {
            listView.resetLoadingState();
        }
        isLoadingMore = false;
        requestAggregation();
        requestNotifications(1, SettingManager.getInstance().getNotificationMaxIdValue(), SOURCE_FROM_OTHER);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Rows are ordered by id, newest first, so the adapter's last item is the oldest one,
        // which onLoadMore pages from.
        CursorLoader loader = new CursorLoader(getHostActivity(), NotificationModel.getInstance().getUri(), null, null, null, "id DESC");
        firstLoad = true;
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the cursor when the loader is reset.
        adapter.changeCursor(null);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView must exist before initViews, because the empty view is built on it.
        // initViews also creates the loader that starts the first fetch.
        contentView = inflater.inflate(R.layout.chime_notificaiton_layout, null);
        showLoading((ViewGroup) contentView);
        initViews(contentView);
        registerReceivers();
        clearNotificationBadge();
        busDisposable = BusProvider.getInstance().observe().subscribe(event -> handleBusEvent(event));
        return contentView;
    }

    @Override
    public void onEnterDestroyed() {
        // Undoes what onCreateView set up: the receivers, the loader with id 0 and the bus
        // subscription.
        super.onEnterDestroyed();

        if (clearAggregationReceiver != null) {
            getHostActivity().unregisterReceiver(clearAggregationReceiver);
        }

        if (clearAggregationUiReceiver != null) {
            getHostActivity().unregisterReceiver(clearAggregationUiReceiver);
        }
        getHostActivity().unregisterReceiver(notificationPushReceiver);

        if (getHostActivity() != null) {
            getHostActivity().getLoaderManager().destroyLoader(0);
        }

        // 解注册Bus事件
        busDisposable.dispose();
    }

    /**
     * 上拉加载更多时的请求
     */
    @Override
    public void onLoadMore() {
        // Skips the request while one is running or when the stored has-more flag is false.
        boolean hasMore = SettingManager.getInstance().hasMoreNotifications();
        if (isLoadingMore || !hasMore) {
            return;
        }
        isLoadingMore = true;
        // Pages from the oldest shown id. With no rows, the load-more state is reset right away
        // instead.
        if (adapter.getCount() >= 1 && adapter.getItem(adapter.getCount() - 1) != null) {
            requestNotifications(0, adapter.getItem(adapter.getCount() - 1).notificationId, SOURCE_FROM_LOAD_MORE);
        } else {
            isLoadingMore = false;
            listView.resetLoadingState();
        }
    }

    @Override
    public String getPageName() {
        return "Chime_notification";
    }

    /**
     * 当通知头信息返回后的回调
     */
    public interface AfterGetLocalHeaderData {
        /**
         * 当查询通知头信息完成后的回调
         *
         * @param headInfoList
         */
        void onHeadersLoaded(List<NotificationHeadInfo> headInfoList);
    }
}
