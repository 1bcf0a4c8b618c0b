/*
 * Prepares WebViews for showing HTML fragments. wrapHtml builds a full page around a fragment,
 * applyWebSettings sets display and scrolling options and the background, and setLinkHandler sends
 * link taps away from the WebView.
 */
package com.meltavex.estate.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.webview.BaseWebViewFragment;

public class WebViewUtil {

    /**
     * Mutable and read each time applyWebSettings runs, so a change affects only WebViews
     * configured afterwards.
     */
    public static int defaultFontSize = 14;

    //客户端可见的webView
    public static String wrapHtml(String html) {
        // The viewport fixes the width to the device and blocks user scaling. The img rule shrinks
        // wide images to the page width and keeps their aspect ratio.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>" + html + "</body></html>";
    }


    @SuppressLint("SetJavaScriptEnabled")
    public static void applyWebSettings(WebView webView, int bgColor) {
        WebSettings settings = webView.getSettings();

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        settings.setLoadsImagesAutomatically(true);

        settings.setUseWideViewPort(false);

        settings.setJavaScriptEnabled(true);

        settings.setSupportZoom(true);

        settings.setCacheMode(WebSettings.LOAD_NORMAL);

        settings.setDefaultFontSize(defaultFontSize);

        settings.setTextSize(WebSettings.TextSize.NORMAL);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        settings.setAllowFileAccess(true);

        settings.setBuiltInZoomControls(false);

        settings.setDefaultTextEncodingName("utf-8");

        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);

        // bgColor is a color resource id resolved through the application context, not an ARGB
        // value; an id that is not a color resource throws Resources.NotFoundException.
        int bg_color = EstateApplication.getContext().getResources().getColor(bgColor);

        webView.setBackgroundColor(bg_color);
    }

    public static void setLinkHandler(@NonNull final Context context, @NonNull WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // geo: links are swallowed. Every other URL, including a null or empty one, goes
                // to BaseWebViewFragment.openUrl, and returning true stops the WebView from
                // loading it itself.
                if (!TextUtils.isEmpty(url) && url.startsWith("geo:")) {
                    return true;
                }

                BaseWebViewFragment.openUrl(context, url);
                return true;
            }
        });
    }
}
