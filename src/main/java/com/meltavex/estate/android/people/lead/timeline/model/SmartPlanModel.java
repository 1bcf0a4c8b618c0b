package com.meltavex.estate.android.people.lead.timeline.model;

/**
 * dayOffset is an int and reads 0 until set, while the other fields stay null.
 */
public class SmartPlanModel {
    public String planId;
    public String planName;
    public String channel;
    public String status;
    public int dayOffset;
    public String templateId;
    public String description;
}
