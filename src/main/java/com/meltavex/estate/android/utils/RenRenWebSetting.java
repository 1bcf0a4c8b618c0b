/*
 * Turns on the application cache in the given WebView settings.
 */
package com.meltavex.estate.android.utils;

import android.webkit.WebSettings;

public class RenRenWebSetting {
    public static void enableAppCache(WebSettings webSettings) {
        webSettings.setAppCacheEnabled(true);
    }
}
