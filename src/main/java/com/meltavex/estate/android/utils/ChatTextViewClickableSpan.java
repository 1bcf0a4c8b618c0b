/*
 * Clickable text span that passes clicks to an optional listener and draws its text in a set color
 * without underline.
 */
package com.meltavex.estate.android.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ChatTextViewClickableSpan extends ClickableSpan {
    int color;
    View.OnClickListener listener;
    @Override
    public void onClick(View widget) {
        // A span with no listener ignores clicks.
        if (listener == null){
            return ;
        }
        listener.onClick(widget);
    }
    @Override
     public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);//去除点击后的下划线
     }
}
