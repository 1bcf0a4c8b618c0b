/*
 * Shows a report page that pairs a summary (transaction count, total sale amount and a date range)
 * with a line chart of transaction counts, one point per item in the passed list. The static start
 * method packs the values into a Bundle, and onEnterCreated reads them back under the same keys.
 * onCreateView then inflates the layout, configures the chart in initViews, fills the summary and
 * builds the chart data, in that order. Tapping a point replaces the summary with that item's
 * figures, and any gesture ending in something other than a single tap clears the highlight.
 */
package com.meltavex.estate.android.chime;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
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
import com.meltavex.estate.android.transaction.TransactionListFragment;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.Variables;
import com.meltavex.estate.android.widget.img.recycling.view.DashedLineView;
import com.meltavex.estate.utils.DateFormat;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TransTotalLineFragment extends BaseFragment implements OnChartGestureListener, OnChartValueSelectedListener {
	View layoutRoot;
	RelativeLayout contentLayout;
	TextView transNumText;
	TextView salePriceText;
	TextView timeText;
	LineChart lineChart;
    int totalTransNum;
	long summarySale;
	/**
	 * Set from the arguments; if either one is 0, onEnterCreated takes both from the first and
	 * last items of transList.
	 */
	long fromTime;
	long endTime;

	/**
	 * Chart point i is transList item i, so a highlight's x index can be used directly as a list
	 * index. Stays null when no arguments were given.
	 */
	ArrayList<TransReportFragment.TimeTransItem> transList;

	/**
	 * With a null or empty list, the chart content is hidden and an empty view with a button to
	 * the transaction list is shown in its place. Otherwise one Entry per list item is built and
	 * the view scrolls to the newest points.
	 */
	private void updateChart() {
		if (transList == null || transList.size() <= 0) {

			contentLayout.setVisibility(View.GONE);
			// The empty view lives in a ViewStub, so it is only inflated when there is nothing to
			// chart.
			View emptyView = ((ViewStub) layoutRoot.findViewById(R.id.empty_view)).inflate();
			emptyView.setVisibility(View.VISIBLE);
			((TextView) emptyView.findViewById(R.id.empty_text)).setText(R.string.report_empty_transaction_str);
			((TextView) emptyView.findViewById(R.id.bottom_btn)).setText("Go to Transactions");

			emptyView.findViewById(R.id.bottom_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TerminalIAcitvity.launchPageWithParams(getHostActivity(), TransactionListFragment.class, null, null);
				}
			});

			return;
		}

		
		// The x labels are just the positions "0", "1", …; they are never drawn because initViews
		// disables the x axis.
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < transList.size(); i++) {
			xVals.add(String.valueOf(i));
		}

		ArrayList<Entry> yVals = new ArrayList<Entry>();
		for (int i = 0; i < transList.size(); i++) {
			// Entry(value, xIndex): the y value is the item's transaction count and the x index is
			// its list position.
			yVals.add(new Entry(transList.get(i).transactionNum, i));
		}
		
		LineDataSet set1 = new LineDataSet(yVals, "Transaction(s)");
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
        set1.setValueTextSize(9.0f);
        set1.setFillDrawable(getHostResources().getDrawable(R.drawable.line_report_fade_green));
        set1.setDrawFilled(true);
        set1.setDrawValues(false);

		// create a data object with the datasets
		ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
		dataSets.add(set1);

		LineData data = new LineData(xVals, dataSets);
		// Keeps small counts from filling the full chart height; e.g. counts 1, 2, 1 give a max of
		// 2 < 5, so the top becomes 5 and the peak sits at 40% of the height. The axes are hidden,
		// but their maximum still sets the scale.
		if (data.getYMax(YAxis.AxisDependency.LEFT) < 5) {
			lineChart.getAxisLeft().setAxisMaxValue(5);
			lineChart.getAxisRight().setAxisMaxValue(5);
		}
		lineChart.setData(data);
		
		// Shows at most 5 points at a time and moves to the last x index, so with 12 items roughly
		// indices 7 to 11 are visible and older ones are reached by dragging.
		lineChart.setVisibleXRangeMaximum(5);
		lineChart.moveViewToX(data.getXValCount());

		contentLayout.setVisibility(View.VISIBLE);
	}

    /**
     * type is stored as totalTransNum, fromEstateId as fromTime and estateId as endTime; these are
     * the keys onEnterCreated reads.
     */
    public static void start(Context context, int type, long salePrice, ArrayList<TransReportFragment.TimeTransItem> transList, long fromEstateId, long estateId) {
        Bundle args = new Bundle();
        args.putInt("totalTransNum", type);
        args.putLong("summarySale", salePrice);
        args.putParcelableArrayList("transList", transList);
        args.putLong("fromTime", fromEstateId);
        args.putLong("endTime", estateId);
        TerminalIAcitvity.launchPageWithParams(context, TransTotalLineFragment.class, args, null);
    }

	@Override
	public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
		Log.i("Scale / Zoom", "ScaleX: " + scaleX + ", ScaleY: " + scaleY);
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
		Log.i("onValueSelected", e.toString() + " index is " + h.getXIndex());
		Log.i("onValueSelected", "low: " + lineChart.getLowestVisibleXIndex() + ", high: " + lineChart.getHighestVisibleXIndex());

		// The highlight's x index equals the list position because updateChart built each Entry
		// with index i.
		showEntryDetail(h.getXIndex());
	}

	@Override
	public String getPageTitle() {
		return getHostResources().getString(R.string.total_volume);
	}

	@Override
	public void onChartFling(MotionEvent me, MotionEvent me2, float velocityX, float velocityY) {
		Log.i("Fling", "Chart flinged. VeloX: " + velocityX + ", VeloY: " + velocityY);
	}

	@Override
	public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
		Log.i("Gesture", "END, lastGesture: " + lastPerformedGesture);

		// un-highlight values after the gesture is finished and no single-tap
		if(lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP)
			lineChart.highlightValues(null);
	}

	@Override
	public void onChartSingleTapped(MotionEvent me) {
		Log.i("SingleTap", "Chart single-tapped.");
	}

	@Override
	public void onChartLongPressed(MotionEvent me) {
		Log.i("LongPress", "Chart longpressed.");
	}

	/**
	 * Must run after layoutRoot is inflated and before updateChart, which uses contentLayout and
	 * lineChart.
	 */
	public void initViews() {
		contentLayout = (RelativeLayout) layoutRoot.findViewById(R.id.content_rl);
		transNumText = (TextView) layoutRoot.findViewById(R.id.trans_num);
		salePriceText = (TextView) layoutRoot.findViewById(R.id.trans_sale_price);
		timeText = (TextView) layoutRoot.findViewById(R.id.time);

		lineChart = (LineChart) layoutRoot.findViewById(R.id.line_chart);
		DashedLineView upLine = (DashedLineView) layoutRoot.findViewById(R.id.up_line);
		// Both dashed separators span the portrait screen width on a single horizontal line at y =
		// 0.
		upLine.setPosition(0, 0, Variables.screenWidthForPortrait, 0);
		DashedLineView bottomLine = (DashedLineView) layoutRoot.findViewById(R.id.bottom_line);
		bottomLine.setPosition(0, 0, Variables.screenWidthForPortrait, 0);

		lineChart.setOnChartGestureListener(this);
		lineChart.setOnChartValueSelectedListener(this);
		lineChart.setDrawGridBackground(false);

		// no description text
		lineChart.setDescription("");
		lineChart.setNoDataTextDescription("You need to provide data for the chart.");

		// enable touch gestures
		lineChart.setTouchEnabled(true);

		// enable scaling and dragging
		lineChart.setDragEnabled(true);
		lineChart.setScaleXEnabled(true);
		// Only horizontal zoom is allowed, so the y scale set in updateChart stays fixed.
		lineChart.setScaleYEnabled(false);

		lineChart.getAxisLeft().setEnabled(false);
		lineChart.getAxisRight().setEnabled(false);
		lineChart.getXAxis().setEnabled(false);
		int padding = Methods.dpToPx(10);
		// Leaves 10dp of space at the left and right of the plot and none at the top or bottom.
		lineChart.setViewPortOffsets(padding, 0, padding, 0);

		Legend l = lineChart.getLegend();
		l.setEnabled(false);

		lineChart.animateX(2500, Easing.EasingOption.EaseInOutQuart);
	}

	/**
	 * Counts above 1 use the plural string, so 0 and 1 both use the singular one. The sale amount
	 * is grouped with commas, e.g. 1234567 becomes "1,234,567".
	 */
	public void updateSummary() {
		if (totalTransNum > 1) {
			transNumText.setText(getHostActivity().getResources().getString(R.string.transactions_num, totalTransNum));
		} else {
			transNumText.setText(getHostActivity().getResources().getString(R.string.transaction_num, totalTransNum));

		}
		salePriceText.setText(getHostActivity().getString(R.string.money_pre,
				new DecimalFormat(",###,###").format(summarySale)));
		timeText.setText(DateFormat.formatYearMonthDay(fromTime) + " ~ " + DateFormat.formatYearMonthDay(endTime));
	}
	
	/**
	 * idx must be a valid index into a non-null transList; the chart only produces indices from 0
	 * to size - 1.
	 */
	public void showEntryDetail(int idx) {
		if (transList.get(idx).transactionNum > 1) {
			transNumText.setText(getHostActivity().getResources().getString(R.string.transactions_num, transList.get(idx).transactionNum));
		} else {
			transNumText.setText(getHostActivity().getResources().getString(R.string.transaction_num, transList.get(idx).transactionNum));

		}
		salePriceText.setText(getHostActivity().getString(R.string.money_pre,
				new DecimalFormat(",###,###").format(transList.get(idx).summarySale)));
		// The end is shown as end - 1, the same adjustment onEnterCreated applies. The range
		// therefore ends one unit before the item's end value rather than at it.
		timeText.setText(DateFormat.formatYearMonthDay(transList.get(idx).start) + " ~ "
				+ DateFormat.formatYearMonthDay(transList.get(idx).end - 1));

	}

	@Override
	public void onNothingSelected() {
		Log.i("Nothing selected", "Nothing selected.");
	}

	@Override
	public void onChartDoubleTapped(MotionEvent me) {
		Log.i("DoubleTap", "Chart double-tapped.");
	}

	@Override
	public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
		Log.i("Gesture", "START");
	}

	@Override
	public void onChartTranslate(MotionEvent me, float dX, float dY) {
		Log.i("Translate / Move", "dX: " + dX + ", dY: " + dY);
	}

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);

        // Without arguments, the counts and times stay 0 and transList stays null, so updateChart
        // shows the empty view.
        if (arguments != null) {
            totalTransNum = arguments.getInt("totalTransNum");
            summarySale = arguments.getLong("summarySale");
            transList = arguments.getParcelableArrayList("transList");
            fromTime = arguments.getLong("fromTime");
            endTime = arguments.getLong("endTime");

            // without a given range, use the span covered by the transaction list
            if (fromTime == 0 || endTime == 0) {
                if (transList != null && transList.size() > 0) {
                    fromTime = transList.get(0).start;
        			// The last item's end is reduced by 1 to match how showEntryDetail displays a
        			// single item's range. With an empty list, both times stay as they were read.
        			endTime = transList.get(transList.size() - 1).end - 1;
                }

            }
        }
    }

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initViews, updateSummary and updateChart all read layoutRoot, so it has to be assigned
		// first.
		layoutRoot = inflater.inflate(R.layout.report_trans_total_layout, container);
		initViews();
		updateSummary();
		// Runs last because on an empty list it hides contentLayout, which the summary fields
		// belong to.
		updateChart();
		
		return layoutRoot;
	}

}
