/*
 * Pairs an int color with a CharSequence label for one pie chart legend entry; both fields are
 * package-private.
 */
package com.meltavex.estate.android.dialer.model;

public class PieChartlegendItem {

    int color;
    CharSequence label;

    public int getColor() {
        return color;
    }

    public CharSequence getLabel() {
        return label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLabel(CharSequence label) {
        this.label = label;
    }
}
