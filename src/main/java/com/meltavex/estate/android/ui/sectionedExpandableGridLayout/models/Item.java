package com.meltavex.estate.android.ui.sectionedExpandableGridLayout.models;

/**
 * One row under a section of the expandable grid: a display name and an id.
 */
public class Item {
    public String name;
    public String id;

    public Item() {
    }

    public Item(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
