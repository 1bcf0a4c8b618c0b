/*
 * Manages the app's Google authorization for Gmail, calendar and contacts through three server
 * requests: reading which scopes are granted, fetching sign-in URLs to open in a browser, and
 * revoking a scope. Every flow calls LoadInterface.onLoadStart before the request and onLoadEnd
 * first in the response handler. The granted flags it reads or clears live in SettingManager. A
 * response is used only if it is a JsonObject that Methods.noError accepts.
 */
package com.meltavex.estate.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.List;

public class GoogleUtils {

    /**
     * Copies only the flags present under data.google into SettingManager; absent keys keep their
     * stored values. Example: {"gmail":true} sets the Gmail flag and leaves calendar and contact
     * as they were.
     */
    public static void loadGoogleSettings(BaseActivity activity, boolean gmail, boolean calendar, boolean contact,
                                          final LoadInterface loadInterface) {

        if (loadInterface != null) {
            loadInterface.onLoadStart();
        }

        // The three booleans are passed to the request as given.
        ServiceProvider.isGoogleOauthScopes(gmail, calendar, contact, new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue result) {

                if (loadInterface != null) {
                    loadInterface.onLoadEnd();
                }

                if (result == null || !(result instanceof JsonObject)) {
                    return;
                }

                JsonObject jsonObject = (JsonObject) result;

                if (!Methods.noError(jsonObject, true)) {
                    return;
                }

                JsonObject data = jsonObject.getJsonObject("data");

                if (data == null) {
                    return;
                }

                JsonObject google = data.getJsonObject("google");

                if (google == null) {
                    return;
                }

                if (google.containsKey("gmail")) {
                    SettingManager.getInstance().setGmailAuthorized(google.getBool("gmail"));
                }

                if (google.containsKey("calendar")) {
                    SettingManager.getInstance().setGoogleCalendarAuthorized(google.getBool("calendar"));
                }

                if (google.containsKey("contact")) {
                    SettingManager.getInstance().setGoogleContactAuthorized(google.getBool("contact"));
                }

                if (loadInterface != null) {
                    // Only reached when the response had a google object, so on an error or empty
                    // reply callers hear nothing beyond onLoadEnd.
                    loadInterface.onSettingsUpdated();
                }

            }
        });

    }

    /**
     * Fetches the authorization URLs and opens the one for serviceType, which must be "gmail",
     * "calendar" or "contact"; any other value opens nothing.
     */
    public static void openGoogleService(Context context, final String serviceType, final LoadInterface loadInterface) {

        if (loadInterface != null) {
            loadInterface.onLoadStart();
        }

        ServiceProvider.getGoogleAuthUrl(new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue result) {

                if (loadInterface != null) {
                    loadInterface.onLoadEnd();
                }

                if (result == null || !(result instanceof JsonObject)) {
                    return;
                }

                JsonObject jsonObject = (JsonObject) result;

                if (!Methods.noError(jsonObject, true)) {
                    return;
                }

                JsonObject data = jsonObject.getJsonObject("data");

                // containsKey guards the lookup of googleUrl; each per-service URL inside it is
                // read by name below.
                if (data == null || !data.containsKey("googleUrl")) {
                    return;
                }

                JsonObject googleUrl = data.getJsonObject("googleUrl");

                switch (serviceType) {
                    case "gmail":
                        // openUrlInBrowser ignores a null or empty URL, so a missing entry opens
                        // nothing.
                        openUrlInBrowser(googleUrl.getString("gmailUrl"));
                        break;
                    case "calendar":
                        openUrlInBrowser(googleUrl.getString("calendarUrl"));
                        break;
                    case "contact":
                        openUrlInBrowser(googleUrl.getString("contactUrl"));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Asks the server to revoke one scope and clears the local flag for it only when the reply has
     * data.revokeScope true.
     */
    public static void revokeGoogleScope(Context context, final String serviceType, final LoadInterface loadInterface) {

        if (loadInterface != null) {
            loadInterface.onLoadStart();
        }

        ServiceProvider.revokeGoogleOauth(serviceType, new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue result) {

                if (loadInterface != null) {
                    loadInterface.onLoadEnd();
                }

                if (result != null && result instanceof JsonObject) {

                    JsonObject jsonObject = (JsonObject) result;

                    if (Methods.noError(jsonObject, true)) {

                        JsonObject data = jsonObject.getJsonObject("data");

                        if (data != null && data.getBool("revokeScope")) {
                            switch (serviceType) {
                                case "gmail":
                                    SettingManager.getInstance().setGmailAuthorized(false);
                                    // Revoking Gmail also blanks the stored address, so the
                                    // address saved by GmailSettingResponse is cleared too.
                                    SettingManager.getInstance().setGmailAddress("");
                                    break;
                                case "calendar":
                                    SettingManager.getInstance().setGoogleCalendarAuthorized(false);
                                    break;
                                case "contact":
                                    SettingManager.getInstance().setGoogleContactAuthorized(false);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }

                // Notified whether or not the revoke succeeded
                if (loadInterface != null) {
                    loadInterface.onSettingsUpdated();
                }

            }
        });
    }

    /**
     * Opens url with an ACTION_VIEW intent if some installed activity can handle it, otherwise
     * shows a toast.
     */
    private static void openUrlInBrowser(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Checking for resolvers first avoids ActivityNotFoundException from startActivity when no
        // browser is installed.
        List<ResolveInfo> pms = EstateApplication.getContext().getPackageManager().queryIntentActivities(intent, 0);

        boolean installed = pms != null && pms.size() > 0;

        if (installed) {
            // Started from the activity returned by VarComponent.getAppActivity(), not from the
            // application context.
            VarComponent.getAppActivity().startActivity(intent);
        } else {
            Methods.showToast(EstateApplication.getContext().getResources().getString(R.string.toast_download_no_browser), false);
        }
    }

    /**
     * Progress and result callbacks for these flows. onLoadStart and onLoadEnd bracket each
     * request, and onSettingsUpdated follows changes to the stored flags. onAccountLoaded is
     * called by GmailSettingResponse after it saves the address.
     */
    public interface LoadInterface {

        void onLoadStart();

        void onLoadEnd();

        void onAccountLoaded();

        void onSettingsUpdated();
    }
}
