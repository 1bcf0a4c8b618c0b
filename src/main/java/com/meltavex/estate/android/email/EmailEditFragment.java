/*
 * A compose-email screen that reads its launch arguments and fills the subject and body in one of
 * three ways: from a template request, from a shared-document request, or from a passed subject
 * and content, with an optional quote of the email being replied to. It then loads the user's
 * signature into a web view. When lead ids are present, it asks the server for sender candidates
 * and family-member addresses through callback objects, and those objects hand the results back on
 * the UI thread. Two broadcasts update the displayed To list and the collapsed Cc/Bcc summaries.
 * Sending checks the addresses, turns the edited body into HTML, appends the signature and the
 * optional quote, and posts it with the sender, To, Cc and Bcc strings. onCreateView binds every
 * view that initContent and the callbacks later use, so it has to run first.
 */
package com.meltavex.estate.android.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.network.APIResultTransformer;
import com.meltavex.estate.android.network.entity.EmailTemplateInfo;
import com.meltavex.estate.android.network.entity.EmailTemplateInfoResponse;
import com.meltavex.estate.android.people.lead.detail.model.FamilyMembersInfo;
import com.meltavex.estate.android.people.model.Email;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.FilteredArrayAdapter;
import com.meltavex.estate.android.ui.TokenCompleteTextView;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.ui.view.MultiAutoCompleteEmailView;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.SharedPrefHelper;
import com.meltavex.estate.android.view.UpgradeEmptyDialog;
import com.meltavex.estate.android.webview.BaseWebViewFragment;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.WebViewUtil;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class EmailEditFragment extends BaseFragment implements TokenCompleteTextView.TokenListener<String>, View.OnClickListener {

    /**
     * Package-private because FromEmailsRunnable fills it and attaches it to fromEmailWindow; its
     * selected position decides the sender used in sendEmail.
     */
    FromEmailListAdapter fromEmailListAdapter = new FromEmailListAdapter();
    private ToEmailWindowUtil toEmailWindow;
    /**
     * Filled with the family-member list in onFamilyMembersLoaded and shown by the To popup.
     */
    private ToEmailListAdapter toAdapter = new ToEmailListAdapter();
    /**
     * Drawn at the end of receiverEdit once family members are loaded; arrowWidth is subtracted
     * from the field width before addresses are ellipsized.
     */
    private Drawable arrowDrawable;
    private int arrowWidth;
    private boolean addOrDeleteFlag;
    public String toEmailWithDot = "";

    private LinearLayout rootLayout;
    private TextView sendButton;
    private View rootView;
    private EditText receiverEdit;
    private EditText subjectEdit;
    private EditText contentEdit;
    private CheckBox quoteCheckBox;
    private LinearLayout fromEmailLayout;
    private RelativeLayout toEmailLayout;
    /**
     * The hidden layouts and their address and "more" texts are the collapsed one-line summaries
     * that ShowHiddenCcBccViewReceiver shows in place of the token fields.
     */
    private LinearLayout ccHiddenLayout;
    private TextView ccAddressText;
    private TextView ccMoreText;
    private LinearLayout bccHiddenLayout;
    private TextView bccAddressText;
    private TextView bccMoreText;
    private TextView ccLabelText;
    private TextView bccLabelText;
    private View ccLayout;
    private View bccLayout;
    private View showCcBccButton;
    private View divider1;
    /**
     * A single suggestion adapter over emailDomains, shared by both the Cc and the Bcc token
     * views.
     */
    ArrayAdapter<String> emailAdapter;
    private MultiAutoCompleteEmailView ccEmailView;
    private MultiAutoCompleteEmailView bccEmailView;

    /**
     * Initial body HTML, which comes from the arguments, the template or the shared document.
     * readArguments leaves it null only when there is no argument bundle.
     */
    private String content;
    private String subject;
    /**
     * Only the first lead id is used for the template, sender and family requests, but sendEmail
     * joins all of them. sendEmail also overwrites receiverList with the raw To text.
     */
    private String[] receiverList;
    private String[] receiverLeadIds;
    /**
     * The email being replied to. When set, the subject gets the reply prefix, and the quote
     * preview and checkbox are shown.
     */
    private Email lastEmail;
    private WebView quotedWebView;
    /**
     * Header table with the sender, date, first To address and subject. It appears above the
     * quoted body in the preview and again in the sent HTML.
     */
    private String summaryHtml = "";
    private WebView signWebView;
    private URLImageParser imageParser;
    /**
     * Snapshots taken right after prefilling. hasContentChanged compares against them to decide
     * whether leaving needs a confirmation.
     */
    private String initialSubject = "";
    private String initialContent = "";
    /**
     * Stays false until the first Cc/Bcc broadcast. That first broadcast collapses both fields;
     * later ones collapse only the field they flag.
     */
    private boolean ccBccShown = false;

    /**
     * Package-private so that FromEmailsRunnable can give it the filled adapter.
     */
    FromEmailWindowUtil fromEmailWindow;
    private TextView fromEmailText;
    /**
     * Raw signature HTML appended after the body on send. It stays empty until getEmailSignature
     * answers, so a send before that carries no signature.
     */
    private String signatureHtml = "";
    /**
     * -1 means no template. senderUserId stays -1 unless a candidate is selected, and senderId
     * comes from the first candidate.
     */
    private long templateId = -1L, senderUserId = -1L, senderId = -1L;
    private String senderEmail = "";
    private Disposable templateDisposable;
    private MediaPlayer mediaPlayer;
    private Boolean replyAll = false;
    /**
     * -1 means the screen is not sharing a lead document.
     */
    private long docId = -1L;
    private int fromType = -1;
    private UpgradeEmptyDialog.Builder upgradeDialogBuilder;
    /**
     * Comma-joined Cc and Bcc tokens. Only buildRecipientStrings writes them, on each Cc/Bcc
     * broadcast, and sendEmail sends whatever they last held.
     */
    private String bccEmails = "";
    private ToEmailReceiver toEmailReceiver;
    private String ccEmails = "";
    private ShowHiddenCcBccViewReceiver showHiddenCcBccReceiver;
    /**
     * The To text just before each change. The truncating watcher skips changes whose result
     * equals this.
     */
    private String lastToText;

    /**
     * Compares the subject first and then the body, as plain text, against the snapshots and stops
     * at the first difference. toString drops spans, so a change in formatting alone does not
     * count.
     */
    private boolean hasContentChanged() {

        String currentSubject = subjectEdit.getText().toString();
        if (!initialSubject.equals(currentSubject)) {
            return true;
        }

        String currentContent = contentEdit.getText().toString();
        if (!initialContent.equals(currentContent)) {
            return true;
        }

        return false;
    }

    /**
     * Installs a client on signWebView and then loads the wrapped signature HTML. Each clicked
     * link opens in the in-app titled web page, except geo: links, which are consumed and open
     * nothing.
     */
    private void loadSignature(String content) {

        signWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (!TextUtils.isEmpty(url) && url.startsWith("geo:")) {
                    return true;
                }
                BaseWebViewFragment.openTitledUrlWithMode(getHostActivity(), "", url, true);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs once the page has finished, so the script can find the page's links and
                // images.
                applyImageScaling();
            }
        });

        WebSettings settings = signWebView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        // TEXT_AUTOSIZING is only available from KitKat; older releases use NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        String data = WebViewUtil.wrapHtml(content);
        String mimeType = "text/html; charset=utf-8";
        String encoding = "utf-8";
        // Loads the HTML from a string, with an empty base URL and no history URL.
        signWebView.loadDataWithBaseURL("", data, mimeType, encoding, null);
    }

    private void buildRecipientStrings() {

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ccEmailView.getObjects().size() - 1; i++) {
            builder.append(ccEmailView.getObjects().get(i));
            builder.append(",");
        }
        if (ccEmailView.getObjects().size() > 0) {
            builder.append(ccEmailView.getObjects().get(ccEmailView.getObjects().size() - 1));
        }
        ccEmails = builder.toString();
        builder = new StringBuilder();

        for (int i = 0; i < bccEmailView.getObjects().size() - 1; i++) {
            builder.append(bccEmailView.getObjects().get(i));
            builder.append(",");
        }
        if (bccEmailView.getObjects().size() > 0) {
            builder.append(bccEmailView.getObjects().get(bccEmailView.getObjects().size() - 1));
        }
        bccEmails = builder.toString();
    }

    /**
     * Each call creates a new WebView and appends it to rootLayout. The header comes from the
     * lastEmail field while the body comes from the parameter; initContent passes lastEmail for
     * both.
     */
    private void showQuotedEmail(final Email email) {

        quotedWebView = new WebView(getHostActivity());
        WebViewUtil.applyWebSettings(quotedWebView, R.color.white);

        WebSettings settings = quotedWebView.getSettings();
        // Scripts are off for the quoted mail, whatever applyWebSettings set before.
        settings.setJavaScriptEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        quotedWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {

                // Clearing the component and selector makes the intent resolve only by action,
                // category and URL. NEW_TASK is required because it is started from the
                // application context, not an activity.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                EstateApplication.getContext().startActivity(intent);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Methods.showToast(R.string.web_view_load_fail_tip, false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);
            }
        });
        // Kept in a field so that sendEmail puts the same header in front of the quoted body it
        // sends.
        summaryHtml = "<table  style='width:100%;border-collapse:collapse;font-size: 14px;color: #282828;'>";
        // Requires lastEmail.emailTo to have at least one entry, and only the first address
        // appears in the header.
        summaryHtml += getHostResources().getString(R.string.email_summary, lastEmail.emailFrom, DateFormat
                .formatMonthDayOptional(lastEmail.sendDate, true, true), lastEmail.emailTo.get(0).emailAddr,
                lastEmail.subject);
        summaryHtml += "</table>";

        String data = WebViewUtil.wrapHtml(summaryHtml + email.htmlBody);
        String mimeType = "text/html; charset=utf-8";
        String encoding = "utf-8";
        quotedWebView.loadDataWithBaseURL("", data, mimeType, encoding, null);

        rootLayout.addView(quotedWebView);
    }

    /**
     * Domain suffixes offered by the Cc/Bcc autocomplete, matched case-insensitively by prefix in
     * initRecipientViews.
     */
    private static final String[] emailDomains = new String[]{"@aol.com", "@gmail.com", "@hotmail.com", "@mail.com",
            "@msn.com", "@realty-one.example", "@listings-site.example", "@app-vendor.example", "@broker-two.example",
            "@qq.com", "@163.com",
            "@126.com", "@sina.com", "@sohu.com", "@tom.com", "@live.cn", "@139.com", "@sina.com.cn",
            "@mail-three.example",
            "@yahoo.com", "@yeah.net"
    };

    /**
     * Token changes need no handling here, because the Cc/Bcc strings are rebuilt from
     * getObjects() when the collapse broadcast arrives.
     */
    @Override
    public void onTokenAdded(String s) {
    }

    @Override
    public void onTokenRemoved(String s) {
    }

    /**
     * Finishes the host activity at once when nothing changed. Otherwise it shows a dialog whose
     * OK button finishes it.
     */
    private void confirmExit() {

        if (hasContentChanged()) {
            CommonCenterDialog dialog = new CommonCenterDialog(getHostActivity());
            dialog.setTitleVisible(false);
            dialog.setBody(getHostActivity().getResources().getString(R.string.email_cancel_tip));
            dialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
                @Override
                public void onOk() {
                    getHostActivity().finish();
                }
            });
            dialog.show();
        } else {
            getHostActivity().finish();
        }
    }

    /**
     * Three listeners are set here. Tapping the From row opens its popup and marks the text
     * selected, and setupFromPopup's dismiss listener clears that mark. The To watcher enables
     * Send only when the trimmed text is non-empty, so whitespace alone disables it. The To layout
     * listener moves an open To popup whenever the field changes size.
     */
    private void setupListeners() {

        fromEmailLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (!fromEmailWindow.isShowing()) {
                    if (fromEmailText != null) {
                        fromEmailText.setSelected(true);
                    }
                    fromEmailWindow.showAt(fromEmailLayout);
                }
            }
        });

        receiverEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The view's current text is read rather than charSequence, and trim() makes a
                // field with only spaces or newlines count as empty.
                if (TextUtils.isEmpty(receiverEdit.getText().toString().trim())) {
                    if (sendButton != null) {
                        sendButton.setEnabled(false);
                    }
                } else {
                    if (sendButton != null) {
                        sendButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        receiverEdit.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int l, int t, int r, int b, int ol, int ot, int oR, int ob) {

                // The To field grows as addresses are added, so an open popup is repositioned to
                // stay anchored to toEmailLayout.
                if (toEmailWindow.isShowing()) {
                    toEmailWindow.updatePosition(toEmailLayout);
                }
            }
        });
    }

    /**
     * Acts only while the Cc row is hidden, so repeated calls do nothing. It reveals both rows and
     * hides the button and the divider.
     */
    private void showCcBccFields() {
        if (ccLayout.getVisibility() == View.GONE) {
            ccLayout.setVisibility(View.VISIBLE);
            bccLayout.setVisibility(View.VISIBLE);
            showCcBccButton.setVisibility(View.GONE);
            rootView.findViewById(R.id.divider_cc_and_bcc).setVisibility(View.GONE);
        }
    }

    /**
     * Swaps adjacent ImageSpan/URLSpan pairs that cover the same range in the editable's internal span array,
     * so the link span comes first.
     */
    private Editable reorderSpans(Editable editable) {

        try {
            // getDeclaredField looks only in the editable's own class, not its superclasses. If
            // that class has no such field, or access fails, the exception is printed and the
            // editable is returned unchanged.
            Field spanField = editable.getClass().getDeclaredField("mSpans");
            spanField.setAccessible(true);
            Object[] spans = (Object[]) spanField.get(editable);

            int num = spans.length;
            // A single pass over adjacent pairs. After a swap at i the ImageSpan sits at i+1 and
            // is compared with the span at i+2 next.
            for (int i = 0; i < num - 1; i++) {
                Object span1 = spans[i];
                Object span2 = spans[i + 1];
                if (span1 != null && span1 instanceof ImageSpan && span2 != null && span2 instanceof URLSpan) {
                    int s1 = editable.getSpanStart(span1);
                    int s2 = editable.getSpanStart(span2);
                    int e1 = editable.getSpanEnd(span1);
                    int e2 = editable.getSpanEnd(span2);
                    // Only exact same-range pairs are swapped. For example an image at [5,6) and a
                    // link at [5,6) swap, but a link at [5,9) does not.
                    if (s1 == s2 && e1 == e2) {
                        spans[i] = span2;
                        spans[i + 1] = span1;
                    }
                }
            }
            // Writes back the same array, which was already changed in place. sendEmail calls this
            // right before Html.toHtml.
            spanField.set(editable, spans);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return editable;
    }

    /**
     * Copies the launch bundle into fields. With the two-argument getString, a missing or null
     * subject or content becomes "". The template and document ids default to -1, reply_all to
     * false and args_from_type to 0; the arrays stay null when absent.
     */
    private void readArguments() {

        final Bundle args = this.arguments;
        if (args != null) {
            receiverLeadIds = args.getStringArray("receiver_lead_ids");
            receiverList = args.getStringArray("receiver_list");
            subject = args.getString("subject", "");
            content = args.getString("content", "");
            lastEmail = (Email) args.getSerializable("last_email");
            templateId = args.getLong("email_template_id", -1L);
            replyAll = args.getBoolean("reply_all");
            fromType = args.getInt("args_from_type");
            docId = args.getLong("doc_id", -1L);
        }
    }

    /**
     * The request runs on the io scheduler and is observed on the main thread. The loading view is
     * shown on subscribe and hidden in doFinally, whether the call succeeds, fails or is disposed.
     * A successful result fills the screen through applyTemplate, and API errors show their
     * message as a toast. Long.valueOf throws on a non-numeric first lead id. The disposable is
     * kept so that onDestroyView can cancel it.
     */
    private void loadTemplate() {

        templateDisposable = ModuleProvider
                .getInstance()
                .getTeamApi()
                .getEmailTemplateInfoById(templateId, Long.valueOf(receiverLeadIds[0]), 1)
                .compose(new APIResultTransformer<EmailTemplateInfoResponse>())
                .map(EmailTemplateInfoResponse::getTemplateInfo)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoading(disposable))
                .doFinally(this::hideLoadingView)
                .subscribe(emailTemplateInfo -> applyTemplate(emailTemplateInfo), new APIErrorConsumer() {
                    @Override
                    protected void handleError(APIException e) {
                        Methods.showToast(e.getMsg(), true);
                    }
                });
    }

    /**
     * The sender row is hidden when there is no lead. Otherwise FromEmailsResponse fills the list,
     * and FromEmailsRunnable passes it to the adapter and to onFromEmailsLoaded on the UI thread.
     */
    private void loadFromEmails() {

        if (receiverLeadIds == null || receiverLeadIds.length == 0) {
            fromEmailLayout.setVisibility(View.GONE);
            return;
        }
        final ArrayList<FromEmailInfo> list = new ArrayList<>();
        ServiceProvider.listEmailCandidates(new FromEmailsResponse(this, list), Long.valueOf(receiverLeadIds[0]));
    }

    /**
     * The loading view is hidden as soon as the reply arrives. On an error nothing else happens,
     * so the body keeps its placeholder and no signature is loaded. On success, data.emailContent
     * is handled on the UI thread.
     */
    private void loadDocumentContent() {

        showLoadingView();
        ServiceProvider.shareLeadDoc(docId, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {

                hideLoadingView();
                if (Methods.noError(jsonValue)) {
                    JsonObject jobj = (JsonObject) jsonValue;
                    final String content = jobj.getJsonObject("data").getString("emailContent");

                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {

                            if (!TextUtils.isEmpty(content)) {
                                // The local variable shadows the field, so the field has to be
                                // named through EmailEditFragment.this.
                                EmailEditFragment.this.content = content;
                                // The footer's plain newlines are turned into <br /> because
                                // Html.fromHtml treats them as whitespace. imageParser supplies
                                // the images in the content.
                                Spanned spanned = Html.fromHtml(content + getHostResources().getString(R.string.email_source).replace("\n", "<br />"), imageParser, null);
                                contentEdit.setText(spanned);
                            }
                            // The snapshot is taken after filling, whether or not content arrived,
                            // so the prefilled body does not count as an edit.
                            initialContent = contentEdit.getText().toString();
                            // The cursor goes to the start, so typing lands above the footer.
                            contentEdit.setSelection(0);

                            loadSignatureFromServer();
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the loading view only if it is not already up. On success with a data object, the
     * content is stored as signatureHtml and rendered on the UI thread. An error or a missing data
     * object leaves the signature empty.
     */
    private void loadSignatureFromServer() {

        if (!isLoadingVisible()) {
            showLoadingView();
        }

        ServiceProvider.getEmailSignature(new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {

                hideLoadingView();
                if (Methods.noError(jsonValue)) {
                    JsonObject jobj = (JsonObject) jsonValue;
                    JsonObject data = jobj.getJsonObject("data");
                    if (data != null) {
                        final String content = data.getString("content");

                        runOnUiThreadIfAttached(new Runnable() {
                            @Override
                            public void run() {
                                signatureHtml = content;
                                loadSignature(content);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The result flows through FamilyMembersResponse to FamilyMembersRunnable, which either shows
     * a no-email toast or calls onFamilyMembersLoaded.
     */
    private void loadFamilyMembers() {

        if (receiverLeadIds == null || receiverLeadIds.length == 0) {
            return;
        }

        final ArrayList<FamilyMembersInfo> list = new ArrayList<>();
        ServiceProvider.getFamilyContactInfo(Long.valueOf(receiverLeadIds[0]), new FamilyMembersResponse(this, list));
    }

    // Limits the width of links and images inside the signature page to the view width.
    private void applyImageScaling() {

        String javascript = "Javascript:   var objs = document.getElementsByTagName('a');    for(var i=0;i<objs.length;i++)  {        var a = objs[i];        a.style.maxWidth = '100%';        a.style.width = 'auto';        var imgs = objs[i].getElementsByTagName('img');        for(var j=0;j<imgs.length;j++) {            var img = imgs[j];           img.style.maxWidth = '100%';            img.style.width = 'auto';        } }";
        // Loading the script as a URL runs it against the page already shown, instead of replacing
        // that page.
        signWebView.loadUrl(javascript);
    }

    private void initContent() {

        // Must come first because every branch below depends on the fields it sets.
        readArguments();

        // Passed to each Html.fromHtml call below as the image getter, so images in the HTML are
        // resolved for contentEdit.
        imageParser = new URLImageParser(contentEdit, getHostActivity());

        // Priority order: a template (which also needs a lead id), then a document share, then a
        // plain or reply email. If both a template id and a doc id are set, the template wins. A
        // template without a lead id falls through to the next branches.
        if (templateId != -1L && receiverLeadIds != null && receiverLeadIds.length > 0) {
            loadTemplate();
        } else if (docId != -1L) {
            // Send stays disabled until the To field gets text, at which point the watcher in
            // setupListeners enables it.
            if (sendButton != null) {
                sendButton.setEnabled(false);
            }

            // The To field stays editable. onFamilyMembersLoaded may later make it non-focusable
            // when family addresses exist.
            receiverEdit.setFocusable(true);

            ViewGroup.LayoutParams params = receiverEdit.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            receiverEdit.setLayoutParams(params);
            // The share subject is built from the current user's full name, and any subject passed
            // in the arguments is ignored in this mode.
            String userName = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getFullName();
            subjectEdit.setText(getHostResources().getString(R.string.lead_document_share_subject, userName));
            initialSubject = subjectEdit.getText().toString();
            loadDocumentContent();
        } else {
            ViewGroup.LayoutParams params = receiverEdit.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            receiverEdit.setLayoutParams(params);
            // The reply prefix is added only when replying, and an empty subject becomes the
            // no-subject text. For example, an empty subject with lastEmail set gives the prefix
            // followed by that text.
            String reply = lastEmail != null ? getHostResources().getString(R.string.email_reply_subject_prefix)
                    : "";
            String tempSubject = !TextUtils.isEmpty(subject) ? subject : getHostResources().getString(R.string
                    .lead_time_line_no_subject);
            subjectEdit.setText(reply + tempSubject);
            initialSubject = subjectEdit.getText().toString();

            // content is null only without an argument bundle; in that case the body is just the
            // footer.
            if (content != null) {
                Spanned spanned = Html.fromHtml(content + getHostResources().getString(R.string.email_source).replace("\n", "<br />"),
                        imageParser, null);
                contentEdit.setText(spanned);
            } else {
                String s = getHostResources().getString(R.string.email_source);
                Spanned spanned = Html.fromHtml(s.replace("\n", "<br />"));
                contentEdit.setText(spanned);
            }
            initialContent = contentEdit.getText().toString();
            contentEdit.setSelection(0);

            loadSignatureFromServer();
        }

        // The quote preview is shown and checked by default. The checkbox only toggles the
        // preview's visibility, and sendEmail appends the quote only while it is checked.
        if (lastEmail != null) {
            showQuotedEmail(lastEmail);
            quoteCheckBox.setVisibility(View.VISIBLE);
            quoteCheckBox.setChecked(true);
            quoteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    if (b) {
                        quotedWebView.setVisibility(View.VISIBLE);
                    } else {
                        quotedWebView.setVisibility(View.GONE);
                    }
                }
            });

            // The previous Cc addresses are filled in only for reply-all with a non-empty cc list,
            // and the Cc/Bcc rows are revealed first so the tokens are visible.
            if (lastEmail.cc != null && lastEmail.cc.size() > 0 && replyAll) {
                showCcBccFields();
                for (int i = 0; i < lastEmail.cc.size(); i++) {
                    ccEmailView.addObject(lastEmail.cc.get(i).emailAddr);
                }
            }

        } else {
            quoteCheckBox.setVisibility(View.GONE);
        }
    }

    private void initRecipientViews(final View root) {

        // One adapter over emailDomains. getView reuses convertView when present and puts the
        // suggestion into its R.id.email text view.
        emailAdapter = new FilteredArrayAdapter<String>(getHostActivity(), R.layout
                .auto_complete_pop_item_view, emailDomains) {

            @Override
            protected boolean matches(String text, String filter) {
                // Both sides are lower-cased, so a filter "@GM" matches "@gmail.com".
                filter = filter.toLowerCase();
                return text.toLowerCase().startsWith(filter) || text.toLowerCase().startsWith(filter);
            }

            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context
                            .LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.auto_complete_pop_item_view, parent, false);
                }

                String email = getItem(position);
                TextView textView = (TextView) convertView.findViewById(R.id.email);
                textView.setText(email);

                return convertView;
            }
        };

        ccEmailView = (MultiAutoCompleteEmailView) root.findViewById(R.id.email_edit_text);
        bccEmailView = (MultiAutoCompleteEmailView) root.findViewById(R.id.email_edit_text_bcc);

        configureRecipientView(ccEmailView);
        configureRecipientView(bccEmailView);

    }

    /**
     * Each token view rejects duplicate addresses, suggests after one typed character, holds at
     * most 30 tokens, and selects a token when it is tapped.
     */
    private void configureRecipientView(MultiAutoCompleteEmailView recipientView) {

        recipientView.setAdapter(emailAdapter);
        recipientView.setTokenListener(this);
        recipientView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        recipientView.allowDuplicates(false);
        recipientView.setThreshold(1);
        recipientView.setTokenLimit(30);

    }

    private void setupFromPopup() {

        fromEmailWindow = new FromEmailWindowUtil(getHostActivity());

        fromEmailWindow.setOnDismissListener(new FromEmailWindowUtil.OnFromEmailPopWindowDismissListener() {
            @Override
            public void onDismiss() {
                if (fromEmailText != null) {
                    fromEmailText.setSelected(false);

                }
            }
        });

        fromEmailWindow.setOnItemClickListener(new FromEmailWindowUtil.OnEmailItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                fromEmailWindow.dismiss();
                fromEmailListAdapter.setSelectedPosition(position);
                StringBuffer fromText = new StringBuffer();
                fromText.append(fromEmailListAdapter.items.get(position).userName).append(" ").append("(").append
                        (fromEmailListAdapter.items.get(position).email).append(")");
                fromEmailText.setText(fromText);
            }
        });
    }

    /**
     * Clears the selected state that the click handlers in onFamilyMembersLoaded set on
     * receiverEdit when they open this popup.
     */
    private void setupToPopup() {

        toEmailWindow = new ToEmailWindowUtil(getHostActivity());

        toEmailWindow.setDismissListener(new ToEmailWindowUtil.OnFromEmailPopWindowDismissListener() {
            @Override
            public void onDismiss() {
                if (receiverEdit != null) {
                    receiverEdit.setSelected(false);
                }
            }
        });
    }

    /**
     * Its signature matches the doOnSubscribe consumer in loadTemplate; the disposable itself is
     * not used.
     */
    private void showLoading(Disposable disposable) throws Exception {
        showLoadingView();
    }

    /**
     * Replaces the subject and content fields with the template's values, takes both snapshots,
     * fills the body with the template plus the footer, and then loads the signature.
     */
    private void applyTemplate(EmailTemplateInfo emailTemplateInfo) throws Exception {

        subject = emailTemplateInfo.getSubject();
        content = emailTemplateInfo.getContent();
        subjectEdit.setText(subject);
        initialSubject = subject;
        Spanned spanned = Html.fromHtml(content + getHostResources().getString(R.string.email_source).replace("\n",
                "<br />"), imageParser, null);
        contentEdit.setText(spanned);
        initialContent = contentEdit.getText().toString();
        contentEdit.setSelection(0);
        loadSignatureFromServer();
    }

    /**
     * Returns true when the address text is wider than the room left. The room is the screen width
     * minus the label, minus the "more" text and minus 20dp, and each view is measured
     * unconstrained at its natural single-line width. For example, on a 1080px screen with a 100px
     * label, a 150px more-text and 20dp = 60px, the limit is 770, and an 800px address gives true,
     * which makes the caller show the count.
     */
    private boolean fitsInLine(boolean forCC, Context context) {

        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        if (forCC) {
            ccAddressText.measure(widthSpec, heightSpec);
            ccLabelText.measure(widthSpec, heightSpec);
            ccMoreText.measure(widthSpec, heightSpec);
            int textWidth = ccAddressText.getMeasuredWidth();
            if (textWidth > width - ccLabelText.getMeasuredWidth() - ccMoreText.getMeasuredWidth() - Methods.dpToPx(20)) {
                return true;
            } else {
                return false;
            }
        } else {
            bccAddressText.measure(widthSpec, heightSpec);
            bccLabelText.measure(widthSpec, heightSpec);
            bccMoreText.measure(widthSpec, heightSpec);
            int textWidth = bccAddressText.getMeasuredWidth();
            if (textWidth > width - bccLabelText.getMeasuredWidth() - bccMoreText.getMeasuredWidth() - Methods.dpToPx(20)) {
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * Every address must pass Methods.isValidEmail; on the first one that fails, a toast is shown
     * and the method returns before Send is disabled. It then disables Send, shows the loading
     * view, resolves the sender, builds the HTML and posts it. On success it plays a sound,
     * notifies listeners and finishes. On failure it may show an upgrade dialog, and Send is
     * re-enabled either way.
     */
    private void sendEmail() {

        String to = receiverEdit.getText().toString();
        // The To chooser shows each chosen address on its own line; the full list is kept comma separated.
        for (String address : TextUtils.isEmpty(toEmailWithDot) ? to.split("\n") : toEmailWithDot.split(",")) {
            if (!Methods.isValidEmail(address)) {
                Methods.showToast(R.string.invalid_email_format, false);
                return;
            }
        }

        sendButton.setEnabled(false);
        if (!isLoadingVisible()) {
            showLoadingView();
        }

        // The selected candidate supplies senderUserId and senderEmail. With no selection, only
        // the first candidate's email is used and senderUserId keeps its value. senderId always
        // comes from the first candidate. With no candidates all three keep their defaults (-1, ""
        // and -1).
        if (fromEmailListAdapter.getCount() > 0) {
            if (fromEmailListAdapter.getSelectedPosition() >= 0) {
                senderUserId = fromEmailListAdapter.getItem(fromEmailListAdapter.getSelectedPosition()).userId;
                senderEmail = fromEmailListAdapter.getItem(fromEmailListAdapter.getSelectedPosition()).email;
            } else {
                senderEmail = fromEmailListAdapter.getItem(0).email;
            }
            senderId = fromEmailListAdapter.getItem(0).userId;
        }

        // Holds the raw To text as a single entry. Joining one element gives that text unchanged,
        // newlines included, and it is sent only when toEmailWithDot is empty.
        receiverList = new String[1];
        receiverList[0] = to;

        // The HTML is built in this order: the edited body, then the signature, then the summary
        // header and quoted body if the box is checked.
        Editable editable = contentEdit.getText();
        editable = reorderSpans(editable);
        String html = Html.toHtml(editable);

        html += signatureHtml;

        if (quoteCheckBox.isChecked() && lastEmail != null) {
            html += summaryHtml + lastEmail.htmlBody;
        }

        ServiceProvider.sendEmail(
                senderUserId,
                senderId,
                senderEmail,
                receiverLeadIds != null ? TextUtils.join(",", receiverLeadIds) : null,
                TextUtils.isEmpty(toEmailWithDot) ? TextUtils.join(",", receiverList) : toEmailWithDot,
                subjectEdit.getText().toString(),
                html,
                templateId,
                ccEmails,
                bccEmails,
                new INetResponse() {
                    @Override
                    public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {

                        hideLoadingView();
                        if (Methods.noError(jsonValue)) {

                            playSendSound();

                            if (docId != -1L) {
                                Methods.showToast(R.string.lead_doc_share_success, false);
                            } else {
                                Methods.showToast(R.string.email_send_success, false);
                            }

                            runOnUiThreadIfAttached(new Runnable() {
                                @Override
                                public void run() {

                                    // Other screens are told about the send through two bus events
                                    // and an app broadcast before the activity finishes.
                                    BusProvider.getInstance().post("update_last_touch");
                                    BusProvider.getInstance().post("send_email_success");
                                    getHostActivity().sendBroadcast(new Intent("send_email_action"));
                                    Methods.hideSoftInput(contentEdit);
                                    getHostActivity().finish();
                                }
                            });
                        } else {
                            JsonObject jobj = (JsonObject) jsonValue;
                            if (jobj.containsKey("status")) {
                                // The status code is read as a number and cast to int. Only
                                // 6800500 gets special handling; it opens the upgrade dialog.
                                int code = (int) jobj.getJsonObject("status").getNum("code");

                                switch (code) {
                                    case 6800500:
                                        runOnUiThreadIfAttached(new Runnable() {

                                            @Override
                                            public void run() {
                                                upgradeDialogBuilder =
                                                        new UpgradeEmptyDialog.Builder(getHostActivity(), getHostActivity());

                                                Integer res;

                                                res = R.drawable.upgrade_dialog_background_violet;
                                                // Whether the current user's role equals 0 is passed
                                                // to the dialog as a flag, together with 11.
                                                boolean isOrdinaryAgent =
                                                        ModuleProvider.getInstance().getUserRepo().getCurrentUser().getRole() ==
                                                                0;

                                                upgradeDialogBuilder.setContent(res, R.string.upgrade_email_body,
                                                        isOrdinaryAgent, 11)
                                                        .build()
                                                        .show();
                                            }
                                        });
                                        break;
                                }
                            }
                            // Runs on every failed send, including the upgrade case, so the user
                            // can try again.
                            runOnUiThreadIfAttached(new Runnable() {
                                @Override
                                public void run() {

                                    sendButton.setEnabled(true);
                                }
                            });
                        }
                    }
                }
        );
    }


    /**
     * Reads the first entry from the adapter, which FromEmailsRunnable has just filled from this
     * list. The From row is shown only with more than one candidate. With exactly one candidate
     * the row stays hidden, but sendEmail still uses that candidate.
     */
    final void onFromEmailsLoaded(ArrayList<FromEmailInfo> list) {

        if (list.size() > 1) {
            StringBuffer sb = new StringBuffer();
            sb.append(fromEmailListAdapter.items.get(0).userName).append(" ").append("(").append
                    (fromEmailListAdapter.items.get(0).email).append(")");
            fromEmailText.setText(sb);
            fromEmailListAdapter.setSelectedPosition(0);
            fromEmailLayout.setVisibility(View.VISIBLE);
        } else {
            fromEmailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Needs lead ids. For each member, the primary addresses are both shown in the To field and
     * collected into toEmailWithDot, and the popup gets the full list. The field becomes
     * non-focusable, so tapping it opens the popup instead of typing. The four-line truncation in
     * onCreateView then applies.
     */
    final void onFamilyMembersLoaded(ArrayList<FamilyMembersInfo> list) {

        if (receiverLeadIds == null) {
            return;
        }

        if (list.size() >= 1) {
            receiverEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
            int width = 0;

            TextPaint paint = receiverEdit.getPaint();
            // Room for one address: the field width minus the drawable padding and the arrow.
            width = receiverEdit.getWidth() - receiverEdit.getCompoundDrawablePadding() - arrowWidth;

            StringBuilder emailTo = new StringBuilder();
            StringBuilder emailToWithDot = new StringBuilder();

            for (int i = 0; i < list.size(); i++) {
                FamilyMembersInfo info = list.get(i);
                // The extraFlag entry (the "all members" item added by FamilyMembersResponse) is
                // skipped. Every address marked isPrimary is taken, so a member with two primary
                // addresses contributes both.
                if (!info.extraFlag && info.emailList != null) {
                    for (int j = 0; j < info.emailList.size(); j++) {
                        if (info.emailList.get(j).isPrimary) {
                            info.emailList.get(j).reserved = true;
                            if (paint != null) {
                                // The displayed line may be shortened, but emailToWithDot always
                                // keeps the full address.
                                emailTo.append(ellipsizeEmail(info.emailList.get(j).email, paint, width));
                                emailTo.append("\n");
                            } else {
                                emailTo.append(info.emailList.get(j).email);
                                emailTo.append("\n");
                            }

                            emailToWithDot.append(info.emailList.get(j).email);
                            emailToWithDot.append(",");
                        }
                    }
                }
            }

            // Removes the trailing separator. For example "a\nb\n" becomes "a\nb" and "a,b,"
            // becomes "a,b".
            if (emailTo.length() > 0) {
                emailTo.deleteCharAt(emailTo.length() - 1);
            }

            if (emailToWithDot.length() > 0) {
                emailToWithDot.deleteCharAt(emailToWithDot.length() - 1);
            }

            receiverEdit.setText(emailTo.toString());
            toEmailWithDot = emailToWithDot.toString();
            toAdapter.setData(list, getHostActivity());
            toEmailWindow.setAdapter(toAdapter);

            // Without focus the field cannot be typed into, so these two click handlers become the
            // way to change recipients.
            receiverEdit.setFocusable(false);
            receiverEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!toEmailWindow.isShowing()) {
                        if (receiverEdit != null) {
                            receiverEdit.setSelected(true);
                        }
                        toEmailWindow.show(toEmailLayout);
                    }

                }
            });

            toEmailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!toEmailWindow.isShowing()) {
                        if (receiverEdit != null) {
                            receiverEdit.setSelected(true);
                        }
                        toEmailWindow.show(toEmailLayout);
                    }

                }
            });
        } else {
            receiverEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Builds the bundle keys that readArguments reads. Template mode passes no subject or content,
     * because loadTemplate fills them.
     */
    public static void startWithTemplate(Context context, String[] receiverLeadIds, String[] to, long templateId) {
        Bundle args = new Bundle();
        args.putStringArray("receiver_lead_ids", receiverLeadIds);
        args.putStringArray("receiver_list", to);
        args.putLong("email_template_id", templateId);
        TerminalIAcitvity.launchPage(context, EmailEditFragment.class, args);
    }

    /**
     * The subject passed here is stored, but initContent's document branch replaces it with the
     * share subject.
     */
    public static void startWithDocument(Context context, String[] receiverLeadIds, String[] to, String subject,
                                         long docId) {

        Bundle args = new Bundle();
        args.putStringArray("receiver_lead_ids", receiverLeadIds);
        args.putStringArray("receiver_list", to);
        args.putString("subject", subject);
        args.putLong("doc_id", docId);
        TerminalIAcitvity.launchPage(context, EmailEditFragment.class, args);
    }

    /**
     * Same as startWithEmail, with fromType 0.
     */
    public static void start(Context context, String[] receiverLeadIds, String[] to, String subject,
                             String content, Email lastEmail, boolean replyAll) {
        startWithEmail(context, receiverLeadIds, to, subject, content, lastEmail, replyAll, 0);
    }

    /**
     * Used for new emails and replies. A non-null lastEmail turns on the reply prefix and quoting,
     * and replyAll also copies its Cc list.
     */
    public static void startWithEmail(Context context, String[] receiverLeadIds, String[] to, String subject,
                                      String content, Email lastEmail, boolean replyAll, int fromType) {
        Bundle args = new Bundle();
        args.putStringArray("receiver_lead_ids", receiverLeadIds);
        args.putStringArray("receiver_list", to);
        args.putString("subject", subject);
        args.putString("content", content);
        args.putSerializable("last_email", lastEmail);
        args.putBoolean("reply_all", replyAll);
        args.putInt("args_from_type", fromType);
        TerminalIAcitvity.launchPage(context, EmailEditFragment.class, args);
    }

    /**
     * The player is created once and reused. The raw resource is opened as a file descriptor with
     * offset and length because it sits inside the package. The descriptor is closed after
     * setDataSource, and the sound is prepared synchronously before starting. An IOException drops
     * the player reference; onEnterDestroyed stops and releases the player if one exists.
     */
    private void playSendSound() {

        AssetFileDescriptor assetFileDescriptor =
                getHostResources().openRawResourceFd(R.raw.woosh);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            mediaPlayer = null;
            e.printStackTrace();
        }
    }

    /**
     * Each broadcast rebuilds the Cc/Bcc strings and then collapses fields into their summary rows
     * on the UI thread. The first broadcast collapses both fields; later ones collapse only those
     * flagged by the isCC or isBCC extras.
     */
    class ShowHiddenCcBccViewReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            buildRecipientStrings();
            final boolean isCC = intent.getBooleanExtra("isCC", false);
            final boolean isBCC = intent.getBooleanExtra("isBCC", false);
            runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {

                    if (!ccBccShown || isCC) {
                        ccHiddenLayout.setVisibility(View.VISIBLE);
                        ccEmailView.setVisibility(View.GONE);
                        if (ccEmailView.getObjects().size() > 0) {
                            ccAddressText.setText(ccEmails);
                            if (fitsInLine(true, context)) {
                                ccMoreText.setText(getHostResources().getString(R.string.email_show_all_str, ccEmailView
                                        .getObjects().size()));
                            } else {
                                ccMoreText.setText("");
                            }
                        } else {
                            ccAddressText.setText("");
                            ccMoreText.setText("");
                        }
                        // Clears the focus flag that onClick sets when this field is expanded.
                        SharedPrefHelper.setBoolean("EmailIsFocusCC", false);
                    }

                    if (!ccBccShown || isBCC) {
                        bccHiddenLayout.setVisibility(View.VISIBLE);
                        bccEmailView.setVisibility(View.GONE);
                        if (bccEmailView.getObjects().size() > 0) {
                            bccAddressText.setText(bccEmails);
                            if (fitsInLine(false, context)) {
                                bccMoreText.setText(getHostResources().getString(R.string.email_show_all_str,
                                        bccEmailView.getObjects().size()));
                            } else {
                                bccMoreText.setText("");
                            }
                        } else {
                            bccAddressText.setText("");
                            bccMoreText.setText("");
                        }
                        SharedPrefHelper.setBoolean("EmailIsFocusBCC", false);
                    }

                    if (!ccBccShown) {
                        ccBccShown = true;
                    }
                }
            });
        }
    }

    /**
     * Reads the full comma list and the newline-separated display list from the broadcast. Each
     * display line is ellipsized to the field's width; when the display list is empty or there is
     * no paint, it is set as it is.
     */
    class ToEmailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // Assigned as soon as the broadcast arrives. It becomes null when the extra is absent,
            // and sendEmail then falls back to the field text.
            toEmailWithDot = intent.getStringExtra("to_email_with_dot");
            addOrDeleteFlag = intent.getBooleanExtra("addOrDelete", false);

            runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {

                    TextPaint paint = receiverEdit.getPaint();
                    int maxWidth = receiverEdit.getWidth() - receiverEdit.getCompoundDrawablePadding() - arrowWidth;
                    String toEmail = intent.getStringExtra("to_email");

                    if (!TextUtils.isEmpty(toEmail) && paint != null) {
                        StringBuilder sb = new StringBuilder();
                        String[] emails = toEmail.split("\n");
                        if (emails != null && emails.length > 0) {
                            for (int i = 0; i < emails.length; i++) {
                                sb.append(ellipsizeEmail(emails[i], paint, maxWidth));
                                if (i < emails.length - 1) {
                                    sb.append("\n");
                                }
                            }
                        }
                        receiverEdit.setText(sb.toString());
                    } else {
                        receiverEdit.setText(toEmail);
                    }
                }
            });
        }
    }

    // Shortens the local part of an address with "..." so that it fits into maxWidth, keeping the domain.
    private String ellipsizeEmail(@NonNull String email, @NonNull Paint paint, int maxWidth) {

        float width = paint.measureText(email);
        if (width > maxWidth) {
            String at = "@";
            // args[0] is the local part and args[1] the domain part; anything after a second "@"
            // is dropped.
            String[] args = email.split(at);
            if (args != null && args.length > 0) {
                String domain = "@";
                if (args.length > 1) {
                    domain += args[1];
                    float atWidth = paint.measureText(domain);
                    // When the domain alone is too wide, the local part is dropped completely.
                    if (atWidth >= maxWidth) {
                        return "..." + domain;
                    }
                }
                while (paint.measureText(args[0] + "..." + domain) > maxWidth) {
                    if (args[0].length() > 0) {
                        args[0] = args[0].substring(0, args[0].length() - 1);
                    } else {
                        break;
                    }
                }

                email = args[0] + "..." + domain;
            }
        }

        return email;
    }

    @Override
    public String getPageTitle() {

        return getHostResources().getString(R.string.new_email_title);
    }

    /**
     * initContent runs first. With lead ids, the sender candidates and family members are
     * requested and the To field is filled later by onFamilyMembersLoaded. Otherwise the first
     * address passed in goes straight into the To field.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initContent();

        if (receiverLeadIds != null && receiverLeadIds.length > 0) {
            loadFromEmails();
        }

        if (receiverLeadIds != null && receiverLeadIds.length > 0) {
            loadFamilyMembers();
        } else if (receiverList != null && receiverList.length > 0) {
            receiverEdit.setText(receiverList[0]);
        }
    }

    /**
     * The send button checks three things. An empty To shows a toast. An empty body also shows a
     * toast. An empty subject asks for confirmation before sending, and analytics events are
     * logged only on the direct send path.
     */
    @Override
    public View createTitleView(Context context, ViewGroup parent) {

        sendButton = TitleBarUtils.createLeftTextButton(context, "Send");

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (TextUtils.isEmpty(receiverEdit.getText())) {
                    Methods.showToast(R.string.email_empty_to_tip, false);
                    return;
                }

                // && binds tighter than ||. So this blocks when the body text is empty, or when
                // nothing was edited and there was no initial content.
                if (!hasContentChanged() && TextUtils.isEmpty(content) || TextUtils.isEmpty(contentEdit.getText())) {
                    Methods.showToast(R.string.email_empty_content_tip, false);
                    return;
                }

                if (TextUtils.isEmpty(subjectEdit.getText())) {

                    CommonCenterDialog dialog = new CommonCenterDialog(getHostActivity());
                    dialog.setTitleVisible(false);
                    dialog.setBody(getHostActivity().getResources().getString(R.string.email_send_no_subject));
                    dialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
                        @Override
                        public void onOk() {
                            sendEmail();
                        }
                    });
                    dialog.show();
                    return;
                }

                sendEmail();
                GaProvider.trackEvent("Lead Details_Email", "Send Email");
                GaProvider.logFirebaseEvent("Leaddetail_bottom", "Detail_email_send");
            }
        });

        return sendButton;
    }

    /**
     * The show button reveals the Cc/Bcc rows. Tapping a collapsed summary swaps it back to its
     * token field, focuses that field and records the focus flag in shared preferences.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.show_cc_bcc_btn) {
            showCcBccFields();
        } else if (id == R.id.ll_cc_email_hidden) {
            ccHiddenLayout.setVisibility(View.GONE);
            ccEmailView.setVisibility(View.VISIBLE);
            ccEmailView.requestFocus();
            SharedPrefHelper.setBoolean("EmailIsFocusCC", true);
        } else if (id == R.id.ll_bcc_email_hidden) {
            bccHiddenLayout.setVisibility(View.GONE);
            bccEmailView.setVisibility(View.VISIBLE);
            bccEmailView.requestFocus();
            SharedPrefHelper.setBoolean("EmailIsFocusBCC", true);
        }
    }

    /**
     * Binds the views, wires the click handlers and the To truncation watcher, builds both popups
     * before the listeners that open them, and registers the two broadcast receivers that
     * onDestroyView unregisters.
     */
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup contentParent, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.email_edit_fragment, contentParent, false);

        receiverEdit = (EditText) rootView.findViewById(R.id.receiverTxt);
        subjectEdit = (EditText) rootView.findViewById(R.id.subject_et);
        contentEdit = (EditText) rootView.findViewById(R.id.content_et);
        quoteCheckBox = (CheckBox) rootView.findViewById(R.id.quote_original_chk);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.root_view);
        fromEmailLayout = (LinearLayout) rootView.findViewById(R.id.ll_edit_mail_from_email);
        fromEmailText = (TextView) rootView.findViewById(R.id.tv_from_email);
        toEmailLayout = (RelativeLayout) rootView.findViewById(R.id.rl_edit_mail_to_email);

        signWebView = (WebView) rootView.findViewById(R.id.sign_webview);

        arrowDrawable = getHostResources().getDrawable(R.drawable.ic_arrow_selector);
        arrowWidth = arrowDrawable.getIntrinsicWidth();

        divider1 = rootView.findViewById(R.id.divider_1);
        showCcBccButton = rootView.findViewById(R.id.show_cc_bcc_btn);

        ccLayout = rootView.findViewById(R.id.rl_edit_mail_to_cc);
        bccLayout = rootView.findViewById(R.id.rl_edit_mail_to_bcc);

        ccHiddenLayout = (LinearLayout) rootView.findViewById(R.id.ll_cc_email_hidden);
        ccAddressText = (TextView) rootView.findViewById(R.id.tv_cc_email_address);
        ccMoreText = (TextView) rootView.findViewById(R.id.tv_cc_email_more);

        bccHiddenLayout = (LinearLayout) rootView.findViewById(R.id.ll_bcc_email_hidden);
        bccAddressText = (TextView) rootView.findViewById(R.id.tv_bcc_email_address);
        bccMoreText = (TextView) rootView.findViewById(R.id.tv_bcc_email_more);

        ccLabelText = (TextView) rootView.findViewById(R.id.cc_tv);
        bccLabelText = (TextView) rootView.findViewById(R.id.bcc_tv);

        showCcBccButton.setOnClickListener(this);
        ccHiddenLayout.setOnClickListener(this);
        bccHiddenLayout.setOnClickListener(this);

        receiverEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Remembered so that onTextChanged can skip a change that leaves the text the
                // same.
                lastToText = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // A non-editable recipient list is cut after four lines and ends with an ellipsis.
                if (!receiverEdit.isFocusable()) {
                    if (receiverEdit.getLineCount() > 4 && !TextUtils.isEmpty(charSequence.toString()) && !charSequence.toString().equals(lastToText)) {
                        // Keeps everything before the start of the fifth line. With one address
                        // per line, the first four lines are kept and "…" sits on the line after
                        // them.
                        CharSequence subSpan = new SpannableStringBuilder(receiverEdit.getText()).subSequence(0, receiverEdit.getLayout().getLineStart(4));
                        SpannableStringBuilder ssb = new SpannableStringBuilder(subSpan);
                        ssb.append("…");
                        receiverEdit.setText(ssb);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        initRecipientViews(rootView);

        setupFromPopup();
        setupToPopup();
        setupListeners();

        toEmailReceiver = new ToEmailReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.meltavex.estate.android.email_edit_to_merge");
        // Registered on the application context and not exported, so only this app's broadcasts
        // reach it. onDestroyView unregisters it on the same context.
        ContextCompat.registerReceiver(getHostActivity().getApplicationContext(), toEmailReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        showHiddenCcBccReceiver = new ShowHiddenCcBccViewReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.meltavex.estate.token_text_view_merge");
        // Registered on the host activity, and onDestroyView unregisters it on the activity too.
        getHostActivity().registerReceiver(showHiddenCcBccReceiver, intentFilter);

        showLoading((ViewGroup) rootView);

        return rootView;
    }

    @Override
    public void onEnterDestroyed() {

        // Stops and releases the player only if playSendSound created one.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        super.onEnterDestroyed();
    }

    @Override
    public String getPageName() {
        return "Lead Details Page_Email Templates_New Email";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Disposing cancels a pending template request, so applyTemplate does not run against
        // destroyed views.
        if (templateDisposable != null) {
            templateDisposable.dispose();
        }
        getHostActivity().unregisterReceiver(showHiddenCcBccReceiver);
        if (toEmailReceiver != null) {
            getHostActivity().getApplicationContext().unregisterReceiver(toEmailReceiver);
        }

    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Back is consumed and routed to confirmExit, so unsaved edits prompt before leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        } else {
            return super.onKeyEvent(keyCode, event);
        }
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        if (contentEdit != null) {
            // Hides the keyboard each time the page becomes visible.
            Methods.hideSoftInput(contentEdit);
        }
    }


}
