/*
 * Records where the install came from as a utm_source preference. onReceive first checks the Play
 * Store's version code. Below the threshold, it parses the referrer extra from the broadcast.
 * Otherwise it connects an InstallReferrerClient and, once setup succeeds, reads the referrer URL
 * along with the click and install-begin timestamps. Both paths split the referrer on & and =,
 * store one label for a google-play source and another for any other source through
 * SharedPrefHelper, and then pass the intent to the analytics CampaignTrackingReceiver.
 */
package com.meltavex.estate.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.meltavex.estate.android.utils.SharedPrefHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallReceiver extends BroadcastReceiver {
    /**
     * Stored in fields because the referrer client answers asynchronously, after onReceive has
     * already returned.
     */
    private Context appContext;
    private Intent intent;
    private InstallReferrerClient referrerClient;
    /**
     * onInstallReferrerSetupFinished gets the setup result, and only code 0 goes on to read the details.
     * onInstallReferrerServiceDisconnected is called on
     * disconnect and reconnects with a new client.
     */
    private InstallReferrerStateListener referrerStateListener = new InstallReferrerStateListener() {
        public void onInstallReferrerSetupFinished(int responseCode) {
            // 0 is the library's OK response. Codes such as unavailable or not supported end here
            // without saving anything.
            if (responseCode == 0) {
                InstallReceiver.this.processReferrerDetails();
            }
        }

        public void onInstallReferrerServiceDisconnected() {
            InstallReceiver.this.connectReferrerClient();
        }
    };

    /**
     * Returns -1 when the Play Store package is missing or unreadable, and onReceive treats -1 as
     * an old version and takes the legacy path.
     */
    public static int getPlayStoreVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.android.vending", 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    private void connectReferrerClient() {
        this.referrerClient = InstallReferrerClient.newBuilder(this.appContext).build();
        // startConnection returns at once; the setup result arrives later through
        // referrerStateListener.
        this.referrerClient.startConnection(this.referrerStateListener);
    }

    private void handleLegacyReferrer() {
        // Reads the referrer query string from the referrer extra. A missing extra gives null,
        // which parses to an empty object, so nothing is saved.
        Bundle bundle = this.intent.getExtras();
        if (bundle != null) {
            saveUtmSource(bundle.getString("referrer"));
        }
        new CampaignTrackingReceiver().onReceive(this.appContext, this.intent);
    }

    private void processReferrerDetails() {
        try {
            ReferrerDetails response = this.referrerClient.getInstallReferrer();
            String referrerUrl = response.getInstallReferrer();
            long referrerClickTime = response.getReferrerClickTimestampSeconds();
            long appInstallTime = response.getInstallBeginTimestampSeconds();
            // For example, the url utm_source=google-play&utm_medium=organic with click time 100
            // and begin time 105 becomes
            // utm_source=google-play&utm_medium=organic&referrerClickTimestampSeconds=100&installBeginTimestampSeconds=105.
            // Only utm_source is read from it later.
            String installReferrer = referrerUrl + "&referrerClickTimestampSeconds=" + referrerClickTime;
            installReferrer = installReferrer + "&installBeginTimestampSeconds=" + appInstallTime;
            saveUtmSource(installReferrer);
            new CampaignTrackingReceiver().onReceive(this.appContext, this.intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty object, never null, when the input is null or contains no ampersand; for
     * example, utm_source=x on its own stores nothing. Each pair is read from its first two parts,
     * so a=b=c stores a as b. If a key repeats, the last value wins, because put overwrites.
     */
    private JSONObject parseReferrerParams(String params) {
        JSONObject referrerParams = new JSONObject();
        if (params != null && params.contains("&")) {
            for (String param : params.split("&")) {
                if (param != null && param.contains("=")) {
                    String[] data = param.split("=");
                    // a parameter with an empty value splits into the key alone
                    if (data != null && data.length > 1) {
                        for (int i = 0; i < data.length; i++) {
                            try {
                                referrerParams.put(data[0], data[1]);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return referrerParams;
    }

    /**
     * Any value other than exactly google-play, including an empty one, is stored as the ad label.
     * When there is no utm_source key, the stored preference is left unchanged.
     */
    private void saveUtmSource(String params) {
        JSONObject paramsMap = parseReferrerParams(params);
        if (paramsMap != null && paramsMap.has("utm_source")) {
            String source = paramsMap.optString("utm_source");
            String utmSource = "google-play".equals(source) ? "Google play store" : "Google ad";
            SharedPrefHelper.setString("utm_source", utmSource);
        }
    }

    /**
     * Stores the context and intent before choosing a path, because both paths read them.
     */
    public void onReceive(Context context, Intent intent) {
        int versionCode = getPlayStoreVersionCode(context);
        this.appContext = context;
        this.intent = intent;
        // older Play Store versions only deliver the referrer in the broadcast extras
        if (versionCode < 80837300) {
            handleLegacyReferrer();
        } else {
            connectReferrerClient();
        }
    }
}
