/*
 * Draws a half-transparent white rule-of-thirds grid of two horizontal and two vertical lines. The
 * vertical lines split the view's width and run its full height. The horizontal lines split a
 * height extended by the top and bottom offsets passed to setOffest.
 */
package com.meltavex.estate.deprecate.publisher.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CameraGridCover extends View {

    private Paint gridPaint = new Paint();

    private int offsetTop;
    private int offsetBottom;

    /**
     * Example: a 900px view with offsets 100 and 200 gives 1200, so the horizontal lines land at
     * y=400 and y=800.
     */
    private final int getExpectHeight() {
        return getHeight() + offsetTop + offsetBottom;
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        canvas.drawLine(0, 1.0f * getExpectHeight() / 3, getWidth(), 1.0f * getExpectHeight() / 3, gridPaint);
        canvas.drawLine(0, 2.0f * getExpectHeight() / 3, getWidth(), 2.0f * getExpectHeight() / 3, gridPaint);
        canvas.drawLine(1.0f * getWidth() / 3, 0, 1.0f * getWidth() / 3, getHeight(), gridPaint);
        canvas.drawLine(2.0f * getWidth() / 3, 0, 2.0f * getWidth() / 3, getHeight(), gridPaint);
    }

    public CameraGridCover(Context context) {
        this(context, null);
    }

    public CameraGridCover(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraGridCover(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gridPaint.setColor(Color.parseColor("#80FFFFFF"));
        gridPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Only stores the offsets; they take effect on the next onDraw, because this method does not
     * invalidate the view.
     */
    public void setOffest(int offsetTop, int offsetBottom) {
        this.offsetTop = offsetTop;
        this.offsetBottom = offsetBottom;
    }
}
