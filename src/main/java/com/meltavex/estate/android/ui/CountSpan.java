/*
 * Span whose view, which setCount casts to a TextView, shows the count as "+N", for example "+3".
 */
package com.meltavex.estate.android.ui;

import android.widget.TextView;

class CountSpan extends ViewSpan {
    String countText;

    void setCount(int count) {
        countText = "+" + count;
        ((TextView) view).setText(countText);
    }

    protected CountSpan() {
        super(null, 0);
    }
}
