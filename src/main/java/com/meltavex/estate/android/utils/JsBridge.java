/*
 * Object whose methods a WebView page can call from JavaScript, forwarding page events to the
 * event bus and to analytics.
 */
package com.meltavex.estate.android.utils;

import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import com.orhanobut.logger.Logger;

@Keep
public class JsBridge {

    @JavascriptInterface
    public void dispatchEvent(String event) {
        // Posts the raw string as the bus event.
        BusProvider.getInstance().post(event);
    }


    /**
     * Logs an event.
     *
     * @param json json.
     */
    @JavascriptInterface
    public void logEvent(String json) {
        Logger.d("h5event:" + json);
        GaProvider.logH5Event(json);
    }
}
