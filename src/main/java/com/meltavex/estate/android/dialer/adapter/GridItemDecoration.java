/*
 * Draws thin divider lines between the cells of a grid RecyclerView, using the column count to
 * tell the first row and the first column apart. For each visible child it draws a line along its
 * top edge unless the child is in the first row, and along its left edge unless it starts a row.
 * The colour is white while dividerColor is left transparent, and the given colour otherwise.
 */
package com.meltavex.estate.android.dialer.adapter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    //网格的横向数量
    private int spanCount = 1;
    private int dividerColor = Color.TRANSPARENT;

    public GridItemDecoration(int spanCount) {
        this.spanCount = spanCount;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A new Paint is made on each draw; its default stroke width of zero is drawn by Android
        // as a one-pixel line.
        Paint dividerPaint = new Paint();
        // Color.TRANSPARENT serves as the unset value, so setting a transparent divider gives
        // white lines.
        if (dividerColor == Color.TRANSPARENT) {
            dividerPaint.setColor(parent.getContext().getResources().getColor(android.R.color.white));
        } else {
            dividerPaint.setColor(dividerColor);
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i ++) {
            View childView = parent.getChildAt(i);

            float contx = childView.getX();
            float conty = childView.getY();
            int cw = childView.getWidth();
            int ch = childView.getHeight();
            // Indexes count visible children only, so after scrolling the first visible row is
            // treated as the top row; with spanCount 3, children 0 to 2 get no top line and child
            // 3 gets one.
            if (i > spanCount - 1) {
                c.drawLine(contx, conty, contx + cw, conty, dividerPaint);
            }
            // Example with spanCount 3: i = 0, 3 and 6 give i%3 == 0 and get no left line.
            // With spanCount 1 the remainder is always 0, so no child gets one.
            if (i%spanCount != 0) {
                c.drawLine(contx, conty, contx, conty + ch, dividerPaint);
            }
        }

        super.onDraw(c, parent, state);
    }

    public void setDividerColor(int color) {
        this.dividerColor = color;
    }
}
