// Stand-in for MPAndroidChart (not served): a value axis; a fixed maximum widens the drawn range.
package com.github.mikephil.charting.components;

public class YAxis {
    public enum AxisDependency { LEFT, RIGHT }

    private boolean enabled = true;
    private float axisMaxValue = Float.NaN;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    /** The fixed maximum, or NaN when the data decide. */
    public float getAxisMaxValue() {
        return axisMaxValue;
    }
}
