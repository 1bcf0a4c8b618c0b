/*
 * Hosts a WebView test screen with a URL box, a Go button, a scrolling log of the page's
 * JavaScript console, and title-bar back and close buttons. onEnterCreated captures the host
 * activity and registers a refresh receiver. onCreateView builds the views and installs the two
 * inner clients. onEnterAnimation reads the arguments into url and then loads that URL, or the
 * bundled error page when offline; parseArguments touches webView and loadUrlIfOnline reads url
 * and activity, so this order is required. The view client records currentUrl, pendingUrl and
 * pageUrl, which refreshPage later picks from, while the chrome client drives the progress bar and
 * title; a page's file request is kept in filePathCallback until onActivityResult answers it.
 */
package com.meltavex.estate.android.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltavex.estate.android.AppConfig;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.base.annotations.ProguardKeep;
import com.meltavex.estate.android.photo.model.PhotoInfoModel;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.JsBridge;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.RenRenWebPluginSetting;
import com.meltavex.estate.android.utils.RenRenWebSetting;
import com.meltavex.estate.uikit.common.util.log.LogUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class BaseWebViewTestFragment extends BaseFragment {

    private static int minFontSize = 8;
    private static int minLogicalFontSize = 8;
    private static int defaultFontSize = 16;
    private static int defaultFixedFontSize = 13;

    public static int PHOTO_REQUEST_CODE = 2;
    private static int FILE_CHOOSER_REQUEST_CODE = 1;

    protected Activity activity;

    protected String url;
    protected String pageUrl;
    protected String pendingUrl;
    protected String currentUrl;
    protected String errorPageUrl;
    protected int timeoutSeconds = 30;
    private int progress;
    private boolean needDecode = true;

    protected boolean titleReceived = false;

    private boolean needBack = true;
    private boolean needClose = true;
    private boolean needResetTitle = true;
    private boolean orientationSensor = false;

    protected boolean autoReload = false;

    protected View leftTitleView;
    protected WebView webView;
    protected ProgressBar progressBar;
    /**
     * Used only to schedule hideProgressTask with postAtTime and to cancel it with
     * removeCallbacks. Its handleMessage does nothing, so any message sent to it is dropped.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
        }
    };
    /**
     * Runnable that hides the progress bar. shouldOverrideUrlLoading schedules it as a timeout,
     * and onProgressChanged cancels it once progress reaches 80.
     */
    protected stoploading hideProgressTask;
    protected ImageView backButton;
    protected ImageView closeButton;

    protected String titleMiddle = "";
    /**
     * Callback for the page's current file request. While it is non-null a chooser is open, and
     * openFileChooserLocal ignores further requests until onActivityResult delivers a value and
     * clears it.
     */
    private ValueCallback<Uri> filePathCallback = null;
    /**
     * Target path that createImageCaptureIntent writes for a camera shot. onActivityResult falls
     * back to it when the result intent carries no data URI, then resets it to empty.
     */
    private String cameraImagePath = "";
    protected boolean onErrorPage = false;

    protected LinearLayout rootLayout;
    protected EditText urlEdit;
    protected Button goButton;
    protected TextView logView;
    protected Button clearLogButton;
    /**
     * Collects every console line shown in logView. Only the clear-log button empties it;
     * otherwise it keeps growing.
     */
    StringBuilder logBuffer = new StringBuilder();
    private boolean isFromUnloginPush = false;


    /**
     * Runs after a delay, so it checks progressBar for null in case the view was never built.
     */
    class stoploading implements Runnable {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called with each URL from both onPageStarted and shouldOverrideUrlLoading, so one navigation
     * can be reported twice. Empty here so subclasses can override it.
     */
    public void onUrlNavigated(String url) {
    }

    /**
     * Navigation callbacks: records URLs for refreshPage, swaps in the error page on network
     * failures, hands .apk links to the system, and shows the progress bar with a timeout on each
     * in-app navigation.
     */
    public class RenRenWebViewClient extends WebViewClient {
        /**
         * Last URL seen by onPageFinished or shouldOverrideUrlLoading.
         */
        private String lastUrl = null;

        /**
         * Lets the static ClientChangeBtnStateTask reach the enclosing fragment's webView through
         * a client instance.
         */
        BaseWebViewTestFragment getFragment() {
            return BaseWebViewTestFragment.this;
        }

        /**
         * Always resends form data when a resubmission is requested, for example on reload after a
         * POST, instead of using the default behaviour.
         */
        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            resend.sendToTarget();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            lastUrl = url;
            super.onPageFinished(view, url);

            if (url.contains("code") && url.contains("detail")) {
                String urls[] = url.split("\\?");
                if (urls.length > 1) {
                    try {
                        String mUrl = urls[1];
                        mUrl.substring(5, mUrl.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

//  判断页面加载完毕
            String pageTitle = view.getTitle();
            // The finished page's title is applied only when it is non-empty and needResetTitle is
            // set, the same rule onReceivedTitle uses, so whichever callback arrives later sets
            // the title.
            if (!TextUtils.isEmpty(pageTitle) && needResetTitle) {
                titleReceived = true;
                titleMiddle = pageTitle;
                setTitle(pageTitle);
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            onUrlNavigated(url);
            currentUrl = url;
            // The bundled network.html page is kept out of pageUrl, so pageUrl holds the last real
            // page while onErrorPage flags that the error page is showing.
            if (!"file:///android_asset/web/network.html".equals(currentUrl)) {
                pageUrl = currentUrl;
                onErrorPage = false;
            } else {
                onErrorPage = true;
            }

            //處理下載安裝
            boolean mLayout = false;
            // A URL ending in ".apk" is also sent to an ACTION_VIEW intent here so the system can
            // handle it. The WebView is not stopped here.
            if (!TextUtils.isEmpty(url)) {
                mLayout = url.endsWith(".apk");
            }
            if (mLayout) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only negative codes (the WebViewClient ERROR_* constants, such as host lookup or
            // timeout failures) load the error page. The default handling then still runs.
            if(errorCode<0){
                loadErrorPage();
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // In debug builds every SSL error is accepted through handler.proceed(); in other
            // builds the default handling applies.
            if (!AppConfig.isDebug()) {
                super.onReceivedSslError(view, handler, error);
            } else {
                handler.proceed();
            }
        }

        /**
         * Returns true to swallow the navigation and false to let the WebView load it. Empty URLs
         * and URLs that WebProtocolDealUtil.isSupportedUrl rejects are swallowed, .apk links go to
         * the system viewer, and any other URL becomes pendingUrl and shows the progress bar.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            onUrlNavigated(url);

            if (TextUtils.isEmpty(url)) return true;
            if(!WebProtocolDealUtil.isSupportedUrl(url)){
                return true;
            }

            //處理下載安裝
            boolean mLayout = true;
            if (!TextUtils.isEmpty(url)) {
                mLayout = url.endsWith(".apk");
            }
            if (mLayout) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri contentUrl = Uri.parse(url);
                intent.setData(contentUrl);
                startActivity(intent);
                return true;
            }
            // pendingUrl lets refreshPage reload a navigation even if it never reached
            // onPageStarted.
            pendingUrl = url;

            if (url.equals(lastUrl)) {
            }
            lastUrl = url;

            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            // Hides the progress bar after timeoutSeconds even if the page stalls: with the
            // default of 30, the task runs 30 * 1000 = 30000 ms from now on the uptime clock.
            // Repeated navigations post extra copies, and removeCallbacks in onProgressChanged
            // clears all of them.
            handler.postAtTime(hideProgressTask, SystemClock.uptimeMillis() + (timeoutSeconds * 1000));
            return false;
        }
    }

    /**
     * Shows the bundled offline page. When there is history, it first steps back and then loads
     * the error page; when there is none, it loads the page and then clears the history.
     */
    protected void loadErrorPage() {
        errorPageUrl = "file:///android_asset/web/network.html";
        int flag = 0;
        // flag records whether a back step was possible; 1 means the WebView had no history to go
        // back to.
        if (webView.canGoBack()) {
            webView.goBack();
            flag = 0;
        } else {
            flag = 1;
        }
        webView.loadUrl(errorPageUrl);
        if (flag != 0) {
            webView.clearHistory();
        }
    }

    /**
     * Browser-chrome callbacks: copies console output into logView, asks the user about
     * geolocation, drives the progress bar and title, and routes the openFileChooser overloads
     * into openFileChooserLocal.
     */
    public class RenRenWebChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String tmpText = "[" + consoleMessage.messageLevel() + "] " + consoleMessage.message()
                    + "(" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")";
            LogUtil.log("WebConsole", tmpText);
            logBuffer.append(tmpText + "\r\n");
            logView.setText(logBuffer);
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // The dialog cannot be cancelled, so the callback is always answered. OK grants access
            // and Cancel denies it, and the false third argument means the choice is not retained.
            new AlertDialog.Builder(getHostActivity())
                    .setMessage(origin + " wants to access your location")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (d, w) -> callback.invoke(origin, true, false))
                    .setNegativeButton(android.R.string.cancel, (d, w) -> callback.invoke(origin, false, false))
                    .show();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // From 80 upward the timeout task is cancelled, but the bar is hidden only at 100;
            // below 80 it is shown again. So at 85 the bar stays visible with no timeout, and at
            // 40 it reappears.
            if (newProgress >= 80) {
                handler.removeCallbacks(hideProgressTask);
                if (progressBar != null && newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
            // Stored for refreshPage, which treats 0 and values above 99 as idle.
            progress = newProgress;
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title) && needResetTitle) {
                titleReceived = true;
                titleMiddle = title;
                setTitle(title);
            }
        }

        @ProguardKeep
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            openFileChooserLocal(uploadMsg, acceptType, capture);
        }

        @ProguardKeep
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType) {
            // Return early when a request is already open; openFileChooserLocal makes the same
            // check.
            if (filePathCallback != null) return;
            openFileChooserLocal(uploadMsg, acceptType, "");
        }

        @ProguardKeep
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooserLocal(uploadMsg, "", "");
        }
    }

    /**
     * Starts an intent that matches the first accept type and stores uploadMsg for
     * onActivityResult. Only one request is served at a time.
     */
    @ProguardKeep
    void openFileChooserLocal(ValueCallback<Uri> uploadMsg,
                              String acceptType, String capture) {

        if (filePathCallback != null) return;
        filePathCallback = uploadMsg;

        String[] types = acceptType.split(";");
        String preferType = types[0];
        String preferCapture = capture;

        // An empty capture counts as "filesystem". But the scan for a "capture=" entry runs only
        // when capture itself equals "filesystem", so the overloads that pass "" skip it.
        if (capture.length() > 0) {
            preferCapture = capture;
        } else {
            preferCapture = "filesystem";
        }

        if (capture.equals("filesystem")) {
            for (String type : types) {
                String[] typeAndCaptures = type.split("=");
                if (typeAndCaptures.length == 2 && "capture".equals(typeAndCaptures[0])) {
                    preferCapture = typeAndCaptures[1];
                }
            }
        }
        // Cleared before any intent is built, so only an image-capture intent created in this call
        // leaves a path. The video and audio branches leave it null, and onActivityResult then has
        // no camera file to fall back to.
        cameraImagePath = null;
        // Each media type opens its capture app directly when preferCapture names it. Otherwise it
        // opens a chooser whose initial intents offer capture and whose EXTRA_INTENT picks
        // existing content of that type.
        if (preferType.equals("image/*")) {
            if (preferCapture.equals("camera")) {
                startActivityForResult(createImageCaptureIntent(), FILE_CHOOSER_REQUEST_CODE);
            } else {
                Intent fileChooseIntent = createChooserIntent(createImageCaptureIntent());
                fileChooseIntent.putExtra(Intent.EXTRA_INTENT, createGetContentIntent("image/*"));
                startActivityForResult(fileChooseIntent, FILE_CHOOSER_REQUEST_CODE);
            }
        } else if (preferType.equals("video/*")) {
            if (preferCapture.equals("camcorder")) {
                startActivityForResult(createVideoCaptureIntent(), FILE_CHOOSER_REQUEST_CODE);
            } else {
                Intent fileChooseIntent = createChooserIntent(createVideoCaptureIntent());
                fileChooseIntent.putExtra(Intent.EXTRA_INTENT, createGetContentIntent("video/*"));
                startActivityForResult(fileChooseIntent, FILE_CHOOSER_REQUEST_CODE);
            }
        } else if (preferType.equals("audio/*")) {
            if (preferCapture.equals("microphone")) {
                startActivityForResult(createAudioCaptureIntent(), FILE_CHOOSER_REQUEST_CODE);
            } else {
                Intent fileChooseIntent = createChooserIntent(createAudioCaptureIntent());
                fileChooseIntent.putExtra(Intent.EXTRA_INTENT, createGetContentIntent("audio/*"));
                startActivityForResult(fileChooseIntent, FILE_CHOOSER_REQUEST_CODE);
            }
        } else {
            startActivityForResult(createFileChooserIntent(), FILE_CHOOSER_REQUEST_CODE);
        }
    }

    /**
     * Runs before the view exists. It captures activity, which the back and close buttons,
     * loadUrlIfOnline and setScreenOrientation later use, and registers the refresh receiver that
     * onEnterDestroyed unregisters.
     */
    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        progress = 0;
        hideProgressTask = new stoploading();

        activity = getHostActivity();
        registerRefreshReceiver();
        // needTitle defaults to true; startWebView passes false to hide the title bar.
        showTitleBar = arguments.getBoolean("needTitle", true);
    }

    /**
     * UI initialization
     */
    @SuppressLint("NewApi")
    private void initViews(LayoutInflater mInflater, ViewGroup mContainer) {
        LayoutInflater inflater = (LayoutInflater) getHostActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates with the application's resources through the host activity's inflater, without
        // attaching to mContainer; onCreateView returns rootLayout.
        rootLayout = (LinearLayout) inflater.inflate(EstateApplication.getContext().getResources().getLayout(R.layout.layout_web_test), mContainer, false);
        urlEdit = (EditText) rootLayout.findViewById(R.id.edit_tv);
        goButton = (Button) rootLayout.findViewById(R.id.btn);
        clearLogButton = (Button) rootLayout.findViewById(R.id.clear_log_btn);
        logView = (TextView) rootLayout.findViewById(R.id.log_tv);
        logView.setMovementMethod(ScrollingMovementMethod.getInstance());

        webView = (WebView) rootLayout.findViewById(R.id.webview);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // configureWebSettings also installs the two client classes and JsBridge, so it must run
        // after webView is found and before any load.
        configureWebSettings();

        progressBar = (ProgressBar) rootLayout.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        webView.requestFocusFromTouch();
        // Repeats the JavaScript switch from configureWebSettings and also lets scripts open
        // windows on their own.
        enableJavaScript();

        // Subscribes to the app bus on an IO thread and delivers events on the main thread. The
        // subscription is stored so onEnterDestroyed can dispose of it.
        busDisposable = BusProvider.getInstance().observe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> handleBusEvent(event));

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads the typed text exactly as entered; no scheme is added.
                webView.loadUrl(urlEdit.getText().toString());
            }
        });

        clearLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logBuffer.delete(0, logBuffer.length());
                logView.setText("");
            }
        });
    }

    /**
     * Only an event equal to the string "close" has an effect: it finishes the host activity.
     */
    private void handleBusEvent(Object o) throws Exception {
        if (o.equals("close")) {
            getHostActivity().finish();
        }
    }

    private void enableJavaScript() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    private BroadcastReceiver refreshReceiver;


    /**
     * A broadcast with action "action.refresh.H5", received while the receiver is registered,
     * triggers refreshPage on the main thread.
     */
    private void registerRefreshReceiver() {
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshPage();
            }
        };

        IntentFilter intentFilter = new IntentFilter("action.refresh.H5");
        getHostActivity().registerReceiver(refreshReceiver, intentFilter);
    }

    /**
     * Does nothing when the host activity or the receiver is null.
     */
    private void unregisterRefreshReceiver() {
        if (getHostActivity() != null && refreshReceiver != null) {
            getHostActivity().unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * While a load is in progress (progress 1 to 99), a refresh stops it and resets progress to 0,
     * so a second refresh reloads. When idle it reloads currentUrl unless that is the error page,
     * then pendingUrl, then the original url; for example, on the offline page with pendingUrl
     * null it reloads the launch URL.
     */
    public void refreshPage() {
        if (webView != null) {
            if (progress > 99 || progress == 0) {
                if (currentUrl != null && !currentUrl.equals("file:///android_asset/web/network.html")) {
                    webView.loadUrl(currentUrl);
                } else if (pendingUrl != null) {
                    webView.loadUrl(pendingUrl);
                } else {
                    webView.loadUrl(url);
                }
            } else {
                webView.stopLoading();
                progress = 0;
            }
        }
    }

    private Disposable busDisposable;


    /**
     * Destroy view, webview and reset to default state
     */
    @Override
    public void onEnterDestroyed() {
        // Disposing first stops bus events such as "close" from reaching the fragment while its
        // WebView is being torn down.
        if (busDisposable != null) {
            busDisposable.dispose();
            busDisposable = null;
        }

        // Teardown order: stop loading, blank the content, drop both clients so their callbacks no
        // longer reach this fragment, detach the view from its parent, then destroy it. Any
        // exception is printed, and the method still goes on to super and to removing the
        // receiver.
        if (webView != null) {
            try {
                webView.stopLoading();
                webView.loadData("", "text/html","utf-8");
                webView.reload();
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.removeAllViews();
                webView.freeMemory();
                webView.clearHistory();
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onEnterDestroyed();
        unregisterRefreshReceiver();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initViews(inflater, container);
        return rootLayout;
    }

    /**
     * Builds the back and close view once and caches it in leftTitleView. Returns null when
     * needBack is false.
     */
    @Override
    public View createLeftTitleView(Context context, ViewGroup container) {
        if (!needBack) {
            return null;
        }
        if (leftTitleView == null) {
            LayoutInflater inflater = (LayoutInflater) EstateApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            leftTitleView = inflater.inflate(R.layout.webview_back_layout, null);
            backButton = (ImageView) leftTitleView.findViewById(R.id.back);
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (webView != null) {
                        // Back walks the WebView history first. Only when there is nothing to go
                        // back to does it hide the keyboard and leave the page.
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(webView.getWindowToken(), 0);

                            getHostActivity().goBack();
                        }
                    }
                }
            });
            // Close always leaves the page, whatever the history. parseArguments hides it when
            // needClose is false, if this view already exists.
            closeButton = (ImageView) leftTitleView.findViewById(R.id.close);
            backButton.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.common_btn_back));
            closeButton.setImageResource(R.drawable.common_close_icon);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(webView.getWindowToken(), 0);
                    getHostActivity().goBack();
                }
            });
        }
        if (!needBack) {
            backButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
        }

        return leftTitleView;
    }


    /**
     * Returns the title from the arguments or the latest page title, whichever was set last.
     */
    @Override
    public String getPageTitle() {
        return titleMiddle;
    }

    /**
     * Syncs cookies first, then parseArguments sets url, and then loadUrlIfOnline loads it.
     */
    @Override
    public void onEnterAnimation(Animation animation) {
        super.onEnterAnimation(animation);
        Methods.syncTicketCookies(activity);
        parseArguments();
        loadUrlIfOnline();
    }

    /**
     * Resume webview state
     */
    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        if (webView == null) return;
        try {
            // Calls WebView.onResume through reflection. Every reflection failure is swallowed,
            // which leaves the WebView unchanged.
            Class.forName("android.webkit.WebView").getMethod("onResume", new Class[]{}).invoke(webView);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (InvocationTargetException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Pause webview
     */
    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        if (webView == null) return;
        try {
            // Calls onPause through the same reflective pattern, also ignoring failures.
            Class.forName("android.webkit.WebView").getMethod("onPause", new Class[]{}).invoke(webView);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (InvocationTargetException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Applies the page settings. At the end it installs this fragment's view and chrome clients,
     * appends a fixed token to the user agent, and exposes a JsBridge object to page scripts under
     * the name "JsBridge". webView must already be assigned.
     */
    public void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);

        webSettings.setCacheMode(0);

        // Font sizes come from the static fields: minimum 8, logical minimum 8, default 16,
        // fixed-width 13.
        webSettings.setMinimumFontSize(minFontSize);
        webSettings.setMinimumLogicalFontSize(minLogicalFontSize);
        webSettings.setDefaultFontSize(defaultFontSize);
        webSettings.setDefaultFixedFontSize(defaultFixedFontSize);

        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // For webView in Lollipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // App cache and plugins are turned on through helper classes only when
        // Methods.isSdkVersionAtLeast passes for the given level.
        if (Methods.isSdkVersionAtLeast(7)) {
            RenRenWebSetting.enableAppCache(webSettings);
        }
        if (Methods.isSdkVersionAtLeast(8)) {
            RenRenWebPluginSetting.enablePlugins(webSettings);
        }

        // File access, DOM storage and database storage are on. Wide viewport with overview mode
        // fits wide pages to the screen width, and built-in zoom controls stay off.
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webView.setWebViewClient(new RenRenWebViewClient());
        webView.setWebChromeClient(new RenRenWebChromeClient());

        String userAgent = webSettings.getUserAgentString();
        userAgent = userAgent + " Chime_Ren/3.5.7";
        webSettings.setUserAgentString(userAgent);
        webView.addJavascriptInterface(new JsBridge(), "JsBridge");
    }

    /**
     * Handles two kinds of request: PHOTO_REQUEST_CODE results go to handlePhotoSelection, and
     * every other result answers the pending file request, if there is one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Photo results return before the file callback is touched, so an open file request stays
        // pending.
        if (requestCode == PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                handlePhotoSelection(bundle.getParcelableArrayList("photo_info_list"));
            }
            return;
        }

        // With no pending file request, nothing more happens.
        if (filePathCallback == null) return;

        Uri result;
        // On success, a content URI is resolved to a file path through MediaStore's DATA column
        // and returned as a file URI, falling back to the content URI when the path is null. When
        // there is no data URI, the camera path is used instead.
        if (requestCode == FILE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri img_uri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = getHostActivity().getContentResolver().query(img_uri, proj, null, null, null);
                cursor.moveToFirst();
                String imgPath = cursor.getString(cursor.getColumnIndex(proj[0]));
                cursor.close();
                result = imgPath != null ? Uri.fromFile(new File(imgPath)) : img_uri;
                filePathCallback.onReceiveValue(result);
            } else if (!TextUtils.isEmpty(cameraImagePath)) {
                result = Uri.fromFile(new File(cameraImagePath));
                filePathCallback.onReceiveValue(result);
                cameraImagePath = "";
            }
            // Cleared after every successful result so the next request can open a chooser.
            filePathCallback = null;
        } else {
            // Cancelled or unmatched results answer the page with null, which means no file was
            // chosen, and reset the camera path.
            cameraImagePath = "";
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    private Intent createFileChooserIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        Intent combineIntent = createChooserIntent(createImageCaptureIntent(),
                createVideoCaptureIntent());
        combineIntent.putExtra(Intent.EXTRA_INTENT, intent);
        return combineIntent;
    }

    private Intent createGetContentIntent(String type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        return intent;
    }

    /**
     * ACTION_CHOOSER intent titled "choose app" that lists the given intents as extra options.
     * Callers add the main EXTRA_INTENT themselves.
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "choose app");
        return chooser;
    }

    /**
     * Creates DCIM/Camera if needed and points EXTRA_OUTPUT at a file named IMG_ followed by the
     * current time in the yyyyMMdd_kkmmss pattern and .jpg. As a side effect it sets
     * cameraImagePath, so each call replaces the previous path.
     */
    private Intent createImageCaptureIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File dest = new File(dir.getAbsolutePath() + File.separator + "Camera");
        dest.mkdirs();

        long timestamp = System.currentTimeMillis();
        String dateTaken = "";
        if (timestamp != 0) {
            dateTaken = DateFormat.format("yyyyMMdd_kkmmss", timestamp).toString();
        }
        cameraImagePath = dest.getAbsolutePath() + File.separator +
                "IMG_" + dateTaken + ".jpg";
        File file = new File(cameraImagePath);
        Uri outputFileUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        return intent;
    }

    /**
     * Asks a sound-recording app to record; no output location is given.
     */
    private Intent createAudioCaptureIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    private Intent createVideoCaptureIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    private void handlePhotoSelection(ArrayList<PhotoInfoModel> photos) {
        Thread upThread = new Thread();
        upThread.start();
    }

    /**
     * When the active network is available, a non-empty url is loaded and an empty one loads
     * nothing; otherwise the error page is shown. activity and webView must already be set.
     */
    protected void loadUrlIfOnline() {

        ConnectivityManager connManager = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();

        if (info != null && info.isAvailable()) {
            if (!TextUtils.isEmpty(url))
                webView.loadUrl(url);
        } else {
            loadErrorPage();
        }
    }

    /**
     * Opens this fragment through TerminalIAcitvity with the URL, portrait orientation and no
     * title bar. needDecode is not passed, so parseArguments uses the URL without decoding.
     */
    public static void startWebView(Context context, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("orientationSensor", false);
        bundle.putBoolean("needTitle", false);
        TerminalIAcitvity.launchPage(context, BaseWebViewTestFragment.class, bundle);

    }

    /**
     * With the sensor option the screen rotates with the device; otherwise the activity is locked
     * to portrait.
     */
    private void setScreenOrientation(boolean orientationSensor) {

        if (orientationSensor) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Missing boolean keys read as false here, which overrides the fields' initial true for
     * needDecode and needBack, while needClose and needResetTitle stay true when absent. A missing
     * or empty "url" shows a toast and leaves the page.
     */
    protected void parseArguments() {
        if (arguments != null) {
            needDecode = arguments.getBoolean("needDecode");
            titleMiddle = arguments.getString("titleMiddle");
            needBack = arguments.getBoolean("needBack");
            // needClose is true unless the key is present and set to false.
            needClose = (!arguments.containsKey("needClose")) || arguments.getBoolean("needClose");
            orientationSensor = arguments.getBoolean("orientationSensor");
            needResetTitle = arguments.getBoolean("needResetTitle", true);
            setScreenOrientation(orientationSensor);
            if (!TextUtils.isEmpty(arguments.getString("url"))) {
                if (needDecode) {
                    url = URLDecoder.decode(arguments.getString("url"));
                } else {
                    url = arguments.getString("url");
                }
                pageUrl = url;
                // URLs with this prefix switch webView to single-column layout, so webView must
                // already exist.
                if (!TextUtils.isEmpty(pageUrl) && url.startsWith("http://auction.example/desc")) {
                    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                }
            } else {
                Methods.showToast(EstateApplication.getContext().getResources().getString(R.string.BaseWebViewFragment_java_1), true);
                if ((activity instanceof BaseActivity)) {
                    ((BaseActivity) activity).goBack();
                }
            }
            if (!TextUtils.isEmpty(titleMiddle)) {
                setTitle(titleMiddle);
            }
            // closeButton exists only if createLeftTitleView ran first; otherwise this block is
            // skipped.
            if (closeButton != null) {
                if (needClose) {
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    closeButton.setVisibility(View.GONE);
                }
            }

            //判断是否为未登入推送
            isFromUnloginPush = arguments.getBoolean("is_from_unlogin_push", false);
        }
    }

    /**
     * Runs a fixed page function on the fragment's WebView. It holds a client rather than the
     * fragment and reaches the WebView through getFragment.
     */
    static final class ClientChangeBtnStateTask implements Runnable {
        final BaseWebViewTestFragment.RenRenWebViewClient client;

        ClientChangeBtnStateTask(final BaseWebViewTestFragment.RenRenWebViewClient client) {
            this.client = client;
        }

        @Override
        public void run() {
            // The javascript: URL calls changeBtnState in the page that is currently loaded, so
            // that page must define the function.
            this.client.getFragment().webView.loadUrl("javascript:changeBtnState(2)");
        }
    }
}
