package com.meltavex.estate.android.people.lead.timeline.model;

/**
 * Payload of a call timeline entry (LeadTimeLineModel.call).
 */
public class CallModel {
    public long callRecordId;
    public String outcome;
    public String leadPhone;
    public String recordingUrl;
    public String recordingDuration;
    public boolean recordingSwitch;
    public String callNumber;
    public String message;
}
