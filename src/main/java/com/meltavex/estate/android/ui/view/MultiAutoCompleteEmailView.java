/*
 * Makes a token-entry field collect email addresses: each completed entry becomes a String token,
 * shown as an inflated chip view. defaultObject turns typed text that lacks an '@' into an
 * address. The delete key first hides a visible hint, and only otherwise goes on to the
 * superclass's normal handling.
 */
package com.meltavex.estate.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.TokenCompleteTextView;

public class MultiAutoCompleteEmailView extends TokenCompleteTextView<String> {
    TextView tokenView;
    public MultiAutoCompleteEmailView(Context context) {
        super(context);
    }

    public MultiAutoCompleteEmailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiAutoCompleteEmailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String defaultObject(String text) {
        int i = text.indexOf('@');
        if (i == -1) {
            return new String(text.replace(" ", "") + "@example.com");
        } else {
            return new String(text);
        }
    }

    @Override
    protected View getViewForObject(String text) {
        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is passed only to give the chip matching layout parameters; false stops the
        // inflater from attaching it. tokenView keeps just the most recently built chip.
        tokenView = (TextView) l.inflate(R.layout.contact_token, (ViewGroup) MultiAutoCompleteEmailView.this.getParent(), false);
        tokenView.setText(text);
        return tokenView;
    }
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                // While the hint shows, delete only hides it and never reaches the superclass.
                if (hintVisible) {
                    setHintVisible(false);
                    result = true;
                } else {
                    result = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void setOnKeyListener(OnKeyListener listener) {
        super.setOnKeyListener(listener);
    }
}
