/*
 * Shows one archived email of a lead and lets the user step to neighbouring emails with up and
 * down arrows in the title bar. onCreateView binds the views, reads the fragment arguments and
 * registers two broadcast receivers. onViewCreated then fetches with "enter"; the arrows fetch
 * with "up" or "down", passing the stored queryId. A successful response updates the navigation
 * flags and lead fields, then showArchivedEmail runs on the UI thread and binds headers, the HTML
 * body, attachments and the publisher view. onEnterDestroyed unregisters both receivers and
 * destroys the WebView.
 */
package com.meltavex.estate.android.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.model.Email;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.webview.BaseWebViewFragment;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.WebViewUtil;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;
import io.github.inflationx.calligraphy3.TypefaceUtils;

public class EmailPreviewFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout rootView;
    private LinearLayout attachmentContainer;
    private EmailPublisherView publisherView;
    /**
     * Boxed flag: it defaults to true, is overwritten by readArguments, and is unboxed in
     * updatePublisherVisibility.
     */
    private Boolean showPublisher = true;

    private WebView mailWebView;
    private TextView fromNameView;
    private TextView subjectView;

    private TextView timeView;
    private TextView detailsView;
    private TextView toView;
    private TextView ccView;
    private ImageView upIcon;
    private ImageView downIcon;


    private ScrollView scrollView;

    private LinearLayout toListLayout;
    private TextView itemCountView;

    /**
     * Flipped on each tap of the details link; true means the cc line may show and the To line has
     * no line limit.
     */
    private boolean expanded;
    private long leadId;
    private String leadEmail;
    private String leadName;

    private View webViewDivider;

    /**
     * Starts from the arguments and is replaced by each loaded email's queryId, so "up" and "down"
     * fetches are relative to the email now shown.
     */
    private String queryId;
    private int commCount;
    private boolean showTopCell;

    /**
     * Both navigation flags are rewritten by every successful response and read only by
     * updateUpDownButtons.
     */
    private boolean upAvailable = false;
    private boolean downAvailable = false;

    /**
     * True only once createTitleView has inflated the arrow icons; updateUpDownButtons checks it
     * so it never touches null icons.
     */
    private boolean rightViewEnabled = false;

    /**
     * -1 when the argument is absent; 2 and 3 turn on the arrow icons, and the value is passed on
     * to LeadEmailCoverageFragment.
     */
    private int fromType = -1;

    @Override
    public void onEnterStarted() {
        getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onEnterStarted();
    }
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        loadInitialData();
    }

    @Override
    public View createTitleView(Context context, ViewGroup parent) {
        // Only the two arrow-enabled entry types get the custom right view; every other type falls
        // back to the base title view.
        if (fromType == 2 || fromType == 3) {
            rightViewEnabled = true;
            LinearLayout rightView = (LinearLayout) getHostActivity().getLayoutInflater().inflate(R.layout.email_preview_right_view, null);
            upIcon = (ImageView) rightView.findViewById(R.id.email_preview_right_up_iv);
            downIcon = (ImageView) rightView.findViewById(R.id.email_preview_right_down_iv);
            upIcon.setOnClickListener(this);
            downIcon.setOnClickListener(this);
            return rightView;
        }
        return super.createTitleView(context, parent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.email_preview_right_up_iv:
                fetchEmailPreview("up");
                break;
            case R.id.email_preview_right_down_iv:
                fetchEmailPreview("down");
                break;
            case R.id.to_list_ll:
                // Opens the lead's email list using leadId, leadName and commCount as cached from
                // the last response.
                LeadEmailCoverageFragment.start(getHostActivity(), leadId, leadName, commCount, fromType);
                break;
        }
    }

    private void loadInitialData() {
        fetchEmailPreview("enter");
    }

    /**
     * from is "enter", "up" or "down" and is sent with leadId and the current queryId. The loading
     * view is hidden first, so it also goes away when the handler returns early.
     */
    private void fetchEmailPreview(String from) {
        showLoadingView();
        ServiceProvider.getNextEmail(leadId, queryId, from, new INetResponse() {
            @Override
            public void handleResult(INetRequest req, JsonValue jsonValue) {
                hideLoadingView();
                if (Methods.noError(jsonValue)) {
                    JsonObject jsonObject = (JsonObject) jsonValue;
                    if (jsonObject == null) {
                        return;
                    }
                    JsonObject data = jsonObject.getJsonObject("data");
                    if (data == null) {
                        return;
                    }

                    JsonObject status = jsonObject.getJsonObject("status");
                    if (status == null) {
                        return;
                    }
                    // A status without "code" counts as 0. Code 700000 shows the no-lead dialog
                    // and returns before any field is updated.
                    int code = 0;
                    if (status.containsKey("code")) {
                        code = (int)status.getNum("code");
                    }

                    if (code == 700000) {
                        runOnUiThreadIfAttached(new Runnable() {
                            @Override
                            public void run() { showNoLeadDialog(); }
                        });
                        return;
                    }
                    // Missing keys fall back to false, "" and 0, so values from the previous email
                    // are always replaced rather than kept.
                    upAvailable = data.containsKey("upAvailable") && data.getBool("upAvailable");
                    downAvailable = data.containsKey("downAvailable") && data.getBool("downAvailable");
                    leadEmail = data.containsKey("leadEmail")? data.getString("leadEmail") : "";
                    leadName = data.containsKey("leadName")? data.getString("leadName") : "";
                    commCount = data.containsKey("commCount")? (int)data.getNum("commCount") : 0;
                    JsonObject adata = null;
                    if (data.containsKey("archive")) {
                        adata = data.getJsonObject("archive");
                    }

                    // Without an archive object nothing is rebound, although the flags and lead
                    // fields above have already been updated.
                    if (adata != null) {
                        final JsonObject archiveObject = adata;
                        runOnUiThreadIfAttached(new Runnable() {
                            @Override
                            public void run() {
                                showArchivedEmail(archiveObject);
                            }
                        });
                    }
                    // Sent after every successful response that is not code 700000, whether or not
                    // an archive was present.
                    EstateApplication.getContext().sendBroadcast(new Intent("update_chime_communication_action"));
                }
            }
        });
    }

    /**
     * With no arguments bundle, every field keeps its initial value. A missing query_id leaves
     * queryId null, and missing keys otherwise default to showPublisher true, fromType -1, leadId
     * 0 and showTopCell true.
     */
    private void readArguments() {
        Bundle args = this.arguments;
        if (args != null) {
            queryId = args.getString("query_id");
            showPublisher = args.getBoolean("show_email_publish", true);
            fromType = args.getInt("from_type", -1);
            leadId = args.getLong("lead_id", 0);
            showTopCell = args.getBoolean("is_show_top_cell", true);
        }
    }

    private void updatePublisherVisibility() {
        if (showPublisher) {
            publisherView.setVisibility(View.VISIBLE);
        } else {
            publisherView.setVisibility(View.GONE);
        }
    }

    /**
     * Both arrows are shown if either direction exists, and each is enabled only for its own
     * direction. For example, upAvailable true and downAvailable false leaves both visible with
     * down disabled; both false hides both.
     */
    private void updateUpDownButtons() {
        if (!rightViewEnabled) {
            return;
        }

        if (upAvailable || downAvailable) {
            upIcon.setVisibility(View.VISIBLE);
            downIcon.setVisibility(View.VISIBLE);
        } else {
            upIcon.setVisibility(View.GONE);
            downIcon.setVisibility(View.GONE);
        }

        if (upAvailable) {
            upIcon.setEnabled(true);
        } else {
            upIcon.setEnabled(false);
        }

        if (downAvailable) {
            downIcon.setEnabled(true);
        } else {
            downIcon.setEnabled(false);
        }
    }

    /**
     * Each registration here is matched by an unregister in onEnterDestroyed.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_update_email_preview_after_send_email");
        getHostActivity().registerReceiver(updateReceiver, intentFilter);

        IntentFilter closeFilter = new IntentFilter();
        closeFilter.addAction("close_email_preview_action");
        getHostActivity().registerReceiver(closeReceiver, closeFilter);

    }

    /**
     * Finishes the host activity when the close action arrives; the action is checked again even
     * though the filter already restricts it.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("close_email_preview_action")) {
                getHostActivity().finish();
            }
        }
    };

    /**
     * After an email is sent, reloads with "enter" using the current queryId.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fetchEmailPreview("enter");
        }
    };

    /**
     * Tells other receivers which email, by uniform id, has just been opened.
     */
    private void sendEmailOpenedBroadcast(String emailId) {
        Intent i = new Intent("email_opened_action");
        i.putExtra("uniform_id", emailId);
        getHostActivity().sendBroadcast(i);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // With a non-null container, inflate attaches the layout and returns the container itself,
        // which is then cast to RelativeLayout.
        rootView = (RelativeLayout) inflater.inflate(R.layout.email_fragment_ly, container);
        toListLayout = (LinearLayout) rootView.findViewById(R.id.to_list_ll);
        itemCountView = (TextView) rootView.findViewById(R.id.item_count_tv);
        attachmentContainer = (LinearLayout) rootView.findViewById(R.id.root_container);
        publisherView = (EmailPublisherView) rootView.findViewById(R.id.publisher_view);
        mailWebView = (WebView) rootView.findViewById(R.id.mail_webview);
        scrollView = (ScrollView) rootView.findViewById(R.id.scoll_list);

        fromNameView = (TextView) rootView.findViewById(R.id.from_name_tv);
        subjectView = (TextView) rootView.findViewById(R.id.thread_subject_tv);
        webViewDivider = rootView.findViewById(R.id.webview_divider);

        timeView = (TextView) rootView.findViewById(R.id.email_time);
        detailsView = (TextView) rootView.findViewById(R.id.details);
        toView = (TextView) rootView.findViewById(R.id.email_to_tv);
        ccView = (TextView) rootView.findViewById(R.id.email_cc_tv);

        detailsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cc line is shown only when it has text, so an email without cc keeps it
                // hidden even when expanded.
                expanded = !expanded;
                if (expanded) {
                    if (ccView.length() > 0) {
                        ccView.setVisibility(View.VISIBLE);
                    }
                    toView.setMaxLines(Integer.MAX_VALUE);
                    detailsView.setText(R.string.hide);
                } else {
                    ccView.setVisibility(View.GONE);
                    toView.setMaxLines(1);
                    detailsView.setText(R.string.more);
                }
            }
        });
        toListLayout.setOnClickListener(this);
        // readArguments must run before updatePublisherVisibility, which reads showPublisher.
        readArguments();
        updatePublisherVisibility();

        setTitle(getHostResources().getString(R.string.common_email));
        // This loading state is cleared by hideLoadingView in the response handler.
        showLoading(rootView);

        registerReceivers();

        return rootView;
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        hideLoadingView();
        if (updateReceiver != null) {
            getHostActivity().unregisterReceiver(updateReceiver);
        }

        if (closeReceiver != null) {
            getHostActivity().unregisterReceiver(closeReceiver);
        }

        // The WebView is detached from attachmentContainer, if it is a child there, before it is
        // destroyed and the field set to null.
        if (attachmentContainer != null) {
            attachmentContainer.removeView(mailWebView);
        }

        if (mailWebView != null) {
            mailWebView.removeAllViews();
            mailWebView.loadUrl("");
            mailWebView.freeMemory();
            mailWebView.destroy();
            mailWebView = null;
        }
    }

    @Override
    public String getPageName() {
        return "leaddetail_emaillist";
    }

    /**
     * An OK-only dialog without a title, whose OK button finishes the host activity.
     */
    private void showNoLeadDialog() {
        CommonCenterDialog dialog = new CommonCenterDialog(getHostActivity());
        dialog.setBody(getHostResources().getString(R.string.leadd_detail_no_lead_tips));
        dialog.setTitleVisible(false);
        dialog.setCancelVisible(false);

        dialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
            @Override
            public void onOk() {
                getHostActivity().finish();
            }
        });
        dialog.show();
    }

    /**
     * Returns null when there is no cc. Each contact contributes its name, or its address when the
     * name is empty, joined by "," with no space. For example, a named contact "N" and an unnamed
     * "a@b" give "Cc: N,a@b". The colour span starts at index 4, after "Cc: ", and the font span
     * covers the whole text.
     */
    private SpannableStringBuilder buildCcText(Email email) {
        if (email == null || email.cc == null || email.cc.size() == 0) {
            return null;
        }

        SpannableStringBuilder ss = new SpannableStringBuilder("Cc: ");
        for (int i = 0; i < email.cc.size(); i++) {
            Email.EmailContact cc = email.cc.get(i);
            if (!TextUtils.isEmpty(cc.name)) {
                ss.append(cc.name);
            } else {
                ss.append(cc.emailAddr);
            }

            if (i != email.cc.size() - 1) {
                ss.append(",");
            }
        }

        ss.setSpan(new ForegroundColorSpan(getHostResources().getColor(R.color.common_color_16a0f8)),
         4, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new CalligraphyTypefaceSpan(TypefaceUtils.load(EstateApplication.getContext().getAssets(),"fonts/SF_Light.otf")), 0,
                ss.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    /**
     * Built the same way as buildCcText from emailTo. A null result clears the To line when
     * setText receives it.
     */
    private SpannableStringBuilder buildToText(Email email) {
        if (email == null || email.emailTo == null || email.emailTo.size() == 0) {
            return null;
        }

        SpannableStringBuilder ss = new SpannableStringBuilder("To: ");
        for (int i = 0; i < email.emailTo.size(); i++) {
            Email.EmailContact to = email.emailTo.get(i);
            if (!TextUtils.isEmpty(to.name)) {
                ss.append(to.name);
            } else {
                ss.append(to.emailAddr);
            }

            if (i != email.emailTo.size() - 1) {
                ss.append(",");
            }
        }

        ss.setSpan(new ForegroundColorSpan(getHostResources().getColor(R.color.common_color_16a0f8)),
                4, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new CalligraphyTypefaceSpan(TypefaceUtils.load(EstateApplication.getContext().getAssets(),"fonts/SF_Light.otf")), 0,
                ss.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private void bindEmail(Email email) {
        // The sender's display name is preferred; the raw sender address is the fallback.
        if (!TextUtils.isEmpty(email.emailFromName)) {
            fromNameView.setText(email.emailFromName);
        } else {
            fromNameView.setText(email.emailFrom);
        }

        if (!TextUtils.isEmpty(email.subject)) {
            subjectView.setText(email.subject);
        } else {
            subjectView.setText(R.string.lead_time_line_no_subject);
        }

        timeView.setText(DateFormat.formatMonthDayOptional(email.sendDate, true, true));

        toView.setText(buildToText(email));
        SpannableStringBuilder ccText = buildCcText(email);
        // ccView is cleared when there is no cc text.
        if (!TextUtils.isEmpty(ccText)) {
            ccView.setText(ccText);
        } else {
            ccView.setText("");
        }

        // loadHtmlBody, and with it updateDetailsToggle, runs only for a non-empty body; otherwise
        // only the divider is hidden and the WebView is not reloaded.
        if (TextUtils.isEmpty(email.htmlBody)) {
            webViewDivider.setVisibility(View.GONE);
        } else {
            webViewDivider.setVisibility(View.VISIBLE);
            loadHtmlBody(email);
        }

        // The loop walks backwards so that removeViewAt never shifts children not yet visited;
        // only AttachmentView children are removed.
        for (int i = attachmentContainer.getChildCount() - 1; i >= 0; i--) {
            if (attachmentContainer.getChildAt(i) instanceof AttachmentView) {
                attachmentContainer.removeViewAt(i);
            }
        }

        // New attachment views are appended after every existing child of the container.
        if (email.attachments != null) {
            for (int i = 0; i < email.attachments.size(); i++) {
                Email.EmailAttachment attachment = email.attachments.get(i);
                AttachmentView attachmentView = (AttachmentView) LayoutInflater
                        .from(getHostActivity()).inflate(R.layout.attachment_item,
                                attachmentContainer, false);
                attachmentView.bindAttachment(attachment);
                attachmentContainer.addView(attachmentView);
            }
        }
    }

    private void showArchivedEmail(JsonObject adata) {
        if (adata == null) {
            return;
        }

        // replyToLeadEmail takes the leadEmail of the latest response; EmailPublisherView.reply
        // later uses it as the recipient.
        Email email = Email.fill(adata);
        email.replyToLeadEmail = leadEmail;

        // queryId is updated before anything else, so the next arrow fetch starts from this email.
        queryId = email.queryId;
        updateUpDownButtons();

        // The count row is shown only when showTopCell is set and commCount > 0. A count of 1 uses
        // email_item_count and 3 uses email_item_counts, with the count as the format argument.
        if (showTopCell && commCount > 0) {
            itemCountView.setText(getHostActivity().getResources().getString(commCount > 1 ? R.string.email_item_counts : R.string.email_item_count, commCount));
            toListLayout.setVisibility(View.VISIBLE);
        } else {
            toListLayout.setVisibility(View.GONE);
        }

        // Resets the scroll so each newly bound email starts at the top.
        scrollView.scrollTo(0, 0);
        bindEmail(email);
        publisherView.setEmail(email, leadId);
        sendEmailOpenedBroadcast(email.uniformId);
    }

    private void updateDetailsToggle() {


        // The details link is hidden when the To line fits on one line and there is no cc text.
        if (toView.getLineCount() <= 1 && ccView.length() <= 0) {
            detailsView.setVisibility(View.GONE);
        } else {
            detailsView.setVisibility(View.VISIBLE);
        }

        // With the WebView visible the header starts collapsed; otherwise it starts expanded.
        if (mailWebView.getVisibility() == View.VISIBLE) {
            ccView.setVisibility(View.GONE);
            toView.setMaxLines(1);
            detailsView.setText(R.string.more);
        } else {
            if (ccView.length() > 0) {
                ccView.setVisibility(View.VISIBLE);
            }
            toView.setMaxLines(Integer.MAX_VALUE);
            detailsView.setText(R.string.hide);
        }
    }

    private void loadHtmlBody(Email email) {
        // Every link is consumed here: geo links do nothing and all others open in
        // BaseWebViewFragment with an empty title. Returning true keeps the WebView itself from
        // navigating.
        mailWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                if (!TextUtils.isEmpty(url) && url.startsWith("geo:")) {
                    // geo links are swallowed without opening anything
                    return true;
                }
                BaseWebViewFragment.openTitledUrlWithMode(getHostActivity(), "", url, true);
                return true;
            }
        });
        updateDetailsToggle();
        mailWebView.getSettings().setDefaultTextEncodingName("utf-8");
        // TEXT_AUTOSIZING needs KitKat (API 19) or later; older devices use NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mailWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            mailWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        // The body is wrapped by WebViewUtil.wrapHtml and loaded as UTF-8 HTML with an empty base
        // URL and no history URL.
        mailWebView.loadDataWithBaseURL("", WebViewUtil.wrapHtml(email.htmlBody),
                "text/html; charset=utf-8", "utf-8", null);
    }
}
