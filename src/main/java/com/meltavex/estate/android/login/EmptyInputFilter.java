package com.meltavex.estate.android.login;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects input that is a single space or a newline.
 */
public class EmptyInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Returning "" drops the inserted text; null keeps it as typed.
        if (source.toString().equals(" ") || source.toString().contentEquals("\n"))
            return "";
        return null;
    }
}
