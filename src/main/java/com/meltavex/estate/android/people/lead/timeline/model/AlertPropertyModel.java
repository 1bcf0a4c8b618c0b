package com.meltavex.estate.android.people.lead.timeline.model;

/**
 * Payload of a property-alert timeline entry (LeadTimeLineModel.alertProperty).
 */
public class AlertPropertyModel {
    public String key;
    public String bedrooms;
    public String baths;
    public String propertyType;
    public String minPrice;
    public String maxPrice;
    public String searchConditionString;
    public int operateType;
    public int business;
    public int alertType;
    public String content;
    public String alertName;
}
