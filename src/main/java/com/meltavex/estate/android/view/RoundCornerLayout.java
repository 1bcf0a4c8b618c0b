/*
 * Clips a FrameLayout and everything drawn inside it to a rounded rectangle the size of the view.
 * Corner radii come from styled attributes or the setters, and a nonzero uniform radius overrides
 * all four per-corner values. draw rebuilds the path from the current width and height on every
 * pass, so the setters only store a value and call invalidate.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meltavex.estate.android.R;

import java.util.Arrays;

public class RoundCornerLayout extends FrameLayout {
    private int radius;
    private int leftTopRadius;
    private int leftBottomRadius;
    private int rightTopRadius;
    private int rightBottomRadius;
    private Path path;
    /**
     * 每个圆角的x方向的radius，y方向的radius和x方向暂且相同了
     */
    private float[] cornerRadii;

    public RoundCornerLayout(@NonNull Context context) {
        this(context, null);
    }

    public RoundCornerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerLayout);
        // Attributes are read by index, so these numbers must stay in step with the order of the
        // RoundCornerLayout styleable; dimensions are truncated to whole pixels.
        radius = (int) typedArray.getDimension(2, 0);
        leftTopRadius = (int) typedArray.getDimension(1, 0);
        leftBottomRadius = (int) typedArray.getDimension(0, 0);
        rightTopRadius = (int) typedArray.getDimension(4, 0);
        rightBottomRadius = (int) typedArray.getDimension(3, 0);
        typedArray.recycle();
        initPath();
    }

    private void updatePath() {
        path.reset();
        if (radius != 0) {
            //有四个带统一的radius，就设置四个统一的radius
            Arrays.fill(cornerRadii, radius);
        } else {
            // Zeroed first so a corner lowered to 0 since the last draw becomes square again. Only
            // positive per-corner values are then copied, for example leftTopRadius 16 alone gives
            // [16, 16, 0, 0, 0, 0, 0, 0].
            Arrays.fill(cornerRadii, 0);
            // 给数组的index设置，cornerRadii[0],cornerRadii[1]是左上角x，y的radius
            // 就为设置左上角的radius。cornerRadii[2],cornerRadii[3]是右上角，等
            if (leftTopRadius > 0) {
                cornerRadii[0] = cornerRadii[1] = leftTopRadius;
            }

            if (rightTopRadius > 0) {
                cornerRadii[2] = cornerRadii[3] = rightTopRadius;
            }

            if (rightBottomRadius > 0) {
                cornerRadii[4] = cornerRadii[5] = rightBottomRadius;
            }

            if (leftBottomRadius > 0) {
                cornerRadii[6] = cornerRadii[7] = leftBottomRadius;
            }

        }

        // 设置填充的区域，也就是左上圆角、右上圆角、右下圆角和左下圆角所在的区域
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadii, Path.Direction.CW);
        // 关闭路径
        path.close();


    }

    private void initPath() {
        // A FrameLayout skips its own draw step by default and the framework then calls
        // dispatchDraw directly; clearing that flag makes the overridden draw, and its clipping,
        // run.
        setWillNotDraw(false);
        path = new Path();
        //一个圆角矩阵有四个圆角，每个圆角有两个周的radius，8个就行了。
        cornerRadii = new float[8];
    }

    @Override
    public void draw(Canvas canvas) {

        updatePath();

        // save and restore keep the clip from reaching anything drawn on this canvas after the
        // layout.
        canvas.save();
        canvas.clipPath(path);
        super.draw(canvas);

        canvas.restore();
    }

    public void setLeftBottomCornerRadius(int radius) {
        leftBottomRadius = radius;
        invalidate();
    }

    public void setLeftTopCornerRadius(int radius) {
        leftTopRadius = radius;
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setRightBottomCornerRadius(int radius) {
        rightBottomRadius = radius;
        invalidate();
    }

    public void setRightTopCornerRadius(int radius) {
        rightTopRadius = radius;
        invalidate();
    }
}
