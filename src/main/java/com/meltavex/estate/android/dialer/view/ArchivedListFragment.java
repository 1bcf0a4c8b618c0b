/*
 * Shows the user's archived call lists page by page and lets the user select some in an edit mode
 * and delete them on the server. When the view is created, any cached first page is shown at once.
 * loadPage then fetches page 0 and appends each page's rows to archivedList, which refreshList
 * pushes into the adapter. Scrolling to the end raises page through onLoadMore, and hasMore from
 * each response switches load-more on or off and decides whether an empty list shows the empty
 * state. A bus event "archive_delete" resets paging and reloads, and a successful delete removes
 * the rows locally and leaves edit mode.
 */
package com.meltavex.estate.android.dialer.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.dialer.adapter.ArchivedListAdapter;
import com.meltavex.estate.android.dialer.model.CallListEntity;
import com.meltavex.estate.android.dialer.model.CallListParser;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.RvEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArchivedListFragment extends BaseFragment implements OnPullDownListener {

    private Context context;
    private View rootView;
    /**
     * Bound by ButterKnife and given to the adapter as its status view; it is visible only in edit
     * mode.
     */
    @BindView(R.id.delete_btn)
    TextView deleteBtn;
    private CommonCenterDialog deleteDialog;

    /**
     * Pages are 0-based with 50 rows each. page only rises through onLoadMore, steps back when that
     * load fails, and returns to 0 on the archive_delete event.
     */
    private int pageSize = 50;
    private int page = 0;
    private boolean pendingLoad = false;
    /**
     * Latest hasMore from the server; false until the first successful page.
     */
    private boolean hasMore;
    /**
     * True only while a load-more request is in flight; it decides which failures roll page back
     * and when the load-more footer must be completed.
     */
    private boolean isRefreshing;
    /**
     * Toggled by the title container and cleared after a successful delete.
     */
    boolean inEditMode = false;

    List<CallListEntity> archivedList = new ArrayList<>();
    ArchivedListAdapter adapter;
    /**
     * Taken from the adapter when the delete button is pressed and read by deleteSelected to build
     * the request.
     */
    List<Long> selectedIds = null;
    private RvEmptyView emptyView;
    private XRecyclerView recyclerView;

    private Disposable busSubscription;

    TextView cancelText;
    ImageView editIcon;
    FrameLayout editContainer;
    ImageView backButton;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getHostActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialer_archived_list, container);
        }
        // Binding comes before initViews because initViews hands deleteBtn to the adapter.
        ButterKnife.bind(this, rootView);
        showLoading((ViewGroup) rootView);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onEnterDestroyed();
        // Disposing stops bus events from reaching onArchiveEvent once the view is gone.
        if (busSubscription != null) {
            busSubscription.dispose();
        }
    }

    /**
     * 先展示缓存数据，再从服务端重新加载
     */
    private void loadCachedData() {
        // The cache is keyed by the current user's id and only ever holds the page-0 response
        // saved by loadPage.
        JsonValue jsonValueCallLists = JsonCache.getCachedJsonById("dialerAchivedList", String.valueOf(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()));
        if ((null != jsonValueCallLists)) {
            JsonObject jsonObject = (JsonObject) jsonValueCallLists;
            List<CallListEntity> cachedArchives = CallListParser.parseCallLists(jsonObject.getJsonObject("data"));
            // Cached rows are shown first, and then the list is cleared so the fresh server page
            // is not appended after them.
            archivedList.addAll(cachedArchives);
            refreshList();
            archivedList.clear();
            loadPage();
        } else {
            // With no cache, hasMore is still false, so an empty adapter shows the empty state
            // until the first page arrives.
            updateEmptyView();
            archivedList.clear();
            loadPage();
        }
    }

    @Override
    public String getPageName() {
        return "Call_more_archivedlist";
    }

    private void loadPage() {
        if (!isLoadingVisible()) {
            showLoadingView();
        }

        // Requests the current page with pageSize rows. The rows are appended to archivedList
        // rather than replacing it, so callers clear the list before starting over.
        ServiceProvider.listCallLists(true, page, pageSize, new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue jsonValue) {
                hideLoadingView();
                if (Methods.noError(jsonValue)) {
                    JsonObject jsonObject = (JsonObject) jsonValue;
                    JsonObject data = jsonObject.getJsonObject("data");
                    if (data != null) {
                        hasMore = data.getBool("hasMore");
                        int pageNum = (int) data.getNum("curPage");
                        // Only page 0 is cached, so the cache always mirrors the first page that
                        // loadCachedData shows next time.
                        if (pageNum == 0) {
                            JsonCache.saveJsonById("dialerAchivedList", String.valueOf(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()), jsonValue);
                        }
                    }

                    List<CallListEntity> list = CallListParser.parseCallLists(data);
                    archivedList.addAll(list);
                    refreshList();
                } else {
                    // A failed load-more steps page back so the next scroll asks for the same page
                    // again: if page 2 fails, page drops to 1, and onLoadMore then requests 2 once
                    // more.
                    if (isRefreshing && page > 0) {
                        page--;
                    }
                    updateEmptyView();
                }
                // Runs after both success and failure, so the load-more footer is always completed
                // and load-more follows the latest hasMore.
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        if (isRefreshing) {
                            isRefreshing = false;
                            if (recyclerView != null) {
                                recyclerView.loadMoreComplete();
                            }
                        }

                        if (hasMore) {
                            recyclerView.setLoadingMoreEnabled(true);
                        } else {
                            recyclerView.setLoadingMoreEnabled(false);
                        }
                    }
                });
            }
        });
    }

    private void initViews() {
        setTitle(getHostResources().getString(R.string.archived_list_title));
        recyclerView = rootView.findViewById(R.id.dialer_archived_list);
        adapter = new ArchivedListAdapter(getHostActivity());
        adapter.setStatusView(deleteBtn);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        // Only load-more paging is used; pull-to-refresh is off, which is why onRefresh does
        // nothing.
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setOnPullDownListener(this);
        recyclerView.setPullRefreshEnabled(false);
        emptyView = new RvEmptyView((ViewGroup) rootView, recyclerView);
        initDeleteDialog();
    }

    /**
     * Built once; its OK button runs deleteSelected for the ids captured in onViewClicked.
     */
    private void initDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new CommonCenterDialog(getHostActivity());
            deleteDialog.setTitle(getHostResources().getString(R.string.archived_delete_str));
            deleteDialog.setTitleVisible(true);
            deleteDialog.setBodyVisible(false);
            deleteDialog.setOkText(getHostResources().getString(R.string.delete_action));
            deleteDialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
                @Override
                public void onOk() {
                    deleteSelected();
                }
            });
        }
    }

    private void onArchiveEvent(Object event) throws Exception {
        // Every bus event arrives here, but only the string "archive_delete" clears the list and
        // reloads from page 0.
        if (event.equals("archive_delete")) {
            archivedList.clear();
            page = 0;
            loadPage();
        }
    }

    private void deleteSelected() {
        final List<CallListEntity> list = adapter.getSelectedEntities();
        final Map<Integer, Boolean> map = adapter.getCheckedStates();
        if (!isLoadingVisible()) {
            showLoadingView();
        }
        // Joins selectedIds with commas and no trailing comma: [12, 34, 56] becomes "12,34,56",
        // and a single id stays "12".
        StringBuffer bufStr = new StringBuffer();
        for (int i = 0; i < selectedIds.size() - 1; i++) {
            bufStr.append(String.valueOf(selectedIds.get(i)) + ",");
        }
        if (selectedIds.size() > 0) {
            bufStr.append(selectedIds.get(selectedIds.size() - 1));
        }
        ServiceProvider.deleteArchivedCallLists(bufStr.toString(), new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue jsonValue) {
                hideLoadingView();
                // Only a successful delete touches the list and edit mode; on error the loading
                // view is hidden and the selection stays.
                if (Methods.noError(jsonValue)) {
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < list.size(); i++) {
                                // Rows are removed from archivedList by equals against the
                                // adapter's selected entities.
                                archivedList.remove(list.get(i));
                            }

                            // 清掉已删除条目的勾选状态
                            for (int j = 0; j < adapter.getItemCount(); j++) {
                                if (map.get(j) != null && map.get(j)) {
                                    map.remove(j);
                                }
                            }
                            // Leaves edit mode with the same view changes as the title's cancel
                            // branch, then clears the adapter's selection.
                            ArchivedListFragment.this.inEditMode = false;
                            cancelText.setVisibility(View.GONE);
                            editIcon.setVisibility(View.VISIBLE);
                            deleteBtn.setVisibility(View.GONE);
                            backButton.setVisibility(View.VISIBLE);
                            adapter.clearSelections();
                            adapter.setSelectMode(inEditMode);

                            refreshList();
                        }
                    });
                }
            }
        });
    }

    /**
     * A BaseActivity hosts the fragment itself; any other context opens it through
     * TerminalIAcitvity.
     */
    public static void start(Context context) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startFragmentInternal(ArchivedListFragment.class, null, null);
        } else {
            TerminalIAcitvity.launchPage(context, ArchivedListFragment.class, null);
        }
    }

    /**
     * Pushes the whole archivedList to the adapter and then re-evaluates the empty state, on the
     * UI thread while attached.
     */
    final void refreshList() {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                adapter.setEntities(archivedList);
                updateEmptyView();
            }
        });
    }

    private void updateEmptyView() {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                // An empty adapter with hasMore set loads again instead of showing the empty
                // state. The edit button is disabled whenever the empty state is shown.
                if (adapter.getItemCount() <= 0) {
                    if (hasMore) {
                        emptyView.hide();
                        editContainer.setClickable(true);
                        editIcon.setEnabled(true);
                        loadPage();
                    } else {
                        editContainer.setClickable(false);
                        editIcon.setEnabled(false);
                        emptyView.showEmptyWithButton(R.drawable.ic_blank_no_content, R.string.archived_no_data, false);
                    }
                } else {
                    emptyView.hide();
                    editContainer.setClickable(true);
                    editIcon.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    /**
     * page is raised before the request, and isRefreshing lets loadPage undo the increase on
     * failure.
     */
    @Override
    public void onLoadMore() {
        page++;
        isRefreshing = true;
        loadPage();
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup containerView) {
        // Kept as a field so entering edit mode can hide it and leaving edit mode can show it
        // again.
        backButton = TitleBarUtils.createEmptyImageView(context);
        backButton.setImageResource(R.drawable.chat_back_vector_selector);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArchivedListFragment.this.getHostActivity().goBack();
            }
        });
        return backButton;
    }

    @Override
    public View createTitleView(Context context, ViewGroup containerView) {
        // Tapping the container toggles edit mode. Entering shows cancel and a disabled delete
        // button and hides back; leaving reverses this. Both directions clear the adapter's
        // selection.
        editContainer = (FrameLayout) getHostActivity().getLayoutInflater().inflate(R.layout.dialer_archived_title_right, null);
        cancelText = editContainer.findViewById(R.id.cancel_tv);
        editIcon = editContainer.findViewById(R.id.edit_iv);
        editContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inEditMode) {
                    inEditMode = false;
                    cancelText.setVisibility(View.GONE);
                    editIcon.setVisibility(View.VISIBLE);
                    deleteBtn.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    inEditMode = true;
                    cancelText.setVisibility(View.VISIBLE);
                    editIcon.setVisibility(View.GONE);
                    deleteBtn.setVisibility(View.VISIBLE);
                    deleteBtn.setEnabled(false);
                    backButton.setVisibility(View.GONE);
                }
                adapter.clearSelections();
                adapter.setSelectMode(inEditMode);
                GaProvider.logFirebaseEvent("Call", "Call_more_archivedList_edit");
            }
        });

        return editContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadCachedData();
        // Subscribes after the cached load starts; onDestroyView disposes the subscription.
        busSubscription = BusProvider.getInstance().observe().subscribe(event -> onArchiveEvent(event));
    }

    @OnClick(R.id.delete_btn)
    public void onViewClicked() {
        if (deleteDialog != null) {
            // Saved for deleteSelected. More than one id switches the dialog to the
            // archiveds_delete_str title, while a null result leaves the previous title.
            selectedIds = adapter.getSelectedIds();
            if (selectedIds != null) {
                if (selectedIds.size() > 1) {
                    deleteDialog.setTitle(getHostResources().getString(R.string.archiveds_delete_str));
                } else {
                    deleteDialog.setTitle(getHostResources().getString(R.string.archived_delete_str));
                }
            }
            deleteDialog.show();
        }
    }
}
