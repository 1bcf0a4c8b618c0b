/*
 * Holds one section's title, its position index and whether it is expanded, which starts as true.
 */
package com.meltavex.estate.android.ui.sectionedExpandableGridLayout.models;

public class Section {
    public boolean expanded = true;
    public final String title;
    public int sectionIndex;

    public Section(int sectionIndex, String singleSection) {
        this.sectionIndex = sectionIndex;
        this.title = singleSection;
    }

}
