/*
 * Checks whether Google Play services can be used on the device, logs the outcome, and keeps two
 * static values that FcmManager copies into every receipt it builds: the last check result code
 * and the installed services version code. Both stay 0 until checkPlayServices runs, and a failure
 * partway keeps whatever was already stored.
 */
package com.meltavex.estate.android.fcm;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * 谷歌服务相关的helper类
 */
public class GoogleApiAvailabilityHelper {
    public static int playServicesVersion = 0;
    static int lastResultCode = 0;

    private static void handleResultCode(int errorCode) {
        // Stored before the switch, so every code, including ones not named below, reaches the
        // receipt.
        GoogleApiAvailabilityHelper.lastResultCode = errorCode;
        switch (errorCode) {
            case ConnectionResult.API_UNAVAILABLE:
                Log.d("GoogleApiAvailabilityHe", "checkPlayService: API_UNAVAILABLE");
                break;
            case ConnectionResult.NETWORK_ERROR:
                Log.d("GoogleApiAvailabilityHe", "checkPlayService: NETWORK_ERROR");
                break;
            case ConnectionResult.RESTRICTED_PROFILE:
                Log.d("GoogleApiAvailabilityHe", "checkPlayService: RESTRICTED_PROFILE");
                break;
            case ConnectionResult.SERVICE_MISSING:
                Log.d("GoogleApiAvailabilityHe", "checkPlayService: SERVICE_MISSING");
                break;
            case ConnectionResult.SIGN_IN_REQUIRED:
                Log.d("GoogleApiAvailabilityHe", "checkPlayService: SIGN_IN_REQUIRED");
                break;
            case ConnectionResult.SUCCESS:
                Log.d("GoogleApiAvailabilityHe", "checkPlayService: SUCCESS");
                break;
            default:
                // Codes not named above are logged as their raw number.
                Log.d("GoogleApiAvailabilityHe", "checkPlayService: " + errorCode);
                break;
        }
    }

    public static void checkPlayServices(Activity activity) {
        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int errorCode = googleApiAvailability.isGooglePlayServicesAvailable(activity.getApplicationContext());
            handleResultCode(errorCode);
            // Looked up after the result code is saved, so if the package lookup throws, the new
            // result code sits beside the old version.
            playServicesVersion = activity.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
