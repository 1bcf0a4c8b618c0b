/*
 * Shows the virtual-number terms page in a web view, with an optional cancel and agree bar at the
 * bottom. The starter methods pack the page address, title and flags into an arguments bundle, and
 * startTermsForResult also packs the caller's callback as a Parcelable. onEnterCreated reads the
 * bar flag and the callback back. Each button reports the choice to the callback, if there is one,
 * and then closes the page.
 */
package com.meltavex.estate.android.more.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.util.CallMsgInterfaceUtil;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.webview.BaseWebViewFragment;

public class VirtualNumberTermsNexmo extends BaseWebViewFragment {

    private View rootView;

    private TextView cancelText;
    private TextView agreeText;

    public RelativeLayout bottomLayout;

    /**
     * Read from the needBottom argument; false keeps the accept and cancel bar hidden.
     */
    private boolean needBottom = false;

    /**
     * Caller's callback taken from the bundle. It is null when the page was started through
     * startTerms, so the buttons then only close the page.
     */
    private CallMsgInterfaceUtil.VirtualNumberTermsNexmoInterface nexmoInterface;

    private void bindButtons() {

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The callback runs first, then the page closes through goBack.
                if (nexmoInterface != null)
                    nexmoInterface.onTermsRejected();

                getHostActivity().goBack();
            }
        });

        agreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (nexmoInterface != null)
                    nexmoInterface.onTermsAccepted();

                getHostActivity().goBack();
            }
        });
    }

    private void initViews(View rootView) {

        webView = rootView.findViewById(R.id.webView_virtual_number_terms_nexmo);
        cancelText = rootView.findViewById(R.id.virtual_number_terms_nexmo_cancel);
        agreeText = rootView.findViewById(R.id.virtual_number_terms_nexmo_agree);

        bottomLayout = rootView.findViewById(R.id.virtual_number_terms_nexmo_bottom);

        if (needBottom)
            bottomLayout.setVisibility(View.VISIBLE);
        else
            bottomLayout.setVisibility(View.GONE);

        initWebSettings();

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);

                // A progress of 100 hides the loading view, and any lower value shows it again.
                // The visibility checks avoid repeated show or hide calls.
                if (progress >= 100) {
                    if (isLoadingVisible()) {
                        hideLoadingView();
                    }
                } else {
                    if (!isLoadingVisible()) {
                        showLoadingView();
                    }
                }
            }
        });
    }

    public static void startTerms(Context context, boolean needBottom) {

        Bundle bundle = new Bundle();

        bundle.putBoolean("needBottom", needBottom);
        bundle.putString("url", "https://app.example/api/dialer-server/virtual-number/privacy");
        bundle.putString("titleMiddle", context.getString(R.string.virtual_number_terms_nexmo));
        bundle.putBoolean("needResetTitle", false);
        bundle.putBoolean("needClose", false);

        TerminalIAcitvity.launchPage(context, VirtualNumberTermsNexmo.class, bundle);
    }

    /**
     * Same arguments as startTerms plus the callback. Inside a BaseActivity the page opens as a
     * fragment of that activity; any other context goes through TerminalIAcitvity.
     */
    public static void startTermsForResult(Context context, boolean needBottom, CallMsgInterfaceUtil.VirtualNumberTermsNexmoInterface vntni) {

        Bundle bundle = new Bundle();

        bundle.putBoolean("needBottom", needBottom);
        bundle.putString("url", "https://app.example/api/dialer-server/virtual-number/privacy");
        bundle.putString("titleMiddle", context.getString(R.string.virtual_number_terms_nexmo));
        bundle.putBoolean("needResetTitle", false);
        bundle.putBoolean("needClose", false);
        bundle.putParcelable("nexmoInterface", vntni);

        if (context instanceof BaseActivity) {
            ((BaseActivity)context).startFragmentInternal(VirtualNumberTermsNexmo.class, bundle, null);
        } else {
            TerminalIAcitvity.launchPage(context, VirtualNumberTermsNexmo.class, bundle);
        }

    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);

        // Both starters always put needBottom, so this guard only skips argument bundles built
        // elsewhere. Without the key the bar stays hidden and no callback is set.
        if (arguments != null && arguments.containsKey("needBottom")) {

            needBottom = arguments.getBoolean("needBottom");
            nexmoInterface = arguments.getParcelable("nexmoInterface");
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.virtual_number_terms_nexmo, container);
        showLoading((ViewGroup) rootView);

        // initViews must run before bindButtons, which uses the buttons that initViews looks up.
        initViews(rootView);
        bindButtons();

        return rootView;
    }
}
