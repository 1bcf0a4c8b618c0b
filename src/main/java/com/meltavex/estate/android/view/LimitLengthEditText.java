package com.meltavex.estate.android.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text for a text message: it may hold more than one message's worth of characters, and says
 * whether the text is over that limit.
 */
public class LimitLengthEditText extends AppCompatEditText {
    /** Characters that fit in one text message. */
    private static final int LIMIT = 160;

    public LimitLengthEditText(Context context) {
        super(context);
    }

    public LimitLengthEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addWatcher(TextWatcher watcher) {
        addTextChangedListener(watcher);
    }

    public boolean isOverLimit() {
        return length() > LIMIT;
    }
}
