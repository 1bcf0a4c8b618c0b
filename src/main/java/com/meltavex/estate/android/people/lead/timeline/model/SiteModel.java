package com.meltavex.estate.android.people.lead.timeline.model;

/**
 * Payload of a site-activity timeline entry (LeadTimeLineModel.site).
 */
public class SiteModel {
    public String clientTrackingSource;
    public String price;
    public String alertType;
    public int business;
    public String name;
    public int type;
    public String url;
    public String searchUrl;
    public String title;
    public String source;
    public int searchType;
    public String searchName;
}
