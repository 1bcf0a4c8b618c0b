/*
 * Holds two text values for one grid item, with a getter and setter for each; both stay null until
 * set.
 */
package com.meltavex.estate.android.dialer.model;

public class DialboardGridItem {
    private String firstText;
    private String secondText;

    public String getSecondText() {
        return secondText;
    }

    public String getFirstText() {
        return firstText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }
}
