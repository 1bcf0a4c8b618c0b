/*
 * Shows a team notification as a centred line of text. The text comes from TeamNotificationHelper
 * for this message and its session, and it is parsed for emoji and tags with link movement enabled
 * so links in it respond to taps.
 */
package com.meltavex.estate.uikit.session.viewholder;

import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.uikit.session.emoji.MoonUtil;
import com.meltavex.estate.uikit.session.helper.TeamNotificationHelper;

/**
 * 群组提醒消息项展示
 */

public class MsgViewHolderNotification extends MsgViewHolderBase {

    protected TextView textLabel;

    @Override
    protected int getContentLayoutId() {
        return R.layout.nim_message_item_notification;
    }

    @Override
    protected void findViews() {
        // bindContent writes into textLabel, so findViews must run before it.
        textLabel = (TextView) view.findViewById(R.id.message_item_notification_label);
    }

    @Override
    protected void bindContent() {
        setTextWithEmoji(getNotificationText());
    }

    @Override
    protected boolean isCenteredMessage() {
        return true;
    }

    private void setTextWithEmoji(String text) {
        MoonUtil.identifyFaceExpressionAndTags(context, textLabel, text, 0);
        textLabel.setMovementMethod(LinkMovementMethod.getInstance());
    }

    protected String getNotificationText() {
        return TeamNotificationHelper.getMsgShowText(message, message.getSessionId());
    }
}
