package com.meltavex.estate.android.people.lead.timeline.model;

/**
 * Payload for LeadTimeLineModel.landingPage. Both fields start null.
 */
public class LandingPageModel {
    private String pageUrl;
    private String pageTitle;


    public String getPageUrl() {
        return pageUrl;
    }
    public void setPageTitle(String title){
        this.pageTitle =title;
    }

    public void setPageUrl(String url){
         this.pageUrl=url;
    }


}
