/*
 * Splits text into tokens at any of a given set of separator characters, for use as a
 * MultiAutoCompleteTextView tokenizer. The widget calls findTokenStart and findTokenEnd to find
 * the token around the cursor, and terminateToken to end a chosen completion with a separator.
 */
package com.meltavex.estate.android.ui;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;

public class CharacterTokenizer implements MultiAutoCompleteTextView.Tokenizer {
    ArrayList<Character> separators;

    /**
     * The array must hold at least one character, since terminateToken always reads the first
     * entry when it appends a separator.
     */
    CharacterTokenizer(char[] seps) {
        separators = new ArrayList<Character>(seps.length);
        for (char ch : seps) {
            separators.add(ch);
        }
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();

        while (i < len) {
            if (separators.contains(text.charAt(i))) {
                return i;
            } else {
                i++;
            }
        }

        return len;
    }

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;

        while (i > 0 && !separators.contains(text.charAt(i - 1))) {
            i--;
        }
        // Skip spaces after the separator, stopping at the cursor so the start never passes it.
        while (i < cursor && text.charAt(i) == ' ') {
            i++;
        }

        return i;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
        int i = text.length();

        while (i > 0 && text.charAt(i - 1) == ' ') {
            i--;
        }

        if (i > 0 && separators.contains(text.charAt(i - 1))) {
            return text;
        } else {
            // Prefer the second separator when the first is a space; for separators {' ', ','}
            // this appends ", ".
            String separator = "" + ((separators.size() > 1 && separators.get(0) == ' ') ? separators
                    .get(1) : separators.get(0)) + " ";
            if (text instanceof Spanned) {
                SpannableString sp = new SpannableString(text + separator);
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                        Object.class, sp, 0);
                return sp;
            } else {
                return text + separator;
            }
        }
    }
}
