/*
 * Converts dp to whole pixels with the application's display density, rounding by adding 0.5
 * before truncation.
 */
package com.meltavex.estate.android.utils;

import com.meltavex.estate.android.EstateApplication;

public class DisplayUtil {

    public static int dipToPx(float dp) {
        float density = EstateApplication.getContext().getResources().getDisplayMetrics().density;
        return (int) (0.5f + (dp * density));
    }
}
