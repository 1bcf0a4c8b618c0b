// Stand-in for MPAndroidChart (not served): one line's entries and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    private final List<Entry> entries;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private float lineWidth = 1f;
    private float circleRadius = 4f;
    private float circleHoleRadius = 2f;
    private int circleColor = Color.rgb(140, 234, 255);
    private int circleColorHole = Color.WHITE;
    private boolean drawCircleHole = true;
    private boolean drawFilled;
    private Drawable fillDrawable;
    private boolean drawValues = true;
    private float valueTextSize = 9f;
    private int highLightColor = Color.GRAY;
    private float highlightLineWidth = 1f;
    private float[] highlightDash;
    private boolean drawHorizontalHighlightIndicator = true;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<Entry>() : entries;
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public void setCircleRadius(float radius) {
        this.circleRadius = radius;
    }

    public void setCircleHoleRadius(float radius) {
        this.circleHoleRadius = radius;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    public void setCircleColorHole(int color) {
        this.circleColorHole = color;
    }

    public void setDrawCircleHole(boolean enabled) {
        this.drawCircleHole = enabled;
    }

    public void setDrawFilled(boolean filled) {
        this.drawFilled = filled;
    }

    public void setFillDrawable(Drawable drawable) {
        this.fillDrawable = drawable;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public void setHighLightColor(int color) {
        this.highLightColor = color;
    }

    public void setHighlightLineWidth(float width) {
        this.highlightLineWidth = width;
    }

    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
        this.highlightDash = new float[]{lineLength, spaceLength, phase};
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        this.drawHorizontalHighlightIndicator = enabled;
    }

    @Override public List<Entry> getEntries() { return entries; }
    @Override public String getLabel() { return label; }
    @Override public int getColor() { return color; }
    @Override public float getLineWidth() { return lineWidth; }
    @Override public float getCircleRadius() { return circleRadius; }
    @Override public float getCircleHoleRadius() { return circleHoleRadius; }
    @Override public int getCircleColor() { return circleColor; }
    @Override public int getCircleColorHole() { return circleColorHole; }
    @Override public boolean isDrawCircleHoleEnabled() { return drawCircleHole; }
    @Override public boolean isDrawFilledEnabled() { return drawFilled; }
    @Override public Drawable getFillDrawable() { return fillDrawable; }
    @Override public boolean isDrawValuesEnabled() { return drawValues; }
    @Override public float getValueTextSize() { return valueTextSize; }
    @Override public int getHighLightColor() { return highLightColor; }
    @Override public float getHighlightLineWidth() { return highlightLineWidth; }
    @Override public float[] getHighlightDash() { return highlightDash; }
    @Override public boolean isHorizontalHighlightIndicatorEnabled() { return drawHorizontalHighlightIndicator; }

    @Override
    public float getYMax() {
        float max = 0f;
        for (Entry e : entries) {
            max = Math.max(max, e.getVal());
        }
        return max;
    }
}
