/*
 * Shows one call list's dashboard: a 3-column grid of six counters, plus a ring chart and a
 * three-line legend for completed, callback and uncompleted tasks. setupViews first fills the grid
 * with zero placeholders and shows the empty state. onViewCreated then applies any cached JSON
 * stored under the call list id, and fetchDetail, started from outside, requests fresh data, saves
 * it to that same cache and applies it. applyDetail is the one path from JSON to screen: it parses
 * the "data" object with Gson, keeps the dashboard bean, posts the call list info on the event bus
 * and redraws the grid and chart. cacheMissed, set by loadFromCache, decides whether fetchDetail
 * shows a loading view.
 */
package com.meltavex.estate.android.dialer.view;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.dialer.adapter.DialDashboardAdapter;
import com.meltavex.estate.android.dialer.adapter.GridItemDecoration;
import com.meltavex.estate.android.dialer.adapter.PieChartLLengendAdapter;
import com.meltavex.estate.android.dialer.model.CallListDetailDashboardData;
import com.meltavex.estate.android.dialer.model.DialboardGridItem;
import com.meltavex.estate.android.dialer.model.PieChartlegendItem;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.Events;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.RoundTaskView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SmartCallListDialboardFragment extends BaseFragment {
    @BindView(R.id.home_rv)
    RecyclerView homeRv;
    @BindView(R.id.round_task)
    RoundTaskView roundTask;
    @BindView(R.id.legend_rv)
    RecyclerView legendRv;
    @BindView(R.id.empty_bg)
    LinearLayout emptyBg;
    private View contentView;
    /**
     * Six grid cells in display order; fillGridItems rebuilds them and setGridCounts writes into
     * the same indices 0 to 5, so both must keep the same order.
     */
    private List<DialboardGridItem> gridItems = new ArrayList<>(6);
    private DialDashboardAdapter dashboardAdapter;
    private PieChartLLengendAdapter legendAdapter;
    /**
     * Latest dashboard from applyDetail; it is replaced only when the parsed response is non-null.
     */
    private CallListDetailDashboardData.DialDashboardBean dashboardBean;
    /**
     * Placeholder count shown in every cell before data arrives, read from the application context
     * when the fragment is constructed.
     */
    String zeroText = EstateApplication.getContext().getString(R.string.zero);
    public boolean autoLoad = true;
    /**
     * Zero until onEnterCreated reads the "callListId" argument; fetchDetail sends nothing unless
     * it is positive, and the cache key is this id as a string.
     */
    private long callListId = 0;
    /**
     * True when loadFromCache found no cached object; fetchDetail then shows a loading view, and
     * any network response sets it back to false.
     */
    private boolean cacheMissed = false;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        contentView = inflater.inflate(R.layout.smart_call_detail_dashboard_layout, container);
        showTitleBar = false;
        ButterKnife.bind(this, contentView);
        // Runs right after binding because it needs the bound views; it leaves the grid zeroed and
        // the chart hidden until data is applied.
        setupViews();
        showLoading((ViewGroup) contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle saveInstanceState) {
        super.onViewCreated(view, saveInstanceState);

        // Only the cached dashboard is applied here; no network request starts until fetchDetail
        // is called.
        loadFromCache();
    }

    private void loadFromCache() {
        // Same cache name and id key that fetchDetail saves under, so the last successful fetch
        // for this call list shows at once.
        JsonValue cached = JsonCache.getCachedJsonById("dialerSmartCallDashBoardDetail",
                String.valueOf(callListId));
        // Only an object is applied, because applyDetail casts to JsonObject and reads its "data"
        // member; any other value counts as a miss.
        if (cached != null && cached instanceof JsonObject) {
            cacheMissed = false;

            applyDetail(cached);
        } else {
            cacheMissed = true;
        }
    }

    private void fillGridItems() {
        // Cleared first so that repeated calls from the error and empty paths keep exactly six
        // cells instead of appending more.
        gridItems.clear();
        for (int i = 0; i < 6; i++) {
            DialboardGridItem item = new DialboardGridItem();
            item.setSecondText(zeroText);
            gridItems.add(item);
        }
        gridItems.get(0).setFirstText(getHostResources().getString(R.string.smart_call_compeleted_task));
        gridItems.get(1).setFirstText(getHostResources().getString(R.string.smart_call_uncompeleted_task));
        gridItems.get(2).setFirstText(getHostResources().getString(R.string.smart_call_callback_task));
        gridItems.get(3).setFirstText(getHostResources().getString(R.string.smart_call_voice_meassage));
        gridItems.get(4).setFirstText(getHostResources().getString(R.string.smart_call_texts));
        gridItems.get(5).setFirstText(getHostResources().getString(R.string.smart_call_appointment));
        // Pushes the placeholder cells to the grid: titles come from string resources and every
        // count reads zeroText.
        dashboardAdapter.setItems(gridItems, 1);
    }

    private void showEmptyState() {
        // Hides only the ring chart and the legend in favour of the empty background; the counter
        // grid stays visible.
        legendRv.setVisibility(View.GONE);
        roundTask.setVisibility(View.GONE);
        emptyBg.setVisibility(View.VISIBLE);
    }


    private void setupViews() {

        // The decoration and the layout manager both use 3 columns, so the six cells form two
        // rows.
        GridItemDecoration gridItemDecoration = new GridItemDecoration(3);

        gridItemDecoration.setDividerColor(EstateApplication.getContext().getResources().getColor(R.color.common_color_white_trans_30));
        homeRv.addItemDecoration(gridItemDecoration);
        dashboardAdapter = new DialDashboardAdapter();
        homeRv.setAdapter(dashboardAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getHostActivity(), 3);
        homeRv.setLayoutManager(layoutManager);

        legendAdapter = new PieChartLLengendAdapter(getHostActivity());
        legendRv.setAdapter(legendAdapter);
        GridLayoutManager legendLayoutManager = new GridLayoutManager(getHostActivity(), 1);
        legendRv.setLayoutManager(legendLayoutManager);

        // The screen starts with the grid zeroed and the chart area empty; applyDetail replaces
        // this once cached or fetched data arrives.
        showLoading((ViewGroup) contentView);
        fillGridItems();
        showEmptyState();

    }

    private void applyDetail(JsonValue jsonValue) {
        // Only the "data" member goes to Gson; the caller has already checked the response or
        // taken it from the cache.
        String json = ((JsonObject) jsonValue).getJsonObject("data").toJsonString();
        Gson gson = new Gson();
        CallListDetailDashboardData dashboardData = gson.fromJson(json, CallListDetailDashboardData.class);
        if (dashboardData != null) {
            dashboardBean = dashboardData.getDialDashboard();
            final CallListDetailDashboardData.DialerCallListVoBean voBean = dashboardData.getDialerCallListVo();
            if (voBean != null) {
                // The event is posted through runOnUiThreadIfAttached, like every view change
                // here, because applyDetail is also called from the network callback.
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        BusProvider.getInstance().post(new Events.SmartCallListVoBeanEvent(voBean));
                    }
                });
            }
        } else {
            runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {
                    fillGridItems();
                    showEmptyState();
                }
            });
        }


        if (dashboardBean != null) {
            runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {
                    // setGridCounts only rewrites the counts of the six cells made in setupViews,
                    // so the setItems call below is needed to show them.
                    setGridCounts(dashboardBean);

                    buildPieLegend(dashboardBean);

                    dashboardAdapter.setItems(gridItems, 1);
                }
            });
        } else {
            runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {
                    fillGridItems();
                    showEmptyState();
                }
            });
        }

    }

    private void setGridCounts(CallListDetailDashboardData.DialDashboardBean dialDashboardBean) {
        // Each count is turned into text by concatenation, so a count of 7 shows as "7"; the
        // indices must match the titles set in fillGridItems.
        gridItems.get(0).setSecondText("" + dialDashboardBean.getCompletedTasks());
        gridItems.get(1).setSecondText("" + dialDashboardBean.getUncompletedTasks());
        gridItems.get(2).setSecondText("" + dialDashboardBean.getCallback());
        gridItems.get(3).setSecondText("" + dialDashboardBean.getVoiceMessages());
        gridItems.get(4).setSecondText("" + dialDashboardBean.getTotalTexts());
        gridItems.get(5).setSecondText("" + dialDashboardBean.getTotalAppts());
    }

    private void buildPieLegend(CallListDetailDashboardData.DialDashboardBean bean) {
        int completedTasks = bean.getCompletedTasks();
        int unCompletedTasks = bean.getUncompletedTasks();
        bean.getTotalTasks();

        // the total shown is completed plus uncompleted, not the reported total
        int totalTask = completedTasks + unCompletedTasks;
        int callbackTasks = bean.getCallback();

        // With no completed or uncompleted tasks the ring and legend stay hidden, which also keeps
        // the percentages below from dividing by zero.
        if (totalTask > 0) {
            legendRv.setVisibility(View.VISIBLE);
            roundTask.setVisibility(View.VISIBLE);
            emptyBg.setVisibility(View.GONE);

            // The ring gets the raw counts; refresh is called last so it draws with all the
            // setters applied.
            roundTask.setCompleted(completedTasks);
            roundTask.setTotal(totalTask);
            roundTask.setCallback(callbackTasks);
            roundTask.setCenterNumText(totalTask + "");
            roundTask.setCenterNametext("Tasks");
            roundTask.refresh();

            // The pattern "0.00%" multiplies by 100 and keeps two decimals: 3 completed out of 4
            // in total gives 0.75, shown as "75.00%".
            DecimalFormat decimalFormat = new DecimalFormat("0.00%");

            List<PieChartlegendItem> legendItems = new ArrayList<>();
            PieChartlegendItem completedItem = new PieChartlegendItem();
            completedItem.setColor(Color.rgb(59, 110, 241));
            String percent = "" + decimalFormat.format(completedTasks * 1.0 / totalTask);
            String completedStr = completedTasks + " " + getHostResources().getString(R.string.smart_call_compeleted_task) + " " + percent;
            final SpannableString completedSpan = new SpannableString(completedStr);
            // Colour and bold cover only the trailing percent: the span starts at the label length
            // minus the percent length and ends at the label length.
            completedSpan.setSpan(new ForegroundColorSpan(Color.rgb(59, 110, 241)), completedStr.length() - percent.length(), completedStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            completedSpan.setSpan(new StyleSpan(Typeface.BOLD), completedStr.length() - percent.length(), completedStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            completedItem.setLabel(completedSpan);
            legendItems.add(completedItem);

            String callbackPercent = "";
            // The callback share is measured against completed tasks, not the total: 2 callbacks
            // out of 3 completed gives "66.67%". With no completed tasks the division is skipped
            // and 0 is formatted as "0.00%".
            if (completedTasks > 0) {
                callbackPercent = "" + decimalFormat.format(callbackTasks * 1.0 / completedTasks);
            } else {
                callbackPercent = decimalFormat.format(0L);
            }
            PieChartlegendItem callbackItem = new PieChartlegendItem();
            String callbackStr = "" + callbackTasks + " " + getHostResources().getString(R.string.smart_call_callback_task) + " " + callbackPercent;
            SpannableString callBackSpan = new SpannableString(callbackStr);
            callbackItem.setColor(Color.rgb(146, 217, 255));
            callBackSpan.setSpan(new ForegroundColorSpan(Color.rgb(146, 217, 255)), callbackStr.length() - callbackPercent.length(), callbackStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            callBackSpan.setSpan(new StyleSpan(Typeface.BOLD), callbackStr.length() - callbackPercent.length(), callbackStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            callbackItem.setLabel(callBackSpan);
            legendItems.add(callbackItem);

            PieChartlegendItem unCompletedItem = new PieChartlegendItem();
            // The legend dot is a lighter grey than the colour used for the percent text below.
            unCompletedItem.setColor(Color.rgb(225, 226, 230));
            // Completed and uncompleted shares both divide by totalTask, so 3 and 1 give "75.00%"
            // and "25.00%", which add up to 100%.
            String unCompPercent = "" + decimalFormat.format(unCompletedTasks * 1.0 / totalTask);
            String unCompletedStr = unCompletedTasks + " " + getHostResources().getString(R.string.smart_call_uncompeleted_task) + " " + unCompPercent;
            final SpannableString unCompletedSpan = new SpannableString(unCompletedStr);
            unCompletedSpan.setSpan(new ForegroundColorSpan(Color.rgb(198, 200, 209)), unCompletedStr.length() - unCompPercent.length(), unCompletedStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            unCompletedSpan.setSpan(new StyleSpan(Typeface.BOLD), unCompletedStr.length() - unCompPercent.length(), unCompletedStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            unCompletedItem.setLabel(unCompletedSpan);
            legendItems.add(unCompletedItem);


            // Three entries in a fixed order: completed, callback, uncompleted.
            legendAdapter.setItems(legendItems);
        } else {
            // Only the chart area empties here; the grid counts already written by setGridCounts
            // remain.
            showEmptyState();
        }

    }


    public void fetchDetail() {
        if (callListId > 0) {
            // The loading view appears only when nothing was shown from the cache and it is not
            // already visible.
            if (cacheMissed && !isLoadingVisible()) {
                showLoadingView();
            }

            ServiceProvider.getDialDashboard(callListId, new INetResponse() {
                @Override
                public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                    // On every response, success or error, the loading view is hidden and
                    // cacheMissed is cleared, so later fetches run without a loading view.
                    hideLoadingView();
                    cacheMissed = false;

                    if (Methods.noError(jsonValue)) {
                        applyDetail(jsonValue);

                        // The whole response, not just "data", is saved, so that loadFromCache can
                        // pass it straight to applyDetail.
                        JsonCache.saveJsonById(
                                "dialerSmartCallDashBoardDetail",
                                String.valueOf(callListId),
                                jsonValue);
                    } else {
                        runOnUiThreadIfAttached(new Runnable() {
                            @Override
                            public void run() {
                                // On error the chart area empties and every cell resets to zero,
                                // even if cached data was on screen.
                                showEmptyState();
                                fillGridItems();
                            }
                        });

                    }
                }
            });
        }
    }

    @Override
    public void onEnterCreated(Bundle saveInstanceState) {
        super.onEnterCreated(saveInstanceState);

        Bundle args = arguments;
        if (args != null) {
            // Without arguments the id stays 0, and fetchDetail never sends a request.
            callListId = args.getLong("callListId", 0);
        }
    }
}
