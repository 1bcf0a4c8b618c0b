package com.meltavex.estate.android.people.lead.detail.model;

import java.io.Serializable;

/**
 * One recording of a dialer call (LeadDialerCallResult.dialerRecordingList); url is the audio
 * the result dialog plays.
 */
public class DialerRecordingBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
