/*
 * Draws one filled, anti-aliased circle whose color is supplied from outside, touching the view's
 * left edge and centered vertically.
 */
package com.meltavex.estate.android.dialer.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.meltavex.estate.android.utils.Methods;

public class CircleView extends View {

    private final Paint paint;

    private final Context context;

    /**
     * Starts at 0, a fully transparent color int, so nothing visible is drawn until setColor is
     * called.
     */
    private int color;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        int radius = Methods.dpToPx(5);
        paint.setStrokeWidth(radius);
        // The center x equals the radius, so the circle touches the left edge; the center y uses
        // integer division, so a height of 41 gives 20.
        canvas.drawCircle(radius, getHeight() / 2, radius, paint);
    }

    /**
     * Does not call invalidate, so a new color appears only the next time the view redraws.
     */
    public void setColor(int color) {
        this.color = color;
    }

}
