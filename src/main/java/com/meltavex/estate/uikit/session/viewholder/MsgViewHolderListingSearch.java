/*
 * Shows a listing-search message as a plain text bubble whose text is the
 * ListingSearchAttachment's message. bindContent sets the direction-specific bubble and text
 * colours, parses emoji into the text body and wires the shared long-click listener. Views are
 * looked up by id on each bind, so findViews has nothing to cache.
 */
package com.meltavex.estate.uikit.session.viewholder;

import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.im.session.extension.ListingSearchAttachment;
import com.meltavex.estate.uikit.NimUIKit;
import com.meltavex.estate.uikit.session.emoji.MoonUtil;

/**
 * 列表搜索消息的展示
 */

public class MsgViewHolderListingSearch extends MsgViewHolderBase {

    @Override
    protected int getContentLayoutId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    protected void findViews() {

    }

    private void setBubbleBackground() {
        // The bubble drawable is applied to the text body here, and the background getters below
        // return 0 rather than a drawable.
        TextView bubbleWithTip = (TextView) findView(R.id.nim_message_item_text_body);
        if (isIncoming()) {//背景根据消息方向设定
            bubbleWithTip.setBackgroundResource(R.drawable.vc_0_0_1_chat_item_from);
        } else {
            bubbleWithTip.setBackgroundResource(R.drawable.vc_0_0_1_chat_item_to);
        }
    }

    protected String getMessageText() {
        // Assumes the attachment is a ListingSearchAttachment; getMessage supplies the bubble
        // text.
        ListingSearchAttachment listingSearchAttachment = (ListingSearchAttachment) message.getAttachment();
        return listingSearchAttachment.getMessage();
    }

    @Override
    protected void bindContent() {
        setBubbleBackground();
        TextView textView = (TextView) findView(R.id.nim_message_item_text_body);
        // Incoming text and links are dark grey and outgoing ones white; both colours are set
        // because link colour is separate from text colour.
        textView.setTextColor(isIncoming() ? EstateApplication.getContext().getResources().getColor(R.color.common_color_505050) :
                Color.WHITE);
        textView.setLinkTextColor(isIncoming() ? EstateApplication.getContext().getResources().getColor(R.color.common_color_505050) :
                Color.WHITE);
        MoonUtil.identifyFaceExpression(NimUIKit.getContext(), textView, getMessageText(), 0);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setOnLongClickListener(longClickListener);
    }

    @Override
    protected int getIncomingBackgroundRes() {
        return 0;
    }

    @Override
    protected int getOutgoingBackgroundRes() {
        return 0;
    }
}
