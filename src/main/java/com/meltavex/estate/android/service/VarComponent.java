/*
 * Static process-wide slots for a long-lived app activity and the current one, plus a shared byte
 * array and the chat audio and video directory paths. setCurrentActivity and clearCurrentActivity
 * swap the current slot without touching appActivity.
 */
package com.meltavex.estate.android.service;

import android.content.ContentResolver;
import android.content.res.Resources;

import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.Methods;

/**
 * Static activity holders. Getters prefer currentActivity and fall back to appActivity, so at
 * least one must be set before getResources or getContentResolver are called.
 */
public final class VarComponent {
    private static BaseActivity appActivity = null;
    public static byte[] cachedData = null;
    private static BaseActivity currentActivity = null;
    /**
     * Computed once when the class loads, with a trailing slash appended so that file names can be
     * concatenated directly.
     */
    public static final String SD_CHAT_AUDIO_PATH = (Methods.getCachePath("Audio") + "/");
    public static final String SD_CHAT_VIDEO_PATH = (Methods.getCachePath("Video") + "/");

    /**
     * Only empties the current slot; the getters then fall back to appActivity.
     */
    public static void clearCurrentActivity() {
        if (currentActivity != null) {
            currentActivity = null;
        }
    }

    /**
     * Uses the same current-then-app fallback as getCurrentActivity, and throws a
     * NullPointerException when neither slot is set.
     */
    public static ContentResolver getContentResolver() {
        return getCurrentActivity().getContentResolver();
    }

    public static BaseActivity getAppActivity() {
        return appActivity;
    }

    public static Resources getResources() {
        if (currentActivity != null) {
            return currentActivity.getResources();
        }
        return appActivity.getResources();
    }

    public static BaseActivity getCurrentActivity() {
        if (currentActivity != null) {
            return currentActivity;
        }
        return appActivity;
    }

    /**
     * Replaces any previous activity. Passing null has the same effect as clearCurrentActivity.
     */
    public static void setCurrentActivity(BaseActivity currentActivity) {
        VarComponent.currentActivity = currentActivity;
    }

    public static void setAppActivity(BaseActivity appActivity) {
        VarComponent.appActivity = appActivity;
    }
}
