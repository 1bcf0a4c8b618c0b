/*
 * Applies one fixed look to a PieChart. Hole, rotation, percent values and texts come from
 * PieChartConfig's static fields, and the data comes from the static BasePieChartData.pieData. The
 * legend is configured but then disabled, and a 1000 ms animation runs on both axes. The shared
 * instance holds no state.
 */
package com.meltavex.estate.android.widget.chart.piechart;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;

public class ChartUtil {

    private static ChartUtil instance = new ChartUtil();

    public static ChartUtil getInstance(){
        return instance;
    }

    public  void  applyConfig(PieChart pieChart,PieChartConfig pieChartConfig){


        pieChart.setHoleColorTransparent(PieChartConfig.holeColorTransparent);
        pieChart.setTransparentCircleRadius(PieChartConfig.transparentCircleRadius);
        pieChart.setHoleRadius(PieChartConfig.holeRadius);
        pieChart.setDescription(PieChartConfig.description);
        pieChart.setDrawCenterText(PieChartConfig.drawCenterText);
        pieChart.setDrawHoleEnabled(PieChartConfig.drawHoleEnabled);
        pieChart.setRotationAngle(90);
        pieChart.setRotationEnabled(PieChartConfig.rotationEnabled);
        pieChart.setUsePercentValues(PieChartConfig.usePercentValues);
        pieChart.setCenterText(PieChartConfig.centerText);
        // The pieChartConfig argument supplies only the listener. Data is read from
        // BasePieChartData.pieData, so it must be set before this call.
        pieChart.setData(BasePieChartData.pieData);
        pieChart.setDrawSliceText(PieChartConfig.drawSliceText);
        // Passing null clears any highlighted slice.
        pieChart.highlightValues(null);

        Legend legend = pieChart.getLegend();
        legend.setPosition(Legend.LegendPosition.LEFT_OF_CHART_CENTER);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setXEntrySpace(7);
        legend.setYEntrySpace(5);
        legend.setEnabled(false);


        pieChart.animateXY(1000,1000);

        // A null listener leaves any listener already set on the chart in place.
        if(pieChartConfig.getListener()!=null){
            pieChart.setOnChartValueSelectedListener(pieChartConfig.getListener());
        }
    }
}
