package com.meltavex.estate.android.webview;

class BaseWebViewTestFragment$RenRenWebViewClient$1 implements Runnable {
    final BaseWebViewTestFragment.RenRenWebViewClient client;

    BaseWebViewTestFragment$RenRenWebViewClient$1(final BaseWebViewTestFragment.RenRenWebViewClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        this.client.getFragment().webView.loadUrl("javascript:changeBtnState(2)");
    }
}
