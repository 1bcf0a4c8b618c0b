/*
 * Drives the calendar OAuth link with the server through three static calls: revoke, status query
 * and fetching an authorization URL. Each call shows loading, sends a ServiceProvider request with
 * an INetResponse callback, hides loading when the reply arrives, and then updates the
 * SettingManager authorization flag, opens the browser or calls onLoadComplete. A null listener
 * makes each call return without sending a request.
 */
package com.meltavex.estate.android.utils;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.List;

public class OutlookUtil {

    /**
     * The stored authorization flag is cleared only when the reply has no error, but
     * onLoadComplete is called in both cases so the caller can refresh.
     */
    public static void unbindOutlook(OutlookLoadInterface loadInterface) {
        if (loadInterface == null)
            return;

        loadInterface.showLoading();
        ServiceProvider.revokeOutlookOauth(new INetResponse() {
            @Override
            protected void handleResult(INetRequest req, JsonValue value) {
                loadInterface.hideLoading();

                if (Methods.noError(value)) {
                    SettingManager.getInstance().setOutlookCalendarAuthorized(false);
                    loadInterface.onLoadComplete();
                } else {
                    loadInterface.onLoadComplete();
                }
            }
        });
    }

    /**
     * onLoadComplete is called only when the reply has no error and carries a data object;
     * otherwise only hideLoading has run by the time the callback returns.
     */
    public static void loadOutlookStatus(OutlookLoadInterface loadInterface) {
        if (loadInterface == null)
            return;

        loadInterface.showLoading();
        ServiceProvider.getOutlookOauthStatus(new INetResponse() {
            @Override
            protected void handleResult(INetRequest req, JsonValue value) {
                loadInterface.hideLoading();

                if (Methods.noError(value)) {
                    JsonObject data = ((JsonObject)value).getJsonObject("data");

                    if (null != data) {
                        boolean isOutlookAuthorized = data.getBool("isOutlookOauth");
                        SettingManager.getInstance()
                                .setOutlookCalendarAuthorized(isOutlookAuthorized);
                        loadInterface.onLoadComplete();
                    }
                }
            }
        });
    }

    /**
     * On success the URL is opened in a browser instead of calling onLoadComplete; onLoadComplete
     * is called only for an error reply or a missing data object.
     */
    public static void bindOutlook(OutlookLoadInterface loadInterface) {
        if (loadInterface == null)
            return;

        loadInterface.showLoading();
        ServiceProvider.getOutlookAuthorizeUrl(new INetResponse() {
            @Override
            protected void handleResult(INetRequest req, JsonValue value) {
                loadInterface.hideLoading();

                if (Methods.noError(value)) {
                    JsonObject data = ((JsonObject)value).getJsonObject("data");

                    if (null != data) {
                        String url = data.getString("url");

                        // The browser launch is posted to the application handler, so it runs on
                        // that handler's thread rather than on whatever thread delivers
                        // handleResult.
                        EstateApplication.getApplicationHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                openUrlInBrowser(url);
                            }
                        });
                    } else {
                        loadInterface.onLoadComplete();
                    }
                } else {
                    loadInterface.onLoadComplete();
                }
            }
        });
    }

    /**
     * Does nothing for a null or empty URL. Otherwise it asks the package manager for activities
     * that can view the URL, starts the first match from the current app activity, and shows a
     * toast when none exist.
     */
    private static void openUrlInBrowser(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent=    new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            List<ResolveInfo> resoveInfos =
                    EstateApplication.getContext().getPackageManager().queryIntentActivities(intent, 0);
            boolean hasB = resoveInfos != null && resoveInfos.size() > 0;
            if (hasB) {
                VarComponent.getAppActivity().startActivity(intent);
            } else {
                Methods.showToast(EstateApplication.getContext()
                        .getResources().getString(R.string.toast_download_no_browser), false);
            }
        }
    }

    public interface OutlookLoadInterface {
        void onLoadComplete();

        void showLoading();

        void hideLoading();
    }
}
