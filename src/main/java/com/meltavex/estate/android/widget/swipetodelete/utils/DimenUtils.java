package com.meltavex.estate.android.widget.swipetodelete.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

/**
 * Sizes for the swipe-to-delete rows and their menus.
 */
public class DimenUtils {

    public static int dpToPx(Resources res, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

    public static int getScreenWidth(Resources res) {
        return res.getDisplayMetrics().widthPixels;
    }

    /** Measured height of a view laid out unconstrained (wrap content). */
    public static int measureHeight(Context context, View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredHeight();
    }

    /** Measured height of a view as wide as the screen. */
    public static int measureViewHeight(Context context, View view) {
        int width = View.MeasureSpec.makeMeasureSpec(getScreenWidth(context.getResources()), View.MeasureSpec.AT_MOST);
        view.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }
}
