/*
 * Opens a web page inside the app's generic terminal activity and configures how it loads. `show`
 * builds the argument bundle: a loading title, the URL stored under both "url" and "originalUrl",
 * and any caller extras. `readArguments` then copies "originalUrl" and the optional "msgTitle",
 * "imgUrl" and "description" strings into fields. `onEnterCreated` prepares a progress dialog, and
 * `onEnterDestroyed` dismisses it. The web view gets pinch zoom without on-screen zoom buttons,
 * and `createTitleView` returns null instead of a custom title view.
 */
package com.meltavex.estate.android.webview;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;

public class InnerWebViewFragment extends BaseWebViewFragment {
    private ProgressDialog progressDialog;
    /**
     * Holds the URL first passed to `show`. It stays apart from the "url" argument, which starts
     * out with the same value.
     */
    String originalUrl = null;
    String msgTitle = null;
    String imgUrl = null;
    String description = null;

    public InnerWebViewFragment() {
    }

    public static void show(Context context, String url, Bundle args) {
        Log.v("webTest", "InnerWebViewFragment.show(), url:" + url);
        Bundle bundle = new Bundle();
        bundle.putString("titleMiddle", EstateApplication.getContext().getResources().getString(R.string.innerweb_loading_title));
        bundle.putString("originalUrl", url);
        bundle.putString("url", url);
        if (args != null) {
            // Caller extras are merged after the defaults. A caller key such as "url" or
            // "titleMiddle" therefore overrides the value set above.
            bundle.putAll(args);
        }
        TerminalIAcitvity.launchPage(context, InnerWebViewFragment.class, bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loading string is the page title until the page is created. The same string is also
        // passed as "titleMiddle" in `show`.
        setTitleRes(getHostActivity(), R.string.innerweb_loading_title);
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        // `args` and `arguments` are the same bundle, so a single null check covers all four
        // reads. A key that is absent leaves its field null.
        Bundle args = arguments;
        if (args != null) {
            originalUrl = args.getString("originalUrl");
            msgTitle = arguments.getString("msgTitle");
            imgUrl = arguments.getString("imgUrl");
            description = arguments.getString("description");
        }
    }

    @Override
    protected void loadNetworkErrorPage() {
        super.loadNetworkErrorPage();
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        // Cleared on each entry so a page title from an earlier load is not treated as already
        // received.
        titleReceived = false;
        progressDialog = new ProgressDialog(getHostActivity());
        progressDialog.setMessage(EstateApplication.getContext().getResources().getString(R.string.loading));
        // The dialog is only built here and cannot be dismissed with back. It is indeterminate
        // because no load percentage is passed to it.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
    }

    @Override
    public void onEnterDestroyed() {
        // The null check covers a destroy that arrives when `onEnterCreated` never ran.
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
        super.onEnterDestroyed();
    }

    @Override
    public void onDestroyView() {
        // The menu dialog belongs to the view, so it is closed when the view goes away.
        if (null != menuDialog) {
            menuDialog.dismiss();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void initWebSettings() {
        super.initWebSettings();
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        // `setDisplayZoomControls` only exists from Honeycomb on, which is why `NewApi` is
        // suppressed. Older versions keep zoom buttons on screen.
        if (Methods.isSdkVersionAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
            settings.setDisplayZoomControls(false);
        }
    }

    @Override
    public View createTitleView(Context context, ViewGroup parent) {
        // Returning null gives the page no custom title view.
        return null;
    }
}
