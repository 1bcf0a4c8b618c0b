/*
 * Shows a PDF from a URL, first downloading it into app storage when no local copy exists. After
 * the arguments are read, checkLocalFile derives the local path from the URL and posts either a
 * show or a download message to messageHandler. A finished download posts the show message, so
 * rendering always happens on the main looper. The current page is remembered so that a reload
 * opens at the same page.
 */
package com.meltavex.estate.android.more.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.chat.DownloadBackgroundBaseInfo;
import com.meltavex.estate.android.chat.DownloadBackgroundManager;
import com.meltavex.estate.android.chat.OnBackgroundDownloadListener;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;

import java.io.File;

public class PdfDocViewFragment extends BaseFragment implements OnPageChangeListener, OnErrorListener {
    private PDFView pdfView;
    private int currentPage = 0;
    private String fileUrl;
    private String fileName;
    private String localPath;

    /**
     * Message 2 renders the local file and message 4 starts the download; both run on the main
     * thread whatever thread sent them.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2: {
                    showPdf();
                    break;
                }
                case 4: {
                    downloadPdf();
                    break;
                }
            }
        }
    };

    public static void start(Context context, String url, String name){
        Bundle bundle=new Bundle();
        bundle.putString("path",url);
        bundle.putString("name",name);
        TerminalIAcitvity.launchPage(context, PdfDocViewFragment.class, bundle);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootLayout = (ViewGroup) inflater.inflate(R.layout.pdf_preview_layout, container);
        initPdfView(rootLayout);
        showLoading(rootLayout);
        return rootLayout;
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        readArguments();
        checkLocalFile();
    }

    @Override
    public void onEnterDestroyed() {
        // Drops queued show or download messages so none run after the page is gone.
        messageHandler.removeCallbacksAndMessages(null);
    }

    private void downloadPdf() {
        showLoadingView();
        DownloadBackgroundBaseInfo downloadInfo = new DownloadBackgroundBaseInfo();
        downloadInfo.downloadUrl = fileUrl;
        downloadInfo.savePath = localPath;
        Log.d("wht","savePath is " + downloadInfo.savePath);
        DownloadBackgroundManager manager = DownloadBackgroundManager.getInstance();
        // A download already running for this info is not started a second time; it reports to
        // this page instead.
        manager.startDownload(downloadInfo, new OnBackgroundDownloadListener() {
            @Override
            public void onDownloadStart(DownloadBackgroundBaseInfo info) {
                // The loading view is hidden once the download starts, succeeds or fails; progress
                // and pause are ignored.
                hideLoadingView();
            }

            @Override
            public void onDownloadProgress(DownloadBackgroundBaseInfo info, int total, long current) {

            }

            @Override
            public void onDownloadSuccess(DownloadBackgroundBaseInfo info) {
                hideLoadingView();
                Message message = messageHandler.obtainMessage();
                // Posted rather than called directly, so showPdf runs on the main thread.
                message.what = 2;
                messageHandler.sendMessage(message);
            }

            @Override
            public void onDownloadPause(DownloadBackgroundBaseInfo info) {

            }

            @Override
            public void onDownloadFailed(DownloadBackgroundBaseInfo info) {
                hideLoadingView();
            }
        }, false);
    }

    private void readArguments(){
        if(arguments != null){
            // checkLocalFile hashes fileUrl, so the path argument is required.
            fileUrl = arguments.getString("path");
            fileName = arguments.getString("name");
        }
    }

    private void checkLocalFile(){
        // The file name is the URL's hashCode, so the same URL always maps to the same file, and
        // reopening a downloaded document skips the download.
        localPath = Methods.getFilesDirPath("Pdf") + File.separator
                        + (fileUrl.hashCode()) +".pdf";
        if(Methods.fileExists(localPath)){
            Message message = messageHandler.obtainMessage();
            message.what = 2;
            messageHandler.sendMessage(message);
        }else {
            Message message = messageHandler.obtainMessage();
            message.what = 4;
            messageHandler.sendMessage(message);
        }
    }

    private void initPdfView(ViewGroup parentLayoutView){
        pdfView = parentLayoutView.findViewById(R.id.pdfView);
        setTitle(fileName);
    }

    private void showPdf() {
        pdfView.setVisibility(View.VISIBLE);
        pdfView.fromFile(new File(localPath))
                .defaultPage(currentPage)
                .enableSwipe(true)
                .onPageChange(PdfDocViewFragment.this)
                .onError(PdfDocViewFragment.this)
                .load();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        currentPage = page;
    }

    @Override
    public void onError(Throwable t) {
        // A load error only shows a toast; the view is left as it is.
        Methods.showToast(R.string.load_file_fail_tip, false);
    }
}
