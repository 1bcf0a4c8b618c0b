/*
 * Draws a circular progress indicator: a full ring in roundColor, optional centred text, and the
 * progress either as a clockwise arc from the top or as a filled wedge from three o'clock, chosen
 * by progressStyle 0 or 1. The centre and size come from the view's width alone, so the drawing
 * fits a square view. setProgress clamps to max and redraws, while the other setters store values
 * that only appear at the next redraw.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.meltavex.estate.android.R;

public class RoundProgressBar extends View {

    private Paint paint;
    private int roundColor;
    private int roundProgressColor;
    private int textColor;
    private float textSize;
    private float roundWidth;
    private int max;
    private int progress;
    private boolean showText;
    private int progressStyle;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();

        // Read by index, so these numbers must follow the order of the RoundProgressBar styleable.
        // The fallbacks are pixel values for text size and stroke width, a max of 100, and text
        // shown.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

        roundColor = mTypedArray.getColor(1, Color.RED);
        roundProgressColor = mTypedArray.getColor(5, Color.GREEN);
        textColor = mTypedArray.getColor(3, Color.GREEN);
        textSize = mTypedArray.getDimension(4, 15);
        roundWidth = mTypedArray.getDimension(6, 5);
        max = mTypedArray.getInteger(2, 100);
        showText = mTypedArray.getBoolean(7, true);
        progressStyle = mTypedArray.getInt(0, 0);

        mTypedArray.recycle();
    }

    private String text = "";

    public int getCricleColor() {
        return roundColor;
    }

    public int getCricleProgressColor() {
        return roundProgressColor;
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centre = getWidth() / 2;
        float center = centre;
        // Pulled in by half the stroke so the ring stays inside the view: width 200 and roundWidth
        // 10 give centre 100, radius 95 and a ring from 90 to 100.
        int radius = (int) (center - roundWidth / 2);
        /**
         * 画外层圆环
         */
        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(center, center, radius, paint);
        Log.e("log", centre + "");
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);

        float textWidth = paint.measureText(text);

        // Text is drawn only for the arc style, when enabled and non-empty; a baseline at centre
        // plus half the text size roughly centres it vertically.
        if (showText && !TextUtils.isEmpty(text) && progressStyle == 0) {
            canvas.drawText(text, center - textWidth / 2, center + textSize / 2, paint);
        }
        /**
         *  画进度条
         */
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundProgressColor);
        RectF oval = new RectF(center - radius, center - radius, center
                + radius, center + radius);  // 用于定义的圆弧的形状和大小的界限

        int progressSweepAngle = 0;
        // Integer degrees: progress 25 of max 100 gives 90. A max of 0 leaves the sweep at 0, and
        // progress times 360 leaves int range once progress passes about 5.96 million.
        if (max != 0) {
            progressSweepAngle = progress * 360 / max;
        }
        switch (progressStyle) {
            case 0: // 圆弧
                paint.setStyle(Paint.Style.STROKE);
                // -90 starts the arc at twelve o'clock, and a positive sweep runs clockwise.
                canvas.drawArc(oval, -90, progressSweepAngle, false, paint);  // 根据进度画圆弧
                break;
            case 1: // 还有个实心填充的扇形
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // The wedge starts at 0 degrees (three o'clock) and joins the centre.
                // FILL_AND_STROKE at the ring width carries it out to the ring's outer edge, and
                // zero progress draws nothing.
                if (progress != 0)
                    canvas.drawArc(oval, 0, progressSweepAngle, true, paint); // 根据进度画扇形
                break;
        }

    }

    public void setCricleColor(int cricleColor) {
        this.roundColor = cricleColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.roundProgressColor = cricleProgressColor;
    }

    public synchronized void setMax(int max) {
        // Zero is accepted and draws no progress sweep.
        if(max < 0){
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized void setProgress(int progress) {
        if(progress < 0){
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max are clamped, so with max 100 a call with 150 stores 100.
        if(progress > max){
            progress = max;
        }
        if(progress <= max){
            this.progress = progress;
            invalidate();
        }
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    public void setText(String text) {
        // Null or empty text is ignored, so the previous text remains.
        if (!TextUtils.isEmpty(text))
            this.text = text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

}
