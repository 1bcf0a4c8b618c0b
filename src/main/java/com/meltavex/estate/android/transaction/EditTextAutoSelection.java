package com.meltavex.estate.android.transaction;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 输入框获取焦点，光标在最后的位置
 *
 */
public class EditTextAutoSelection extends AppCompatEditText{
	
	public EditTextAutoSelection(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EditTextAutoSelection(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextAutoSelection(Context context) {
		super(context);
	}

	/**
	 * Puts the cursor after the last character whenever the field gains focus.
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if(focused){
			setSelection(getText().length());
		}
	}
	@Override
	protected void onTextChanged(CharSequence s, int start, int before,
			int count) {
		super.onTextChanged(s, start, before, count);
		// After each change the cursor sits right after the changed text (at the end when the whole text is set).
		setSelection(start + count);
	}
	
	
}
