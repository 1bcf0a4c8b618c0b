// Stand-in for Crashlytics (not served): caught exceptions are written to the log instead of
// being sent to a crash-reporting service.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "caught exception", throwable);
    }
}
