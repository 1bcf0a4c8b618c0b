/*
 * Web page screen whose title bar carries a share button for the page being shown. The launch
 * helpers pack the page title, address, a lead id and an origin flag into arguments for the host
 * activity, and readArguments reads the lead id and flag back. A click hands those values, with
 * the inherited displayed address and page title, to a share dialog that is created once and
 * reused. The address and the flag also decide the name returned by getPageName.
 */
package com.meltavex.estate.android.thirdshare;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.webview.BaseWebViewFragment;

public class ShareWebViewFragment extends BaseWebViewFragment {
    private long leadId;
    private ShareEstateDialog shareDialog;
    private int fromType;
	/**
	 * 启动H5 WEB 页面
	 */
	public static void launch(Context context, String titleMiddle, String url, long id) {
		// Plain launches pass -1 as the origin flag, which matches neither named case in
		// getPageName.
		launchWithFromType(context, titleMiddle, url, id, -1);
	}

	public static void launchWithFromType(Context context, String titleMiddle, String url, long id, int fromType) {
		// The keys "lead_id" and "fromtype" must match the ones readArguments reads back.
		Bundle args = new Bundle();
		args.putString("titleMiddle", titleMiddle);
		args.putString("url", url);
		args.putBoolean("orientationSensor", false);
		args.putBoolean("needResetTitle",true);
		args.putLong("lead_id", id);
		args.putInt("fromtype", fromType);
		TerminalIAcitvity.launchPage(context, ShareWebViewFragment.class, args);
	}

    @Override
    public void onEnterStarted() {
        getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onEnterStarted();
    }

    @Override
    public View createTitleView(final Context context, ViewGroup container) {
        ImageView shareButton = TitleBarUtils.createPlainImageView(context);
        shareButton.setImageResource(R.drawable.webview_third_share);
        // The word fills nearly the whole button; the right bar margin keeps it off the screen's edge.
        shareButton.setLayoutParams(TitleBarUtils.createRightMarginParams());
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaProvider.trackEvent("More_Website","Click Website_Share");
                // The dialog is built on the first click and kept, but its data is set again on
                // every click, so it always shares the page currently displayed.
                if (shareDialog == null) {
                    shareDialog = new ShareEstateDialog(context);
                }
                shareDialog.setShareData(leadId, displayUrl, pageTitle ,fromType);
                shareDialog.show();
            }
        });
	  return shareButton;
    }


    @Override
    public String getPageName() {
        // The site address wins: if the URL equals the configured site URL the name is
        // "More_Website" whatever the flag; otherwise flag 1 gives "Activities_Listing Page" and
        // any other value gives null.
        if (url != null && url.equals(SettingManager.getInstance().getSiteUrl())) {
            return "More_Website";
        } else if (fromType == 1) {
            return "Activities_Listing Page";
        }
        return null;
    }
    @Override
    protected void readArguments() {
        super.readArguments();
        if (arguments != null) {
            // A missing key reads as 0 from the Bundle, so both values become 0 when the arguments
            // lack them.
            leadId = arguments.getLong("lead_id");
            fromType = arguments.getInt("fromtype");
        }
    }
}
