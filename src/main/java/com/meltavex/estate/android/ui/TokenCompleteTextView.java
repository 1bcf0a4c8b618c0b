package com.meltavex.estate.android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

import com.meltavex.estate.android.utils.SharedPrefHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto-complete field that turns each completed entry into a token drawn as a view; typing a
 * separator (comma, semicolon) or Enter completes the text typed so far.
 */
public abstract class TokenCompleteTextView<T> extends MultiAutoCompleteTextView {

    public enum TokenClickStyle {
        None, Delete, Select, SelectDeselect
    }

    public interface TokenListener<T> {
        void onTokenAdded(T token);

        void onTokenRemoved(T token);
    }

    /** True while the hint shows in place of tokens. */
    protected boolean hintVisible;
    /** The hint kept while it is hidden, shown again when the hint is made visible. */
    private CharSequence savedHint;
    private TokenListener<T> listener;
    private TokenClickStyle tokenClickStyle = TokenClickStyle.None;
    private boolean allowDuplicates = true;
    private int tokenLimit = -1;
    private final List<T> known = new ArrayList<>();
    /** True while a token's own text (its ", ") is written: no separator the user typed. */
    private boolean writingToken;
    /** Set when text typed or pasted brings a separator (a phone's keyboard sends its comma as text, not as a key). */
    private boolean separatorTyped;

    public TokenCompleteTextView(Context context) {
        super(context);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setTokenizer(new CharacterTokenizer(new char[]{',', ';'}));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                for (int i = start; i < start + count && !writingToken; i++) {
                    if (s.charAt(i) == ',' || s.charAt(i) == ';') {
                        separatorTyped = true;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (separatorTyped) {
                    separatorTyped = false;
                    endTokensAtSeparators(s);
                }
                List<T> current = getObjects();
                for (T old : new ArrayList<>(known)) {
                    if (!current.contains(old)) {
                        known.remove(old);
                        if (listener != null) {
                            listener.onTokenRemoved(old);
                        }
                    }
                }
            }
        });
    }

    /** The view that shows a token. */
    protected abstract View getViewForObject(T object);

    /** The token for text the user typed without picking a suggestion. */
    protected abstract T defaultObject(String completionText);

    public void setTokenListener(TokenListener<T> listener) {
        this.listener = listener;
    }

    public void setTokenClickStyle(TokenClickStyle style) {
        tokenClickStyle = style;
    }

    public void allowDuplicates(boolean allow) {
        allowDuplicates = allow;
    }

    public void setTokenLimit(int limit) {
        tokenLimit = limit;
    }

    /** Shows or hides the hint while the field holds no tokens. */
    protected void setHintVisible(boolean visible) {
        hintVisible = visible;
        if (!visible) {
            if (getHint() != null) {
                savedHint = getHint();
            }
            setHint(null);
        } else if (savedHint != null) {
            setHint(savedHint);
        }
    }

    /** Tokens in the order they stand in the text. */
    @SuppressWarnings("unchecked")
    public List<T> getObjects() {
        List<T> objects = new ArrayList<>();
        Editable text = getText();
        if (text == null) {
            return objects;
        }
        TokenSpan[] spans = text.getSpans(0, text.length(), TokenSpan.class);
        java.util.Arrays.sort(spans, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        for (TokenSpan span : spans) {
            objects.add((T) span.token);
        }
        return objects;
    }

    private boolean canAdd(T object) {
        if (object == null) {
            return false;
        }
        List<T> objects = getObjects();
        if (tokenLimit != -1 && objects.size() >= tokenLimit) {
            return false;
        }
        return allowDuplicates || !objects.contains(object);
    }

    /** Appends a token for the object at the end of the text. */
    public void addObject(T object) {
        if (!canAdd(object)) {
            return;
        }
        writeToken(object, getText().length());
    }

    /** Writes the object's token (its text and ", ") at the position. */
    private void writeToken(T object, int start) {
        String shown = object.toString() + ", ";
        writingToken = true;
        getText().insert(start, shown);
        writingToken = false;
        getText().setSpan(new TokenSpan(getViewForObject(object), object), start, start + shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        known.add(object);
        if (listener != null) {
            listener.onTokenAdded(object);
        }
    }

    /** Replaces the token being typed with a token for what was typed (or the chosen suggestion). */
    @Override
    protected void replaceText(CharSequence chosen) {
        Editable text = getText();
        int end = getSelectionEnd();
        int start = getTokenizerStart(text, end);
        String typed = chosen != null ? chosen.toString() : text.subSequence(start, end).toString();
        T object = defaultObject(typed.trim());
        text.replace(start, end, "");
        if (!canAdd(object)) {
            return;
        }
        writeToken(object, start);
        setSelection(text.length());
    }

    /**
     * A separator typed as text ends the token before it, as the comma key does; the separator and
     * the spaces after it go (the token writes its own ", ").
     */
    private void endTokensAtSeparators(Editable text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c == ',' || c == ';') && text.getSpans(i, i + 1, TokenSpan.class).length == 0) {
                int after = i + 1;
                while (after < text.length() && text.charAt(after) == ' ') {
                    after++;
                }
                text.delete(i, after);
                if (getTokenizerStart(text, i) < i) {
                    setSelection(i);
                    replaceText(null);
                }
                i = -1;
            }
        }
    }

    private int getTokenizerStart(Editable text, int end) {
        int start = end;
        while (start > 0 && text.getSpans(start - 1, start, TokenSpan.class).length == 0
                && text.charAt(start - 1) != ',' && text.charAt(start - 1) != ';') {
            start--;
        }
        while (start < end && text.charAt(start) == ' ') {
            start++;
        }
        return start;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_COMMA) {
            Editable text = getText();
            int end = getSelectionEnd();
            if (getTokenizerStart(text, end) < end) {
                replaceText(null);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When focus leaves the field, the text typed after the last token becomes a token, and the
     * field's tokens merge: the broadcast tells the e-mail editor which of its Cc and Bcc fields the
     * user opened (the flags it sets then), and it folds that field into its address line.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            return;
        }
        Editable text = getText();
        if (getTokenizerStart(text, text.length()) < text.length()) {
            setSelection(text.length());
            replaceText(null);
        }
        Intent intent = new Intent("com.meltavex.estate.token_text_view_merge");
        intent.putExtra("isCC", SharedPrefHelper.getBoolean("EmailIsFocusCC", false));
        intent.putExtra("isBCC", SharedPrefHelper.getBoolean("EmailIsFocusBCC", false));
        getContext().sendBroadcast(intent);
    }

    private static class TokenSpan extends ViewSpan {
        final Object token;

        TokenSpan(View view, Object token) {
            super(view, 0);
            this.token = token;
        }
    }
}
