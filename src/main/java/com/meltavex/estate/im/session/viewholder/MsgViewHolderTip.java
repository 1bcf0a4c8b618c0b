/*
 * Shows a message's own text as a colored centered tip, falling back to the default text when the
 * content is null or empty. A tip whose text equals the lead_mass_send_sms_tips string has its
 * status forced to success before the base class binds it.
 */
package com.meltavex.estate.im.session.viewholder;

import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;

/**
 * 灰色的Tip消息
 */

public class MsgViewHolderTip extends MsgViewHolderTipNotifyBase {

    @Override
    protected SpannableString buildSpannable(String text) {
        SpannableString spannableString = new SpannableString(text);
        // The color span covers the whole string, from index 0 to its length.
        spannableString.setSpan(new ForegroundColorSpan(EstateApplication.getContext().getResources()
                        .getColor(R.color.common_color_a0a3af)),
                0, text.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    protected String getNotifyContent() {
        final IMMessage message = this.message;

        if (message != null && !TextUtils.isEmpty(message.getContent())) {
            return message.getContent();
        }
        return defaultText;
    }

    @Override
    protected void bindData(Object data) {
        final IMMessage message = (IMMessage) data;

        if (EstateApplication.getContext().getString(R.string.lead_mass_send_sms_tips)
                .equals(message.getContent())) {
            // Set before super.bindData so the inherited binding already sees the success status.
            message.setStatus(MsgStatusEnum.success);
        }
        super.bindData(data);

    }
}
