/*
 * Decides whether a URL can be handled in the app by checking a case-insensitive scheme prefix
 * against a fixed allow-list, and logs each URL it rejects.
 */
package com.meltavex.estate.android.webview;

import android.util.Log;

public class WebProtocolDealUtil {

    public static boolean isSupportedUrl(String url) {
        String lowerUrl = url.toLowerCase();
        if (lowerUrl.startsWith("http:") || lowerUrl.startsWith("https:")
                || lowerUrl.startsWith("ftp:") || lowerUrl.startsWith("file:")
                || lowerUrl.startsWith("tel:")
                || lowerUrl.startsWith("sms:")
                || lowerUrl.startsWith("wtai://wp/mc")) {
            return true;
        } else {
            Log.v("webTest", "don't support this url:" + url);
            return false;
        }
    }
}
