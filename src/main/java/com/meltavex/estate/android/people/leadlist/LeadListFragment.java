/*
 * Lists the leads of one stage, loaded page by page through PeopleManager, with pull-to-refresh
 * and load-more. Requests go out through loadLeads, and replies come back on leadStatusCallback,
 * which fills leadList and calls updateListView to redraw on the UI thread. Broadcast receivers
 * registered in onEnterCreated reload the list when leads change elsewhere, filtered by stageId
 * and by whether an item was opened. The scroll position is saved before a lead's details open and
 * is restored on return. The flags isRefreshing and isLoadingMore mark pending requests and are
 * cleared when a reply arrives or the state is reset.
 */
package com.meltavex.estate.android.people.leadlist;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.adapter.LeadListAdapter;
import com.meltavex.estate.android.people.adapter.LeadListBaseAdapter;
import com.meltavex.estate.android.people.lead.detail.LeadTabFragment;
import com.meltavex.estate.android.people.manager.PeopleManager;
import com.meltavex.estate.android.people.model.LeadListInfo;
import com.meltavex.estate.android.people.model.LeadSortEnum;
import com.meltavex.estate.android.people.model.SavedFilterInfo;
import com.meltavex.estate.android.ui.ListViewScrollListener;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.view.ListEmptyView;
import com.meltavex.estate.android.view.ScrollOverListView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;

import java.util.ArrayList;
import java.util.List;

public class LeadListFragment extends BaseFragment implements
        OnPullDownListener {


    private ScrollOverListView listView;
    private BaseActivity activity;
    private int pageType;
    private LeadListBaseAdapter adapter;

    private View contentView;

    // lead property
    public List<LeadListInfo> leadList = new ArrayList<LeadListInfo>();
    // A2Z排序时收集的分组key
    private List<String> leadKeys = new ArrayList<String>();

    private PeopleManager peopleManager = new PeopleManager();
    /**
     * Must be set before requests are sent: loadLeads skips the request while it is null, and
     * updateListView reads its sort type and default/all-groups state.
     */
    public SavedFilterInfo filterInfo;
    /**
     * Replaced by a copy of filterInfo each time loadLeads sends a request.
     */
    public SavedFilterInfo lastFilterInfo = new SavedFilterInfo(LeadSortEnum.AssignTime.getValue());
    private CallBackListener callBackListener;
    private ListEmptyView emptyView;
    /**
     * -1 means no item is open; set on item click and cleared by onEnterStarted and onRefresh.
     */
    private int selectedPosition = -1;
    /**
     * Read from the arguments, defaulting to 0; stages 0 and -3 are the only ones that react to
     * new-lead pushes, bubble updates and imports.
     */
    private long stageId;
    /**
     * Together with savedTopOffset, this is the first visible row and its pixel offset, passed to
     * setSelectionFromTop to restore the scroll.
     */
    private int savedFirstPosition;
    private int savedTopOffset;
    /**
     * True between opening a lead's details and the next onEnterStarted, which then restores the
     * saved scroll.
     */
    private boolean restoreScroll = false;


    // 上下拉刷新
    private boolean isLoadingMore = false;
    /**
     * Page index sent with each request; 0 after a refresh or reset, and raised by one for each
     * load-more.
     */
    private int currentPage = 0;
    private boolean hasMore = false;
    private boolean isRefreshing = false;

    /**
     * Set before a local reload that follows an empty reply, so loadLeads shows the fragment's own
     * loading view; loadLeads then clears it.
     */
    private boolean hasLoadedOnce;
    //加载对各种数据状态的回调
    private PeopleManager.GetLeadStatus leadStatusCallback = new PeopleManager.GetLeadStatus() {

        @Override
        public void onError() {
            //隐藏loading并通知加载失败
            hideLoadingView();
            callBackListener.onLoadError();
        }

        @Override
        public void onResponse() {
            // Every reply, not only a failed one, ends the title bar's progress that loadLeads
            // showed through onLoadEmpty (the People tab's onLoadError hides it).
            if (callBackListener != null) {
                callBackListener.onLoadError();
            }
            // List views may only be touched on the UI thread; if the list is still empty after
            // the reply, updateListView(false, false) shows the empty view.
            runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {
                    //加载完成 停止当前loading的对象
                    if (isLoadingMore) {
                        isLoadingMore = false;
                        listView.resetLoadingState();
                        listView.setNewsFeedHideFooter();
                    }
                    if (isRefreshing) {
                        isRefreshing = false;
                        listView.stopRefresh();
                    }
                    if (leadList.size() == 0) {
                        updateListView(false, false);
                    }
                }
            });
        }

        @Override
        public void onEmpty() {
            // Paging is reset first, so the local reload asks for page 0 and shows the fragment's
            // own loading view.
            resetLoadState();
            hasLoadedOnce = true;
            loadLeads(true);
        }

        @Override
        public void onPageLoaded(final int page, int pages, int total, boolean hasMore, int pageSize, int startOffset, int endOffset) {
            // Only a reply for the current page redraws the list with the server's hasMore. For
            // example, after one load-more currentPage is 1: a page 1 reply updates the list,
            // while a late page 0 reply only stops the spinners.
            if (page == currentPage) {
                LeadListFragment.this.hasMore = hasMore;
                updateListView(LeadListFragment.this.hasMore, false);
            } else {
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        //加载完成 停止当前loading的对象
                        if (isLoadingMore) {
                            isLoadingMore = false;
                            listView.resetLoadingState();
                            listView.setNewsFeedHideFooter();
                        }
                        if (isRefreshing) {
                            isRefreshing = false;
                            listView.stopRefresh();
                        }
                    }
                });
            }
        }

        @Override
        public void onListLoaded(List<LeadListInfo> leadsData, boolean hasMore, int page, int totalCount) {
            // Empty data is handled like onEmpty. Otherwise the list is replaced, paging is taken
            // from the reply, a request for currentPage is sent through loadLeads(false), and the
            // saved scroll is restored.
            if (leadsData == null || leadsData.size() <= 0) {
                hasLoadedOnce = true;
                loadLeads(true);
                resetLoadState();
            } else {
                leadList.clear();
                leadList.addAll(leadsData);
                currentPage = page;
                LeadListFragment.this.hasMore = hasMore;
                loadLeads(false);
                updateListView(LeadListFragment.this.hasMore, true);
            }

        }
    };

    /**
     * 数据加载完之后更新ListView
     */
    private void updateListView(final boolean hasMoreData, final boolean restorePosition) {
        // In A2Z sort, group keys are gathered in first-seen order without duplicates; for example
        // keys A, A, B give [A, B]. The keys are kept during load-more, so keys from the new page
        // are added to them, and cleared for any other load.
        if (filterInfo.leadSortType == LeadSortEnum.A2Z.getValue() && leadList != null && leadList.size() > 0) {
            if (!isLoadingMore) {
                leadKeys.clear();
            }
            for (int i = 0; i < leadList.size(); i++) {
                if (!leadKeys.contains(leadList.get(i).key)) {
                    leadKeys.add(leadList.get(i).key);
                }
            }

        }
        // Uses the activity given to the constructor, so this works even when the fragment is not
        // attached.
        activity.runOnUiThread(new Runnable() {

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                // Guards against a reply that arrives before the views are created.
                if (listView == null || adapter == null) {
                    return;
                }

                if (leadList == null || leadList.size() <= 0) {
                    adapter.setData(leadList, filterInfo.leadSortType);

                    if (emptyView != null) {

                        // Stage 0 with the default filter and all groups means no leads at all;
                        // any other case means the current stage or filter matches nothing, so
                        // each gets its own tip.
                        if (stageId == 0
                                && filterInfo.isDefault()
                                && filterInfo.isAllGroups()) {
                            emptyView
                                    .showEmpty(R.drawable.people_lead_list_empty_bg,
                                            R.string.lead_list_no_lead_tip);
                        } else {
                            emptyView
                                    .showEmpty(R.drawable.people_lead_list_empty_bg,
                                            R.string.lead_list_empty_tip);

                        }
                        listView.setHeaderBg(R.color.transparent);
                    }
                } else {
                    if (emptyView != null) {
                        emptyView.hide();
                        listView.setHeaderBg(R.color.white);
                    }

                    adapter.setData(leadList, filterInfo.leadSortType);


                    // Restoring jumps to the saved row, load-more keeps the current position, and
                    // any other load scrolls to the top.
                    if (isLoadingMore || restorePosition) {
                        if (restorePosition) {
                            listView.setSelectionFromTop(
                                    savedFirstPosition, savedTopOffset);
                        }

                    } else {
                        listView.setSelection(0);
                    }

                }

                // Shows the footer only when the server reports more pages.
                if (hasMoreData) {
                    listView.setShowFooter();
                } else {
                    listView.setHideFooter();
                }

                // Clears the flags here as well, so the pull and load-more states end after the
                // redraw.
                if (isLoadingMore) {
                    isLoadingMore = false;
                    listView.resetLoadingState();
                }
                if (isRefreshing) {
                    isRefreshing = false;
                    listView.stopRefresh();
                }
            }
        });
    }

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            // After a call, an email or a delete, the list reloads only if an item was opened or
            // this is stage 0.
            if (action.equals("action_for_virtual_num")
                    || action.equals("send_email_action")
                    || action.equals("alert_fragment_delete_action")) {
                //电话、邮件或删除之后刷新列表
                if (selectedPosition != -1 || stageId == 0) {
                    resetLoadState();
                    loadLeads(false);
                }

            } else if (action.equals("go_has_bubble_new_lead_detail")) {
                //只在stageId为0或-3的列表中处理
                if (stageId != 0
                        && stageId != -3L) {
                    return;
                }
                // A full reload is needed when no valid item is open or the open item has no
                // bubble. Otherwise only that item's bubble is cleared and the list is redrawn at
                // the saved scroll, and restoreScroll is cleared so onEnterStarted does not scroll
                // a second time.
                if (selectedPosition == -1
                        || selectedPosition >= leadList.size()
                        || !leadList.get(selectedPosition).hasBubble) {
                    resetLoadState();
                    loadLeads(false);
                } else {
                    leadList.get(selectedPosition).hasBubble = false;
                    adapter.setData(leadList, filterInfo.leadSortType);
                    listView.setSelectionFromTop(savedFirstPosition, savedTopOffset);
                    restoreScroll = false;
                }

            } else if (action.equals("ACTION_NEW_LEAD_PUSH")) {
                if (stageId != 0
                        && stageId != -3L) {
                    return;
                }
                //收到新lead推送后延迟刷新数据
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        resetLoadState();
                        loadLeads(false);
                    }
                }, 1000);

            } else if (action.equals("action_add_person")) {
                // Reloads only if the stage ids carried in the broadcast include this list's
                // stage.
                if (bundle != null && bundle.containsKey("stage_id")) {
                    long[] stageIds = bundle.getLongArray("stage_id");
                    if (stageIds != null) {
                        for (int i = 0; i < stageIds.length; i++) {
                            if (stageIds[i] == stageId) {
                                resetLoadState();
                                loadLeads(false);
                                break;
                            }
                        }
                    }
                }
            } else if (action.equals("action_lead_detail_info_update")) {
                //人物详情内操作而需要刷新列表的情况(changestage、删除, 添加到email队列(有歧义的名字))
                if (bundle == null || !bundle.containsKey("type_name")) {
                    return;
                }
                String typeName = bundle.getString("type_name");
                if (TextUtils.isEmpty(typeName)) {
                    return;
                }
                // Info updates, deletes, drip-mail changes and group changes reload when an item
                // was opened or the stage is listed; stage changes and reassignments reload only
                // when the stage is listed.
                if (typeName.equals("default_type_update_lead_info")
                        || typeName.equals("type_delete_lead")
                        || typeName.equals("type_add_or_delete_drip_mails")
                        || typeName.equals("type_choose_group")) {
                    long[] stageIds = bundle.getLongArray("stage_id");
                    if (selectedPosition != -1 || containsStageId(stageIds)) {
                        resetLoadState();
                        loadLeads(false);
                    }
                } else if (typeName.equals("type_change_stage") || typeName.equals("type_update_assign")) {
                    long[] stageIds = bundle.getLongArray("stage_id");
                    if (containsStageId(stageIds)) {
                        resetLoadState();
                        loadLeads(false);
                    }
                }
            }
        }
    };

    private BroadcastReceiver importReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // Only stages 0 and -3 reload after a batch import.
            if ("import_batch_contact_success_action".equals(action)) {
                if (stageId == 0
                        || stageId == -3L) {
                    resetLoadState();
                    loadLeads(false);
                }
            }
        }
    };

    /**
     * 判断stageId数组中是否包含当前列表的stageId
     */
    private boolean containsStageId(long[] stageIds) {
        // A null or empty array gives false.
        boolean result = false;
        if (stageIds == null || stageIds.length <= 0) {
            return result;
        }
        for (long id : stageIds) {
            if (stageId == id) {
                return true;
            }
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        // Runs on return from details: restores the scroll saved on click, then clears the
        // selection.
        if (restoreScroll) {
            listView.setSelectionFromTop(savedFirstPosition, savedTopOffset);
            restoreScroll = false;
        }
        if (selectedPosition != -1) {
            selectedPosition = -1;
        }
    }

    /**
     * Stops any pending spinners and returns paging to page 0; leadList itself is kept.
     */
    public void resetLoadState() {
        if (isRefreshing) {
            listView.stopRefresh();
            isRefreshing = false;
        }
        if (isLoadingMore) {
            listView.resetLoadingState();
            isLoadingMore = false;
        }
        currentPage = 0;
        hasMore = false;
        restoreScroll = false;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        contentView = inflater.inflate(
                R.layout.fragment_people_lead_list_layout, null);
        // The loading view stays until the first reply hides it.
        showLoading((ViewGroup) contentView);
        initListView(contentView);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load goes through loadOwnLeads, which uses only stageId and needs no
        // filterInfo.
        peopleManager.loadOwnLeads(stageId, leadStatusCallback);
    }

    @Override
    public View createTitleView(Context context, ViewGroup container) {
        return null;
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        getHostActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Arguments are read before the receivers are registered, so stageId is set before any
        // broadcast is checked.
        loadArguments();
        registerReceivers();
    }


    @Override
    public void onEnterDestroyed() {
        if (actionReceiver != null) {
            // Both receivers are unregistered together, matching registerReceivers.
            getHostActivity().unregisterReceiver(actionReceiver);
            getHostActivity().unregisterReceiver(importReceiver);
        }

        super.onEnterDestroyed();

    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        if (listView != null) {
            // Saves the scroll position each time the fragment becomes visible.
            savedFirstPosition = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            savedTopOffset = (v == null) ? 0 : v.getTop();
        }
    }
    //listview 设置
    private void initListView(View view) {
        // 不显示titleBar
        showTitleBar = false;
        listView = (ScrollOverListView) view.findViewById(R.id.lead_lv);
        listView.setRefreshable(true);
        adapter = new LeadListAdapter(getHostActivity());
        adapter.setOnViewClickListener(new LeadListBaseAdapter.OnViewClickListener(){
            @Override
            public void onItemClick(int position) {
                // Ignores positions outside leadList; a valid click saves the selection and scroll
                // before details open, for the receivers and onEnterStarted.
                if(position >= 0 && position < leadList.size()) {
                    restoreScroll = true;
                    selectedPosition = position;
                    // 记住当前滚动位置
                    savedFirstPosition = listView.getFirstVisiblePosition();
                    View v = listView.getChildAt(0);
                    savedTopOffset = (v == null) ? 0 : v.getTop();
                    LeadTabFragment.launchWithDetails(getHostActivity(), leadList.get(position).leadId, leadList.get(position).userName, leadList.get(position).leadListingType, leadList.get(position).lastTouch);
                    GaProvider.trackEvent("People_People List", "Click Leads");
                }
            }
        });
        listView.setAdapter(adapter);

        // The pull and load-more callbacks below lead to onRefresh and onLoadMore.
        listView.setHasMoreContent(true, 1);
        ListViewScrollListener listener = new ListViewScrollListener(adapter);
        listView.setOnScrollListener(listener);
        listView.setOnPullDownListener(this);
        listView.setNewsFeedHideFooter();
        emptyView = new ListEmptyView((ViewGroup) view, listView);
    }


    private void registerReceivers() {
        IntentFilter filter = new IntentFilter("action_lead_detail_info_update");
        filter.addAction("action_for_virtual_num");
        filter.addAction("send_email_action");
        filter.addAction("alert_fragment_delete_action");
        filter.addAction("go_has_bubble_new_lead_detail");
        filter.addAction("ACTION_NEW_LEAD_PUSH");
        filter.addAction("action_add_person");
        filter.addAction("import_batch_contact_success_action");
        getHostActivity().registerReceiver(actionReceiver,

                filter);
        // Both receivers get the same filter. actionReceiver has no branch for the import action,
        // and importReceiver ignores every action but that one.
        getHostActivity().registerReceiver(importReceiver, filter);
    }

    public void loadArguments() {
        if (arguments != null) {
            // Missing arguments leave stageId at 0.
            stageId = arguments.getLong("lead_stage_id", 0);
            pageType = arguments.getInt("ARG_PAGE");
        }
    }

    @Override
    public void onRefresh() {
        // A pull resets paging to page 0 and clears the selection before the host is told and the
        // request is sent.
        isRefreshing = true;
        currentPage = 0;
        hasMore = false;
        isLoadingMore = false;
        selectedPosition = -1;
        if (callBackListener != null) {
            callBackListener.onRefresh();
        }
        loadLeads(false);
    }

    @Override
    public void onLoadMore() {

        isLoadingMore = true;
        // Incremented before the request, so the request asks for the next page and onPageLoaded() can match
        // the reply against currentPage.
        currentPage += 1;
        loadLeads(false);
    }

    public void loadLeads(boolean local) {

        // With local set, the fragment shows its own loading view if hasLoadedOnce was set, or
        // else asks the host through onLoadEmpty.
        if (local) {
            if (hasLoadedOnce) {
                showLoadingView();
            } else if (callBackListener != null) {
                callBackListener.onLoadEmpty();
            }
        }
        hasLoadedOnce = false;
        //开始loading
        if (filterInfo != null) {
            // Passes the load-more flag, the current list and the page so the manager can build
            // the request for that page.
            peopleManager.loadFirstLeadPage(isLoadingMore, leadList, stageId, currentPage, filterInfo, leadStatusCallback);
            lastFilterInfo = new SavedFilterInfo(filterInfo);
        }
    }

    /**
     * The activity is kept for updateListView's runOnUiThread.
     */
    public LeadListFragment(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Lets the host follow the refresh and loading states of the list.
     */
    public interface CallBackListener {
        public void onRefresh();

        public void onLoadError();

        public void onLoadEmpty();
    }

    /**
     * The stage and tab go into arguments, which loadArguments reads in onEnterCreated; the
     * listener is set directly on the fragment.
     */
    public static LeadListFragment newInstance(
            BaseActivity leadListActivity, int tabId, long stageId,
            CallBackListener callBackListener) {
        LeadListFragment fragment = new LeadListFragment(leadListActivity);
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", tabId);
        args.putLong("lead_stage_id", stageId);
        fragment.arguments = args;
        //加载状态变化时回调给宿主
        fragment.callBackListener = callBackListener;
        return fragment;
    }
}
