/*
 * Shows the task-reminder notification list. A CursorLoader with id 2 reads the local reminder
 * table, sorted by id DESC, into the adapter. Server fetches are parsed into items and written to
 * that table on a worker thread, and then refreshListUi updates the footer and the empty view.
 * SettingManager holds the shared paging state for the reminder type: the newest id, the id last
 * requested from, and whether older pages remain. The loader's first onLoadFinished starts the
 * first fetch, refresh fetches from the stored newest id, and load-more fetches from the last
 * row's id. The title's delete button clears on the server first and then the local table.
 */
package com.meltavex.estate.android.chime.communicationTab.notification.taskReminder;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.chime.communicationTab.notification.NotificationCommonUtil;
import com.meltavex.estate.android.chime.communicationTab.notification.NotificationHeaderTypeEnum;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.errorMessage.EmptyErrorView;
import com.meltavex.estate.android.notificationManager.NotificationHelper;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.ListViewScrollListener;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.ScrollOverListView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.deprecate.model.NotificationTaskReminderModel;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * 任务提醒Fragment
 *
 */
public class NotifiTaskReminderFragment extends BaseFragment implements OnPullDownListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Static, so one value is shared by every instance and can be read without a reference to the
     * fragment.
     */
    public static boolean fragmentVisible = false;

    private ScrollOverListView listView;

    private View layoutRoot;

    private NotifiTaskReminderAdapter adapter;

    private EmptyErrorView emptyView;

    //右侧删除按钮
    private ImageView rightDeleteButton;

    /**
     * 是否正在刷新
     */
    private boolean refreshing = false;

    /**
     * 是否正在加载下一页
     */
    private boolean isLoadingMore = false;

    /**
     * 单页数据数量
     */
    private int size = 50;

    /**
     * Set in onCreateLoader and cleared by the first onLoadFinished. While it is set, that first
     * cursor delivery makes the initial request instead of onEnterStarted.
     */
    private boolean firstLoadData;

    /**
     * Holds the flag from the latest response. saveRemindersToDb reads it to decide whether the
     * table is emptied before the insert.
     */
    private boolean isDeleteLocalCache=false;

    /**
     * Built on first use in showClearDialog and reused afterwards.
     */
    private CommonCenterDialog clearDialog;

    /**
     * The button only exists after createTitleView, so it may still be null when an empty state is
     * applied.
     */
    private void setRightButtonEnabled(boolean enable) {
        //如果数据为空,让其他按钮不可点击
        if (enable) {
            if (rightDeleteButton != null && rightDeleteButton!=null) {
                rightDeleteButton.setEnabled(true);
            }
        } else {
            if (rightDeleteButton != null && rightDeleteButton!=null) {
                rightDeleteButton.setEnabled(false);
            }
        }
    }

    private void refreshListUi() {

        // Read on the calling thread, which may be a network or database worker, and captured for
        // the posted runnable.
        boolean isHasMore = SettingManager.getInstance().isNotificationHasMore(NotificationHeaderTypeEnum.REMINDER.getName());
        runOnUiThreadIfAttached(new Runnable() {

            @Override
            public void run() {

                adapter.notifyDataSetChanged();

                // Only one pending indicator is reset per call, and load-more takes precedence
                // over refresh. Clearing the flag here is what lets the next onRefresh or
                // onLoadMore run.
                if (isLoadingMore) {
                    listView.resetLoadingState();
                    isLoadingMore = false;
                } else if (refreshing) {
                    listView.stopRefresh();
                    refreshing = false;
                }

                if (isHasMore) {
                    listView.setShowFooter();
                } else {
                    listView.setHideFooter();
                }
                // Read on the UI thread, so it is ordered with the loader's cursor change.
                updateEmptyState(adapter.getCount() <= 0);
            }
        });
    }

    private void clearAllReminders() {
        GaProvider.trackEventWithLabel("Chime_Notifications", "Task Reminder", "Delete Task Reminder_Clear");
        // Avoids stacking a second loading view when the host already shows one.
        if (!this.getHostActivity().isLoading()) {
            showLoadingView();
        }
        // Sends the largest id stored locally. getMaxId blocks this thread until its worker has
        // read the database.
        ServiceProvider.clearNotificationByKey("Task-Reminder", NotifiTaskReminderUtil.getMaxId(),new INetResponse() {

            @Override
            public void handleResult(INetRequest request, JsonValue value) {
                hideLoadingView();
                if (Methods.noError(value)) {
                    // Local rows are removed only after the server confirms the clear. On failure
                    // the list stays as it was and a toast is shown.
                    NotifiTaskReminderUtil.clearDatabase(new NotificationCommonUtil.AfterClearDBListener() {

                        @Override
                        public void onClearFinished() {
                            // Runs on the worker thread of clearDatabase once the table is empty.
                            getHostActivity().sendBroadcast(new Intent(
                                    "clear_aggregation_action"));
                        }
                    });
                } else {
                    Methods.showToast(R.string.notification_new_lead_clear_failed, false);
                }
            }
        });
    }

    private void cancelNotificationBadge() {
        NotificationHelper.getInstance().clearIds(NotificationHelper.typeSixIds, 6);
    }

    /**
     * 请求任务提醒列表,加载下一页或刷新时不显示加载框
     */
    private void requestReminders(int requestNum, final long lastId, final String tag) {

        // Recorded before the network call, so the stored id reflects the request even if it
        // fails.
        saveLastRequestId(tag, lastId);
        // Pull-to-refresh and load-more have their own list indicators, so the loading view is
        // shown only for the first and other requests.
        if ((!isLoadingMore) && (!refreshing) && (!getHostActivity().isLoading())) {
            showLoadingView();
        }
        INetResponse response = new INetResponse() {

            @Override
            public void handleResult(INetRequest request, JsonValue value) {
                hideLoadingView();
                if (Methods.noError(value)) {
                    NotifiTaskReminderFragment.this.handleResponse(value, tag, lastId);
                } else {
                    // Even on error the UI refresh must run. Otherwise refreshing or isLoadingMore
                    // stays true and blocks every later refresh or page load.
                    refreshListUi();
                }
            }
        };
        // requestNum is 1 for every call in this class except load-more, which passes 0. lastId is
        // the anchor row id.
        ServiceProvider.listNotifications("Task-Reminder", requestNum, lastId, size, response);
    }

    private void initListView(View view) {
        listView = (ScrollOverListView) view.findViewById(R.id.notification_task_reminder_lv);

        adapter = new NotifiTaskReminderAdapter(getHostActivity());

        listView.setAdapter(adapter);
        listView.setHasMoreContent(true, 1);
        listView.setNewsFeedHideFooter();
        listView.setOnPullDownListener(this);
        ListViewScrollListener scrollListener = new ListViewScrollListener(adapter);
        listView.setOnScrollListener(scrollListener);

        // Needs layoutRoot, which onCreateView assigns before calling this method.
        emptyView = new EmptyErrorView((ViewGroup) layoutRoot, listView);
        // Uses the activity's LoaderManager. The same id 2 is destroyed in onEnterDestroyed.
        getHostActivity().getLoaderManager().initLoader(2, null, this);
    }


    private Disposable busSubscription;

    private void onBusEvent(Object event) throws Exception {
        // Any other bus event is ignored.
        if (event.equals("task_reminder_refresh")) {
            onRefresh();
        } else if (event.equals("task_reminder_pop")) {
            getHostActivity().finish();
        }
    }


    private void handleResponse(JsonValue value, String tag, long maxId) {
        JsonObject object = (JsonObject) value;
        JsonObject returnJO = object.getJsonObject("data");
        // With no data object, the anchor id is still saved as the max id, and the UI is refreshed
        // to stop the spinners.
        if (returnJO == null) {
            saveMaxId(tag, null, maxId);
            refreshListUi();
        } else {
            // A missing key counts as false for both flags.
            boolean isHasMore = returnJO.containsKey("hasMore") && returnJO.getBool("hasMore");
            //为true表示要删除掉所有本地缓存
            isDeleteLocalCache = returnJO.containsKey("isDeleteLocalCache") && returnJO.getBool("isDeleteLocalCache");
            // Flags are stored before the items are saved, and the field set just above is what
            // saveRemindersToDb reads.
            saveLoadFlags(tag, isHasMore, isDeleteLocalCache);
            JsonArray array = returnJO.getJsonArray("notificationList");

            // With items, the UI refresh waits until the database save finishes. With none,
            // nothing is written, so a delete-cache flag alone does not empty the table.
            if (array != null && array.size() > 0) {
                List<NotifiTaskReminderItem> newReminderItems = NotifiTaskReminderItem.parseList(array);
                saveMaxId(tag, newReminderItems, maxId);
                saveRemindersToDb(newReminderItems);
            } else {
                saveMaxId(tag, null, maxId);
                refreshListUi();
            }
        }
    }

    /**
     * 存储提醒任务到数据库
     *
     * @param items
     */
    private void saveRemindersToDb(List<NotifiTaskReminderItem> items) {
        // The callback fires on the save worker thread. refreshListUi posts its work to the UI
        // thread.
        NotifiTaskReminderUtil.saveToDatabase(items, isDeleteLocalCache, new NotificationCommonUtil.AfterSaveToDBListener() {

            @Override
            public void onSaveFinished() {
                refreshListUi();
            }
        });
    }

    /**
     * 设置该提醒是否有下一页
     */
    private void saveLoadFlags(String tag, boolean isHasMore, boolean isDeleteLocalCache) {
        // The has-more flag is always saved for load-more, and for any tag when the cache is
        // replaced. For the first load it is saved only when the list is still empty. A plain
        // refresh that returns 30 newer items with no cache flag leaves the stored flag unchanged.
        if (tag.equals("get_data_from_on_more")) {
            SettingManager.getInstance().setNotificationHasMore(NotificationHeaderTypeEnum.REMINDER.getName(), isHasMore);
        } else if (isDeleteLocalCache) {
            SettingManager.getInstance().setNotificationHasMore(NotificationHeaderTypeEnum.REMINDER.getName(), isHasMore);
        } else if (tag.equals("get_data_from_first") && adapter.getCount() == 0) {
            SettingManager.getInstance().setNotificationHasMore(NotificationHeaderTypeEnum.REMINDER.getName(), isHasMore);
        }
    }

    /**
     * 存储该类id
     */
    private void saveLastRequestId(String tag, long lastId) {
        if (tag != "get_data_from_on_more") {
            SettingManager.getInstance().setNotificationBeforeMaxId(NotificationHeaderTypeEnum.REMINDER.getName(), lastId);
        }
    }

    public static void start(Context context) {
        // Opens this fragment inside TerminalIAcitvity with no arguments.
        TerminalIAcitvity.launchPage(context, NotifiTaskReminderFragment.class, null);
    }

    private void showClearDialog(){
        if(clearDialog==null){
            clearDialog=new CommonCenterDialog(getHostActivity());
            clearDialog.setBody(getHostActivity().getResources().getString(R.string.notification_task_reminder_clear_title));
            // With cancel hidden, OK is the only button. It triggers the server-side clear.
            clearDialog.setCancelVisible(false);
            clearDialog.setOkText(getHostActivity().getResources().getString(R.string.communication_right_btn_clear));
            clearDialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
                @Override
                public void onOk() {
                    clearAllReminders();
                }
            });
        }
        clearDialog.show();
    }

    /**
     * Posted to the UI thread because callers include the loader callback and refreshListUi. An
     * empty list also disables the delete button.
     */
    private void updateEmptyState(final boolean isEmpty) {
        runOnUiThreadIfAttached(new Runnable() {

            @Override
            public void run() {
                if (isEmpty) {
                    setRightButtonEnabled(false);
                    emptyView.showErrorRes(R.drawable.activities_empty_bg, R.string.notification_task_reminder_list_empty);
                } else {
                    setRightButtonEnabled(true);
                    emptyView.hide();
                }
            }
        });
    }

    private void saveMaxId(String tag, List<NotifiTaskReminderItem> items, long lastId) {
        if (tag != "get_data_from_on_more") {
            // With items, the first parsed item's id becomes the max id. Otherwise the anchor id
            // is kept. For example, a request sent from 120 that returns ids 135 and 131 stores
            // 135, and an empty response stores 120.
            if (items != null && items.size() > 0) {
                SettingManager.getInstance().setNotificationMaxId(NotificationHeaderTypeEnum.REMINDER.getName(), items.get(0).id);
            } else {
                SettingManager.getInstance().setNotificationMaxId(NotificationHeaderTypeEnum.REMINDER.getName(), lastId);
            }
        }
    }

    @Override
    public void onEnterStarted() {
        // Fragment-wide visibility flag, set here on entry.
        fragmentVisible = true;
        // While the first cursor load is pending, onLoadFinished makes the first request instead.
        if (!firstLoadData) {
            requestReminders(1, SettingManager.getInstance().getNotificationMaxId(NotificationHeaderTypeEnum.REMINDER.getName()), "get_data_from_other");
        }
        super.onEnterStarted();
    }

    @Override
    public String getPageName() {
        return "Chime_notification_taskreminder";
    }

    @Override
    public String getPageTitle() {
        return getHostResources().getString(R.string.notification_task_reminder_title);
    }

    @Override
    public void onEnterResumed() {
        super.onEnterResumed();
        // Clears a refresh that was still marked, so its spinner does not stay visible after
        // resuming.
        if (refreshing) {
            refreshing = false;
            listView.stopRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Repeated pulls are ignored until refreshListUi clears the flag.
        if (!refreshing) {
            refreshing = true;
            // Cancels a pending page load so that refreshListUi resets the refresh indicator
            // rather than the footer.
            if (isLoadingMore) {
                listView.resetLoadingState();
            }
            isLoadingMore = false;
            requestReminders(1, SettingManager.getInstance().getNotificationMaxId(NotificationHeaderTypeEnum.REMINDER.getName()), "get_data_from_other");
        }
    }

    @Override
    public View createTitleView(Context context, ViewGroup container) {
        View rightView;
        // Kept in a field so the empty state can enable and disable it.
        rightDeleteButton = TitleBarUtils.createImageButton(context,
                R.drawable.selector_nitification_right_delete);
        rightView = rightDeleteButton;

        //点击弹出清除确认框
        rightDeleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });


        return rightView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries every column of the model URI, newest id first. The last row therefore has the
        // smallest id shown.
        CursorLoader cursorLoader = new CursorLoader(this.getHostActivity(), NotificationTaskReminderModel
                .getInstance().getUri(), null, null, null, "id DESC");
        // Marks that the next cursor delivery is the first one and must start the network fetch.
        firstLoadData = true;
        return cursorLoader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader releases it.
        adapter.changeCursor(null);
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutRoot = inflater.inflate(R.layout.notification_task_reminder_layout, null);
        // The loading view is attached before the list and loader are set up.
        showLoading((ViewGroup) layoutRoot);
        initListView(layoutRoot);

        cancelNotificationBadge();
        // Disposed in onEnterDestroyed. Events arrive through onBusEvent.
        busSubscription = BusProvider.getInstance().observe().subscribe(event -> onBusEvent(event));

        return layoutRoot;
    }

    @Override
    public void onEnterDestroyed() {
        // Set in onCreateView.
        busSubscription.dispose();

        if (getHostActivity() != null) {
            // Matches initLoader(2) in initListView. It is skipped if the host is already gone.
            getHostActivity().getLoaderManager().destroyLoader(2);
        }
        super.onEnterDestroyed();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor is ignored and keeps the current adapter contents.
        if (cursor != null) {
            // Lets changes notified on the model URI reach this cursor, so each database write
            // produces a new delivery.
            cursor.setNotificationUri(getHostActivity().getContentResolver(), NotificationTaskReminderModel.getInstance()
                    .getUri());
            adapter.changeCursor(cursor);

            // The first delivery shows the cached rows and then fetches from the stored max id.
            // Later deliveries come from database changes and only update the empty state.
            if (firstLoadData) {
                requestReminders(1, SettingManager.getInstance().getNotificationMaxId(NotificationHeaderTypeEnum.REMINDER.getName()), "get_data_from_first");
                firstLoadData = false;
            } else {
                updateEmptyState(adapter.getCount() <= 0);
            }
        }
    }

    @Override
    public void onEnterVisible() {
        fragmentVisible = false;
        super.onEnterVisible();
    }

    @Override
    public void onLoadMore() {
        // Returns when a page is already loading or the stored flag says no older items remain.
        boolean isHasMore = SettingManager.getInstance().isNotificationHasMore(NotificationHeaderTypeEnum.REMINDER.getName());
        if (isLoadingMore || (!isHasMore))
            return;

        // Anchors on the last row, the smallest id under the id DESC sort. For example, with rows
        // 90 down to 41 it requests with anchor 41 and requestNum 0.
        if (adapter.getCount() >= 1) {
            if (adapter.getItem(adapter.getCount() - 1) != null) {
                isLoadingMore = true;
                requestReminders(0, adapter.getItem(adapter.getCount() - 1).id, "get_data_from_on_more");
                return;
            }
        }
        // Without a row to anchor on, the footer is reset so it does not stay in the loading
        // state.
        listView.resetLoadingState();
    }
}
