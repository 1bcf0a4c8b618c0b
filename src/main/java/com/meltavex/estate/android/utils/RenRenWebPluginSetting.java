/*
 * Turns on plugin support in the given WebView settings.
 */
package com.meltavex.estate.android.utils;

import android.webkit.WebSettings;

public class RenRenWebPluginSetting {
    public static void enablePlugins(WebSettings webSettings) {
        webSettings.setPluginState(WebSettings.PluginState.ON);
    }
}
