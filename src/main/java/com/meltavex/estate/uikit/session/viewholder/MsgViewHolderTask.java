/*
 * Shows a task message as a bubble with content, lead name, deadline and assignee rows.
 * bindContent picks one colour set for incoming messages and a white-based one for outgoing
 * messages, then fills each labelled row through setColoredText; the title view only gets a colour
 * here. The bubble backgrounds come from the two getters, and bindContent relies on the views that
 * findViews caches.
 */
package com.meltavex.estate.uikit.session.viewholder;

import android.view.View;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.im.session.extension.TaskChatAttachment;
import com.meltavex.estate.utils.DateFormat;

/**
 * 任务消息的展示
 */

public class MsgViewHolderTask extends MsgViewHolderBase {

    public TextView titleView;
    public TextView contentView;
    public View dividerView;
    public TextView leadNameView;
    public TextView dateView;
    public TextView agentNameView;


    @Override
    protected int getContentLayoutId() {
        return R.layout.nim_message_item_task;
    }

    /**
     * These drawables are given to the base holder as the incoming and outgoing bubble
     * backgrounds.
     */
    @Override
    protected int getIncomingBackgroundRes() {
        return R.drawable.vc_0_0_1_chat_item_from;
    }

    @Override
    protected int getOutgoingBackgroundRes() {
        return R.drawable.vc_0_0_1_chat_item_to;
    }

    @Override
    protected void bindContent() {
        // Without an attachment nothing is bound, so the views keep whatever the layout or an
        // earlier bind left in them.
        if (message.getAttachment() != null) {
            TaskChatAttachment attachment = (TaskChatAttachment) message.getAttachment();

            // Content is set the same way for both directions; only the colours differ below.
            contentView.setText(attachment.content);
            if (isIncoming()) {
                setTextColorRes(titleView, R.color.common_color_202437);
                setTextColorRes(contentView, R.color.common_color_202437);
                dividerView.setBackgroundColor(EstateApplication.getContext().getResources().getColor
                        (R.color.chat_recent_divider_color));
                // A null lead or agent name is replaced by an empty string before it is passed to
                // setColoredText.
                setColoredText(leadNameView, R.color.common_color_8f929f, R.color.common_color_202437, R.string.chat_lead_name,
                        attachment.leadName != null ?attachment.leadName : "", 0, 10);
                setColoredText(dateView, R.color.common_color_8f929f, R.color.common_color_202437, R.string.chat_date,
                        DateFormat.formatMonthDayOptional(attachment.deadLine, false, false), 0, 5);
                setColoredText(agentNameView, R.color.common_color_8f929f, R.color.common_color_202437, R.string.chat_assign_to,
                        attachment.agentName != null ? attachment.agentName : "", 0, 10);
            } else {
                // The outgoing branch swaps every colour for a white-based one; both branches set
                // every view, so no colour from the other direction survives a rebind.
                setTextColorRes(titleView, R.color.white);
                setTextColorRes(contentView, R.color.white);
                dividerView.setBackgroundColor(EstateApplication.getContext().getResources().getColor
                        (R.color.thirty_percent_alpha_white));
                setColoredText(leadNameView, R.color.sixty_percent_alpha_white, R.color.white, R.string.chat_lead_name,
                        attachment.leadName != null ?attachment.leadName : "", 0, 10);
                setColoredText(dateView, R.color.sixty_percent_alpha_white, R.color.white, R.string.chat_date,
                        DateFormat.formatMonthDayOptional(attachment.deadLine, false, false), 0, 5);
                setColoredText(agentNameView, R.color.sixty_percent_alpha_white, R.color.white, R.string.chat_assign_to,
                        attachment.agentName != null ? attachment.agentName : "", 0, 10);
            }
        }

    }

    @Override
    protected void findViews() {
        titleView = (TextView) findView(butterknife.R.id.title);
        contentView = (TextView) findView(R.id.nim_task_content);
        dividerView = findView(R.id.divider);
        leadNameView = (TextView) findView(R.id.nim_lead_name);
        dateView = (TextView) findView(R.id.nim_task_time);
        agentNameView = (TextView) findView(R.id.nim_task_assign_to);
    }
}
