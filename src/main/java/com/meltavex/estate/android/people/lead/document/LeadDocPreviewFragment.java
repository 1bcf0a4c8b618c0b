/*
 * Shows a full-screen preview of one lead document, received as a serialized argument, and picks a
 * renderer by the document's type. Pictures load straight from their URL into the image view. PDF
 * and text files are first downloaded to a local file keyed by document id, then shown in the PDF
 * view or loaded into the WebView. Office types and every other type go to the WebView through an
 * online viewer iframe. onCreateView binds the views, reads the arguments and configures the
 * WebView before onViewCreated renders; any download, render or web error hides all renderers
 * behind a "cannot preview" panel, and taps toggle the title and bottom bars.
 */
package com.meltavex.estate.android.people.lead.document;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.chat.DownloadBackgroundBaseInfo;
import com.meltavex.estate.android.chat.DownloadBackgroundManager;
import com.meltavex.estate.android.chat.OnBackgroundDownloadListener;
import com.meltavex.estate.android.people.lead.detail.DocInfoWindowView;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadDetailDocBottomView;
import com.meltavex.estate.android.transaction.document.DocumentModel;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.ClickUtil;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.AutoAttachRecyclingImageView;

import java.io.File;

public class LeadDocPreviewFragment extends BaseFragment implements OnPageChangeListener, OnErrorListener, View.OnClickListener {

    private PDFView pdfView;
    private ViewStub emptyViewStub;
    private ViewGroup emptyView;
    private AutoAttachRecyclingImageView imageView;
    private WebView webView;
    private View bottomBar;
    private LeadDetailDocBottomView bottomView;

    private DocumentModel document;
    private boolean hasLender;
    private String localPath;

    /**
     * Last page reported by the PDF view. loadPdf opens at this page, so a reload returns to where
     * the reader was.
     */
    int pageIndex = 0;
    /**
     * Starts false, so the first toggleBars call hides the bars.
     */
    boolean barVisible;
    private DocInfoWindowView infoWindow;

    /**
     * Downloads doc.url to localPath, which loadDocument must set first. On success the saved file
     * is rendered by type; on failure the error panel is shown. Both callbacks post their view
     * work through runOnUiThreadIfAttached.
     */
    private void downloadDocument(DocumentModel doc) {
        if (!isDetached())
            showLoadingView();
        final DownloadBackgroundBaseInfo downloadInfo = new DownloadBackgroundBaseInfo();
        downloadInfo.downloadUrl = doc.url;
        downloadInfo.savePath = localPath;
        DownloadBackgroundManager manager = DownloadBackgroundManager.getInstance();
        manager.startDownload(downloadInfo, new OnBackgroundDownloadListener() {
            @Override
            public void onDownloadStart(DownloadBackgroundBaseInfo downloadBackgroundBaseInfo) {

            }

            @Override
            public void onDownloadSuccess(DownloadBackgroundBaseInfo downloadBackgroundBaseInfo) {
                hideLoadingView();
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        // Only PDF and text types reach this callback, because showPreview calls
                        // loadDocument for just those two types.
                        if (DocumentModel.isPdf(document.leadDocType)) {
                            showPdf();
                        } else if (DocumentModel.isTxt(document.leadDocType)) {
                            loadWebDocument(false);
                        }
                    }
                });
            }

            @Override
            public void onDownloadFailed(DownloadBackgroundBaseInfo downloadBackgroundBaseInfo) {
                hideLoadingView();
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        showLoadError();
                    }
                });
            }

            @Override
            public void onDownloadPause(DownloadBackgroundBaseInfo downloadBackgroundBaseInfo) {

            }

            @Override
            public void onDownloadProgress(DownloadBackgroundBaseInfo downloadBackgroundBaseInfo, int i, long l) {

            }
        }, false);
    }

    private void loadDocument() {
        // The cache path is the "file" directory plus docId, an underscore and the last path
        // segment of docName. For example, docId 42 and docName "a/b.pdf" give ".../42_b.pdf". A
        // file already at that path is rendered without downloading.
        localPath = Methods.getFilesDirPath("file") + File.separator + document.docId + "_" + new File(document.docName).getName();
        File file = new File(localPath);
        if (!file.exists()) {
            downloadDocument(document);
        } else {
            if (DocumentModel.isPdf(document.leadDocType)) {
                showPdf();
            } else if (DocumentModel.isTxt(document.leadDocType)) {
                loadWebDocument(false);
            }
        }
    }

    /**
     * Reads the serialized document and the lender flag. With no arguments, document stays null
     * and loadContent renders nothing.
     */
    private void readArguments() {
        Bundle arguments = this.arguments;
        if (arguments != null) {
            document = (DocumentModel) arguments.getSerializable("doc");
            hasLender = this.arguments.getBoolean("hasLender");
        }
    }

    private void setupWebView() {
        // Links followed inside a page stay in this WebView through PreviewDocWebViewClient.
        // JavaScript and DOM storage serve the online viewer pages, and file access serves local
        // text files loaded by file URL.
        webView.setWebViewClient(new PreviewDocWebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
    }

    /**
     * When office is true, document.url is wrapped in an iframe pointing at the Office web viewer.
     * When it is false, the Google Docs viewer is used instead, except for text types, which load
     * the downloaded local file and leave the iframe unused. The iframe HTML is passed in through
     * loadData.
     */
    private void loadWebDocument(boolean office) {
        setViewVisibility(false, false, true);
        String officePreviewUrl = "https://view.officeapps.live.com/op/view.aspx?src=";
        String googlePreviewUrl = "https://docs.google.com/gview?url=";
        String url = "<iframe src='" + (office ? officePreviewUrl : googlePreviewUrl) +
                document.url + "&embedded=true' " +
                "width='100%' height='100%'  style='border: none;'></iframe>";
        if (office) {
            webView.loadData(url, "text/html", "UTF-8");
        } else if (DocumentModel.isTxt(document.leadDocType)) {
            webView.loadUrl("file:///" + localPath);
        } else {
            webView.loadData(url, "text/html", "UTF-8");
        }
    }

    private void showPdf() {
        setViewVisibility(true, false, false);
        loadPdf();
    }

    private void showImage() {
        // Images skip the download step and load straight from the document URL, with a
        // placeholder shown while loading and on failure.
        setViewVisibility(false, true, false);
        LoadOptions loadOptions = new LoadOptions();
        loadOptions.stubImage = R.drawable.image_default;
        loadOptions.imageOnFail = R.drawable.image_default;
        imageView.loadImage(document.url, loadOptions, null);
    }

    /**
     * Sets all three renderers together, so at most one of them is visible. showLoadError passes
     * false for all three.
     */
    private void setViewVisibility(boolean pdf, boolean image, boolean web) {
        pdfView.setVisibility(pdf ? View.VISIBLE : View.GONE);
        imageView.setVisibility(image ? View.VISIBLE : View.GONE);
        webView.setVisibility(web ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs both a URL and a name; if either is empty, no renderer is chosen. Pictures load as
     * images, PDF and text files download first, Excel, PowerPoint and Word go to the Office
     * viewer, and everything else goes to the Google viewer.
     */
    private void showPreview() {
        if (document != null) {
            if (!TextUtils.isEmpty(document.url) && !TextUtils.isEmpty(document.docName)) {
                if (DocumentModel.isPicture(document.leadDocType)) {
                    showImage();
                } else if (DocumentModel.isPdf(document.leadDocType)) {
                    loadDocument();
                } else if (DocumentModel.isTxt(document.leadDocType)) {
                    loadDocument();
                } else if (DocumentModel.isExcel(document.leadDocType) ||
                        DocumentModel.isPpt(document.leadDocType) ||
                        DocumentModel.isWord(document.leadDocType)) {
                    loadWebDocument(true);
                } else {
                    loadWebDocument(false);
                }
            }
        }
    }

    /**
     * Entry point for opening the preview. The bundle keys must match the ones readArguments
     * reads.
     */
    public static void start(Context context, DocumentModel document, boolean hasLender) {
        Bundle args = new Bundle();
        args.putSerializable("doc", document);
        args.putBoolean("hasLender", hasLender);
        TerminalIAcitvity.launchPage(context, LeadDocPreviewFragment.class, args);
    }

    private void showUnsupported() {
        // A ViewStub can be inflated only once, so the panel is built on the first call and reused
        // afterwards. Its button hands the document to bottomView to be opened in another app.
        if (emptyView == null) {
            emptyView = (ViewGroup) emptyViewStub.inflate();
            ((ImageView) emptyView.findViewById(R.id.empty_image))
                    .setImageResource(R.drawable.lead_doc_can_not_be_previewd);
            ((TextView) emptyView.findViewById(R.id.empty_text))
                    .setText(R.string.tip_lead_doc_can_not_preview);
            TextView button = (TextView) emptyView.findViewById(R.id.bottom_btn);
            button.setVisibility(View.VISIBLE);
            button.setText(R.string.open_in_other_app);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomView.openDocument(document);
                }
            });
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the current flag, then flips it. Starting from false, the first tap hides the title
     * and bottom bars and sets the flag to true; the next tap shows the bars again.
     */
    private void toggleBars() {
        setTitleBarVisible(barVisible);
        bottomBar.setVisibility(barVisible ? View.VISIBLE : View.GONE);
        barVisible = !barVisible;
    }

    private void showLoadError() {
        // Shows the panel first, then hides every renderer.
        showUnsupported();
        setViewVisibility(false, false, false);
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        // Keeps the soft keyboard hidden, and lets the window resize if the keyboard does appear.
        getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void loadPdf() {
        // localPath must point at a file that has already been downloaded. Page changes and load
        // errors come back to this fragment.
        pdfView.fromFile(new File(localPath))
                .defaultPage(pageIndex)
                .enableSwipe(true)
                .onPageChange(this)
                .onError(this)
                .load();
    }

    private void loadContent() {
        if (document != null) {
            setTitle(document.docName);
            showPreview();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadContent();
        // bottomView was built in onCreateView and receives the same document and lender flag.
        bottomView.setDocument(document, hasLender);
    }

    @Override
    public View createTitleView(final Context context, ViewGroup parent) {
        final ImageView infoButton = TitleBarUtils.createPlainImageView(context);
        infoButton.setImageResource(R.drawable.icon_info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is created on the first tap and reused afterwards. Fast repeat taps,
                // and taps while the popup is already showing, are ignored.
                if (infoWindow == null)
                    infoWindow = new DocInfoWindowView(context);
                if (!ClickUtil.isFastClick() && !infoWindow.isShowing()) {
                    infoWindow.bindDocument(document);
                    infoWindow.setOffset(-3, 8);
                    infoWindow.show(infoButton);
                }
            }
        });
        return infoButton;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request code 1 carries a new document name, which bottomView
        // reads out. A null name leaves the title unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            String newName = bottomView.readRenamedDocName(data);
            if (newName != null) {
                setTitle(newName);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both the image view and the PDF view use this listener, so a tap on either one toggles
        // the bars. The WebView uses the gesture detector instead.
        switch (v.getId()) {
            case R.id.imgView:
            case R.id.pdfView:
                toggleBars();
                break;
        }
    }

    @Override
    public void onError(Throwable t) {
        showLoadError();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Saved so that a later loadPdf call reopens on the same page.
        pageIndex = page;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.preview_lead_doc_fragment, container, false);
        pdfView = (PDFView) root.findViewById(R.id.pdfView);
        imageView = (AutoAttachRecyclingImageView) root.findViewById(R.id.imgView);
        webView = (WebView) root.findViewById(R.id.webView);
        emptyViewStub = (ViewStub) root.findViewById(R.id.empty_view_stub);
        bottomBar = root.findViewById(R.id.lead_detail_doc_bottom_ly);
        bottomView = new LeadDetailDocBottomView(root, getHostActivity());
        pdfView.setOnClickListener(this);
        imageView.setOnClickListener(this);
        // Single taps on the WebView are detected from the raw touch stream to toggle the bars.
        // The detector's result is returned, so any gesture it does not consume still reaches the
        // page.
        final GestureDetector gestureDetector = new GestureDetector(getHostActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                toggleBars();
                return true;
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        // The arguments are read and the WebView is configured before the view is returned, so
        // onViewCreated can render right away.
        readArguments();
        setupWebView();
        showLoading(root);
        return root;
    }

    /**
     * Keeps navigation inside the preview and maps page load events onto the loading view and the
     * error panel.
     */
    public class PreviewDocWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every navigated URL in this same view and reports it as handled, so no other
            // app takes over the link.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideLoadingView();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLoadingView();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older error callback: any error shows the error panel.
            showLoadError();
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only a failure of the main page shows the error panel. A failed image or script
            // inside the page is ignored.
            if (request.isForMainFrame()) {
                showLoadError();
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (request.isForMainFrame()) {
                showLoadError();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error ends the preview with the error panel.
            showLoadError();
        }
    }
}
