/*
 * Holds public strings for a site option (id, name, value, label), plus a lead name, listing text
 * and URL, and a message.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

public class SiteOptionModel {
    public String optionId;
    public String optionName;
    public String optionValue;
    public String optionLabel;
    public String leadName;
    public String listingText;
    public String listingUrl;
    public String message;
}
