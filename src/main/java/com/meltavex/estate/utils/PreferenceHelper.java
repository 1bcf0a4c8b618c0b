/*
 * Wraps one named preferences store, either a plain private SharedPreferences file or a
 * SecurePreferences store opened with a password, behind typed getters and chaining setters. Both
 * constructors lead to the four-argument one, which picks the backend and opens a single editor
 * that every write reuses. Each put, remove or clear applies at once, so callers need no separate
 * commit step.
 */
package com.meltavex.estate.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.securepreferences.SecurePreferences;

public final class PreferenceHelper {

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public PreferenceHelper(Context context, String name, boolean simpleMode) {
        // Passes a null password, which the plain-store branch never reads.
        this(context, name, null, simpleMode);
    }

    @SuppressLint("CommitPrefEdits")
    public PreferenceHelper(Context context, String name, String password, boolean simpleMode) {
        if (simpleMode) {
            preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        } else {
            preferences = new SecurePreferences(context, password, name);
        }
        editor = preferences.edit();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public Boolean getBoolean(String key, Boolean defValue) {
        // defValue is unboxed for SharedPreferences.getBoolean, so a null default throws
        // NullPointerException.
        return preferences.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public PreferenceHelper putInt(String key, int value) {
        editor.putInt(key, value).apply();
        return this;
    }

    public PreferenceHelper putLong(String key, long value) {
        editor.putLong(key, value).apply();
        return this;
    }

    public PreferenceHelper putBoolean(String key, Boolean value) {
        // The Boolean is unboxed here too, so a null value throws NullPointerException.
        editor.putBoolean(key, value).apply();
        return this;
    }

    public PreferenceHelper putString(String key, String value) {
        editor.putString(key, value).apply();
        return this;
    }

    public PreferenceHelper clear() {
        editor.clear().apply();
        return this;
    }

    public PreferenceHelper remove(String key) {
        editor.remove(key).apply();
        return this;
    }

}
