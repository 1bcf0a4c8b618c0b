/*
 * Base for centered notification rows. bindContent asks the subclass for the text, passes it to
 * the subclass's buildSpannable, and sets the result on the single label cached in findViews.
 * defaultText is the fallback that subclasses return when they have no content of their own.
 */
package com.meltavex.estate.im.session.viewholder;

import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.uikit.session.viewholder.MsgViewHolderBase;

/**
 * 消息被提醒
 */

public abstract class MsgViewHolderTipNotifyBase extends MsgViewHolderBase {

    protected TextView contentView;

    protected String defaultText = VarComponent
            .getResources().getString(R.string.unknown_notifications);

    /**
     * @return 该消息类型需要显示的内容是展示在屏幕正中央，还是显示在屏幕中央左侧（对方的消息）或者右侧（自己的消息）
     */
    @Override
    protected boolean isCenteredMessage() {
        return true;
    }

    @Override
    protected void findViews() {
        contentView = (TextView) view.findViewById(R.id.message_item_notification_label);
    }

    @Override
    protected void bindContent() {
        final SpannableString sp = buildSpannable(getNotifyContent());
        contentView.setText(sp, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod lets ClickableSpan regions receive taps; without it, spans added by
        // subclasses would not respond to clicks.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * 自定义内容
     *
     * @return SpannableString
     */
    protected abstract SpannableString buildSpannable(String next);

    /**
     * @return 获取通知消息内容
     */
    protected abstract String getNotifyContent();

    @Override
    protected int getContentLayoutId() {
        return R.layout.nim_message_item_notification;
    }

}
