// Stand-in for MPAndroidChart (not served): the index axis of a line chart.
package com.github.mikephil.charting.components;

public class XAxis {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
