/*
 * Holds a landing page's url and title. The title is set through setLandingPageName and read back
 * through getContent; the url is set through setLandingPageUrl and read back through getPageUrl.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

public class LandingPageModel {
    private String pageUrl;
    private String pageTitle;


    public String getPageUrl() {
        return pageUrl;
    }
    public String getContent() {
        return pageTitle;
    }

    public void setLandingPageName(String title){
        this.pageTitle =title;
    }

    public void setLandingPageUrl(String url){
         this.pageUrl=url;
    }


}
