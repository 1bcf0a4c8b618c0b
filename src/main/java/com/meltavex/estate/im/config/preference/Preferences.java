/*
 * Stores and reads the account name and token as strings in the private SharedPreferences file
 * IM_ACCOUNT, which is fetched from the application context on every call.
 */
package com.meltavex.estate.im.config.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltavex.estate.android.EstateApplication;

/**
 * 偏好设置存储
 */
public class Preferences {
    static SharedPreferences getPrefs() {
        return EstateApplication.getContext().getSharedPreferences("IM_ACCOUNT", Context.MODE_PRIVATE);
    }

    private static void putString(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks the caller until the value is stored; its boolean
        // result is ignored.
        editor.commit();
    }

    private static String getString6(String key) {
        // A key that was never saved yields the empty default instead of null.
        return getPrefs().getString(key, "");
    }

    // 用户信息
    public static void saveAccount(String account) {
        putString("account", account);
    }

    public static String getUserAccount() {
        return getString6("account");
    }

    public static void saveToken(String token) {
        putString("token", token);
    }

    public static String getToken() {
        return getString6("token");
    }
}
