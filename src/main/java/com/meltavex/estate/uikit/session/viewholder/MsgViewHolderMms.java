/*
 * Shows a message as a text bubble taken from the message content, plus a small rounded image.
 * bindContent sets the direction-specific bubble and text colours, parses emoji into the body,
 * wires the long-click listener and loads the image with a default head picture as the placeholder
 * and as the failure image. Views are looked up by id at bind time, so findViews has nothing to
 * cache.
 */
package com.meltavex.estate.uikit.session.viewholder;

import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;
import com.meltavex.estate.uikit.NimUIKit;
import com.meltavex.estate.uikit.session.emoji.MoonUtil;

/**
 * mms消息的显示
 */

public class MsgViewHolderMms extends MsgViewHolderBase {

    @Override
    protected int getContentLayoutId() {
        return R.layout.nim_message_item_mms;
    }

    @Override
    protected void findViews() {

    }

    private void setBubbleBackground() {
        TextView bubbleWithTip = (TextView) findView(R.id.nim_message_item_text_body);
        if (isIncoming()) {//背景根据消息方向设定
            bubbleWithTip.setBackgroundResource(R.drawable.vc_0_0_1_chat_item_from);
        } else {
            bubbleWithTip.setBackgroundResource(R.drawable.vc_0_0_1_chat_item_to);
        }
    }

    protected String getMessageText() {
        return this.message.getContent();
    }

    @Override
    protected void bindContent() {
        setBubbleBackground();
        TextView textView = (TextView) findView(R.id.nim_message_item_text_body);
        textView.setTextColor(isIncoming() ? EstateApplication.getContext().getResources().getColor(R.color.common_color_505050) :
                Color.WHITE);
        textView.setLinkTextColor(isIncoming() ? EstateApplication.getContext().getResources().getColor(R.color.common_color_505050) :
                Color.WHITE);
        MoonUtil.identifyFaceExpression(NimUIKit.getContext(), textView, getMessageText(), 0);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setOnLongClickListener(longClickListener);
        String url = "https://media.example/doc/fs/crm-lead/20210727/14/55b70dd7-24a7-4ab6-bab2-d60f91d91c0f.png";
        // The view is cast to RoundedImageView, so the layout must declare that type for this id.
        AutoAttachRecyclingImageView mmsImageView = (RoundedImageView) findView(R.id.nim_message_item_mms_image);
        // The stub image shows while loading and imageOnFail replaces it if loading fails; both
        // use the default head picture.
        LoadOptions loadOptions = new LoadOptions();
        loadOptions.stubImage = R.drawable.ic_more_user_default_head_img;
        loadOptions.imageOnFail = R.drawable.ic_more_user_default_head_img;
        loadOptions.setSize(Methods.dpToPx(28), Methods.spToPx(28));
        mmsImageView.loadImage(url, loadOptions, null);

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
