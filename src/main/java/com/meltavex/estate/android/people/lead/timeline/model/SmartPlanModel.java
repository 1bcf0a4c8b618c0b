/*
 * Holds public fields for a smart plan entry: plan id and name, channel, status, day offset,
 * template id, description, task content and type, email id and complete reason.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

public class SmartPlanModel {
    public String planId;
    public String planName;
    public String channel;
    public String status;
    public int dayOffset;
    public String templateId;
    public String description;
    public String taskContent;
    public String leadFirstName;
    public String subject;
    public String operatorName;
    public int taskType;
    public String emailId;
    public String completeReason;
}
