package com.meltavex.estate.android.ui.sectionedExpandableGridLayout.models;

/**
 * One row under a section of the expandable grid: a display name and an id.
 */
public class Item {
    public String name;
    public String id;

    public Item() {
    }

    /** Name first, as every caller passes it. */
    public Item(String name, String id) {
        this.name = name;
        this.id = id;
    }
}
