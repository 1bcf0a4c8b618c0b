package com.meltavex.estate.android.widget.chart.piechart;

import android.graphics.Color;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The pie report's data: one slice per label/value pair, coloured from a fixed palette. The last
 * data built is also kept in pieData, which ChartUtil hands to the chart.
 */
public class BasePieChartData {
    private static final int[] PALETTE = {
            Color.rgb(36, 146, 252), Color.rgb(255, 166, 0), Color.rgb(32, 196, 114), Color.rgb(240, 69, 76),
            Color.rgb(140, 98, 226), Color.rgb(0, 188, 212), Color.rgb(255, 112, 67), Color.rgb(124, 179, 66),
            Color.rgb(236, 64, 122), Color.rgb(120, 144, 156), Color.rgb(255, 202, 40)
    };

    public static PieData pieData;

    public final List<String> xValues;
    public final List<Entry> entries = new ArrayList<>();

    public BasePieChartData(List<String> labels, List<Long> values) {
        xValues = labels == null ? new ArrayList<String>() : new ArrayList<>(labels);
        List<Integer> colors = new ArrayList<>();
        int count = values == null ? 0 : values.size();
        for (int i = 0; i < count; i++) {
            Long value = values.get(i);
            entries.add(new Entry(value == null ? 0f : value, i));
            colors.add(PALETTE[i % PALETTE.length]);
        }
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setColors(colors);
        dataSet.setSliceSpace(1f);
        dataSet.setDrawValues(false);
        pieData = new PieData(xValues, dataSet);
    }
}
