/*
 * Loads a call list's dial statistics and shows them as a six-cell count grid plus a donut chart
 * of call outcomes with a custom legend. When the view is created it first renders any cached JSON
 * for the call list and then asks the server for fresh data; a successful response is rendered and
 * written back to the same cache key. handleDashboardJson parses the response with Gson, fills the
 * grid and outcome lists on the calling thread and posts the view changes through
 * runOnUiThreadIfAttached. The grid labels, counts and outcome lists are shared fields, so their
 * positions 0 to 5 must stay in the same order in every method that touches them.
 */
package com.meltavex.estate.android.dialer.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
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
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class DialDashboardFragment extends BaseFragment {

    /**
     * Chart, legend list and empty-state layout are swapped in visibility: either the chart and
     * legend show or only emptyLayout does.
     */
    private PieChart pieChart;
    RecyclerView legendRecycler;
    LinearLayout emptyLayout;
    /**
     * Read from the fragment arguments and used as the id for both the network request and the
     * cache entry; 0 when the argument is absent.
     */
    private long callListId;
    public List<String> legendLabels = new ArrayList<>();
    public List<Entry> chartEntries = new ArrayList<>();
    private CallListDetailDashboardData.DialDashboardBean dialDashboard;
    /**
     * Always holds six cells after resetGridItems; fillDashboardCounts writes into positions 0 to
     * 5 by index and would fail on a shorter list.
     */
    private List<DialboardGridItem> gridItems = new ArrayList<>(6);
    private CallListDetailDashboardData.DialOutcomeBean dialOutcome;
    private DialDashboardAdapter dashboardAdapter;
    private PieChartLLengendAdapter legendAdapter;
    private ArrayList<String> outcomeLabels = new ArrayList<>();
    private ArrayList<Long> outcomeCounts = new ArrayList<>();
    /**
     * Recomputed by fillOutcomes on each parse and read later inside a posted runnable to choose
     * between the empty state and the chart.
     */
    private boolean allOutcomesZero = true;
    String notAvailableText = EstateApplication.getContext().getString(R.string.N_A);
    String zeroText = EstateApplication.getContext().getString(R.string.zero);
    private View rootView;

    /**
     * Rebuilds all six cells with their labels and a zero count and pushes them to the adapter, so
     * dashboardAdapter must already exist, which initViews ensures before its first call.
     */
    private void resetGridItems() {
        gridItems.clear();
        for (int i = 0; i < 6; i++) {
            DialboardGridItem item = new DialboardGridItem();
            item.setSecondText(zeroText);
            gridItems.add(item);
        }
        // Label order here fixes the meaning of each index used by fillDashboardCounts: 0
        // contacted, 1 uncontacted, 2 unavailable, 3 texts, 4 tasks, 5 appointments.
        gridItems.get(0).setFirstText(getHostResources().getString(R.string.call_dashboard_contacted_lead));
        gridItems.get(1).setFirstText(getHostResources().getString(R.string.call_dashboard_uncontacted_lead));
        gridItems.get(2).setFirstText(getHostResources().getString(R.string.call_dashboard_unacailable_lead));
        gridItems.get(3).setFirstText(getHostResources().getString(R.string.call_dashboard_text_num));
        gridItems.get(4).setFirstText(getHostResources().getString(R.string.call_dashboard_task_num));
        gridItems.get(5).setFirstText(getHostResources().getString(R.string.call_dashboard_appointment_num));

        dashboardAdapter.setItems(gridItems, 1);
    }

    private void showEmptyState() {
        legendRecycler.setVisibility(View.GONE);
        pieChart.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the first count outcome counts into chart entries whose x index is the list position,
     * so entry i pairs with outcomeLabels.get(i) and with colour i; for example counts [5, 0, 2,
     * 0, 0, 0] give entries (5, 0) through (0, 5).
     */
    private PieData createPieData(int count, float range, ArrayList<String> outcomeLabels, ArrayList<Long> outcomeCounts) {
        chartEntries.clear();
        for (int i = 0; i < count; i += 1) {
            // The Long count is unboxed and widened to the float value the entry stores.
            chartEntries.add(new Entry(outcomeCounts.get(i), i));
        }
        PieDataSet dataSet = new PieDataSet(chartEntries, "");
        dataSet.setSliceSpace(0f);
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // Six colours for the six outcome slices, in slice order; setupChart later reads them back
        // from the legend to colour the custom legend rows.
        colors.add(Color.rgb(0x34, 0x34, 0xde));
        colors.add(Color.rgb(0x3b, 0x6e, 0xf1));
        colors.add(Color.rgb(0x44, 0xad, 0xff));
        colors.add(Color.rgb(0x92, 0xd9, 0xff));
        colors.add(Color.rgb(0xce, 0xed, 0xfe));
        colors.add(Color.rgb(0xe7, 0xf6, 0xff));

        dataSet.setColors(colors);
        dataSet.setValueTextColor(getHostResources().getColor(R.color.common_color_2492Fc));
        dataSet.setValueTextSize(10f);

        getHostResources().getDisplayMetrics();
        dataSet.setSelectionShift(Methods.dpToPx(8));

        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        // Values and highlighting are off, so slices carry no text and tapping does nothing; the
        // custom legend list shows the counts instead.
        dataSet.setDrawValues(false);
        dataSet.setHighlightEnabled(false);

        return new PieData(outcomeLabels, dataSet);
    }

    /**
     * Renders the last saved response for this call list, if one exists and is a JSON object, so
     * the screen has data before the network reply.
     */
    private void loadCachedDashboard() {
        JsonValue cached = JsonCache.getCachedJsonById("dialerCallListDashboard", String.valueOf(callListId));
        if (cached != null && cached instanceof JsonObject) {
            handleDashboardJson(cached);
        }
    }

    /**
     * When true, the next parse whose payload includes the call-list object posts it on the bus
     * once; the posted runnable sets the flag back to false so later loads do not repost.
     */
    public boolean postCallListEvent = false;

    /**
     * Expects a JSON object with a "data" object inside; Gson maps that object onto
     * CallListDetailDashboardData.
     */
    private void handleDashboardJson(JsonValue jsonValue) {
        JsonObject jsonObject = (JsonObject) jsonValue;
        String dashboardData = jsonObject.getJsonObject("data").toJsonString();
        CallListDetailDashboardData callListDetailDashboardData = new Gson().fromJson(dashboardData, CallListDetailDashboardData.class);

        // dialOutcome and dialDashboard are only assigned when parsing yields an object, so when
        // it yields null they keep any values from an earlier call and the branches below still
        // use them.
        if (callListDetailDashboardData != null) {
            dialOutcome = callListDetailDashboardData.getDialOutcome();
            dialDashboard = callListDetailDashboardData.getDialDashboard();
            final CallListDetailDashboardData.DialerCallListVoBean voBean = callListDetailDashboardData.getDialerCallListVo();
            if (voBean != null && postCallListEvent) {
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        postCallListEvent = false;
                        BusProvider.getInstance().post(new Events.CallListVoBeanEvent(voBean));
                    }
                });
            }
        } else {
            // Resets the grid and hides the chart when the payload could not be mapped.
            runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {
                    resetGridItems();
                    showEmptyState();
                }
            });
        }

        // Outcome lists are filled here on the calling thread; only the view changes are posted,
        // and they read the lists when the runnable runs.
        if (dialOutcome != null) {
            fillOutcomes(dialOutcome);

            runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {
                    if (allOutcomesZero) {
                        showEmptyState();
                    } else {
                        pieChart.setVisibility(View.VISIBLE);
                        legendRecycler.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        // The size passed is the label count, which fillOutcomes fixes at six.
                        PieData data = createPieData(outcomeLabels.size(), 100f, outcomeLabels, outcomeCounts);
                        setupChart(pieChart, data, outcomeLabels.size());
                    }
                }
            });

        } else {
            runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {
                    showEmptyState();
                }
            });
        }

        // Counts are written into the existing grid items, then the same list is handed to the
        // adapter again so it redraws.
        if (dialDashboard != null) {
            fillDashboardCounts(dialDashboard);
            runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {
                    dashboardAdapter.setItems(gridItems, 1);
                }
            });
        } else {
            runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {
                    resetGridItems();
                }
            });
        }
    }

    /**
     * Each count is turned into text with + "", so a count of 12 shows as "12".
     */
    private void fillDashboardCounts(CallListDetailDashboardData.DialDashboardBean dialDashboard) {
        gridItems.get(0).setSecondText(dialDashboard.getContactedCalls() + "");
        gridItems.get(1).setSecondText(dialDashboard.getUncontactedCalls() + "");
        gridItems.get(2).setSecondText(dialDashboard.getUnavailable() + "");
        gridItems.get(3).setSecondText(dialDashboard.getTotalTexts() + "");
        gridItems.get(4).setSecondText(dialDashboard.getTotalTasks() + "");
        gridItems.get(5).setSecondText(dialDashboard.getTotalAppts() + "");

    }

    /**
     * Both lists are cleared and refilled in the same order, so index i in outcomeLabels always
     * names the count at index i in outcomeCounts.
     */
    private void fillOutcomes(CallListDetailDashboardData.DialOutcomeBean dialOutcome) {
        outcomeCounts.clear();
        outcomeLabels.clear();
        // add label
        outcomeLabels.add(getHostResources().getString(R.string.call_report_talked));
        outcomeLabels.add(getHostResources().getString(R.string.call_report_voice_message));
        outcomeLabels.add(getHostResources().getString(R.string.call_report_no_answer));
        outcomeLabels.add(getHostResources().getString(R.string.call_report_bad_number));
        outcomeLabels.add(getHostResources().getString(R.string.call_report_DNC_Comtact));
        outcomeLabels.add(getHostResources().getString(R.string.call_report_DNC_number));

        // add counts
        outcomeCounts.add((long) dialOutcome.getTalked());
        outcomeCounts.add((long) dialOutcome.getVoiceMessage());
        outcomeCounts.add((long) dialOutcome.getNoAnswer());
        outcomeCounts.add((long) dialOutcome.getBadNumber());
        outcomeCounts.add((long) dialOutcome.getDncContact());
        outcomeCounts.add((long) dialOutcome.getDncNumber());

        // Stops at the first positive count. A list of all zeros leaves the flag true.
        allOutcomesZero = true;
        // Example: counts [0, 0, 3, 0, 0, 0] set the flag to false at index 2; counts of all zeros
        // leave it true and the empty state is shown.
        for (int i = 0; i < 6; i++) {
            if (outcomeCounts.get(i) > 0) {
                allOutcomesZero = false;
                break;
            }
        }
    }

    /**
     * Applies the chart styling, sets the data and fills the legend list.
     * @param chart
     * @param data
     * @param count
     */
    private void setupChart(PieChart chart, PieData data, int count) {
        // Also replaces the chart's own legend with the RecyclerView legend: the chart legend is
        // disabled but its colours and labels, which follow the data set after setData, are read
        // back to build one row per slice.
        chart.setHoleColorTransparent(true);
        chart.setHoleRadius(65f);
        chart.setTransparentCircleRadius(50f);
        chart.setDescription("");
        chart.setTouchEnabled(false);
        chart.setDrawHoleEnabled(true);
        chart.setRotationAngle(90f);
        chart.setRotationEnabled(false);
        chart.setUsePercentValues(true);
        chart.setDrawCenterText(false);
        chart.setCenterText("");
        data.setValueFormatter(new PercentFormatter());
        chart.setDrawSliceText(false);
        // Data must be set before getLegend is read, because the legend colours and labels are
        // taken from the data.
        chart.setData(data);
        List<PieChartlegendItem> itemList = new ArrayList<>();
        Legend l = chart.getLegend();
        l.setEnabled(false);
        int[] colors = l.getColors();
        String[] legendLabels = l.getLabels();
        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) legendRecycler.getLayoutParams();
        // Margin values are passed as raw pixels.
        linearParams.setMargins(27, 30, 0, 40);
        legendRecycler.setLayoutParams(linearParams);
        for (int i = 0; i < count; i++) {
            PieChartlegendItem item = new PieChartlegendItem();
            item.setColor(colors[i]);
            // Each row reads "label (count)", for example a label "Talked" with count 5 becomes
            // "Talked (5)".
            item.setLabel(legendLabels[i] + " (" + String.valueOf(outcomeCounts.get(i)) + ")");
            itemList.add(item);
        }
        legendAdapter.setItems(itemList);
    }

    /* ui */

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cached data is drawn first and the network request follows, so a fresh response
        // overwrites whatever the cache showed.
        loadCachedDashboard();
        loadDashboard();
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        // callListId must be set before the cache lookup and the request in onViewCreated, since
        // both key on it.
        if (arguments != null) {
            callListId = arguments.getLong("callListId", 0);
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in a field and reused if it already exists, but initViews
        // still runs on each call and creates new adapters.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialer_dial_dash_board, container);
        }
        showTitleBar = false;
        initViews();
        showLoading((ViewGroup)rootView);
        return rootView;
    }

    /**
     * Wires the three-column count grid and the two-column legend, then starts in the loading
     * state with zeroed cells and the empty chart state until data arrives.
     */
    public void initViews() {
        RecyclerView rvDialAsh = (RecyclerView) rootView.findViewById(R.id.home_rv);
        legendRecycler = rootView.findViewById(R.id.legend_rv);
        emptyLayout = rootView.findViewById(R.id.empty_bg);
        // The divider decoration is given the same column count, 3, as the grid layout manager set
        // below.
        GridItemDecoration gridItemDecoration = new GridItemDecoration(3);
        gridItemDecoration.setDividerColor(EstateApplication.getContext().getResources().getColor(R.color.common_color_white_trans_30));
        rvDialAsh.addItemDecoration(gridItemDecoration);
        dashboardAdapter = new DialDashboardAdapter();
        rvDialAsh.setAdapter(dashboardAdapter);
        rvDialAsh.setLayoutManager(new GridLayoutManager(getHostActivity(), 3));
        legendAdapter = new PieChartLLengendAdapter(getHostActivity());
        legendRecycler.setAdapter(legendAdapter);
        GridLayoutManager legendLayoutManager = new GridLayoutManager(getHostActivity(), 2);
        legendRecycler.setLayoutManager(legendLayoutManager);
        pieChart =(PieChart)rootView.findViewById(R.id.piechart);
        showLoading((ViewGroup)rootView);
        // resetGridItems needs dashboardAdapter, which is created above, so this call must stay
        // after the adapter setup.
        resetGridItems();
        showEmptyState();
    }

    /** network */
    
    public void loadDashboard() {
        // Shows the loading view only if it isn't already visible, avoiding a second overlay when
        // onCreateView has already shown one.
        if (!isLoadingVisible()){
            showLoadingView();
        }
        ServiceProvider.getDialDashboard(callListId, new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue jsonValue) {
                // The loading view is hidden for both success and error replies.
                hideLoadingView();
                if (Methods.noError(jsonValue)) {
                    // The response is rendered first and then saved under the same id
                    // loadCachedDashboard reads, so the next visit starts from this data.
                    handleDashboardJson(jsonValue);
                    JsonCache.saveJsonById("dialerCallListDashboard", String.valueOf(callListId), jsonValue);
                } else {
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            // On an error reply the chart area switches to its empty state and the
                            // grid goes back to zero counts.
                            showEmptyState();
                            resetGridItems();
                        }
                    });
                }
            }
        });
    }
}
