/*
 * Calls the page's changeBtnState(2) script in the assigned fragment's WebView.
 */
package com.meltavex.estate.android.webview;

// 通知页面切换按钮状态
class ChangeBtnStateTask implements Runnable {
    BaseWebViewFragment fragment;

    @Override
    public void run() {
        fragment.webView.loadUrl("javascript:changeBtnState(2)");
    }
}
