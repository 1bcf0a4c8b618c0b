package com.meltavex.estate.android.people.lead.timeline.model;

/**
 * Payload for LeadTimeLineModel.leadFromSource. source and sourceDetail are plain strings.
 */
public class LeadFromSourceModel {
    public String source;
    public String sourceDetail;
    public String adCreative;
    public String sourceName;
    public String adName;
}
