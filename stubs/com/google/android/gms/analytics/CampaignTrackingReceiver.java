// Stand-in for Google Analytics v4 (not served): keeps the last install referrer it received.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    private static volatile String lastReferrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            lastReferrer = intent.getStringExtra("referrer");
        }
    }

    public static String getLastReferrer() {
        return lastReferrer;
    }
}
