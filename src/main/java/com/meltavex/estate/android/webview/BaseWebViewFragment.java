/*
 * Shows a web page in an in-app WebView and connects it to the app's title bar, back and close
 * buttons, file and camera pickers, broadcasts and network checks. The static open methods pack a
 * url, a title and flags into a Bundle and start this fragment. onEnterCreated registers the
 * refresh receiver, onCreateView inflates the layout and configures the WebView, and
 * onEnterAnimation reads the arguments and loads the page or a local network-error page. The
 * nested clients write the shared fields currentUrl, pendingUrl, progress and pageTitle, which
 * reloadPage and the title bar read back. Page file inputs go through openFileChooserLocal, which
 * keeps one pending uploadCallback until onActivityResult answers it.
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
import android.content.res.XmlResourceParser;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class BaseWebViewFragment extends BaseFragment {
    /**
     * Font sizes passed to WebSettings in initWebSettings for every WebView this class sets up;
     * the two minimums keep page text from rendering smaller than 8.
     */
    private static int minFontSize = 8;
    private static int minLogicalFontSize = 8;
    private static int defaultFontSize = 16;
    private static int defaultFixedFontSize = 13;
    /**
     * Request code that onActivityResult matches to read a "photo_info_list" result, separately
     * from the file chooser flow.
     */
    public static int photoRequestCode = 2;
    /**
     * Request code for every intent openFileChooserLocal starts; onActivityResult answers
     * uploadCallback only for this code with RESULT_OK.
     */
    private static int fileRequestCode = 1;
    /**
     * Last url let through shouldOverrideUrlLoading; reloadPage falls back to it when currentUrl
     * is null or is the network-error page.
     */
    protected String pendingUrl;
    /**
     * Holds the local error page address once loadNetworkErrorPage has run.
     */
    protected String errorUrl;
    // 当前页面的url
    protected String currentUrl;
    /**
     * The true default does not survive readArguments, because getBoolean returns false when
     * "needDecode" is absent, so callers that omit the key get the raw url.
     */
    private boolean needDecode = true;
    /**
     * Address from the arguments, decoded or not per needDecode; loadPageOrFallback loads it and
     * reloadPage uses it as the last fallback.
     */
    protected String url;
    /**
     * Follows currentUrl on each page start except while the network-error page is showing, so it
     * keeps the last real page.
     */
    protected String displayUrl;
    protected Activity activity;
    protected WebView webView;
    protected ProgressBar pageProgressBar;
    protected boolean titleReceived = false;
    protected RelativeLayout rootLayout;
    /**
     * reloadPage treats 0 and anything above 99 as "not loading".
     */
    private int progress;// 百分比，progress=80显示百分80
    protected ImageView closeButton;
    // 返回按钮
    protected ImageView backButton;
    /**
     * Seconds that shouldOverrideUrlLoading waits before stopLoadingTask hides the progress bar;
     * 30 becomes 30 * 1000 = 30000 ms added to the uptime clock.
     */
    protected int timeoutSeconds = 30;
    protected String pageTitle = "";
    /**
     * Set by onPageStarted: true only while the local network-error page is the page being
     * started.
     */
    protected boolean onErrorPage = false;
    protected View leftTitleView;
    /**
     * At most one pending request: while non-null, new chooser requests are refused;
     * onActivityResult answers it once and sets it back to null.
     */
    private ValueCallback<Uri> uploadCallback = null;
    /**
     * Both flags are overwritten in readArguments; a missing "needBack" key gives false, which
     * makes createLeftTitleView return null, while a missing "needClose" key keeps true.
     */
    private boolean needBack = true;
    private boolean needClose = true;
    private BroadcastReceiver refreshReceiver;
    /**
     * openWebPageResetTitle is the only opener here that sets this key; readArguments defaults it
     * to true, and when false, titles from the page never replace the title bar text.
     */
    private boolean needResetTitle = true; //H5 Page Title will override existing title last time
    /**
     * Created in initView and disposed in onEnterDestroyed so no bus event reaches a finished
     * fragment.
     */
    private Disposable busSubscription;
    private boolean orientationSensor = false;// 默认是纵向的，重力感应默认是不支持的
    protected boolean hasLoadError = false;//是否发生出错
    /**
     * File the camera app is told to write to; onActivityResult returns it when the result intent
     * is null, then resets it to "".
     */
    private String cameraImagePath = "";
    private boolean fromUnloginPush = false;
    // 使用一个全局的stoploading task
    protected stoploading stopLoadingTask;

    /**
     * Handles no messages; it only schedules stopLoadingTask on the Looper of the thread that
     * built the fragment.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };


    /**
     * The receiver was registered on the host activity, so it is unregistered there; the null
     * check covers a fragment destroyed before registerRefreshReceiver ran.
     */
    private void unregisterRefreshReceiver() {
        if (getHostActivity() != null && refreshReceiver != null) {
            getHostActivity().unregisterReceiver(refreshReceiver);
        }

    }

    /**
     * Receives the photo list that onActivityResult reads for photoRequestCode.
     */
    private void handlePhotoList(ArrayList<PhotoInfoModel> photoInfoModelArrayList) {
        new Thread().start();
    }


    /**
     * 开启javascript支持
     */
    private void enableJavaScript() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Lets page script call window.open without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }


    /**
     * Create an intent for video captures
     *
     * @return The video capture intent
     */
    private Intent createVideoCaptureIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

    }


    /**
     * Create an intent for image captures
     *
     * @return The image capture intent
     */
    private Intent createImageCaptureIntent() {
        Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // DCIM/Camera on shared storage is created if missing so the camera app has a folder to
        // write into.
        File imagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera");
        imagePath.mkdirs();
        String timeStamp = "";
        long time = System.currentTimeMillis();
        if (time != 0L) {
            // In Android DateFormat, kk is the 1-24 hour field, so times in the first hour after
            // midnight print the hour as 24, not 00.
            timeStamp = DateFormat.format("yyyyMMdd_kkmmss", time).toString();
        }
        // Kept in a field because the camera returns its result later in onActivityResult, often
        // without a data Uri.
        cameraImagePath = imagePath.getAbsolutePath() + File.separator + "IMG_" + timeStamp + ".jpg";
        // EXTRA_OUTPUT makes the camera write the full-size image into this file instead of
        // returning a thumbnail.
        imageIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(cameraImagePath)));
        return imageIntent;
    }


    /**
     * Creates a chooser intent with the given intents.
     *
     * @param intents The intents to include in the chooser.
     * @return The chooser intent.
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        // EXTRA_INITIAL_INTENTS become extra entries beside the apps matching EXTRA_INTENT, which
        // each caller adds to the returned chooser.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "choose app");
        return chooser;
    }


    /**
     * Create an intent for picking a file.
     *
     * @return The intent for picking a file.
     */
    private Intent createFileChooserIntent() {
        Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fileIntent.setType("*/*");

        // Offers photo and video capture next to picking any openable file; building the image
        // intent also sets cameraImagePath as a side effect.
        Intent chooser = createChooserIntent(createImageCaptureIntent(),
                createVideoCaptureIntent());

        chooser.putExtra(Intent.EXTRA_INTENT, fileIntent);

        return chooser;
    }

    private Intent createContentIntent(String aceptType) {
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType(aceptType);
        return contentSelectionIntent;
    }

    // Create an intent for sound capture
    private Intent createAudioCaptureIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    /**
     * @param inflater
     * @param container 初始化View
     */
    @SuppressLint("NewApi")
    private void initView(LayoutInflater inflater, ViewGroup container) {
        // Inflates with the host activity's inflater and a parser taken from application
        // resources; attachToRoot is false because onCreateView hands rootLayout back to the
        // fragment framework.
        LayoutInflater layoutInflater = (LayoutInflater) getHostActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        XmlResourceParser layoutParser = EstateApplication.getContext().getResources().getLayout(R.layout.layout_web_main);
        rootLayout = (RelativeLayout) layoutInflater.inflate(layoutParser, container, false);
        webView = (WebView) rootLayout.findViewById(R.id.webview);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Must follow the findViewById above, since initWebSettings reads webView.getSettings and
        // installs both clients.
        initWebSettings();

        pageProgressBar = (ProgressBar) rootLayout.findViewById(R.id.progress_bar);
        pageProgressBar.setVisibility(View.VISIBLE);
        webView.requestFocusFromTouch();
        enableJavaScript();

        // Events are delivered on the main thread, which onBusEvent needs to finish the activity.
        busSubscription = BusProvider.getInstance()
                .observe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onBusEvent(o));
    }

    private void onBusEvent(Object o) throws Exception {
        // Only the "close" event has an effect, finishing the host activity; other events are
        // ignored.
        if (o.equals("close")) {
            getHostActivity().finish();
            return;
        }
    }

    /**
     * Every "action.refresh.H5" broadcast reaching the host activity makes this page run
     * reloadPage.
     */
    private void registerRefreshReceiver() {
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloadPage();
            }
        };

        IntentFilter finishIntentFilter = new IntentFilter("action.refresh.H5");
        getHostActivity().registerReceiver(refreshReceiver, finishIntentFilter);
    }

    public void reloadPage() {
        if (webView == null) {
            return;
        }
        // When idle, reloads the best known address: currentUrl unless it is the error page, then
        // pendingUrl, then url. While loading, say at progress 45, it only stops the load and sets
        // progress to 0, so a later refresh reloads the page unless progress changes first.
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

    /**
     * Uses the activity field, so onEnterCreated must have set it before readArguments calls this.
     */
    private void applyOrientation(boolean orientationSensor) {
        if (orientationSensor) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Always opens through TerminalIAcitvity with no title bar and portrait orientation.
     */
    public static void openUrl(Context context, String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("orientationSensor", false);
        // onEnterCreated reads this into showTitleBar; the other openers leave it absent, which
        // means true.
        args.putBoolean("needTitle", false);
        TerminalIAcitvity.launchPage(context, BaseWebViewFragment.class,
                args);
    }


    public static void openTitledUrl(Context context, String title, String url) {
        openWebPage(context, title, url, false, false);
    }

    public static void openTitledUrlWithMode(Context context, String title, String url, boolean isTerminal) {
        openWebPage(context, title, url, isTerminal, false);
    }

    public static void openWebPage(Context context, String title, String url, boolean isTerminal, boolean orientationSensor) {
        Bundle args = new Bundle();
        args.putString("titleMiddle", title);
        args.putString("url", url);
        args.putBoolean("orientationSensor", orientationSensor);
        // isTerminal picks TerminalIAcitvity.launchPage over BaseActivity.startFragment; the
        // arguments are the same either way.
        if (isTerminal) {
            TerminalIAcitvity.launchPage(context, BaseWebViewFragment.class,
                    args);
        } else {
            BaseActivity.startFragment(context, BaseWebViewFragment.class, args);
        }
    }

    public static void openWebPageResetTitle(Context context, String title, String url, boolean isTerminal, boolean
            isPush, boolean needResetTitle) {
        Bundle args = new Bundle();
        args.putString("titleMiddle", title);
        args.putString("url", url);
        // isPush is stored under "orientationSensor", so a page opened with isPush true follows
        // the sensor instead of staying portrait.
        args.putBoolean("orientationSensor", isPush);
        args.putBoolean("needResetTitle", needResetTitle);
        if (isTerminal) {
            TerminalIAcitvity.launchPage(context, BaseWebViewFragment.class, args);
        } else {
            BaseActivity.startFragment(context, BaseWebViewFragment.class, args);
        }
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        // resume web
        if (webView == null) {
            return;
        }
        // Calls WebView.onResume through reflection; any reflection failure is swallowed and the
        // WebView keeps its state.
        try {
            Class.forName("android.webkit.WebView").getMethod("onResume").invoke(webView);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
        }
    }

    @Override
    public String getPageTitle() {
        return pageTitle;
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup parent) {
        // No back button means no left title view at all, so the close button is not shown either.
        if (!needBack) {
            return null;
        }

        // Built once and cached, so repeated calls return the same view with its listeners.
        if (leftTitleView == null) {
            LayoutInflater inflater = (LayoutInflater) EstateApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            leftTitleView = inflater.inflate(R.layout.webview_back_layout, null);

            backButton = (ImageView) leftTitleView.findViewById(R.id.back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebView wv = webView;
                    if (wv != null) {
                        // Steps back in WebView history when possible; only at the first page does
                        // it hide the keyboard and leave the page.
                        if (wv.canGoBack()) {
                            webView.goBack();

                        } else {
                            // 点击时隐藏软键盘
                            InputMethodManager inputMethodManager = (InputMethodManager) activity
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(webView.getWindowToken(), 0);
                            getHostActivity().goBack();
                        }
                    }
                }
            });


            closeButton = (ImageView) leftTitleView.findViewById(R.id.close);
            backButton.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.common_btn_back));
            closeButton.setImageResource(R.drawable.common_close_icon);
            closeButton.setVisibility(View.VISIBLE);
            // Close leaves the page at once whatever the WebView history holds, hiding the
            // keyboard first.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击时隐藏软键盘
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(webView.getWindowToken(), 0);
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
     * 读取arguments
     */
    protected void readArguments() {
        // Reads the opener's flags and url; needs webView and activity already set, since it may
        // change the layout algorithm and the orientation.
        if (arguments != null) {
            needDecode = arguments.getBoolean("needDecode");
            pageTitle = arguments
                    .getString("titleMiddle");
            needBack = arguments.getBoolean("needBack");
            if (arguments.containsKey("needClose")) {
                needClose = arguments.getBoolean("needClose");
            } else {
                needClose = true;// 这里要判断arguments中是否存在needClose这个属性
            }
            orientationSensor = arguments.getBoolean("orientationSensor");
            needResetTitle = arguments.getBoolean("needResetTitle", true);
            applyOrientation(orientationSensor);

            String temp = arguments.getString("url");
            // With no url, a toast is shown and the page goes back; url stays null, so
            // loadPageOrFallback then loads nothing.
            if (TextUtils.isEmpty(temp)) {
                Methods.showToast(EstateApplication.getContext().getResources().getString(R.string.BaseWebViewFragment_java_1), true);
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).goBack();
                }
            } else {
                if (needDecode) {
                    // The one-argument decode uses the platform charset, UTF-8 on Android;
                    // "a%3Fb+c" becomes "a?b c", since it also turns '+' into a space.
                    url = URLDecoder.decode(arguments.getString("url"));
                } else {
                    url = arguments.getString("url");
                }

                displayUrl = url;
                if (!TextUtils.isEmpty(displayUrl)) {
                    // Pages under this prefix use SINGLE_COLUMN instead of the NARROW_COLUMNS set
                    // in initWebSettings.
                    if (url.startsWith("http://pai.example/desc")) {
                        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    }
                }
            }

            if (!TextUtils.isEmpty(pageTitle)) {
                setTitle(pageTitle);
            }

            // closeButton exists only once createLeftTitleView has run; otherwise the needClose
            // setting has nothing to change here.
            if (closeButton != null) {
                if (needClose) {
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    closeButton.setVisibility(View.GONE);
                }
            }
            fromUnloginPush = arguments.getBoolean("is_from_unlogin_push", false);
        }
    }

    /**
     * 图片选择与文件选择的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 照片选择回调
        if (requestCode == photoRequestCode && resultCode == Activity.RESULT_OK) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                ArrayList<PhotoInfoModel> photoInfoModelArrayList = bundle.getParcelableArrayList("photo_info_list");
                handlePhotoList(photoInfoModelArrayList);
            }
        } else if (uploadCallback == null) {
            return;
        } else if (requestCode == fileRequestCode && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                Uri uri = intent.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // Asks the content provider for the DATA column to turn a content Uri into a file
                // path.
                Cursor cursor = uri == null ? null : getHostActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
                String filePath = null;
                if (cursor != null) {
                    try {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (cursor.moveToFirst() && columnIndex >= 0) {
                            filePath = cursor.getString(columnIndex);
                        }
                    } finally {
                        cursor.close();
                    }
                }
                // A found path is returned as a file Uri; otherwise the original Uri is passed on
                // unchanged.
                uploadCallback.onReceiveValue(filePath == null ? uri : Uri.fromFile(new File(filePath)));
            } else if (!TextUtils.isEmpty(cameraImagePath)) {
                uploadCallback.onReceiveValue(Uri.fromFile(new File(cameraImagePath)));
                cameraImagePath = "";
            }
            // Clearing it lets the next file input open a chooser.
            uploadCallback = null;
        } else {
            // A cancelled result, or an OK result under another code, still answers null so the
            // page's file input is released.
            cameraImagePath = "";
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        }
    }


    /**
     * Marks errorUrl and moves to the local error page. Without history, the history is cleared
     * after the load starts, per the comment below.
     */
    protected void loadNetworkErrorPage() {
        errorUrl = "file:///android_asset/web/network.html";
        boolean goBack = true;
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // 不能回退时加载错误页后清空历史
            goBack = false;
        }

        webView.loadUrl("file:///android_asset/web/network.html");
        if (!goBack) {
            webView.clearHistory();
        }
    }

    @ProguardKeep
    void openFileChooserLocal(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // While a request is pending, this one returns without answering uploadMsg.
        if (uploadCallback != null) {
            return;
        }
        uploadCallback = uploadMsg;

        // Only the first ';' part decides the intent. With acceptType "" the split gives [""],
        // which matches no MIME branch and opens the generic chooser.
        String[] splitTypes = acceptType.split(";");
        // the accepted mime type
        String mimeType = splitTypes[0];
        String mediaSource;
        if (capture.length() > 0) {
            mediaSource = capture;
        } else {
            mediaSource = "filesystem";
        }
        if (capture.equals("filesystem")) {
            for (String options : splitTypes) {
                String[] pair = options.split("=");
                if (pair.length == 2) {
                    if ("capture".equals(pair[0])) {
                        mediaSource = pair[1];
                    }
                }
            }
        }

        Intent i = null;
        // Reset first; only image capture intents set a new path, so video and audio requests
        // leave it null.
        cameraImagePath = null;
        if (mimeType.equals("image/*")) {
            if (mediaSource.equals("camera")) {
                startActivityForResult(createImageCaptureIntent(), fileRequestCode);
            } else {
                i = createChooserIntent(createImageCaptureIntent());
                i.putExtra(Intent.EXTRA_INTENT, createContentIntent("image/*"));
                startActivityForResult(i, fileRequestCode);
            }
        } else if (mimeType.equals("video/*")) {
            if (mediaSource.equals("camcorder")) {
                startActivityForResult(createVideoCaptureIntent(), fileRequestCode);
            } else {
                i = createChooserIntent(createVideoCaptureIntent());
                i.putExtra(Intent.EXTRA_INTENT, createContentIntent("video/*"));
                startActivityForResult(i, fileRequestCode);
            }
        } else if (mimeType.equals("audio/*")) {
            if (mediaSource.equals("microphone")) {
                startActivityForResult(createAudioCaptureIntent(), fileRequestCode);
            } else {
                i = createChooserIntent(createAudioCaptureIntent());
                i.putExtra(Intent.EXTRA_INTENT, createContentIntent("audio/*"));
                startActivityForResult(i, fileRequestCode);
            }
        } else {
            // Types other than image, video and audio get a chooser for any openable file plus
            // photo and video capture.
            startActivityForResult(createFileChooserIntent(), fileRequestCode);
        }
    }

    @Override
    public void onEnterCreated(Bundle savedState) {
        super.onEnterCreated(savedState);
        progress = 0;
        stopLoadingTask = new stoploading();
        // The host activity is cached here for applyOrientation, the button listeners and
        // loadPageOrFallback.
        activity = getHostActivity();
        registerRefreshReceiver();
        // Title bar is shown unless the opener stored needTitle false, as openUrl does.
        showTitleBar = arguments.getBoolean("needTitle", true);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater,
                                ViewGroup container, Bundle savedInstanceState) {
        initView(inflater, container);
        return rootLayout;
    }

    @Override
    public void onEnterDestroyed() {
        // Disposed first so a late "close" event cannot finish the activity during teardown.
        if (busSubscription != null) {
            busSubscription.dispose();
            busSubscription = null;
        }
        if (null != webView) {
            // Stops and blanks the page and detaches both clients before removing the WebView from
            // its parent, since WebView.destroy expects a view already out of the hierarchy.
            // Exceptions are only printed, so the receiver below is still unregistered.
            try {
                webView.stopLoading();
                webView.loadData("", "text/html", "utf-8");
                webView.reload();
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
                ViewGroup mViewGroup = (ViewGroup) webView.getParent();
                if (mViewGroup != null) {
                    mViewGroup.removeView(webView);
                }
                webView.removeAllViews();
                webView.freeMemory();
                webView.clearHistory();
                webView.destroy();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        super.onEnterDestroyed();
        // 移除本地广播
        unregisterRefreshReceiver();
    }

    protected void loadPageOrFallback() {
        int isNetConnect = 0;
        ConnectivityManager mgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo aActiveInfo = mgr.getActiveNetworkInfo(); // 获取活动网络连接信息
        // No active, available network loads the local error page instead of url.
        if (aActiveInfo != null && aActiveInfo.isAvailable()) {
            isNetConnect = 1;
        }

        if (isNetConnect == 0) {
            loadNetworkErrorPage();
        } else {
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void onEnterAnimation(Animation animation) {
        super.onEnterAnimation(animation);
        // Cookies are synced before the arguments are read and the first page is loaded.
        Methods.syncTicketCookies(activity);
        readArguments();
        loadPageOrFallback();
    }

    /**
     * 配置webSettings
     */
    public void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
        webSettings.setMinimumFontSize(minFontSize);
        webSettings.setMinimumLogicalFontSize(minLogicalFontSize);
        // 这里定义了默认的字号
        webSettings.setDefaultFontSize(defaultFontSize);
        webSettings.setDefaultFixedFontSize(defaultFixedFontSize);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // 允许https内加载图片等http资源，不允许http脚本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Methods.isSdkVersionAtLeast(Build.VERSION_CODES.ECLAIR_MR1)) {
            RenRenWebSetting.enableAppCache(webSettings);
        }
        if (Methods.isSdkVersionAtLeast(Build.VERSION_CODES.FROYO)) {
            RenRenWebPluginSetting.enablePlugins(webSettings);
        }
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        // The page's viewport meta sets the layout width, and overview mode zooms the page out to
        // fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Both clients are installed here and set back to null in onEnterDestroyed.
        webView.setWebViewClient(new RenRenWebViewClient());
        webView.setWebChromeClient(new RenRenWebChromeClient());

        String origUA = webSettings.getUserAgentString();
        // Appends an app token to the default user agent; every request from this WebView carries
        // it.
        String newUA = origUA + " Chime_Ren/3.5.7";
        webSettings.setUserAgentString(newUA);

        // Exposes a JsBridge object to page script as window.JsBridge; from API 17 only its
        // @JavascriptInterface methods are callable.
        webView.addJavascriptInterface(new JsBridge(), "JsBridge");


    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        // pause web
        if (webView == null) {
            return;
        }
        try {
            // Calls WebView.onPause through reflection, swallowing any reflection failure.
            Class.forName("android.webkit.WebView").getMethod("onPause").invoke(webView);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
        }
    }

    /**
     * Called on each allowed or blocked navigation and on each page start; it does nothing here,
     * and subclasses may override it.
     */
    public void onUrlChanged(String url) {
    }

    // 超时后隐藏进度条
    class stoploading implements Runnable {
        @Override
        public void run() {
            // Only hides the progress bar; the page keeps loading.
            if (pageProgressBar != null) {
                pageProgressBar.setVisibility(View.GONE);
            }
        }
    }

    public class RenRenWebViewClient extends WebViewClient {

        private String lastUrl = null;

        /**
         * 拦截每个新的请求url
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            onUrlChanged(url);
            // 首先判断一下url是否为null，随后判断该url是否是支持的
            if (TextUtils.isEmpty(url)) {
                return true;
            }
            if (!WebProtocolDealUtil.isSupportedUrl(url)) {
                return true;
            }

            // apk链接交给系统处理
            if (!TextUtils.isEmpty(url) && url.endsWith(".apk")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
                return true;
            }
            // Recorded for reloadPage before the WebView starts loading.
            pendingUrl = url;
            url.equals(lastUrl);
            lastUrl = url;
            if (pageProgressBar != null) {
                pageProgressBar.setVisibility(View.VISIBLE);
            }
            // Posts the timeout at uptime + 30000 ms; onProgressChanged cancels it once progress
            // reaches 80.
            handler.postAtTime(stopLoadingTask, SystemClock.uptimeMillis() + timeoutSeconds * 1000);
            return false;
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend,
                                       Message resend) {
            // Always resends the POST data without asking the user.
            resend.sendToTarget();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            onUrlChanged(url);
            // Updated at page start, so reloadPage reloads the page now being shown.
            currentUrl = url;
            if (!"file:///android_asset/web/network.html".equals(url)) {
                displayUrl = currentUrl;
                onErrorPage = false;
            } else {
                onErrorPage = true;
            }
            // apk链接交给系统处理
            if (!TextUtils.isEmpty(url) && url.endsWith(".apk")) {
                // An .apk reaching page start is also sent to the system, but the WebView's own
                // load is not cancelled here.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
            }
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            lastUrl = url;
            super.onPageFinished(view, url);
            if (url.contains("code")) {
                if (url.contains("detail")) {
                    String[] urlargs = url.split("\\?");
                    try {
                        if (urlargs.length > 1) {
                            String taketotalarg = urlargs[1];
                            taketotalarg.substring(5, taketotalarg.length());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The document title replaces the title bar text only when needResetTitle is true; an
            // empty title is ignored.
            String htmlTitle = view.getTitle();
            if (!TextUtils.isEmpty(htmlTitle)) {
                if (needResetTitle) {
                    titleReceived = true;
                    pageTitle = htmlTitle;
                    setTitle(htmlTitle);
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // The default handler cancels the load, so pages with certificate errors do not load.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // Negative codes are the WebViewClient ERROR_ constants, such as ERROR_HOST_LOOKUP
            // (-2), so connection failures show the network-error page; HTTP status errors do not
            // come through here.
            if (errorCode < 0) {
                loadNetworkErrorPage();
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    public class RenRenWebChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // Asks the user on every request: OK grants and Cancel denies, both with retain false,
            // so the answer is not remembered.
            new AlertDialog.Builder(activity)
                    .setMessage(origin + " wants to access your location")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (d, w) -> callback.invoke(origin, true, false))
                    .setNegativeButton(android.R.string.cancel, (d, w) -> callback.invoke(origin, false, false))
                    .show();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 80 or more, the timeout is cancelled but the bar stays until 100. For example, 85
            // keeps the bar visible, 100 hides it, and dropping to 40 shows it again.
            if (newProgress >= 80) {
                handler.removeCallbacks(stopLoadingTask);
                if (pageProgressBar != null && newProgress >= 100) {
                    pageProgressBar.setVisibility(View.GONE);
                }

            } else {
                if (pageProgressBar != null) {
                    pageProgressBar.setVisibility(View.VISIBLE);
                }
            }

            // Stored for reloadPage, which uses it to tell loading from idle.
            progress = newProgress;
            if (pageProgressBar != null) {
                pageProgressBar.setProgress(newProgress);
            }
        }


        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Same rule as onPageFinished: a non-empty title applies only when needResetTitle is
            // true.
            if (!TextUtils.isEmpty(title)) {
                if (needResetTitle) {
                    titleReceived = true;
                    BaseWebViewFragment.this.pageTitle = title;
                    BaseWebViewFragment.this.setTitle(title);
                }
            }
        }


        @ProguardKeep
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // These overloads are the chooser entry points older WebViews call by name, hence
            // ProguardKeep. The one-argument form passes "" for both, which leads to the generic
            // chooser.
            openFileChooserLocal(uploadMsg, "", "");
        }

        @ProguardKeep
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // Duplicate of the pending check inside openFileChooserLocal.
            if (uploadCallback != null) {
                return;
            }
            openFileChooserLocal(uploadMsg, acceptType, "");
        }

        @ProguardKeep
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooserLocal(uploadMsg, acceptType, capture);
        }

        /** The form the WebView calls from Android 5 on: the chosen file goes back as a one-file array (null when none). */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
            ValueCallback<Uri> chosen = uri -> filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            openFileChooserLocal(chosen, String.join(";", params.getAcceptTypes()), "");
            // True only when this request became the pending one; false tells the WebView no
            // chooser was shown because another request was already pending.
            return uploadCallback == chosen;
        }
    }

}
