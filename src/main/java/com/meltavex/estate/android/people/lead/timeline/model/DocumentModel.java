/*
 * Pairs a document's url with its file name, in two public fields.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

public class DocumentModel {
    public String url;
    public String fileName;
}
