/*
 * Carries a source name, its detail and an ad name, as strings.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

public class LeadFromSourceModel {
    public String sourceDetail;
    public String sourceName;
    public String adName;
}
