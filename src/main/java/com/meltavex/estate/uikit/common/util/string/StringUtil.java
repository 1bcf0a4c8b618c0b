package com.meltavex.estate.uikit.common.util.string;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;

import androidx.core.content.ContextCompat;

import com.meltavex.estate.uikit.NimUIKit;

import java.util.Locale;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    /** The text with every case-insensitive occurrence of keyword in the given colour. */
    public static SpannableString highlightKeyword(String text, String keyword, int colorRes) {
        if (text == null) {
            return null;
        }
        SpannableString s = new SpannableString(text);
        if (TextUtils.isEmpty(keyword)) {
            return s;
        }
        String lower = text.toLowerCase(Locale.US);
        String key = keyword.toLowerCase(Locale.US);
        int color = ContextCompat.getColor(NimUIKit.getContext(), colorRes);
        for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length())) {
            s.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    /** Colours the first occurrence of part within text. */
    public static SpannableString highlightText(String text, String part, int colorRes) {
        if (text == null) {
            return null;
        }
        SpannableString s = new SpannableString(text);
        int i = part == null ? -1 : text.indexOf(part);
        if (i >= 0 && part.length() > 0) {
            int color = ContextCompat.getColor(NimUIKit.getContext(), colorRes);
            s.setSpan(new ForegroundColorSpan(color), i, i + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    /** The text with web addresses, e-mail addresses and phone numbers made into links. */
    public static SpannableString linkify(Context context, String text) {
        SpannableString s = new SpannableString(text == null ? "" : text);
        Linkify.addLinks(s, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        return s;
    }

    public static SpannableString toSpannable(Context context, String text) {
        return linkify(context, text);
    }

    /** A fraction 0..1 as a whole percentage, e.g. "42%". */
    public static String getPercentString(float percent) {
        return String.format(Locale.US, "%d%%", (int) (percent * 100));
    }
}
