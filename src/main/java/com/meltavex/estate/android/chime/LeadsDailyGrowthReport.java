/*
 * Shows a fragment page that charts daily lead counts for a set of users and a time filter.
 * startReport packs the filter into a bundle, onEnterCreated reads it back, onCreateView inflates
 * the layout and configures the chart, and onEnterAnimation fires the request. dataListener
 * appends each returned time and lead count to two parallel lists. It then runs refreshContent on
 * the UI thread, which shows either an empty-state view or a line chart scrolled to the newest
 * day. The first refresh and each tapped point call showValueAt, which prints that day's count and
 * date.
 */
package com.meltavex.estate.android.chime;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.ui.AddLeadFragment;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.Variables;
import com.meltavex.estate.android.widget.img.recycling.view.DashedLineView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;

/**
 * 按lead的量
 */
public class LeadsDailyGrowthReport extends BaseFragment implements OnChartGestureListener,
        OnChartValueSelectedListener {

    LineChart lineChart;
    TextView leadsNumView;
    TextView timeView;
    View layoutRoot;
    View contentView;
    View emptyView;
    /**
     * Filter values are copied from the page arguments in onEnterCreated and passed unchanged to
     * the report request.
     */
    int filterTimeType;
    String userIds;
    long fromTime;
    long endTime;

    /**
     * Parallel lists filled by dataListener: the entry at index i of timestamps is the date of the
     * count at index i of leadCounts, and the same i is the chart's x index.
     */
    ArrayList<Long> timestamps = new ArrayList<>();
    ArrayList<Long> leadCounts = new ArrayList<>();

    private static int addLeadRequestCode = 8;

    private INetResponse dataListener = new INetResponse() {
        @Override
        public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
            // The loading view is hidden before the error check, so a failed response removes the
            // spinner and returns without calling refreshContent.
            hideLoadingView();
            if (!Methods.noError(jsonValue)) {
                return;
            }
            JsonArray jsonArray = ((JsonObject)jsonValue).getJsonArray("data");
            // A missing or empty data array adds nothing, so refreshContent falls into the
            // empty-state branch unless the lists already hold rows.
            if(jsonArray != null && jsonArray.size() > 0) {
                for(int i = 0; i < jsonArray.size(); i ++){
                    JsonObject jsonObject = (JsonObject)jsonArray.get(i);
                    timestamps.add(jsonObject.getNum("time"));
                    leadCounts.add(jsonObject.getNum("leadCount"));
                }
            }
            // refreshContent changes views, so it is posted through runOnUiThreadIfAttached
            // instead of being called from the response callback directly.
            runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {
                    refreshContent();
                }
            });
        }
    };

    /**
     * Shows the loading view and asks ServiceProvider for the report with the stored filter; the
     * answer arrives in dataListener.
     */
    private void requestReportData(){
        showLoadingView();
        ServiceProvider.getLeadDailyGrowthReport(userIds, filterTimeType, fromTime, endTime, dataListener);
    }

    /**
     * Binds the views from layoutRoot and sets up a chart with no axes, grid background, legend or
     * description that drags and zooms only horizontally; layoutRoot must already be set.
     */
    private void initViews(){
        contentView = layoutRoot.findViewById(R.id.content_view);
        leadsNumView = (TextView)layoutRoot.findViewById(R.id.report_leads_num);
        timeView = (TextView) layoutRoot.findViewById(R.id.report_time);
        lineChart = (LineChart) layoutRoot.findViewById(R.id.line_chart);
        DashedLineView topLine = (DashedLineView)layoutRoot.findViewById(R.id.up_line);
        // Both dashed separators are drawn as a horizontal line across the full portrait screen
        // width.
        topLine.setPosition(0, 0, Variables.screenWidthForPortrait, 0);
        DashedLineView bottomLine = (DashedLineView)layoutRoot.findViewById(R.id.bottom_line);
        bottomLine.setPosition(0, 0, Variables.screenWidthForPortrait, 0);

        lineChart.setOnChartGestureListener(this);
        lineChart.setOnChartValueSelectedListener(this);

        // no grid background
        lineChart.setDrawGridBackground(false);

        lineChart.setDescription("");

        lineChart.setTouchEnabled(true);

        // enable scaling and dragging
        lineChart.setDragEnabled(true);
        lineChart.setScaleXEnabled(true);
        lineChart.setScaleYEnabled(false);

        // 隐藏y轴坐标照
        lineChart.getAxisLeft().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        // 隐藏X轴坐标照
        lineChart.getXAxis().setEnabled(false);
        int offset10 = Methods.dpToPx(10);
        // Leaves a 10 dp margin at the left and right of the plot and none at the top or bottom.
        lineChart.setViewPortOffsets(offset10, 0, offset10, 0);
        lineChart.getLegend().setEnabled(false);
        lineChart.animateX(2500, Easing.EasingOption.EaseInOutQuart);
    }

    private void refreshContent(){
        // No timestamps means no data, so the content is hidden and the empty view is shown
        // instead; the ViewStub is inflated and wired only the first time, and later calls just
        // make that view visible again.
        if(timestamps == null || timestamps.size() <= 0){
            contentView.setVisibility(View.GONE);
            if(emptyView == null){
                ViewStub viewStub = (ViewStub)layoutRoot.findViewById(R.id.empty_view);
                emptyView = viewStub.inflate();
                emptyView.setVisibility(View.VISIBLE);
                TextView btn = (TextView)emptyView.findViewById(R.id.bottom_btn);
                btn.setText(getHostResources().getString(R.string.add_a_lead));
                TextView textView = (TextView)emptyView.findViewById(R.id.empty_text);
                textView.setText(getHostResources().getString(R.string.report_empty_total_num_str));
                emptyView.findViewById(R.id.bottom_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the add-lead page for a result with request code addLeadRequestCode (8).
                        TerminalIAcitvity.launchPageForResult(getHostActivity(), AddLeadFragment.class, null, addLeadRequestCode);
                    }
                });
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            return;
        }
        contentView.setVisibility(View.VISIBLE);
        if(emptyView != null){
            emptyView.setVisibility(View.GONE);
        }
        // The x labels are just the positions 0, 1, 2 and so on; the dates appear in timeView
        // through showValueAt instead.
        ArrayList<String> xVals = new ArrayList<>();
        for (int i = 0; i < timestamps.size(); i++) {
            xVals.add(String.valueOf(i));
        }
        ArrayList<Entry> yVals1 = new ArrayList<>();
        for (int z = 0; z < leadCounts.size(); z++) {
            // Each count becomes a point whose value is the count as a float and whose x index is
            // its list position, matching the label list.
            yVals1.add(new Entry(leadCounts.get(z), z));
        }
        LineDataSet set1;
        set1 = new LineDataSet(yVals1, "Leads");
        set1.setDrawHorizontalHighlightIndicator(false);
        set1.setHighLightColor(getHostResources().getColor(R.color.common_color_7b8e91));
        set1.setHighlightLineWidth(1f);
        set1.enableDashedHighlightLine(10f, 5f, 0f);
        set1.setColor(getHostResources().getColor(R.color.common_color_6dddd2));
        set1.setLineWidth(2f);
        set1.setCircleRadius(4f);
        set1.setCircleHoleRadius(2f);
        set1.setCircleColorHole(Color.WHITE);
        set1.setCircleColor(getHostResources().getColor(R.color.common_color_6dddd2));
        set1.setDrawCircleHole(true);
        set1.setValueTextSize(9f);
        Drawable drawable = getHostResources().getDrawable(R.drawable.line_report_fade_green);
        set1.setFillDrawable(drawable);
        set1.setDrawFilled(true);
        set1.setDrawValues(false);
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1); // add the datasets
        LineData data = new LineData(xVals, dataSets);
        // When the largest count is below 5, for example 2, both y axes are capped at 5 instead of
        // being scaled to that largest value.
        float maxYVal = data.getYMax(YAxis.AxisDependency.LEFT);
        if (maxYVal < 5f) {
            lineChart.getAxisLeft().setAxisMaxValue(5f);
            lineChart.getAxisRight().setAxisMaxValue(5f);
        }
        lineChart.setData(data);
        // At most 5 days are visible at once, and moving to the x value count scrolls the view to
        // its right end, so the newest days show first.
        lineChart.setVisibleXRangeMaximum(5f);
        lineChart.moveViewToX(data.getXValCount());

        // The labels start on the last, newest entry; the index is used for both lists, so they
        // must be the same length.
        showValueAt(timestamps.size() - 1);
    }

    /**
     * Opens this report as a new page; the bundle keys must match the ones read in onEnterCreated.
     */
    public static void startReport(Context context, int timeType, String userIds, long fromTime, long endTime){
        Bundle bundle = new Bundle();
        bundle.putString("userIds", userIds);
        bundle.putInt("filterTimeType", timeType);
        bundle.putLong("fromTime", fromTime);
        bundle.putLong("endTime", endTime);
        TerminalIAcitvity.launchPageWithParams(context, LeadsDailyGrowthReport.class, bundle, null);
    }

    @Override
    public void onValueSelected(Entry entry, int i, Highlight highlight) {
        // The highlight's x index is the list position, so it picks the matching time and count.
        showValueAt(highlight.getXIndex());
    }

    @Override
    public String getPageTitle() {
        return getHostResources().getString(R.string.volume_by_leads);
    }

    @Override
    public void onChartGestureEnd(MotionEvent motionEvent, ChartTouchListener.ChartGesture chartGesture) {
        // After a drag, pinch or any gesture other than a single tap, the highlight marker is
        // cleared, while the labels keep the last value shown.
        if(chartGesture != ChartTouchListener.ChartGesture.SINGLE_TAP){
            lineChart.highlightValues(null);
        }
    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onChartScale(MotionEvent motionEvent, float v, float v1) {

    }

    @Override
    public void onChartGestureStart(MotionEvent motionEvent, ChartTouchListener.ChartGesture chartGesture) {

    }

    @Override
    public String getPageName() {
        return "Reporting_Volume by Lead";
    }

    @Override
    public void onChartTranslate(MotionEvent motionEvent, float v, float v1) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent motionEvent) {

    }

    @Override
    public void onChartLongPressed(MotionEvent motionEvent) {

    }

    @Override
    public void onChartFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent motionEvent) {

    }

    /**
     * Writes the count at index with the plural string when it is above 1 and the singular one
     * otherwise, so 0 and 1 use lead_num and 3 uses leads_num; it then formats the matching
     * timestamp into timeView.
     */
    public void showValueAt(int index){
        if(leadCounts.get(index) > 1) {
            leadsNumView.setText(getHostActivity().getResources().getString(R.string.leads_num, leadCounts.get(index)));
        } else {
            leadsNumView.setText(getHostActivity().getResources().getString(R.string.lead_num, leadCounts.get(index)));
        }
        timeView.setText(DateFormat.formatDateMmDdYyyy(timestamps.get(index)));
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        // Without arguments the filter keeps its field defaults: zeros, and null for userIds.
        if(arguments != null){
            userIds = arguments.getString("userIds");
            filterTimeType = arguments.getInt("filterTimeType");
            fromTime = arguments.getLong("fromTime");
            endTime = arguments.getLong("endTime");
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // When container is non-null, inflating into it attaches the layout and returns the
        // container, which then serves as both layoutRoot and the loading holder.
        layoutRoot = inflater.inflate(R.layout.report_leads_daily_growth_layout, container);
        ViewGroup loadingHolder = (ViewGroup)layoutRoot;
        showLoading(loadingHolder);
        initViews();
        return layoutRoot;
    }

    @Override
    public void onEnterAnimation(Animation animation) {
        super.onEnterAnimation(animation);
        // The report is requested only once onEnterAnimation is called, after the views exist.
        requestReportData();
    }
}
