/*
 * Applies a typeface to text. Any bold or italic that the previous typeface had and the new one
 * lacks is synthesized.
 */
package com.meltavex.estate.utils.json;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class FontFaceSpan extends MetricAffectingSpan {
    private static final String className = FontFaceSpan.class.getName();

    private Typeface typeface;

    private void applyTypeface(Paint paint) {
        if (typeface == null) return;

        final Typeface old = paint.getTypeface();
        final int oldStyle = old == null ? 0 : old.getStyle();

        // These are the bits set in the old style but missing from the new one. An old BOLD_ITALIC
        // (3) with a NORMAL (0) typeface gives 3, so both fake bold and a -0.25 skew are applied.
        final int removeStyle = oldStyle & (~typeface.getStyle());

        if ((removeStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((removeStyle & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint);
    }
}
