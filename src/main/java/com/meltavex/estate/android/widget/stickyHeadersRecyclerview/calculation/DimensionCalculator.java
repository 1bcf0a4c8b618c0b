package com.meltavex.estate.android.widget.stickyHeadersRecyclerview.calculation;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Reads a header view's margins.
 */
public class DimensionCalculator {

    /** Writes the view's margins into margins (all 0 when it has no margin layout params). */
    public void getMargins(Rect margins, View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
            margins.set(marginParams.leftMargin, marginParams.topMargin, marginParams.rightMargin,
                    marginParams.bottomMargin);
        } else {
            margins.set(0, 0, 0, 0);
        }
    }
}
