/*
 * A ClickableSpan that passes clicks to a View.OnClickListener and ignores them when the listener
 * is null. It paints its text in textColor unless that is 0, and underlines it only when the
 * underline flag, false by default, is set.
 */
package com.meltavex.estate.android.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class TextViewClickableSpan extends ClickableSpan{
	View.OnClickListener listener;
	int textColor = 0;
	boolean underline = false;

	public TextViewClickableSpan(int textColor, View.OnClickListener listener) {
		this.listener = listener;
		this.textColor = textColor;
	}

	@Override
	public void onClick(View view) {
		if (this.listener == null)
			return;
		this.listener.onClick(view);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		if(textColor != 0){
			ds.setColor(textColor);
		}
		ds.setUnderlineText(underline);
	}
}
