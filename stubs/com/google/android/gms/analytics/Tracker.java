// Stand-in for Google Analytics v4 (not served): keeps the hits it was sent, in order.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final int configResId;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String appName;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public synchronized void send(Map<String, String> hit) {
        if (appName != null && !hit.containsKey("&an")) {
            hit.put("&an", appName);
        }
        hits.add(hit);
    }

    public synchronized List<Map<String, String>> getSentHits() {
        return Collections.unmodifiableList(new ArrayList<>(hits));
    }
}
