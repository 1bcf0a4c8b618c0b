// Stand-in for Google Analytics v4 (not served): hands out trackers that keep their hits locally.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** The configuration resource id is kept with the tracker. */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
