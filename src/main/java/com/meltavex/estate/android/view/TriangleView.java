/*
 * Draws a filled triangle whose colour, side length and shape come from the TriangleView XML
 * attributes. The constructor reads those attributes and then builds the one fill Paint. onMeasure
 * derives width and height from the side length plus padding and caches both values. onDraw then
 * traces either an equilateral path from the side length or a stretched path from the cached
 * measured size.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.meltavex.estate.android.R;

public class TriangleView extends View {

    /**
     * These hold the results of the last onMeasure pass. onDraw reads them for the normal shape,
     * so that path spans the whole measured box, padding included.
     */
    private float measuredWidth, measuredHeight;
    private float sideLength;
    private int fillColor;
    /**
     * Defaults to the regular (equilateral) id when the attribute is absent; only ids 0 and 1
     * produce a path in onDraw.
     */
    private int shapeType = TriangleType.Regular_Triangle.getId();
    private Paint paint;

    /**
     * Maps each shape to the integer that the shapeType attribute holds; onDraw compares shapeType
     * against getId().
     */
    enum TriangleType {
        Regular_Triangle(0, "regular"),
        Normal_Triangle(1, "normal");

        private int id;
        private String type;

        TriangleType(int id, String type) {
            this.id = id;
            this.type = type;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getId() {
            return id;
        }

        public String getType() {
            return type;
        }
    }


    public TriangleView(Context context) {
        this(context, null);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TriangleView);
        int n = typedArray.length();
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            // The cases are positions within the TriangleView styleable, so reordering that
            // styleable's entries changes which field each value lands in.
            switch (attr) {
                case 0:
                    // fill color
                    this.fillColor = typedArray.getInteger(0, R.color.white);
                    break;
                case 1:
                    // side length
                    this.sideLength = typedArray.getDimension(1, 10);
                    break;
                case 2:
                    // triangle type
                    this.shapeType = typedArray.getInteger(2, 0);
                    break;
            }
        }
        //回收TypedArray
        typedArray.recycle();
        // The paint copies fillColor once here, so this has to run after the attribute loop.
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
    }


    /**
     * Without an exact size, the height is the equilateral height sideLength × 0.866 plus vertical
     * padding, capped by any AT_MOST limit; e.g. side 100 px with 8 px padding top and bottom
     * gives 86 + 16 = 102.
     */
    private int measureHeight(int heightMeasureSpec) {
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);

        int result = specSize;
        //如果是精确值
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else { //如果是wrap_content
            //分别获取上、下padding值
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();
            //算出高度最大值
            result = (int) (sideLength * 0.866) + paddingTop + paddingBottom;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        measuredHeight = result;
        return result;
    }

    private int measureWidth(int widthMeasureSpec) {
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);

        int result = specSize;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            // Width is the side length truncated to an int plus horizontal padding; in UNSPECIFIED
            // mode it is not capped.
            result = (int) sideLength + paddingLeft + paddingRight;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        measuredWidth = result;
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path path = new Path();
        // The regular shape is built from sideLength alone, with the apex at top centre, and
        // ignores padding and the measured size; e.g. side 100 puts the base corners at (0, 86.6)
        // and (100, 86.6).
        if (shapeType == TriangleType.Regular_Triangle.getId()) {
            //等边三角形
            path.moveTo(0, (float) (sideLength * 0.866));
            path.lineTo((float) (sideLength * 0.5), 0);
            path.lineTo((float) (sideLength), (float) (sideLength * 0.866));
            path.close();
        } else if (shapeType == TriangleType.Normal_Triangle.getId()) {
            //普通三角形
            path.moveTo(measuredWidth / 2, 0);
            path.lineTo(0, measuredHeight);
            path.lineTo(measuredWidth, measuredHeight);
            path.close();
        }
        // An unknown shapeType leaves the path empty, so nothing is drawn.
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both helpers also store their results in the fields that onDraw reads.
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }
}
