/*
 * Shows the emails of one lead thread as a RecyclerView list where each row is either collapsed
 * (sender, time, snippet, unread bubble) or open (recipients, HTML body in a WebView, attachments
 * and a reply/forward menu). The email list, the parsed route fields and leadEmail are adapter
 * state shared by binding and the network callback. replaceEmails or appendEmails fill the list,
 * and onBindViewHolder picks the collapsed or open layout. An open row whose To and Cc are both
 * empty calls fetchEmailDetail, which swaps that list slot for the fetched archive, stamps it with
 * the values from parseRoute and rebinds on the UI thread. With more than one email, tapping a
 * header flips its open flag and rebinds the row.
 */
package com.meltavex.estate.android.email;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.people.model.Email;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.ClickUtil;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.android.webview.BaseWebViewFragment;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.WebViewUtil;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class EmailSubjectCoverageAdapter extends RecyclerView.Adapter<EmailSubjectCoverageAdapter.ViewHolder> {
    private final LayoutInflater inflater;

    /**
     * Route values from the latest detail response: parseRoute overwrites them, and
     * fetchEmailDetail copies them onto each fetched email. A response without a route leaves the
     * previous values in place, so they can carry over between emails. Defaults are id 0 and role
     * 1.
     */
    long toId = 0;
    int toRole = 1;
    long fromId = 0;
    int fromRole = 1;
    String fromName = "";
    String toName = "";
    /**
     * Backing list indexed by adapter position; replaceEmails clears it, appendEmails adds to its
     * end, and fetchEmailDetail replaces single slots in place.
     */
    List<Email> emails = new ArrayList<>();
    BaseActivity activity;
    /**
     * Built once, on the first showMoreMenu call, and reused by every later call.
     */
    private String[] menuItems;
    private EstateDialog dialog;
    private long leadId;
    private EstateDialog.Builder dialogBuilder;
    /**
     * Unread marker shared by all rows; its bounds are fixed in the constructor because
     * setCompoundDrawables draws a drawable at its own bounds.
     */
    private Drawable bubbleBackground;
    /**
     * Lead address from the latest detail response, "" when absent; copied into replyToLeadEmail
     * and used as the only recipient by replyToEmail and forwardEmail.
     */
    String leadEmail;
    private EmailPublisherView publisherView;

    /**
     * Caches the row's views once per inflated layout. bodyLayout and bodyRowLayout are looked up
     * by the same id, so both name one view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public RelativeLayout headLayout;
        public LinearLayout bodyLayout;
        public LinearLayout extraLayout;
        public WebView webView;
        public TextView fromNameView;
        public RelativeLayout moreView;
        public TextView timeView;
        public TextView toView;
        public TextView detailView;
        public LinearLayout bodyRowLayout;
        public RelativeLayout expandView;

        public LinearLayout toExpandLayout;
        public TextView toExpandView;
        public LinearLayout ccExpandLayout;
        public TextView ccView;
        public LinearLayout bccExpandLayout;
        public TextView bccView;

        public TextView exactTimeView;
        public View innerDivider;

        public View outerDivider;

        public ViewHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.root_rv);
            headLayout = (RelativeLayout) itemView.findViewById(R.id.root_head_layout);
            bodyLayout = (LinearLayout) itemView.findViewById(R.id.email_body_ly);
            extraLayout = (LinearLayout) itemView.findViewById(R.id.email_body_extra);
            webView = (WebView) itemView.findViewById(R.id.mail_webview);
            fromNameView = (TextView) itemView.findViewById(R.id.from_name_tv);
            moreView = (RelativeLayout) itemView.findViewById(R.id.more_iv);
            timeView = (TextView) itemView.findViewById(R.id.time_tv);
            toView = (TextView) itemView.findViewById(R.id.email_to_tv);
            detailView = (TextView) itemView.findViewById(R.id.detail_tv);
            bodyRowLayout = (LinearLayout) itemView.findViewById(R.id.email_body_ly);
            expandView = (RelativeLayout) itemView.findViewById(R.id.expand_rv);
            toExpandLayout = (LinearLayout) itemView.findViewById(R.id.email_to_expand_layout);
            toExpandView = (TextView) itemView.findViewById(R.id.email_to_expand_tv);
            ccExpandLayout = (LinearLayout) itemView.findViewById(R.id.email_cc_expand_layout);
            ccView = (TextView) itemView.findViewById(R.id.email_cc_tv);
            exactTimeView = (TextView) itemView.findViewById(R.id.exactly_time_tv);
            innerDivider = itemView.findViewById(R.id.divider_in);
            outerDivider = itemView.findViewById(R.id.divider_out);
            bccExpandLayout = (LinearLayout) itemView.findViewById(R.id.email_bcc_expand_layout);
            bccView = (TextView) itemView.findViewById(R.id.email_bcc_tv);
        }
    }

    /**
     * Keeps the activity for resources, dialogs and UI-thread posting; leadId is sent with every
     * detail request and passed to the email editor.
     */
    public EmailSubjectCoverageAdapter(BaseActivity activity, EmailPublisherView newEmailView, long leadId) {
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.publisherView = newEmailView;
        this.leadId = leadId;

        // The bubble is sized to a square of space_5dp on each side; without setBounds it would
        // have empty bounds and not be drawn by setCompoundDrawables.
        bubbleBackground = this.activity.getResources().getDrawable(R.drawable.email_blue_bubble);
        bubbleBackground.setBounds(0, 0, (int) this.activity.getResources().getDimension(R.dimen.space_5dp), (int) this.activity.getResources().
                getDimension(R.dimen.space_5dp));
    }

    /**
     * Returns a new shallow list of the same contact objects; null or empty input gives an empty
     * list, so callers only need to check its size.
     */
    private List<Email.EmailContact> copyBccContacts(List<Email.EmailContact> bccContact) {
        List<Email.EmailContact> bccContacts = new ArrayList<>();
        if (!isEmptyContacts(bccContact)) {
            for (Email.EmailContact emailContact : bccContact) {
                bccContacts.add(emailContact);
            }
        }

        return bccContacts;
    }

    /**
     * Same as copyBccContacts: an empty list for null or empty input, otherwise a shallow list of
     * the same contacts.
     */
    private List<Email.EmailContact> copyCcContacts(List<Email.EmailContact> ccContact) {
        List<Email.EmailContact> ccContacts = new ArrayList<>();
        if (!isEmptyContacts(ccContact)) {
            for (Email.EmailContact emailContact : ccContact) {
                ccContacts.add(emailContact);
            }
        }

        return ccContacts;
    }

    /**
     * Asks the server for one email by its queryId and the given type, then on success replaces
     * emails[position], copies in the route and lead address, and rebinds the row. Every failure
     * path ends in the same empty-email toast.
     */
    private void fetchEmailDetail(String type, final Email email, final int position, final ViewHolder holder) {
        // The loading view is hidden first thing in the callback, before any branch, so every
        // response path clears it.
        activity.getCurrentFragment().showLoadingView();
        ServiceProvider.getNextEmail(leadId, email.queryId, type, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                activity.getCurrentFragment().hideLoadingView();

                // An error result, a missing data object or a failed cast falls through to the
                // toast after this block.
                if (Methods.noError(jsonValue)) {
                    JsonObject jsonObject = (JsonObject) jsonValue;
                    if (jsonObject != null) {
                        JsonObject dataObject = jsonObject.getJsonObject("data");
                        if (dataObject != null) {
                            // Status is read from the top-level response, not from the data
                            // object.
                            JsonObject statusObject = jsonObject.getJsonObject("status");
                            if (statusObject != null) {
                                int statusCode = (int) (statusObject.containsKey("code") ? statusObject.getNum("code") : 0);
                                // the lead no longer exists
                                if (statusCode == 700000) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showNoLeadDialog();
                                        }
                                    });

                                    return;
                                }
                            }

                            leadEmail = dataObject.containsKey("leadEmail") ? dataObject.getString("leadEmail") : "";

                            JsonObject archiveObject = dataObject.containsKey("archive") ? dataObject.getJsonObject("archive") : null;
                            JsonObject threadObject = dataObject.containsKey("thread") ? dataObject.getJsonObject("thread") : null;
                            if (threadObject != null) {
                                LeadEmailCoverageItem leadEmailCoverageItem = LeadEmailCoverageItem.parse(threadObject);
                                // The thread is reported as opened only when its parsed unread
                                // flag is false.
                                if (leadEmailCoverageItem.unread == false) {
                                    broadcastEmailOpened(leadEmailCoverageItem.id);
                                }
                            }
                            // Runs before the archive is filled, so the route fields copied below
                            // belong to this response when it has a route.
                            parseRoute(dataObject);

                            if (archiveObject != null) {
                                // Replaces the slot with a new Email, so the object captured at
                                // bind time is no longer in the list; open is forced to true so
                                // the rebound row stays expanded.
                                emails.set(position, Email.fill(archiveObject));
                                emails.get(position).open = true;
                                emails.get(position).replyToLeadEmail = leadEmail;
                                emails.get(position).toRole = toRole;
                                emails.get(position).toId = toId;
                                emails.get(position).fromRole = fromRole;
                                emails.get(position).fromId = fromId;
                                emails.get(position).emailFromName = fromName;
                                // Only the first To contact gets the route's display name; with no
                                // To contacts the name is dropped.
                                if (!isEmptyContacts(emails.get(position).emailTo)) {
                                    emails.get(position).emailTo.get(0).name = toName;
                                }

                                // Rebinding touches views, so it is posted to the UI thread. The
                                // holder is the one captured at bind time, bound only while it still
                                // shows this row; a row bound later reads the stored email.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Email updatedEmail = emails.get(position);
                                        if (holder.itemView.getTag() == email) {
                                            bindExpandedEmail(updatedEmail, position, holder);
                                        }
                                    }
                                });

                                // Sent once per successful archive, after the UI update has been
                                // posted.
                                Intent intent = new Intent("update_chime_communication_action");
                                EstateApplication.getContext().sendBroadcast(intent);
                            } else {
                                // Data was present but had no archive; the return below keeps the
                                // general toast from showing a second time.
                                Methods.showToast(R.string.email_subject_empty_email, false);
                            }

                            return;
                        }
                    }
                }

                Methods.showToast(R.string.email_subject_empty_email, false);
            }
        });
    }

    /**
     * Chooses the menu once: Reply and Forward when the first email it sees has no Cc and no Bcc,
     * otherwise Reply all, Reply and Forward. Each call re-registers the item listener with the
     * current position and creates a new dialog, which the caller then shows.
     */
    private void showMoreMenu(final int position, final Email email) {
        if (dialogBuilder == null) {
            dialogBuilder = new EstateDialog.Builder(activity);
            if (isEmptyContacts(email.cc) && isEmptyContacts(email.bcc)) {
                menuItems = new String[]{activity.getResources().getString(R.string.email_subject_reply_str),
                        activity.getResources().getString(R.string.email_subject_Forward_str)};
            } else {
                menuItems = new String[]{activity.getResources().getString(R.string.email_subject_reply_all_str),
                        activity.getResources().getString(R.string.email_subject_reply_str)
                        , activity.getResources().getString(R.string.email_subject_Forward_str)};
            }
        }

        dialogBuilder.setItems(menuItems, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Cases: Reply all (forwardEmail opens the editor with reply-all set), Reply, Forward
                // (shareEmail). Without Reply all the list starts at Reply, so it counts from case 1.
                switch (menuItems.length == 2 ? pos + 1 : pos) {
                    // With two items, tapping Forward gives pos 1, which maps to case 2; with
                    // three items pos maps straight to the case.
                    case 0:
                        // Each case reads emails at click time, so it acts on the slot's current
                        // email, including one swapped in by fetchEmailDetail.
                        forwardEmail(emails.get(position));
                        break;
                    case 1:
                        replyToEmail(emails.get(position));
                        break;
                    case 2:
                        // Only Forward is guarded against rapid repeat clicks.
                        if (!ClickUtil.isFastClick()) {
                            shareEmail(emails.get(position));
                        }
                        break;
                }
            }
        });

        dialog = dialogBuilder.create();
    }

    /**
     * Treats null and an empty list alike; every contact check in this adapter goes through it.
     */
    final boolean isEmptyContacts(List<Email.EmailContact> emailContacts) {
        return emailContacts == null || emailContacts.isEmpty();
    }

    /**
     * Copies route.from and route.to into the shared route fields; a missing route, side or name
     * object leaves the matching fields unchanged. A name is firstName + " " + lastName with a
     * missing part read as "", so a name with only a last name starts with a space.
     */
    final void parseRoute(JsonObject dataObject) {
        JsonObject routeObject = dataObject.containsKey("route") ? dataObject.getJsonObject("route") : null;
        if (routeObject != null) {
            JsonObject fromObject = routeObject.containsKey("from") ? routeObject.getJsonObject("from") : null;
            JsonObject toObject = routeObject.containsKey("to") ? routeObject.getJsonObject("to") : null;

            if (fromObject != null) {
                JsonObject fromNameObject = fromObject.containsKey("name") ? fromObject.getJsonObject("name") : null;
                if (fromNameObject != null) {
                    fromName = (fromNameObject.containsKey("firstName") ? fromNameObject.getString("firstName") : "") + " "
                            + (fromNameObject.containsKey("lastName") ? fromNameObject.getString("lastName") : "");
                }

                // Within a present side, a missing id becomes 0 and a missing type becomes role 1,
                // unlike names, which keep their old value.
                fromId = fromObject.containsKey("id") ? fromObject.getNum("id") : 0;
                fromRole = fromObject.containsKey("type") ? (int) fromObject.getNum("type") : 1;
            }

            if (toObject != null) {
                JsonObject toNameObject = toObject.containsKey("name") ? toObject.getJsonObject("name") : null;
                if (toNameObject != null) {
                    toName = (toNameObject.containsKey("firstName") ? toNameObject.getString("firstName") : "") + " "
                            + (toNameObject.containsKey("lastName") ? toNameObject.getString("lastName") : "");
                }

                toId = toObject.containsKey("id") ? toObject.getNum("id") : 0;
                toRole = toObject.containsKey("type") ? (int) toObject.getNum("type") : 1;
            }
        }
    }

    /**
     * Tells other receivers that the thread with this id was opened; the id travels as the
     * "threadId" extra.
     */
    final void broadcastEmailOpened(long threadId) {
        Intent intent = new Intent("email_opened_action");
        intent.putExtra("threadId", threadId);
        activity.sendBroadcast(intent);
    }

    /**
     * Sets the header, more and detail listeners; holders are recycled, so each bind replaces the
     * previous row's listeners.
     */
    private void bindClickListeners(final ViewHolder holder, final Email email, final int position) {
        if (emails.size() > 1) {
            // Only a thread with several emails can be collapsed; a single email keeps its header
            // inert, and the listener is cleared so a recycled holder does not keep a toggle.
            holder.headLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emails.get(position).open = !emails.get(position).open;
                    // Toggles the position captured at bind time but refreshes the holder's
                    // current layout position.
                    notifyItemChanged(holder.getLayoutPosition());
                }
            });
        } else {
            holder.headLayout.setOnClickListener(null);
        }

        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showMoreMenu must run first because it creates the dialog that is shown next.
                showMoreMenu(position, email);
                dialog.show();
            }
        });

        holder.detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail state lives only in the views, not in the Email, and onBindViewHolder
                // never resets expandView, so it stays as it was left when the holder is rebound.
                if (holder.expandView.getVisibility() == View.GONE) {
                    holder.expandView.setVisibility(View.VISIBLE);
                    holder.toView.setVisibility(View.GONE);
                    holder.detailView.setText(activity.getResources().getString(R.string.email_subject_hide_str));
                    holder.timeView.setVisibility(View.GONE);
                } else {
                    holder.expandView.setVisibility(View.GONE);
                    holder.toView.setVisibility(View.VISIBLE);
                    holder.detailView.setText(activity.getResources().getString(R.string.email_subject_detail_str));
                    holder.timeView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Has only an OK button, with no title or cancel; OK finishes the hosting activity, closing
     * the thread screen.
     */
    final void showNoLeadDialog() {
        CommonCenterDialog dialog = new CommonCenterDialog(activity);
        dialog.setBody(activity.getResources().getString(R.string.leadd_detail_no_lead_tips));
        dialog.setTitleVisible(false);
        dialog.setCancelVisible(false);
        dialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
            @Override
            public void onOk() {
                activity.finish();
            }
        });

        dialog.show();
    }

    /**
     * Fills the open-row details. The To line reads "to me" when toRole is 1 and toId is the
     * current user's id, otherwise the first To contact's name, then its address, then the bare
     * label.
     */
    private void bindEmailDetails(final Email email, final ViewHolder holder) {
        if (email.toRole == 1 && email.toId == ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()) {
            holder.toView.setText(activity.getResources().getString(R.string.email_subject_to_me_str));
        } else {
            if (!isEmptyContacts(email.emailTo) && (TextUtils.isEmpty(email.emailTo.get(0).name) == false)) {
                holder.toView.setText(activity.getResources().getString(R.string.email_subject_to_smail_str) + " " + email.emailTo.get(0).name);
            } else if (!isEmptyContacts(email.emailTo) && (TextUtils.isEmpty(email.emailTo.get(0).emailAddr) == false)) {
                holder.toView.setText(activity.getResources().getString(R.string.email_subject_to_smail_str) + " "
                        + email.emailTo.get(0).emailAddr);
            } else {
                holder.toView.setText(activity.getResources().getString(R.string.email_subject_to_smail_str));
            }
        }

        // Shows the detail link for at least one To contact; this runs after onBindViewHolder's
        // own check, so for an open row it is the setting that stays.
        List<Email.EmailContact> emailToList = email.emailTo;
        if (emailToList != null && emailToList.size() > 0) {
            holder.detailView.setVisibility(View.VISIBLE);
            holder.detailView.setText(activity.getResources().getString(R.string.email_subject_detail_str));
        } else {
            holder.detailView.setVisibility(View.GONE);
        }

        if (!isEmptyContacts(email.emailTo)) {
            holder.toExpandLayout.setVisibility(View.VISIBLE);
            holder.toExpandView.setText(email.emailTo.get(0).emailAddr);
            // Joins every To address with newlines and no trailing newline, replacing the single
            // address set just above.
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < email.emailTo.size(); i++) {
                stringBuffer.append(email.emailTo.get(i).emailAddr);
                if (i != email.emailTo.size() - 1) {
                    stringBuffer.append("\n");
                }
            }
            holder.toExpandView.setText(stringBuffer.toString());
        } else {
            holder.toExpandLayout.setVisibility(View.GONE);
        }

        // Same joining for Cc: two contacts give their two addresses on two lines, and none hides
        // the Cc block.
        List<Email.EmailContact> ccContacts = copyCcContacts(email.cc);
        if (ccContacts.size() > 0) {
            holder.ccExpandLayout.setVisibility(View.VISIBLE);
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < ccContacts.size(); i++) {
                stringBuffer.append(ccContacts.get(i).emailAddr);
                if (i != ccContacts.size() - 1) {
                    stringBuffer.append("\n");
                }
            }
            holder.ccView.setText(stringBuffer.toString());
        } else {
            holder.ccExpandLayout.setVisibility(View.GONE);
        }

        // Bcc is shown the same way, with the block hidden when there are no Bcc contacts.
        List<Email.EmailContact> bccContacts = copyBccContacts(email.bcc);
        if (bccContacts.size() > 0) {
            holder.bccExpandLayout.setVisibility(View.VISIBLE);
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < bccContacts.size(); i++) {
                stringBuffer.append(bccContacts.get(i).emailAddr);
                if (i != bccContacts.size() - 1) {
                    stringBuffer.append("\n");
                }
            }
            holder.bccView.setText(stringBuffer.toString());
        } else {
            holder.bccExpandLayout.setVisibility(View.GONE);
        }

        // Full send date for the expanded header, next to the short chat-style time shown on the
        // row itself.
        holder.exactTimeView.setText(DateFormat.formatMonthDayOptional(email.sendDate, true, true));

        // An empty body leaves the WebView as it was.
        if (!TextUtils.isEmpty(email.htmlBody)) {
            loadHtmlBody(holder, email);
        }

        // Holders are recycled, so old attachment views are removed before this email's are added;
        // otherwise they would pile up across binds.
        holder.extraLayout.removeAllViews();

        if (email.attachments != null) {
            for (int i = 0; i < email.attachments.size(); i++) {
                Email.EmailAttachment attachment = email.attachments.get(i);
                // Inflated without attaching so the parent's layout params apply, then added
                // explicitly.
                AttachmentView detail = (AttachmentView) LayoutInflater.from(activity).inflate(R.layout.attachment_item, holder.extraLayout, false);
                detail.bindAttachment(attachment);
                holder.extraLayout.addView(detail);
            }
        }
    }

    /**
     * Binds the open-row details; only the email at position 0 is handed to the publisher view
     * with the lead id.
     */
    final void bindExpandedEmail(final Email email, final int position, final ViewHolder holder) {
        bindEmailDetails(email, holder);
        if (position == 0) {
            publisherView.setEmail(email, leadId);
        }
    }

    /**
     * Every link tap returns true, so the WebView itself never navigates. geo: and mailto: links
     * are dropped, a fixed set of host prefixes opens in an outside viewer, and any other URL
     * opens in an in-app web page.
     */
    private void loadHtmlBody(final ViewHolder holder, Email email) {
        holder.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String surl) {
                if (!TextUtils.isEmpty(surl) && surl.startsWith("geo:")) {
                    return true;
                }
                if (surl.startsWith("mailto:")) {
                    return true;
                }
                if (!TextUtils.isEmpty(surl)
                        && (surl.startsWith("http://cdn.agentcrm.example")
                        || surl.startsWith("https://cdn.agentcrm.example")
                        || surl.startsWith("http://image.agentcrm.example")
                        || surl.startsWith("https://image.agentcrm.example")
                        || surl.startsWith("http://app.agentcrm.example/lead/doc")
                        || surl.startsWith("https://app.agentcrm.example/lead/doc")
                        || surl.startsWith("http://stage.agentcrm.example/lead/doc")
                        || surl.startsWith("https://stage.agentcrm.example/lead/doc"))) {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    // The activity is started from the application context, which Android only
                    // allows with FLAG_ACTIVITY_NEW_TASK.
                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    viewIntent.setData(Uri.parse(surl));
                    EstateApplication.getContext().startActivity(viewIntent);

                    return true;
                }

                BaseWebViewFragment.openTitledUrlWithMode(activity, "", surl, true);

                return true;
            }
        });

        // Paired with the explicit utf-8 charset passed to loadDataWithBaseURL below so non-ASCII
        // text decodes correctly.
        holder.webView.getSettings().setDefaultTextEncodingName("utf-8");

        // TEXT_AUTOSIZING exists only from API 19, so older devices fall back to NORMAL.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            holder.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            holder.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        // A null base URL means relative links in the body have no base to resolve against; the
        // body is wrapped by WebViewUtil before loading.
        holder.webView.loadDataWithBaseURL(null, WebViewUtil.wrapHtml(email.htmlBody), "text/html; charset=utf-8", "utf-8", null);

        // Initial scale 1 together with overview mode and a wide viewport zooms the page out so
        // wide email HTML fits the row width.
        holder.webView.setInitialScale(1);
        holder.webView.getSettings().setLoadWithOverviewMode(true);
        holder.webView.getSettings().setUseWideViewPort(true);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Email email = emails.get(position);
        // The email this holder shows, so a detail fetch that returns after a rebind is not bound here.
        holder.itemView.setTag(email);

        // The sender reads "me" when fromRole is 1 and fromId is the current user's id, otherwise
        // the display name, falling back to the raw sender address.
        if (email.fromRole == 1 && email.fromId == ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()) {
            holder.fromNameView.setText(activity.getResources().getString(R.string.email_subject_me_str));
        } else {
            if (!TextUtils.isEmpty(email.emailFromName)) {
                holder.fromNameView.setText(email.emailFromName);
            } else {
                holder.fromNameView.setText(email.emailFrom);
            }
        }

        holder.timeView.setText(DateFormat.formatChatDate(email.sendDate));

        // Reset on every bind because the detail toggle may have hidden it on a recycled holder.
        holder.toView.setVisibility(View.VISIBLE);
        if (email.open == false) {
            // Only collapsed rows show the unread bubble; open rows always clear it.
            if (email.unRead == true) {
                holder.fromNameView.setCompoundDrawablePadding((int) activity.getResources().getDimension(R.dimen.space_5dp));
                holder.fromNameView.setCompoundDrawables(bubbleBackground, null, null, null);
            } else {
                holder.fromNameView.setCompoundDrawables(null, null, null, null);
            }

            // In a collapsed row the To line shows the snippet instead of recipients.
            holder.toView.setText(email.snippet);
            holder.detailView.setVisibility(View.GONE);
            holder.innerDivider.setVisibility(View.VISIBLE);
            holder.bodyRowLayout.setVisibility(View.GONE);
            holder.outerDivider.setVisibility(View.GONE);
            holder.moreView.setVisibility(View.GONE);

            // Copies the current params and adds the right-align rule; margins are in pixels, with
            // a right margin of 0 here and 60 on open rows, where the more button is shown.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(holder.timeView.getLayoutParams());

            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.setMargins(0, 10, 0, 0);
            holder.timeView.setLayoutParams(lp);
        } else {
            holder.fromNameView.setCompoundDrawables(null, null, null, null);
            List<Email.EmailContact> emailToTemp = email.emailTo;
            // Before details are bound, the link needs more than one To contact; bindEmailDetails
            // later relaxes this to one.
            if (emailToTemp != null && emailToTemp.size() > 1) {
                holder.detailView.setVisibility(View.VISIBLE);
                holder.detailView.setText(activity.getResources().getString(R.string.email_subject_detail_str));
            } else {
                holder.detailView.setVisibility(View.GONE);
            }

            holder.moreView.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(holder.timeView.getLayoutParams());
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.setMargins(0, 10, 60, 0);
            holder.timeView.setLayoutParams(lp);

            holder.innerDivider.setVisibility(View.GONE);
            holder.bodyRowLayout.setVisibility(View.VISIBLE);
            // The outer divider separates open rows and is hidden on the last row.
            if (position != getItemCount() - 1) {
                holder.outerDivider.setVisibility(View.VISIBLE);
            } else {
                holder.outerDivider.setVisibility(View.GONE);
            }

            // Both To and Cc empty is taken as not yet loaded, so the row fetches with type
            // "enter"; any rebind while they stay empty fetches again. Otherwise details bind at
            // once.
            if (isEmptyContacts(email.emailTo) && isEmptyContacts(email.cc)) {
                fetchEmailDetail("enter", email, position, holder);
            } else {
                bindExpandedEmail(email, position, holder);
            }
        }

        // Reads the same slot as email, so listeners act on the email bound to this row.
        bindClickListeners(holder, emails.get(position), position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching; RecyclerView adds the view itself.
        View view = inflater.inflate(R.layout.email_subject_coverage_item, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Opens the editor for this lead with the lead address as the only recipient, the original
     * subject, an empty body and the false flag.
     */
    public void replyToEmail(Email email) {
        if (email != null) {
            String[] emailTo = {email.replyToLeadEmail};
            String subject = email.subject;
            EmailEditFragment.start(activity, new String[]{String.valueOf(leadId)},
                    emailTo, subject, "", email, false);
        }
    }

    /**
     * Identical to replyToEmail except for the true flag; the Reply all menu entry calls it.
     */
    public void forwardEmail(Email email) {
        if (email != null) {
            String[] emailTo = {email.replyToLeadEmail};
            String subject = email.subject;
            EmailEditFragment.start(activity, new String[]{String.valueOf(leadId)},
                    emailTo, subject, "", email, true);
        }
    }

    /**
     * Clears first, so null leaves an empty list; then refreshes every row.
     */
    public void replaceEmails(List<Email> newEmails) {
        emails.clear();
        if (newEmails != null) {
            emails.addAll(newEmails);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The null check guards a non-final field; the list is created at construction.
        return emails == null ? 0 : emails.size();
    }

    /**
     * Null is ignored without a refresh; otherwise the new emails are added and every row is
     * refreshed.
     */
    public void appendEmails(List<Email> newEmails) {
        if (newEmails != null) {
            emails.addAll(newEmails);
            notifyDataSetChanged();
        }
    }

    /**
     * Converts the HTML body to styled text with Html.fromHtml and passes no recipient, leaving
     * the address to the user.
     */
    public void shareEmail(Email email) {
        if (email != null) {
            String subject = email.subject;
            Methods.sendEmail(activity, null, subject, Html.fromHtml(email.htmlBody));
        }
    }

    /**
     * The id is the position itself, so it changes whenever rows shift.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }
}
