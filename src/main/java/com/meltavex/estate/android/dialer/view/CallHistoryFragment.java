/*
 * Shows the signed-in user's call history as a paged, pull-to-refresh list, with a right-side
 * drawer that filters by date range and call type. On view creation it first shows the cached
 * unfiltered first page for the user and then requests fresh pages. Each successful response is
 * appended to callHistoryList, and the whole list is handed to the adapter on the UI thread.
 * Drawer choices stay in the views until applyFilter copies them into startTime, endTime,
 * typeFilter and typeSelected, restarts at page 0 and reloads. The filter icon's selected state
 * records whether a filter is active, and the drawer listeners read it to restore or clear the
 * drawer.
 */
package com.meltavex.estate.android.dialer.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.dialer.adapter.CallHistoryAdapter;
import com.meltavex.estate.android.dialer.model.CallHistoryEntity;
import com.meltavex.estate.android.dialer.model.CallHistoryFilterItem;
import com.meltavex.estate.android.dialer.model.CallHistoryListParser;
import com.meltavex.estate.android.people.lead.detail.model.LeadSourceType;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadSourceUtil;
import com.meltavex.estate.android.people.lead.timeline.detail.logcall.LogCallFragmentContainer;
import com.meltavex.estate.android.people.model.PipeLineStageInfo;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.ClickUtil;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.DatePickerUtil;
import com.meltavex.estate.android.view.FlowLayout;
import com.meltavex.estate.android.view.RvEmptyView;
import com.meltavex.estate.android.view.TaskDatePickerDialog;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CallHistoryFragment  extends LogCallFragmentContainer implements OnPullDownListener {

    private RvEmptyView emptyView;
    private static final String DIALER_CALL_HISTORY = "dialerCallHistory";

    public View contentView;

    private  Context context;

    private XRecyclerView recyclerView;

    private CallHistoryAdapter adapter;

    /**
     * pageSize goes with every request. pageIndex is the zero-based page being requested; it
     * returns to 0 on refresh, apply, reset and a new-lead event.
     */
    private int pageSize = 50;
    private int pageIndex = 0;
    /**
     * These flags record which kind of load is in flight, so the response can stop the matching
     * recycler view indicator. hasMore mirrors the server's "hasMore" flag and switches load-more
     * on or off.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private boolean hasMore = false;

    String historyTitle = EstateApplication.getContext().getString(R.string.call_histroy_history_title) ;
    String filterTitle = EstateApplication.getContext().getString(R.string.call_histroy_filter_title);

    private ImageView filterButton;

    @BindView(R.id.call_history_filter)
    DrawerLayout callHistoryFilter;
    @BindView(R.id.right_drawer_ll)
    RelativeLayout rightDrawerLl;

    @BindView(R.id.dialer_call_history)
    XRecyclerView dialerCallHistory;
    private Disposable busSubscription;

    /**
     * Formatted dates of the applied filter, left empty for a side the user did not pick; the
     * drawer refills its fields from them when it reopens.
     */
    private String startDateText = "";
    private String endDateText = "";
    /**
     * Comma-separated call type codes sent to the server, for example "1,3" for taken and made
     * calls; empty when no type is chosen, and null until applyFilter first runs.
     */
    private String typeFilter;

    /**
     * One flag per call type: index 0 taken, 1 missed, 2 made, 3 failed. Copied from the views on
     * apply and used to restore them when the drawer opens.
     */
    private boolean[] typeSelected = new boolean[4];

    //stage list;
    private List<PipeLineStageInfo> stages = new ArrayList<>();
    /**
     * Id of the first stage from listStages, passed to the adapter with every showHistory; it
     * stays 0 until stages arrive.
     */
    private long stageId;
    //sourceTypeId
    private long sourceTypeId;
    /**
     * 开始日期
     */
    private long startTime = 0;
    /**
     * The calendar the start picker edits. It is replaced each time the drawer opens and on reset,
     * so it is null before the drawer's first opening.
     */
    private Calendar startCalendar;
    /**
     * 结束的日期
     */
    private long endTime = 0;
    /**
     * The calendar the end picker edits; it follows the same lifecycle as startCalendar.
     */
    private Calendar endCalendar;
    /**
     * True after Apply and false after Reset. It picks the empty-view message and stops responses
     * from being cached.
     */
    private boolean filterApplied = false;

    /**
     * Every page loaded so far, in order. It is cleared before any reload from page 0 so that the
     * new rows are not added after the old ones.
     */
    List<CallHistoryEntity> callHistoryList = new ArrayList<>();

    private CallHistoryFilterItem filterItem = new CallHistoryFilterItem();

    //use for save the Calendar ;
    private long filterStartTime;
    /**
     * Together with filterStartTime, this holds the millis last picked in the date dialogs, with 0
     * meaning none; the values seed the pickers and resetFilter clears them.
     */
    private long filterEndTime;

    /**
     * Reads the drawer's views into the filter state and reloads from page 0. With resetFilter
     * true, the call comes from resetFilter: the drawer stays open and the filter is marked
     * inactive.
     */
    public void applyFilter(boolean resetFilter) {
        startDateText = "";
        endDateText = "";
        typeSelected = null;
        // A fresh array, so flags from the previous apply are cleared before the selected views
        // set them again.
        typeSelected = new boolean[4];
        //add Apply SelectStartDate
        if (!TextUtils.isEmpty(start.getText())) {
            // The start comes from startCalendar, which the picker set to 00:00 of the chosen day.
            // An empty field falls back to 30 days before now.
            startDateText = DateFormat.formatMonthDayOptional(startCalendar.getTimeInMillis(), false, true);
            startTime = startCalendar.getTimeInMillis();
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, -30);
            startTime = calendar.getTimeInMillis();
        }
        // The picker set the end to 23:59, so the chosen day is included. An empty field falls
        // back to one day after now.
        if (!TextUtils.isEmpty(end.getText())) {
            endDateText = DateFormat.formatMonthDayOptional(endCalendar.getTimeInMillis(), false, true);
            endTime = endCalendar.getTimeInMillis();
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, +1);
            endTime = calendar.getTimeInMillis();
        }

        // Both times are non-zero at this point, so this only catches an end before the start; the
        // toast is shown and nothing is reloaded.
        if (endTime != 0 && startTime != 0 && endTime < startTime) {
            Methods.showToast(getHostResources().getString(R.string.appointment_end_little_than_start), false);
            return;
        }

        // Apply closes the drawer and marks the filter active; the reset path leaves the drawer
        // open and clears the mark.
        if (!resetFilter) {
            callHistoryFilter.closeDrawers();
            filterApplied = true;
        } else {
            filterApplied = false;
        }

        StringBuffer strbuf = new StringBuffer();
        typeFilter = "";
        if (takenCalls.isSelected()) {
            strbuf.append("1,");
            typeSelected[0] = true;
        }
        // 已遗漏
        if (missedCalls.isSelected()) {
            strbuf.append("2,");
            typeSelected[1] =true;
        }
        //已拨出
        if (madeCalls.isSelected()) {
            strbuf.append("3,");
            typeSelected[2] = true;
        }
        //未接通
        if (failedCalls.isSelected()) {
            strbuf.append("4,");
            typeSelected[3] = true;
        }
        //过滤字符串最后一个符号“，”

        if (!TextUtils.isEmpty(strbuf)) {
            // Drops the trailing comma: taken plus failed builds "1,4," and becomes "1,4". With no
            // type chosen, typeFilter stays empty.
            strbuf.deleteCharAt(strbuf.length() - 1);
            typeFilter = strbuf.toString();
        }
        //重置过滤的搜集页码

        recyclerView.reset();
        // Paging restarts so the filtered first page replaces the old rows.
        callHistoryList.clear();
        pageIndex = 0;
        loadCallHistory();

        //图片是否要被选中

        if (TextUtils.isEmpty(start.getText()) && TextUtils.isEmpty(end.getText()) && TextUtils.isEmpty(typeFilter)) {
            // The icon is selected when any date or type is set; the drawer listeners rely on this
            // to decide whether to restore or clear the drawer.
            filterButton.setSelected(false);
        } else {
            filterButton.setSelected(true);
        }
    }

    /**
     * Opens a date dialog seeded from initCalendar. When the user confirms a full date, it is
     * written back into that same calendar and shown in the start field (dateType 0) or the end
     * field (any other value), and filterStartTime or filterEndTime is recorded. Taps that come
     * too fast are ignored.
     */
    private void showDatePicker(Calendar initCalendar, int dateType) {
        if (ClickUtil.isFastClick()){
            return ;
        }
        TaskDatePickerDialog dialog = DatePickerUtil.createDatePicker(getHostActivity(), initCalendar);
        dialog.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedYear = dialog.getYear();
                int selectedMonth = dialog.getMonth();
                int selectedDay = dialog.getDay();
                // A -1 part means the dialog has no complete date; nothing changes, but the dialog
                // is still dismissed.
                if (selectedYear != -1 && selectedMonth != -1 && selectedDay != -1) {
                    if (dateType == 0) { // start date
                        initCalendar.set(selectedYear, selectedMonth, selectedDay, 0, 0);
                        start.setText(DateFormat.formatMonthDayOptional(initCalendar.getTimeInMillis(), false, true));
                        filterStartTime = initCalendar.getTimeInMillis();
                    } else {
                        initCalendar.set(selectedYear, selectedMonth, selectedDay, 23, 59);
                        end.setText(DateFormat.formatMonthDayOptional(initCalendar.getTimeInMillis(), false, true));
                        filterEndTime = initCalendar.getTimeInMillis();
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.addCustomView(R.layout.custom_date_view_header);
        dialog.show();
    }


    /**
     * The cache is keyed by user id under DIALER_CALL_HISTORY and holds the full response for the
     * unfiltered page 0. The cached rows go to the adapter but not into callHistoryList, so the
     * fresh first page is not appended after them.
     */
    private void loadCachedHistory() {
        // load cached call history
        JsonValue value = JsonCache.getCachedJsonById(DIALER_CALL_HISTORY, String.valueOf(ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId()));
        if (value != null) {
            JsonObject data = ((JsonObject) value).getJsonObject("data");
            showHistory(CallHistoryListParser.parseCallHistoryList(data));

            recyclerView.reset();
            loadCallHistory();
        } else {
            updateEmptyView();
            loadCallHistory();
        }
    }

    /**
     * Requests page pageIndex for typeFilter and the time window. On success it updates hasMore,
     * caches an unfiltered page 0, appends the parsed rows and shows the whole list. After success
     * and failure alike, it stops the running indicator on the UI thread.
     */
    private void loadCallHistory() {

        if (!isDetached()) {
            showLoadingView();
        }

        // A zero time means no date is set. For example, a request made now covers from 30 days
        // ago up to one day ahead, at the current time of day.
        if (startTime == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, -30);
            startTime = calendar.getTimeInMillis();
        }
        if (endTime == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, +1);
            endTime = calendar.getTimeInMillis();
        }
        ServiceProvider.listCallHistory(typeFilter, startTime, endTime, pageIndex, pageSize, new INetResponse() {
            @Override
            public void handleResult(INetRequest req, JsonValue result) {
                hideLoadingView();
                // On failure the current list is kept as it is, a failed load-more page is asked
                // for again next time, and the empty view is refreshed.
                if (Methods.noError(result)) {
                    //save cache
                    JsonObject data = ((JsonObject) result).getJsonObject("data");
                    if (data != null) {
                        // If data is null, hasMore keeps its previous value.
                        hasMore = data.getBool("hasMore");
                        int currentPage = (int)data.getNum("curPage");
                        // Only the unfiltered first page is cached, so the cache matches what a
                        // fresh opening of the page shows.
                        if (currentPage == 0 && !filterApplied) {
                            JsonCache.saveJsonById(DIALER_CALL_HISTORY, String.valueOf(ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId()), result);
                        }
                    }
                    List<CallHistoryEntity> resultData = CallHistoryListParser.parseCallHistoryList(data);
                    callHistoryList.addAll(resultData);
                    showHistory(callHistoryList);
                } else {
                    if (loadingMore) {
                        pageIndex--;
                    }
                    updateEmptyView();
                }

                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshing) {
                            refreshing = false;
                            if (recyclerView != null) {
                                recyclerView.refreshComplete();
                            }
                        }
                        if (loadingMore) {
                            loadingMore = false;
                            if (recyclerView != null) {
                                recyclerView.loadMoreComplete();
                            }
                        }

                        // Load-more stays enabled only while the server reports more pages.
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

    /**
     * Starts two independent requests. The first stage's id and the first lead source type become
     * the values passed to the adapter, and they take effect only on the next showHistory call.
     */
    private void loadStagesAndSources() {

        ServiceProvider.listStages(false, new INetResponse() {
            @Override
            public void handleResult(INetRequest req, JsonValue result) {
                JsonObject json = (JsonObject) result;
                boolean no_error = Methods.noError(json, true);
                if (no_error) {
                    JsonObject data = json.getJsonObject("data");
                    if (data != null) {
                        JsonArray stageArray = data.getJsonArray("stages");
                        // An empty stage list leaves stageId unchanged.
                        stages = PipeLineStageInfo.parseList(stageArray);
                        if (stages.size() > 0) {
                            stageId = stages.get(0).id;
                        }
                    }
                }
            }
        });

        LeadSourceUtil.loadSourceTypes(new LeadSourceUtil.SourceTypeListListener() {
            @Override
            public void onLoaded(final ArrayList<LeadSourceType> sourceTypes) {
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        // sourceTypeId is assigned on the UI thread, where showHistory reads it.
                        if (sourceTypes.size() > 0) {
                            sourceTypeId = sourceTypes.get(0).leadSource;
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                if (isDetached()) {
                    hideLoadingView();
                }
            }
        });
    }

    /**
     * Needs contentView inflated and ButterKnife bound first, because it uses callHistoryFilter
     * and reaches the list through contentView.
     */
    private void setupViews() {

        setTitle(historyTitle);
        recyclerView = contentView.findViewById(R.id.dialer_call_history);
        adapter = new CallHistoryAdapter(getHostActivity(), this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Load-more starts enabled; each response then sets it from hasMore.
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setOnPullDownListener(this);
        recyclerView.setPullRefreshEnabled(true);

        //empty view with button
        emptyView = new RvEmptyView((ViewGroup) contentView, recyclerView);
        // Hidden until the first load or cache read decides between rows and an empty message.
        emptyView.hide();

        callHistoryFilter.setScrimColor(getHostResources().getColor(R.color.thirty_percent_alpha_black));
        callHistoryFilter.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            // Fresh calendars on every opening. While a filter is active, the fields and type
            // toggles are refilled from the applied state; otherwise the views keep whatever is in
            // them.
            @Override
            public void onDrawerOpened(View drawerView) {
                setTitle(filterTitle);
                filterButton.setVisibility(View.GONE);
                startCalendar = Calendar.getInstance();
                endCalendar = Calendar.getInstance();
                if (filterButton.isSelected()) {
                    start.setText(startDateText);
                    if (!TextUtils.isEmpty(startDateText)) {
                        // With an applied start date, the picker is seeded at startTime; with
                        // none, it is seeded 30 days back.
                        filterStartTime = startTime;
                    }
                    if (filterStartTime != 0) {
                        startCalendar.setTimeInMillis(startTime);
                    } else {
                        startCalendar.setTimeInMillis(System.currentTimeMillis());
                        startCalendar.add(Calendar.DAY_OF_MONTH, -30);
                    }
                    end.setText(endDateText);
                    if (!TextUtils.isEmpty(endDateText)) {
                        filterEndTime = endTime;
                    }
                    if (filterEndTime != 0) {
                        endCalendar.setTimeInMillis(endTime);
                    } else {
                        endCalendar.setTimeInMillis(System.currentTimeMillis());
                    }
                    //set typeBoolean
                    if (typeSelected[0]) {
                        takenCalls.setSelected(true);
                    } else {
                        takenCalls.setSelected(false);
                    }
                    if (typeSelected[1]) {
                        missedCalls.setSelected(true);
                    } else {
                        missedCalls.setSelected(false);
                    }
                    if (typeSelected[2]) {
                        madeCalls.setSelected(true);
                    } else {
                        madeCalls.setSelected(false);
                    }
                    if (typeSelected[3]) {
                        failedCalls.setSelected(true);
                    } else {
                        failedCalls.setSelected(false);
                    }
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Without an active filter, closing the drawer clears any choices that were never
                // applied. resetFilter(false) does not reload.
                setTitle(historyTitle);
                filterButton.setVisibility(View.VISIBLE);
                if (!filterButton.isSelected()) {
                    resetFilter(false);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    /**
     * Only the "new_lead_add" event is acted on: the list reloads from page 0 under the current
     * filter.
     */
    private void onBusEvent(Object event) throws Exception {
        if (event.equals("new_lead_add")) {
            recyclerView.reset();
            callHistoryList.clear();
            pageIndex = 0;
            loadCallHistory();
        }
    }

    /**
     * Passes the list, stageId and sourceTypeId to the adapter on the UI thread. On page 0 it
     * scrolls back to the top, then updates the empty view.
     */
    private void showHistory(final List<CallHistoryEntity> entities) {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                adapter.setData(entities,stageId,sourceTypeId);
                if (pageIndex == 0) {
                    recyclerView.scrollToPosition(0);
                }

                updateEmptyView();
            }
        });
    }


    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getHostActivity();
        // contentView is inflated only once for each fragment instance and is reused after that.
        if(contentView == null) {
            contentView = inflater.inflate(R.layout.dialer_call_history_list, container);
        }

        // Binding must come before setupViews, which uses the bound drawer.
        ButterKnife.bind(this, contentView);

        showLoading((ViewGroup) contentView);
        setupViews();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //load cached call history
        loadCachedHistory();

        // get stage Id
        loadStagesAndSources();

        busSubscription = BusProvider.getInstance().observe().subscribe(
                (event) -> onBusEvent(event));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        busSubscription.dispose();
    }

    @Override
    public void onRefresh() {
        // Resets paging and marks refreshing, so the response ends the pull-to-refresh indicator.
        recyclerView.reset();
        callHistoryList.clear();
        pageIndex = 0;
        refreshing = true;
        loadingMore = false;
        loadCallHistory();
    }

    @Override
    public void onLoadMore() {
        // pageIndex moves ahead before the request and is rolled back if it fails.
        pageIndex++;
        // loadingMore lets the response end the load-more indicator, and it decides whether a
        // failure steps pageIndex back.
        loadingMore = true;
        loadCallHistory();
    }

    //Filter button
    @BindView(R.id.filter_reset_tv)
    TextView filterResetTv;

    @BindView(R.id.filter_Apply_tv)
    TextView filterApplyTv;

    @BindView(R.id.save_filter_fl)
    FlowLayout saveFilterFl;

    @BindView(R.id.bottom_ll)
    LinearLayout bottomLl;
    //Date
    @BindView(R.id.date_title)
    TextView dateTitle;
    @BindView(R.id.divider_line)
    View dividerLine;
    @BindView(R.id.date_choose1)
    LinearLayout dateChoose1;
    /**
     * An empty start or end field means that side is unset; applyFilter and the icon state both
     * check the text.
     */
    @BindView(R.id.start)
    TextView start;
    @BindView(R.id.end)
    TextView end;

    //CallType
    @BindView(R.id.type_title)
    TextView typeTitle;
    /**
     * The selected state of these views is the pending type choice until Apply copies it.
     */
    @BindView(R.id.taken_calls)
    TextView takenCalls;
    @BindView(R.id.missed_calls)
    TextView missedCalls;
    @BindView(R.id.made_calls)
    TextView madeCalls;
    @BindView(R.id.failed_calls)
    TextView failedCalls;

    /**
     * The type views toggle their selected state. The start and end fields open the picker at the
     * last picked time, or at now if none was picked.
     */
    @OnClick({R.id.failed_calls, R.id.made_calls, R.id.missed_calls, R.id.taken_calls, R.id.filter_Apply_tv, R.id.filter_reset_tv,R.id.start, R.id.end})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.failed_calls:
                if (failedCalls.isSelected()) {
                    failedCalls.setSelected(false);
                } else {
                    failedCalls.setSelected(true);
                }
                break;
            case R.id.made_calls:
                if (madeCalls.isSelected()) {
                    madeCalls.setSelected(false);
                } else {
                    madeCalls.setSelected(true);
                }
                break;
            case R.id.missed_calls:
                if (missedCalls.isSelected()) {
                    missedCalls.setSelected(false);
                } else {
                    missedCalls.setSelected(true);
                }
                break;
            case R.id.taken_calls:
                if (takenCalls.isSelected()) {
                    takenCalls.setSelected(false);
                } else {

                    takenCalls.setSelected(true);
                }
                break;
            case R.id.filter_Apply_tv:
                applyFilter(false);
                break;
            case R.id.filter_reset_tv:
                resetFilter(true);
                break;
            case R.id.start:
                if (filterStartTime != 0) {
                    startCalendar.setTimeInMillis(filterStartTime);
                } else {
                    startCalendar.setTimeInMillis(System.currentTimeMillis());
                }
                showDatePicker(startCalendar, 0);
                break;
            case R.id.end:
                if (filterEndTime != 0) {
                    endCalendar.setTimeInMillis(filterEndTime);
                } else {
                    endCalendar.setTimeInMillis(System.currentTimeMillis());
                }
                showDatePicker(endCalendar, 1);
                break;
            default:
                break;

        }
    }



    /**
     * Clears the views, the applied dates and times, the picked times and both calendars, and
     * deselects the icon. With true it also applies the empty filter, which reloads page 0 over
     * the default 30-day window and marks the filter inactive.
     */
    public void resetFilter(boolean resetFilter) {
        //重置Calltype
        takenCalls.setSelected(false);
        madeCalls.setSelected(false);
        missedCalls.setSelected(false);
        failedCalls.setSelected(false);

        start.setText("");
        end.setText("");
        //filter
        startDateText = "";
        endDateText = "";
        //date value
        startTime = 0;
        endTime = 0;
        //filter
        filterStartTime = 0;
        filterEndTime = 0;
        //callendar reset
        startCalendar = null;
        startCalendar = Calendar.getInstance();
        endCalendar = null;
        endCalendar = Calendar.getInstance();

        //saveFiler selected
        filterButton.setSelected(false);

        if (resetFilter) {
            applyFilter(true);
        }
    }

    @Override
    public String getPageName() {
        return "Call_more_callhistory";
    }

    @Override
    public View createTitleView(Context context, android.view.ViewGroup parent) {
        // The icon's selected state doubles as the active-filter flag. A tap opens the drawer and
        // records a screen and an event through GaProvider.
        filterButton = TitleBarUtils.createPlainImageView(context);
        filterButton.setImageResource(R.drawable.chat_filter_selector);
        filterButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {

                callHistoryFilter.openDrawer(rightDrawerLl);
                GaProvider.trackScreen(getHostActivity(), "Call_more_callhistory_filter");
                GaProvider.trackEvent("Call", "Call_more_callhistory_filter");
            }
        });

        return filterButton;
    }

    @Override
    public View createLeftTitleView(Context context, android.view.ViewGroup parent) {
        ImageView view = TitleBarUtils.createEmptyImageView(context);
        view.setImageResource(R.drawable.chat_back_vector_selector);
        view.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Leaves the page only when the filter drawer is not open.
                if (callHistoryFilter.isDrawerOpen(rightDrawerLl)) {
                    callHistoryFilter.closeDrawer(rightDrawerLl);
                } else {
                    getHostActivity().goBack();
                }
            }
        });

        return view;
    }


    /*
 * start call history page
 * */
    public static void start(Context context) {
        // Inside a BaseActivity the fragment is pushed within that activity; any other context
        // launches it through TerminalIAcitvity.
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            activity.startFragmentInternal(CallHistoryFragment.class, null, null);
        } else {
            TerminalIAcitvity.launchPage(context, CallHistoryFragment.class, null);
        }
    }

    /**
     * On the UI thread, an empty adapter shows "no history" when no filter is applied and "no
     * results found" when one is; otherwise the empty view is hidden.
     */
    private void updateEmptyView() {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                if (adapter.getItemCount() <= 0) {
                    if (!filterApplied) {
                        emptyView.showEmptyWithButton(R.drawable.ic_blank_no_content, R.string.dialer_call_history_no_history, false);
                    } else {
                        emptyView.showEmptyWithButton(R.drawable.ic_blank_no_content, R.string.dialer_call_history_no_results_found, false);
                    }
                } else {
                    emptyView.hide();
                }
            }
        });
    }
}
