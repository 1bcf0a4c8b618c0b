/*
 * An edit text that keeps a collapsed caret out of tokens. Tokens are mention runs such as
 * "@Ann(12) " and short bracketed runs such as "(ab3)". After each touch, and only when a
 * selection listener is set, the caret is moved to the end of any token it lands inside, and then
 * the listener is notified. Every dispatched touch event also tells the parent whether it may
 * intercept, based on a flag.
 */
package com.meltavex.estate.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectionEditText extends AppCompatEditText {
    private OnSelectionChangedListener selectionChangedListener;
    private boolean disallowInterceptTouchEvent = false;

    public SelectionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void adjustCursorOutsideTokens() {
        String text = getText().toString();
        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();
        // A range selection is left alone, and only a bare caret is moved.
        if (selStart != selEnd) {
            return;
        }
        // Matches "@", one or more non-"@" characters, digits in parentheses, then one space. In
        // "hi @Ann(12) x" the token spans indexes 3 to 12, so a caret at 6 moves to 12.
        Pattern pattern = Pattern.compile("@{1}([^@]+?)\\(\\d+?\\) ");
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // The bounds are strict, so a caret just before "@" or right after the trailing space
            // stays where it is.
            if (selStart > start && selStart < end) {
                //光标落在标记内部时移到标记末尾
                setSelection(end);
                return;
            }
        }

        // Checked only when no mention token held the caret. It matches one to seven word
        // characters in parentheses, such as "(ok)".
        Pattern bracketPattern = Pattern.compile("\\([\\w\\d]{1,7}\\)");
        Matcher bracketMatcher = bracketPattern.matcher(text);
        while (bracketMatcher.find()) {
            int start = bracketMatcher.start();
            int end = bracketMatcher.end();
            if (selStart > start && selStart < end) {
                //光标落在标记内部时移到标记末尾
                setSelection(end);
                break;
            }
        }
    }

    public void setReplyDrawable(String replyDrawable) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (disallowInterceptTouchEvent) {
            // The flag is re-applied on every event, so a change takes effect on the next touch.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass runs first so the caret already reflects the tap before it is adjusted.
        boolean res = super.onTouchEvent(event);
        if (selectionChangedListener != null) {
            // Both the token adjustment and the callback depend on a listener being registered.
            adjustCursorOutsideTokens();
            selectionChangedListener.onSelectionChanged();
        }
        return res;
    }

    /**
     * 使父布局中事件不响应(传递)touchEvent
     */
    public void setDisallowInterceptTouchEvent(boolean isDisallow) {
        disallowInterceptTouchEvent = isDisallow;
    }

    /**
     * 添加选择范围切换监听器
     *
     * @param listener 监听器
     */
    public void setSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectionChangedListener = listener;
    }

    public interface OnSelectionChangedListener {
        /**
         * 选择范围切换事件
         */
        void onSelectionChanged();
    }
}
