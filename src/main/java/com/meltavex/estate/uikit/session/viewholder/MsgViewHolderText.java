/*
 * Shows a text message that may carry an image: the body comes from the message content and the
 * image URL from the first entry of the remote extension's "images" value. bindContent colours and
 * parses the text, and it hides the text when it is blank or the pure-image marker. It shows or
 * hides the image to match, then places both views on the left for incoming messages or on the
 * right for outgoing ones. Tapping the bubble or the image opens the first image full screen.
 */
package com.meltavex.estate.uikit.session.viewholder;

import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.GlideUtil;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.StringUtils;
import com.meltavex.estate.uikit.NimUIKit;
import com.meltavex.estate.uikit.session.activity.ImgActivity;
import com.meltavex.estate.uikit.session.emoji.MoonUtil;

/**
 * 文本消息的样式展示
 */
public class MsgViewHolderText extends MsgViewHolderBase {

    // 自定义效果样式则重写该函数
    @Override
    protected int getContentLayoutId() {
        // Shares the MMS item layout, which holds both the text body and the image view used
        // below.
        return R.layout.nim_message_item_mms;
    }

    @Override
    protected void findViews() {
    }

    // 重写这个函数实现点击事件
    @Override
    protected void onItemClick() {
        onClick();
    }

    /** A tap on the bubble opens its first image, as a tap on the image does. */
    private void onClick() {
        String imageUrl = getFirstImageUrl();
        // A missing or blank URL makes the tap do nothing.
        if (imageUrl != null && !StringUtils.isBlank(imageUrl)) {
            ImgActivity.launch(context, imageUrl);
        }
    }

    // 这个函数用于显示这条消息的内容
    @Override
    protected void bindContent() {
        TextView textView = (TextView) findView(R.id.nim_message_item_text_body);
        textView.setTextColor(isIncoming() ? EstateApplication.getContext().getResources().getColor(R.color.common_color_505050) :
                Color.WHITE);
        textView.setLinkTextColor(isIncoming() ? EstateApplication.getContext().getResources().getColor(R.color.common_color_505050) :
                Color.WHITE);
        MoonUtil.identifyFaceExpression(NimUIKit.getContext(), textView, getContent(), 0);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setOnClickListener(clickListener);
        textView.setOnLongClickListener(longClickListener);

        // The "[PURE_IMAGE_MMS]" marker, matched ignoring case, and blank content both hide the
        // text so only the image shows.
        if ("[PURE_IMAGE_MMS]".equalsIgnoreCase(getContent()) || StringUtils.isBlank(getContent()) ) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }

        ImageView mmsImageView = (ImageView) findView(R.id.nim_message_item_mms_image);
        final String imageUrl = getFirstImageUrl();
        if (imageUrl != null && !StringUtils.isBlank(imageUrl)) {
            mmsImageView.setVisibility(View.VISIBLE);
            // Only a URL ending exactly in lowercase ".gif" takes the animated path; both paths
            // load at 60 dp.
            if (imageUrl.endsWith(".gif")) {
                GlideUtil.loadGif(this.context, Methods.dpToPx(60), imageUrl, mmsImageView);
            } else {
                GlideUtil.loadImage(this.context, Methods.dpToPx(60), imageUrl, mmsImageView);
            }
            // zoom/enlarge the picture in mms list.
            mmsImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i( "MsgViewHolderText","zoom enlarge image in mms list panel.");
                    ImgActivity.launch(MsgViewHolderText.this.context, imageUrl);
                }
            });
        } else {
            mmsImageView.setVisibility(View.GONE);
        }
        // Also sets the bubble background, since the background getters return 0.
        applyBubbleLayout(textView, mmsImageView);

    }

    protected String getContent() {
        return message.getContent();
    }

    protected String getFirstImageUrl() {
        String images = null;

        // Returns null when the message, its remote extension or the "images" entry is missing.
        if (message != null && message.getRemoteExtension() != null) {
            Object imagesObj = message.getRemoteExtension().get("images");
            if (imagesObj != null) {
                // Example: "a.png, b.jpg" splits into two entries, and the first one, trimmed,
                // gives "a.png"; a value that is not a string is read through toString.
                String[] imageArray = imagesObj.toString().split(",");
                if (imageArray.length > 0) {
                    images = imageArray[0].trim();
                }
            }
        }
        return images;
    }

    private void applyBubbleLayout(final TextView textView, final ImageView imageView) {
        RelativeLayout.LayoutParams textViewLP = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        RelativeLayout.LayoutParams imageViewLP = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        //when incoming, TextView on left and vice versa.
        if (isIncoming()) {
            textView.setBackgroundResource(R.drawable.vc_0_0_1_chat_item_from);
            // The opposite rule is removed before the new one is added; without that, a view last
            // bound for the other direction would keep both alignments.
            textViewLP.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            textViewLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            imageViewLP.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageViewLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        } else {
            textView.setBackgroundResource(R.drawable.vc_0_0_1_chat_item_to);
            textViewLP.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            textViewLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            imageViewLP.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imageViewLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        }

        // Setting the params back makes the view apply the changed rules on the next layout.
        textView.setLayoutParams(textViewLP);
        imageView.setLayoutParams(imageViewLP);
    }

    @Override
    protected int getIncomingBackgroundRes() {
        // Returns 0 rather than a drawable; applyBubbleLayout sets the bubble on the text view
        // directly.
        return 0;
    }

    @Override
    protected int getOutgoingBackgroundRes() {
        return 0;
    }
}
