/*
 * Text appearance span whose font family, style, size and colors pass straight to
 * TextAppearanceSpan.
 */
package com.meltavex.estate.android.ui;

import android.content.res.ColorStateList;
import android.text.style.TextAppearanceSpan;

class HintSpan extends TextAppearanceSpan {
    HintSpan(String family, int style, int size, ColorStateList color, ColorStateList linkColor) {
        super(family, style, size, color, linkColor);
    }
}
