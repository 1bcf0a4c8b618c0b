package com.meltavex.estate.android.people.lead.timeline.model;

import java.util.List;

/**
 * Payload of an e-mail-read or activity timeline entry (LeadTimeLineModel.emailRead).
 */
public class EmailReadModel {
    public long activityId;
    public long activityType;
    public long activityTime;
    public String status;
    public String message;
    public List<String> imageList;
    public List<String> videoList;
    public String content;
    public String emailId;
    public String failReason;
}
