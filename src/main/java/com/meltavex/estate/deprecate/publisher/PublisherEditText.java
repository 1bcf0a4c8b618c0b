/*
 * Text field that keeps a tapped cursor out of tokens: a mention of the form "@name(digits) " or a
 * parenthesised run of one to seven word characters. After each touch release, a collapsed cursor
 * that falls strictly inside such a token is moved to its end. A static helper also counts text
 * length with one extra unit per mention.
 */
package com.meltavex.estate.deprecate.publisher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PublisherEditText extends AppCompatEditText {


    public PublisherEditText(Context context) {
        super(context);
    }

    public PublisherEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublisherEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static int countMentionChars(CharSequence content) {
        if (content == null) {
            return 0;
        }
        int length = content.length();
        String mentionReg = "@{1}([^@]+?)\\(\\d+?\\) ";
        Pattern p = Pattern.compile(mentionReg);
        Matcher m = p.matcher(content);
        while(m.find()){
            length += 1;
        }
        return length;
    }

    /**
     * Reset the cursor move to the end of the mention string when:
     * 1. the cursor is between the start and the end of the mention string
     * 2. the selection start and end are the same
     */
    private void snapCursorOutsideMention() {
       String content = getText().toString();
       int selectionStart = getSelectionStart();
       int selectionEnd = getSelectionEnd();
       // A range selection is left as it is; only a single cursor position is snapped.
       if (selectionStart != selectionEnd) {
           return;
       }

        String mentionReg = "@{1}([^@]+?)\\(\\d+?\\) ";
        Pattern p = Pattern.compile(mentionReg);
        Matcher m = p.matcher(content);
        while(m.find()){
            int start = m.start();
            int end = m.end();

            // Strict bounds leave a cursor at a token's start or end alone; "@Ann(12) " spans 0 to
            // 9, so a cursor at 3 moves to 9.
            if (selectionStart > start && selectionStart < end) {
                setSelection(end);
                return;
            }
        }

        // Checked only when no mention held the cursor, so mentions take priority; \w already
        // covers digits, so "(abc)" and "(42)" both match.
        String digestReg = "\\([\\w\\d]{1,7}\\)";
        p = Pattern.compile(digestReg);
        m = p.matcher(content);
        while(m.find()){
            int start = m.start();
            int end = m.end();

            if (selectionStart > start && selectionStart < end) {
                setSelection(end);
                return;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base class places the cursor from the tap first, and only then is it snapped on
        // ACTION_UP; ACTION_MASK strips the pointer-index bits.
        boolean consumed = super.onTouchEvent(event);
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            snapCursorOutsideMention();
        }
        return consumed;
    }


}
