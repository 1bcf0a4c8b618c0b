// Stand-in for MPAndroidChart (not served): the x labels and the line data sets of a chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<String> xVals;
    private final List<ILineDataSet> dataSets;

    public LineData(List<String> xVals, List<ILineDataSet> dataSets) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSets = dataSets == null ? new ArrayList<ILineDataSet>() : dataSets;
    }

    public int getXValCount() {
        return xVals.size();
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    /** The largest value of the data sets; both axes share it here. */
    public float getYMax(YAxis.AxisDependency axis) {
        float max = 0f;
        for (ILineDataSet set : dataSets) {
            max = Math.max(max, set.getYMax());
        }
        return max;
    }
}
