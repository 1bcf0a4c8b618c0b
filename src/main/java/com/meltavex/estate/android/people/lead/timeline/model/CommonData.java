package com.meltavex.estate.android.people.lead.timeline.model;

/**
 * Fields every timeline entry carries (LeadTimeLineModel.commonData).
 */
public class CommonData {
    public long id;
    public long leadId;
    public long agentId;
    public long timelineType;
    public long timelineTime;
    public long fromId;
    public long fromType;
    public long toId;
    public long toType;
    public long refId;
    public long createTime;
    public long updateTime;
    public boolean deleted;
    public String fromFirstName;
    public String fromLastName;
    public String toFirstName;
    public String toLastName;
    public String fromName;
    public String toName;
    public String firstName;
    public String lastName;
    public String leadName;
    public boolean expanded;
    public int userType;
    public int sourceType;
}
