// Stand-in for Crashlytics (not served): keeps the keys, user fields and logged exceptions in memory and writes
// each report to the Android log; nothing leaves the device.
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics extends io.fabric.sdk.android.Kit {
    private static final String TAG = "Crashlytics";
    private static final Map<String, String> keys = new LinkedHashMap<>();
    private static final List<Throwable> logged = new ArrayList<>();

    public static synchronized void setString(String key, String value) {
        keys.put(key, value);
    }

    public static void setUserIdentifier(String id) {
        setString("user_id", id);
    }

    public static void setUserEmail(String email) {
        setString("user_email", email);
    }

    public static void setUserName(String name) {
        setString("user_name", name);
    }

    public static synchronized void logException(Throwable throwable) {
        logged.add(throwable);
        Log.w(TAG, "non-fatal " + keys, throwable);
    }
}
