// Stand-in for MPAndroidChart (not served): what a line chart reads from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {
    List<Entry> getEntries();

    String getLabel();

    int getColor();

    float getLineWidth();

    float getCircleRadius();

    float getCircleHoleRadius();

    int getCircleColor();

    int getCircleColorHole();

    boolean isDrawCircleHoleEnabled();

    boolean isDrawFilledEnabled();

    Drawable getFillDrawable();

    boolean isDrawValuesEnabled();

    float getValueTextSize();

    int getHighLightColor();

    float getHighlightLineWidth();

    float[] getHighlightDash();

    boolean isHorizontalHighlightIndicatorEnabled();

    float getYMax();
}
