package com.meltavex.estate.android.people.lead.timeline.model;

/**
 * Payload of a routing timeline entry (LeadTimeLineModel.touchEndRouting).
 */
public class TouchEndRouting {
    public String userType;
    public String userName;
    public String leadName;
    public String nodeStage;
    public String strategy;
    public String type;
    public String routingDescription;
    public String routingName;
    public String levelName;
    public String endedByName;
    public String endedByRole;
    public String message;
}
