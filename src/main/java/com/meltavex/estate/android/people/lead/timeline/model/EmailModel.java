package com.meltavex.estate.android.people.lead.timeline.model;

/**
 * Payload of an e-mail timeline entry (LeadTimeLineModel.email).
 */
public class EmailModel {
    public String subject;
    public String snippet;
    public long actorUserId;
    public String actorName;
    public String uniformId;
    public String leadFirstName;
    public String leadFullName;
    public int agentId;
    public String agentName;
    public String aliasName;
    public String emailId;
    public String bounceReason;
}
