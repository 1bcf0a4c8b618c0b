package com.meltavex.estate.android.network;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meltavex.estate.android.AppConfig;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;

/**
 * Where the app's REST backend is and how bodies are typed. A debug build uses the server chosen
 * in the debug manager (pref "debug_mcs" in "debug_config", as DebugManager.getMcs reads it);
 * otherwise, or with none chosen, the built-in production server.
 */
public final class NetworkConfig {

    public static final String PREFS_NAME = "debug_config";
    public static final String KEY_SERVER = "debug_mcs";

    private static final String API_BASE_URL = "https://app.crm-host.example/";

    public static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded");
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    public static final Charset utf8Charset = StandardCharsets.UTF_8;
    public static final String defaultErrorMessage = "Network error, please try again later.";

    private NetworkConfig() {
    }

    /** The built-in production server. */
    public static String getApiBaseUrl() {
        return API_BASE_URL;
    }

    /** The server in use, always ending with '/'. */
    public static String getBaseUrl() {
        String url = null;
        Application application = AppConfig.getApplication();
        if (application != null && AppConfig.isDebug()) {
            SharedPreferences prefs = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            url = prefs.getString(KEY_SERVER, null);
        }
        if (TextUtils.isEmpty(url)) {
            url = API_BASE_URL;
        }
        return url.endsWith("/") ? url : url + "/";
    }
}
