package com.meltavex.estate.android.people.lead.timeline.model;

/**
 * Payload of a follow-up result change (LeadTimeLineModel.isaTimeline).
 */
public class IsaTimelineModel {
    private String fromIsaStatus;
    private String toIsaStatus;

    public String getFromIsaStatus() {
        return fromIsaStatus;
    }

    public void setFromIsaStatus(String fromIsaStatus) {
        this.fromIsaStatus = fromIsaStatus;
    }

    public String getToIsaStatus() {
        return toIsaStatus;
    }

    public void setToIsaStatus(String toIsaStatus) {
        this.toIsaStatus = toIsaStatus;
    }
}
