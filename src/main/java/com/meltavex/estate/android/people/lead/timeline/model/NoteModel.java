/*
 * Holds two public text fields, content and note, set directly without accessors.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

public class NoteModel {

    public String content;
    public String note;
}
