package com.meltavex.estate.uikit.session.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * Puts message text into views. The app's emoji are Unicode characters, which the platform draws
 * itself; links in the text are made clickable.
 */
public final class MoonUtil {
    private MoonUtil() {
    }

    public static SpannableString buildEmotionSpannable(Context context, TextView view, String text, int align) {
        SpannableString s = new SpannableString(text == null ? "" : text);
        Linkify.addLinks(s, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        return s;
    }

    public static void identifyFaceExpression(Context context, TextView view, String text, int align) {
        view.setText(buildEmotionSpannable(context, view, text, align));
    }

    public static void identifyFaceExpressionAndTags(Context context, TextView view, String text, int align) {
        view.setText(buildEmotionSpannable(context, view, text, align));
    }

    public static void setEmojiText(Context context, TextView view, String text, int align) {
        view.setText(text == null ? "" : text);
    }

    /** Nothing to replace: emoji typed into the editor are already characters. */
    public static void replaceEmoticons(Context context, Editable editable, int start, int count) {
    }
}
