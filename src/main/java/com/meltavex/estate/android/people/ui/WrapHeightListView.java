/*
 * ListView whose height wraps its rows but is clamped between minHeight and maxHeight, which
 * defaults to 410 dp converted to pixels.
 */
package com.meltavex.estate.android.people.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.meltavex.estate.android.utils.Methods;

public class WrapHeightListView extends ListView {

    private int maxHeight = Methods.dpToPx(410);
    private int minHeight = 0;

    public WrapHeightListView(Context context) {
        super(context);
    }

    public WrapHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The offered size is clamped and then passed as AT_MOST, so the list can be shorter. For
        // example, an offer of 2000 px becomes AT_MOST maxHeight. minHeight is applied last, so it
        // wins if it is set above maxHeight.
        if (measureHeight > maxHeight) {
            measureHeight = maxHeight;
        }
        if (measureHeight < minHeight){
            measureHeight = minHeight;
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }
}
