/*
 * A ListView that measures itself to a set width instead of filling its parent. With no fixed
 * width, onMeasure walks every adapter row, measures each unconstrained and takes the widest. It
 * caps that at the portrait screen width and adds horizontal padding. It then passes the result as
 * an EXACTLY width spec to the normal ListView measuring. setWidth replaces this with a fixed
 * pixel width.
 */
package com.meltavex.estate.android.people.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.meltavex.estate.android.utils.Variables;

public class ListViewAdaptWidth extends ListView {

    private int fixedWidth;

    public ListViewAdaptWidth(Context context) {
        super(context);
    }

    public ListViewAdaptWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewAdaptWidth(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int getMaxWidthOfChildren() {
        int maxWidth = 0;
        View view = null;
        for (int i = 0; i < getAdapter().getCount(); i++) {
            // One view is passed back as the convertView, so the adapter can reuse it instead of
            // inflating one per row.
            view = getAdapter().getView(i, view, this);
            view.measure(0, 0);
            if (view.getMeasuredWidth() > maxWidth) {
                maxWidth = view.getMeasuredWidth();
            }
        }

        if (maxWidth > Variables.screenWidthForPortrait) {
            maxWidth = Variables.screenWidthForPortrait;
        }

        return maxWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // For example, rows measuring 120, 200 and 90 pixels with 16 pixels of padding on each
        // side give 232. Any positive fixedWidth is used as it is, without padding.
        int initWidthMeasureSpec = (fixedWidth > 0) ? fixedWidth : (getMaxWidthOfChildren() + getPaddingLeft() + getPaddingRight());

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(initWidthMeasureSpec, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setWidth(int width) {
        fixedWidth = width;
    }

}
