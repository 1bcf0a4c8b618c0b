/*
 * Shows the opportunities notification list from a local table through a CursorLoader and keeps
 * that table in step with the server. The loader's first result starts a network request from the
 * stored max id. Each response is written to the table on a background thread, and updateList then
 * ends the pull-to-refresh or load-more indicator and sets the footer. Paging state (the has-more
 * flag, max id and before-max id) is kept in SettingManager under the opportunities name. The
 * refreshing and loadingMore flags stop a second refresh, or a second load-more, from starting
 * while one is running. The title-bar delete button opens a confirm dialog that clears the server
 * records and then the local ones, and bus events can start a refresh or close the host activity.
 */
package com.meltavex.estate.android.chime.communicationTab.notification.opportunities;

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
import com.meltavex.estate.deprecate.model.NotificationOpportunitiesModel;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class NotifiOpportunitiesFragment extends BaseFragment implements
        OnPullDownListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Static, so it is shared by every instance: onEnterStarted sets it to true and onEnterVisible
     * sets it to false.
     */
    public static boolean visible;
    /**
     * Set by onRefresh and cleared by updateList or onEnterResumed. While it is set, requestData
     * does not show the full-screen loading view, and a second refresh is ignored.
     */
    private boolean refreshing = false;
    /**
     * Set by onLoadMore and cleared by updateList, onRefresh or an empty adapter. Like refreshing,
     * it stops the full-screen loading view and blocks a second load-more.
     */
    private boolean loadingMore = false;
    /**
     * Number of items asked for in each listNotifications call.
     */
    private int pageSize = 50;

    private ScrollOverListView listView;
    private View layoutRoot;
    private NotifiOpportunitiesAdapter adapter;
    /**
     * Set in onCreateLoader, so the first onLoadFinished starts the first network request. While
     * it is true, onEnterStarted does not send its own request.
     */
    private boolean initialLoad;
    private Disposable busSubscription;
    private ImageView deleteButton;
    private CommonCenterDialog clearDialog;
    private EmptyErrorView emptyErrorView;
    /**
     * Last isDeleteLocalCache value from the server. When it is true, saveItems empties the table
     * before inserting the new page.
     */
    private boolean isDeleteLocalCache = false;

    /**
     * deleteButton is only created in createTitleView, so both branches check it for null.
     */
    private void setDeleteButtonEnabled(boolean enabled) {
        if (enabled) {
            if (deleteButton != null) {
                deleteButton.setEnabled(true);
            }
        } else {
            if (deleteButton != null) {
                deleteButton.setEnabled(false);

            }
        }
    }

    /**
     * Called after every response, whether it succeeded, failed or came back empty. The has-more
     * flag is read on the calling thread before the UI work is posted.
     */
    private void updateList() {
        final boolean hasMore = SettingManager.getInstance().isNotificationHasMore(NotificationHeaderTypeEnum.OPPORTUNITIES.getName());

        this.runOnUiThreadIfAttached(new Runnable() {

            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                // Only one indicator is stopped: load-more is checked before refresh.
                if (loadingMore) {
                    listView.resetLoadingState();
                    loadingMore = false;
                } else if (refreshing) {
                    listView.stopRefresh();
                    refreshing = false;
                }
                // The footer follows the stored flag, whatever the source of the request. For
                // example, a refresh that keeps a stored false value hides the footer.
                if (hasMore) {
                    listView.setShowFooter();
                } else {
                    listView.setHideFooter();
                }
                // Read on the UI thread, so it is ordered with the loader's cursor change.
                showEmptyState(adapter.getCount() <= 0);
            }
        });
    }

    /**
     * Shows the loading view only if it is not already visible. The local table is emptied only
     * after the server reports success.
     */
    private void clearAllNotifications() {
        if (!getHostActivity().getCurrentFragment().isLoadingVisible()) {
            showLoadingView();
        }
        // getMaxCurrentId blocks this thread until its DB read finishes. The server is asked to
        // clear up to the highest stored id, or up to 0 when the table is empty.
        ServiceProvider.clearNotificationByKey("Opportunities", NotifiOpportunitiesUtil.getMaxCurrentId(), new INetResponse() {

            @Override
            public void handleResult(INetRequest arg0, JsonValue jsonValue) {
                hideLoadingView();
                if (Methods.noError(jsonValue)) {
                    // clearDb runs on a worker thread, so the broadcast is also sent from that
                    // thread, after the rows are gone.
                    NotifiOpportunitiesUtil.clearDb(new NotificationCommonUtil.AfterClearDBListener() {
                        @Override
                        public void onClearFinished() {
                            getHostActivity().sendBroadcast(new Intent("clear_aggregation_action"));
                        }
                    });
                } else {
                    // On failure the local rows are kept and the loading view is still hidden.
                    Methods.showToast(R.string.notification_new_lead_clear_failed, false);
                }
            }
        });
    }

    private void cancelNotification() {
        // Runs once, from onCreateView, each time the page's view is built.
        NotificationHelper.getInstance().clearIds(NotificationHelper.typeSeventeenIds, 5);
    }

    /**
     * Each request carries one of these tags. It decides which SettingManager values the response
     * may overwrite: load-more requests never change the max or before-max ids.
     */
    private static final String SOURCE_ON_MORE = "get_data_from_on_more";
    private static final String SOURCE_ON_REFRESH = "get_data_from_other";
    private static final String SOURCE_ON_CREATE = "get_data_from_first";

    /**
     * Callers pass type 1 with the stored max id for the first load or a refresh, and type 0 with
     * the oldest shown id for load-more.
     */
    private void requestData(int type, final long currentId, final String source) {
        saveCurrentId(source, currentId);

        if (!loadingMore && !refreshing && !getHostActivity().getCurrentFragment().isLoadingVisible()) {
            showLoadingView();
        }

        INetResponse putVodIdResponse = new INetResponse() {

            @Override
            public void handleResult(INetRequest arg0, JsonValue jsonValue) {
                hideLoadingView();
                if (Methods.noError(jsonValue)) {
                    NotifiOpportunitiesFragment.this.handleResponse(jsonValue, source, currentId);
                } else {
                    // A failed request still goes through updateList, so the spinner or footer
                    // stops and the empty state is checked again.
                    updateList();
                }
            }
        };

        ServiceProvider.listNotifications("Opportunities", type, currentId, pageSize, putVodIdResponse);
    }

    private void initListView(View rootView) {
        listView = (ScrollOverListView) rootView.findViewById(R.id.notification_opportunities_lv);
        adapter = new NotifiOpportunitiesAdapter(getHostActivity());
        listView.setAdapter(adapter);
        // The EmptyErrorView is built over layoutRoot, so onCreateView must assign layoutRoot
        // before calling this method.
        listView.setHasMoreContent(true, 1);
        listView.setNewsFeedHideFooter();
        listView.setOnPullDownListener(this);
        ListViewScrollListener lvSL = new ListViewScrollListener(adapter);
        listView.setOnScrollListener(lvSL);

        emptyErrorView = new EmptyErrorView((ViewGroup) layoutRoot, listView);

        // Loader id 3 must match the id destroyed in onEnterDestroyed.
        getHostActivity().getLoaderManager().initLoader(3, null, this);
    }

    /**
     * Events arrive as plain strings. Any other value is ignored.
     */
    private void onBusEvent(Object o) throws Exception {
        if (o.equals("opportunities_refresh")) {
            onRefresh();
        } else if (o.equals("opportunities_pop")) {
            getHostActivity().finish();
        }
    }


    /**
     * When data is missing or notificationList is empty, the max id is saved as currentId (so it
     * does not change) and the UI is updated right away. Otherwise the UI is updated from the save
     * callback.
     */
    private void handleResponse(JsonValue jsonValue, String source, long currentId) {
        JsonObject object = ((JsonObject) jsonValue).getJsonObject("data");
        if (object == null) {

            saveLastItemId(source, null, currentId);
            updateList();
            return;
        }

        // A missing key counts as false for both flags.
        boolean hasMore = object.containsKey("hasMore") && object.getBool("hasMore");
        isDeleteLocalCache = object.containsKey("isDeleteLocalCache") && object.getBool("isDeleteLocalCache");
        saveHasMoreFlag(source, hasMore, isDeleteLocalCache);

        JsonArray array = object.getJsonArray("notificationList");

        final List<NotifiOpportunitiesItem> items;
        if (array != null && array.size() > 0) {
            items = NotifiOpportunitiesItem.fromJsonArray(array);

            // The first item's id becomes the new max id, so the server is expected to list the
            // newest item first.
            saveLastItemId(source, items, currentId);

            saveItemsToDb(items);

        } else {

            saveLastItemId(source, null, currentId);
            updateList();
        }
    }

    /**
     * updateList runs from the save callback on the worker thread, after the rows are inserted. It
     * then posts its own work to the UI thread.
     */
    private void saveItemsToDb(List<NotifiOpportunitiesItem> items) {
        NotifiOpportunitiesUtil.saveItems(items, isDeleteLocalCache, new NotificationCommonUtil.AfterSaveToDBListener() {
            @Override
            public void onSaveFinished() {
                updateList();
            }
        });

    }

    /**
     * A load-more response always overwrites the flag. A refresh or first-load response overwrites
     * it only when the server asks for the cache to be deleted, or when the first load finds an
     * empty list. For example, a first load with 10 cached rows and isDeleteLocalCache false keeps
     * the stored flag.
     */
    private void saveHasMoreFlag(String source, boolean hasMore, boolean isDeleteLocalCache) {
        if (source.equals(SOURCE_ON_MORE)) {
            SettingManager.getInstance().setNotificationHasMore(NotificationHeaderTypeEnum.OPPORTUNITIES.getName(), hasMore);
        } else {
            if (isDeleteLocalCache) {
                SettingManager.getInstance().setNotificationHasMore(NotificationHeaderTypeEnum.OPPORTUNITIES.getName(), hasMore);
            } else {
                if (source.equals(SOURCE_ON_CREATE)) {
                    if (adapter.getCount() == 0) {
                        SettingManager.getInstance().setNotificationHasMore(NotificationHeaderTypeEnum.OPPORTUNITIES.getName(), hasMore);
                    }
                }
            }
        }
    }

    /**
     * Stores the id the request started from as the before-max id, for the first load and
     * refreshes only.
     */
    private void saveCurrentId(String source, long currentId) {
        if (source != SOURCE_ON_MORE) {
            SettingManager.getInstance().setNotificationBeforeMaxId(NotificationHeaderTypeEnum.OPPORTUNITIES.getName(), currentId);
        }
    }

    public static void start(Context context) {
        TerminalIAcitvity.launchPage(context, NotifiOpportunitiesFragment.class, null);
    }

    /**
     * The dialog is built the first time it is needed and reused after that.
     */
    private void showClearDialog() {
        if (clearDialog == null) {
            clearDialog = new CommonCenterDialog(getHostActivity());
            clearDialog.setBody(getHostActivity().getResources().getString(R.string.notification_opportunities_clear_title));
            clearDialog.setTitleVisible(false);
            clearDialog.setOkText(getHostActivity().getResources().getString(R.string.communication_right_btn_clear));
            clearDialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
                @Override
                public void onOk() {
                    clearAllNotifications();
                    GaProvider.trackEventWithLabel("Chime_Notifications", "Opportunities", "Delete Opportunities_Clear");
                    GaProvider.logFirebaseEvent("Chime_notification", "Notif_opp_delete_clear");
                }
            });
        }
        clearDialog.show();
    }

    /**
     * Also turns the delete button off while the list is empty, so the clear dialog cannot be
     * opened then.
     */
    private void showEmptyState(final boolean empty) {
        this.runOnUiThreadIfAttached(new Runnable() {

            @Override
            public void run() {
                if (empty) {
                    setDeleteButtonEnabled(false);
                    emptyErrorView.showErrorRes(R.drawable.activities_empty_bg,
                            R.string.notification_opportunities_list_empty);
                } else {
                    setDeleteButtonEnabled(true);
                    emptyErrorView.hide();
                }
            }
        });
    }

    /**
     * For a refresh or first load, the max id becomes the first returned item's id, or stays at
     * currentId when nothing came back. For example, with a stored 120 and returned ids 130 and
     * 125, it becomes 130.
     */
    private void saveLastItemId(String source, List<NotifiOpportunitiesItem> items, long currentId) {
        if (source != SOURCE_ON_MORE) {
            if (items != null && items.size() > 0) {
                SettingManager.getInstance().setNotificationMaxId(NotificationHeaderTypeEnum.OPPORTUNITIES.getName(), items.get(0).notificationId);
            } else {  //items = NULL OR SIZE == 0
                SettingManager.getInstance().setNotificationMaxId(NotificationHeaderTypeEnum.OPPORTUNITIES.getName(), currentId);
            }
        }
    }

    @Override
    public void onEnterStarted() {
        visible = true;
        // After the first load, coming back to the page refreshes from the stored max id.
        if (!initialLoad) {
            requestData(1, SettingManager.getInstance().getNotificationMaxId(NotificationHeaderTypeEnum.OPPORTUNITIES.getName()), SOURCE_ON_REFRESH);
        }

        super.onEnterStarted();
    }

    @Override
    public String getPageName() {
        return "Chime_notification_opportunities";
    }

    @Override
    public String getPageTitle() {
        return getHostResources().getString(R.string.notification_opportunities_title);
    }

    @Override
    public void onEnterResumed() {
        super.onEnterResumed();
        // Stops a refresh spinner that is still showing when the page resumes.
        if (refreshing) {
            refreshing = false;
            listView.stopRefresh();
        }
    }

    @Override
    public void onRefresh() {
        if (!refreshing) {
            refreshing = true;
            // Drops any load-more in progress, so its footer state does not stay active while the
            // refresh runs.
            if (loadingMore) {
                listView.resetLoadingState();
            }
            loadingMore = false;

            requestData(1, SettingManager.getInstance().getNotificationMaxId(NotificationHeaderTypeEnum.OPPORTUNITIES.getName()), SOURCE_ON_REFRESH);
        }
    }

    @Override
    public View createTitleView(Context context, ViewGroup viewGroup) {
        deleteButton = TitleBarUtils.createImageButton(context, com.meltavex.estate.android.R.drawable.selector_nitification_right_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearDialog();
            }
        });

        return deleteButton;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {

        // Sorted by id, largest first, so the adapter's last row has the smallest id. onLoadMore
        // uses that id as the paging point.
        CursorLoader loader = new CursorLoader(
                getHostActivity(),
                NotificationOpportunitiesModel.getInstance().getUri(),
                null,
                null,
                null,
                "id DESC"
        );
        initialLoad = true;
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // Releases the adapter's cursor when the loader's data goes away.
        adapter.changeCursor(null);
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutRoot = inflater.inflate(R.layout.notification_opportunities_layout, null);
        // The loading view stays up until the first request's response is handled.
        showLoading((ViewGroup) layoutRoot);

        initListView(layoutRoot);
        cancelNotification();
        busSubscription = BusProvider.getInstance().observe().subscribe(o -> onBusEvent(o));
        return layoutRoot;
    }

    @Override
    public void onEnterDestroyed() {
        if (this.getHostActivity() != null) {
            this.getHostActivity().getLoaderManager().destroyLoader(3);
        }
        // Disposing the subscription stops bus events from reaching a destroyed fragment.
        busSubscription.dispose();
        super.onEnterDestroyed();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor is ignored, so the adapter keeps its previous data.
        if (cursor != null) {
            // Registers the cursor on the model URI, so change notifications on that URI make the
            // loader reload.
            cursor.setNotificationUri(getHostActivity().getContentResolver(),
                    NotificationOpportunitiesModel.getInstance().getUri());

            adapter.changeCursor(cursor);

            // The first result starts the network fetch instead of showing the empty state,
            // because the table may still be filling.
            if (initialLoad) {
                requestData(1, SettingManager.getInstance().getNotificationMaxId(NotificationHeaderTypeEnum.OPPORTUNITIES.getName()), SOURCE_ON_CREATE);

                initialLoad = false;

            } else {

                showEmptyState((adapter.getCount() <= 0) ? true : false);
            }
        }
    }

    @Override
    public void onEnterVisible() {
        visible = false;
        super.onEnterVisible();
    }

    @Override
    public void onLoadMore() {

        final boolean hasMore = SettingManager.getInstance().isNotificationHasMore(NotificationHeaderTypeEnum.OPPORTUNITIES.getName());
        // Runs only when the stored flag says more pages exist and no load-more is running.
        if (!loadingMore && hasMore) {

            loadingMore = true;

            // An empty adapter has no oldest row to page from, so the load-more state is cancelled
            // at once.
            if (adapter.getCount() >= 1 && adapter.getItem(adapter.getCount() - 1) != null) {
                requestData(0, adapter.getItem(adapter.getCount() - 1).notificationId, SOURCE_ON_MORE);
            } else {
                loadingMore = false;
                listView.resetLoadingState();
            }
        }
    }
}
