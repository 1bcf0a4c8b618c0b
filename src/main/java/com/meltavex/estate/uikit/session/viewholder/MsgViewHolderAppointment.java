/*
 * Renders an appointment chat message inside the shared bubble that MsgViewHolderBase provides.
 * findViews caches the views of the appointment content layout, and bindContent fills them from
 * the AppointmentChatAttachment. The text colour depends on direction: incoming messages get dark
 * text and a grey label prefix, and outgoing ones get white text and a semi-transparent white
 * label prefix. Each detail row (lead name, date, address, assigned agent) is one formatted string
 * resource. setColoredText splits that string into a label span and a value span.
 */
package com.meltavex.estate.uikit.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.im.session.extension.AppointmentChatAttachment;
import com.meltavex.estate.utils.DateFormat;

/**
 * 预约chat_appointment消息
 */
public class MsgViewHolderAppointment extends MsgViewHolderBase {
    public TextView titleView;
    public TextView contentView;
    public View dividerView;
    public TextView leadView;
    public TextView apptTimeView;
    public TextView locationView;
    public TextView assignToView;

    @Override
    protected int getContentLayoutId() {
     return R.layout.nim_message_item_appointment;
    }

    @Override
    protected int getIncomingBackgroundRes() {
        return R.drawable.vc_0_0_1_chat_item_from;
    }

    @Override
    protected int getOutgoingBackgroundRes() {
        return R.drawable.vc_0_0_1_chat_item_to;
    }

    @Override
    protected void findViews() {
        // The title view is resolved through butterknife.R.id.title, not the app's own R.
        // setTextColorRes dereferences it on every bind, so the content layout must contain a view
        // with that id.
        titleView = (TextView) findView(butterknife.R.id.title);
        contentView = (TextView) findView(R.id.nim_message_item_appt_content);
        // 分割线
        dividerView = (View) findView(R.id.divider);

        leadView = (TextView) findView(R.id.nim_message_item_appt_lead);
        apptTimeView = (TextView) findView(R.id.nim_message_item_appt_time);
        locationView = (TextView) findView(R.id.nim_message_item_appt_location);

        assignToView = (TextView) findView(R.id.nim_message_item_appt_assign_to);


    }

    @Override
    protected void bindContent() {
        // With no attachment, nothing here is touched, so a recycled holder keeps the text and
        // colours of the previous message it showed.
        if (message.getAttachment() != null) {
            // The cast assumes any attachment on a message routed to this holder is an
            // AppointmentChatAttachment; any other type throws ClassCastException.
            AppointmentChatAttachment attachment = (AppointmentChatAttachment) message.getAttachment();
            // A null or empty description hides the content line completely instead of leaving an
            // empty row.
            if (!TextUtils.isEmpty(attachment.descr)) {
                contentView.setText(attachment.descr);
                contentView.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.GONE);
            }
            // Both branches set the same views with the same label and value offsets; only the
            // colours differ.
            if (isIncoming()) {
                setTextColorRes(titleView, R.color.common_color_202437);
                setTextColorRes(contentView, R.color.common_color_202437);
                dividerView.setBackgroundColor(EstateApplication.getContext().getResources().getColor(R.color.chat_recent_divider_color));
                // The arguments 0 and 10 mean characters 0–9 take the label colour and characters
                // from index 11 onward take the value colour, while index 10 keeps the default
                // text colour. A null lead name becomes an empty string so the formatted row does
                // not read "null".
                setColoredText(leadView, R.color.common_color_8f929f,
                        R.color.common_color_202437,
                        R.string.chat_lead_name,
                        attachment.leadName != null ? attachment.leadName : "", 0, 10);
                // The date row uses a 5-character label span. The deadline passes through
                // DateFormat.formatMonthDayOptional with both flags false.
                setColoredText(apptTimeView, R.color.common_color_8f929f,
                        R.color.common_color_202437,
                        R.string.chat_date,
                        DateFormat.formatMonthDayOptional(attachment.deadline, false, false), 0, 5);
                // A missing address falls back to the N_A string resource, whereas a missing lead
                // or agent name falls back to an empty string.
                setColoredText(locationView, R.color.common_color_8f929f,
                        R.color.common_color_202437,
                        R.string.chat_appt_location,
                        attachment.address != null ? attachment.address : EstateApplication.getContext().getResources().getString(R.string.N_A), 0, 9);
                setColoredText(assignToView, R.color.common_color_8f929f,
                        R.color.common_color_202437,
                        R.string.chat_assign_to,
                        attachment.agentName != null ? attachment.agentName : "", 0, 10);

            } else {
                // The outgoing bubble is drawn on a dark background, so the title, content and
                // values are white and the divider is 30% white.
                setTextColorRes(titleView, R.color.white);
                setTextColorRes(contentView, R.color.white);
                dividerView.setBackgroundColor(EstateApplication.getContext().getResources().getColor(R.color.thirty_percent_alpha_white));
                setColoredText(leadView, R.color.sixty_percent_alpha_white,
                        R.color.white,
                        R.string.chat_lead_name,
                        attachment.leadName != null ? attachment.leadName : "", 0, 10);
                setColoredText(apptTimeView, R.color.sixty_percent_alpha_white,
                        R.color.white,
                        R.string.chat_date,
                        DateFormat.formatMonthDayOptional(attachment.deadline, false, false), 0, 5);
                setColoredText(locationView, R.color.sixty_percent_alpha_white,
                        R.color.white,
                        R.string.chat_appt_location,
                        attachment.address != null ? attachment.address : EstateApplication.getContext().getResources().getString(R.string.N_A), 0, 9);
                setColoredText(assignToView, R.color.sixty_percent_alpha_white,
                        R.color.white,
                        R.string.chat_assign_to,
                        attachment.agentName != null ? attachment.agentName : "", 0, 10);
            }
        }
    }

}
