/*
 * A plain View that strokes one dashed straight line from (startX, startY) to (stopX, stopY), with
 * end points read from XML attributes or set by setPosition, and a colour given as a colour
 * resource id.
 */
package com.meltavex.estate.android.widget.img.recycling.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.meltavex.estate.android.R;

/**
 * 自定义虚线View
 */
public class DashedLineView extends View {

    /**
     * Holds a colour resource id, not a colour value; onDraw resolves it through
     * getResources().getColor and uses black when it is 0.
     */
    private int lineColor = R.color.common_color_667883;

    private float startX;
    private float startY;
    private float stopX;
    private float stopY;

    public DashedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }


    public void loadAttributes(final Context context, final AttributeSet attrs) {

        if (attrs != null) {
            final TypedArray typedAttrs = context.obtainStyledAttributes(attrs,
                    R.styleable.DashedLineView);

            startX = typedAttrs.getFloat(2, 0);
            startY = typedAttrs.getFloat(3, 0);
            stopX = typedAttrs.getFloat(0, 0);
            // Unset attributes give 0 for every coordinate except the stop Y, which defaults to
            // 500, so an unconfigured view draws a vertical line from (0, 0) to (0, 500).
            stopY = typedAttrs.getFloat(1, 500);

            typedAttrs.recycle();

        }
    }


    /**
     * Return the value used as line color.
     *
     * @return The line color.
     */
    public int getLineColor() {
        return lineColor;
    }


    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        int colorId = lineColor != 0 ? lineColor : R.color.black;
        Paint paint = new Paint();  //获得画笔
        paint.setStyle(Paint.Style.STROKE);   //画笔风格为空心
        paint.setColor(getResources().getColor(colorId));  //画笔的颜色
        Path p = new Path();    //获得Path对象
        p.moveTo(startX, startY);   //定义路径起点
        p.lineTo(stopX, stopY);   //定义终点

        // Dashes of 8 units drawn and 4 skipped, with the pattern shifted by a phase of 1.
        paint.setPathEffect(new DashPathEffect(new float[]{8, 4}, 1));
        canvas.drawPath(p, paint);   //画出路径
    }


    public void setLineColor(final int valueID) {
        lineColor = valueID;
        invalidate();
    }

    /**
     * 设置位置
     */
    public void setPosition(float startX, float startY, float stopX, float stopY) {
        // Only stores the coordinates; unlike setLineColor it does not call invalidate, so the new
        // line shows on the next redraw.
        this.startX = startX;
        this.startY = startY;
        this.stopX = stopX;
        this.stopY = stopY;
    }


}
