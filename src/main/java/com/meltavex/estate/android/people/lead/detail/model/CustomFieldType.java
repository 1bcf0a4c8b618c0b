/*
 * Enumerates three custom field kinds, each holding a lowercase name string that getName returns.
 */
package com.meltavex.estate.android.people.lead.detail.model;

public enum  CustomFieldType {
    DATE("date"),
    TEXT("text"),
    NUMBER("number");

    private String name;

    CustomFieldType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
