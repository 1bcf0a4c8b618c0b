/*
 * Holds pie chart settings. The display options and chartData are static, so every instance shares
 * them, while the selection listener belongs to each instance. Creating an instance with non-null
 * data replaces the shared chartData; null leaves it unchanged.
 */
package com.meltavex.estate.android.widget.chart.piechart;

import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class PieChartConfig {

    public  static boolean rotationEnabled = true;
    public  static boolean usePercentValues = true;
    public  static String  centerText = "";
    public  static boolean drawSliceText =false;
    public  static float holeRadius = 70f;
    public  static float transparentCircleRadius = 55f;
    public  static boolean holeColorTransparent = true;
    public  static String  description = "";
    public  static  boolean drawCenterText = true;
    public  static  boolean drawHoleEnabled = true;

    private OnChartValueSelectedListener listener = null;
    public static BasePieChartData  chartData;


    public PieChartConfig(BasePieChartData data){
        if(data!=null){
            chartData = data;
        }

    }


    public OnChartValueSelectedListener getListener() {
        return listener;
    }

    public void setListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }
}
