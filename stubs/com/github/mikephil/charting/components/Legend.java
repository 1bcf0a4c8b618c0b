// Stand-in for MPAndroidChart (not served): the legend's colours and labels, one per slice.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;
    private int[] colors = new int[0];
    private String[] labels = new String[0];

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setComputedColorsAndLabels(int[] colors, String[] labels) {
        this.colors = colors;
        this.labels = labels;
    }

    public int[] getColors() {
        return colors;
    }

    public String[] getLabels() {
        return labels;
    }
}
