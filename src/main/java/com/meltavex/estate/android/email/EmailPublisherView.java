/*
 * Reply, reply-all and forward buttons for the email most recently passed to setEmail. Views are
 * bound in onFinishInflate, so the inflated layout must contain all three ids, and the reply-all
 * icon is hidden there. Reply opens EmailEditFragment addressed to the lead email; reply-all and
 * forward hand off to Methods helpers. With no email set, every action does nothing.
 */
package com.meltavex.estate.android.email;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.model.Email;
import com.meltavex.estate.android.utils.ClickUtil;
import com.meltavex.estate.android.utils.Methods;
import com.rey.material.widget.LinearLayout;

public class EmailPublisherView extends LinearLayout implements View.OnClickListener {

    private TextView replyView;
    private ImageView replyAllView;
    private ImageView forwardView;
    private Email email;
    /**
     * Holds whatever id the caller passes to setEmail; the preview fragment passes the lead id.
     * reply sends it as a one-element string array.
     */
    private long emailId;

    public EmailPublisherView(Context context) {
        super(context);
    }

    public EmailPublisherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmailPublisherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void bindViews() {
        replyView = (TextView) findViewById(R.id.email_reply_tv);
        replyAllView = (ImageView) findViewById(R.id.email_reply_all_iv);
        replyAllView.setVisibility(View.GONE);
        forwardView = (ImageView) findViewById(R.id.email_forward_iv);
        replyView.setOnClickListener(this);
        replyAllView.setOnClickListener(this);
        forwardView.setOnClickListener(this);
    }

    /**
     * Recipients are the sender at index 0 followed by each cc address, so two cc contacts give an
     * array of size 3. With a null cc list, only the sender is included.
     */
    private void replyAll() {
        if (email != null) {
            int size = 1;
            if (email.cc != null) {
                size = email.cc.size() + 1;
            }

            String[] all = new String[size];
            all[0] = email.emailFrom;

            for (int i = 1; i < size; i++) {
                Email.EmailContact contact = email.cc.get(i - 1);
                all[i] = contact.emailAddr;
            }

            String title = email.subject;
            Methods.sendEmailWithHtml(getContext(), all, title, "");
        }
    }

    public void setEmail(Email email, long emailId) {
        this.email = email;
        this.emailId = emailId;
    }

    public void forward() {
        if (email != null) {
            String title = email.subject;
            // Forwarding sets no recipients, and the HTML body is converted to styled text with
            // Html.fromHtml.
            Methods.sendEmail(getContext(), null, title, Html.fromHtml(email.htmlBody));
        }
    }

    public void reply() {
        if (email != null) {
            String[] to = new String[] { email.replyToLeadEmail };
            String title = email.subject;
            EmailEditFragment.start(getContext(), new String[] { String.valueOf(emailId) }, to,
                    title, "", email, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.email_reply_tv:
                reply();
                break;
            case R.id.email_reply_all_iv:
                replyAll();
                break;
            case R.id.email_forward_iv:
                // Only forward is guarded against rapid repeated taps.
                if (!ClickUtil.isFastClick()) {
                    forward();
                }
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }
}
