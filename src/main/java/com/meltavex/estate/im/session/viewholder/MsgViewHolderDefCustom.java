/*
 * Renders a centered notification line for messages whose custom attachment has type code 101,
 * showing an abbreviated failure text with a tappable resend label appended; other messages show
 * the inherited default text. The base class passes the result of getNotifyContent into
 * buildSpannable, so getNotifyContent always runs first. It sets resendVisible, which
 * buildSpannable then reads, making the flag per-bind state shared between the two calls. Tapping
 * the label hands the message to the adapter's event listener.
 */
package com.meltavex.estate.im.session.viewholder;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.im.session.extension.CustomAttachment;
import com.meltavex.estate.im.session.extension.FailMessageAttachment;
import com.meltavex.estate.uikit.session.emoji.MoonUtil;

/**
 * Def 表示这条消息的类型不能被识别，视为 Unknown 消息；Custom 说明这条消息为自定义的消息。
 */

public class MsgViewHolderDefCustom extends MsgViewHolderTipNotifyBase {

    // 消息的发送结果是否显示
    private boolean resendVisible = false;

    // 消息的发送结果展示文字
    private String resendText = EstateApplication.getContext().getString(R.string.send_virtual_text_resend);

    /**
     * 文本缩略
     *
     * @param text
     * @return 文本超过10个字以上显示缩略处理，10个字以内正常显示
     */
    private String abbreviate(String text) {
        // Null passes through unchanged. A 12-character string "abcdefghijkl" becomes
        // "abcdefghij...", while a string of exactly 10 characters is returned as is.
        if (text != null && text.length() > 10) {
            return text.substring(0, 10) + "...";
        }
        return text;
    }


    @Override
    protected SpannableString buildSpannable(String text) {
        SpannableString spannableString = null;

        if (resendVisible) {
            // The label is appended after one space, so its span range can be computed from the
            // end. For text "Hi" and a 4-character label, newText has length 7 and both spans
            // cover indices 3 to 7.
            String newText = text + " " + resendText;
            spannableString = MoonUtil.buildEmotionSpannable(context, contentView, newText, 0);

            // 绑定点击事件
            spannableString.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(View widget) {
                                            // If either the adapter or its listener is absent, the
                                            // tap does nothing.
                                            if (getAdapter() != null && getAdapter().getEventListener() != null) {
                                                getAdapter().getEventListener().onFailedBtnClick(message);
                                            }
                                        }

                                        @Override
                                        public void updateDrawState(TextPaint ds) {
                                            super.updateDrawState(ds);
                                            // Keeps the label at plain weight and underlined, on
                                            // top of the default link drawing.
                                            ds.setFakeBoldText(false);
                                            ds.setUnderlineText(true);
                                        }
                                    }
                    , newText.length() - resendText.length(), newText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(EstateApplication.getContext().getResources()
                            .getColor(R.color.common_color_1f7bfb)),
                    newText.length() - resendText.length(), newText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    @Override
    protected String getNotifyContent() {
        final IMMessage message = this.message;

        if (message != null && message.getAttachment() instanceof CustomAttachment) {
            CustomAttachment customAttachment = (CustomAttachment) message.getAttachment();
            // Attachments with type code 101 are read as FailMessageAttachment. Their smsContent
            // is shortened and then placed into the send_virtual_text_failed format string.
            if (customAttachment != null && customAttachment.getType() == 101) {
                resendVisible = true;
                String content = ((FailMessageAttachment) customAttachment).smsContent;
                content = abbreviate(content);
                content = EstateApplication.getContext().getResources()
                        .getString(R.string.send_virtual_text_failed, content);
                return content;
            }
        }
        // Reset here so that a true value left from an earlier bind of this holder does not add
        // the resend label to unrelated content.
        resendVisible = false;
        return defaultText;
    }
}
