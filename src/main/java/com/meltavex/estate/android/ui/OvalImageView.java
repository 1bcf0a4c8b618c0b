/*
 * Image view that clips its drawing to a rectangle with rounded top corners before the image is
 * drawn.
 */
package com.meltavex.estate.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.meltavex.estate.android.utils.Methods;

/**
 * Description:圆角图片
 */
public class OvalImageView extends AppCompatImageView {

    /**
     * Radii come in x,y pairs for each corner, starting at the top left and going clockwise, so
     * the top two corners get 8dp and the bottom two stay square.
     */
    private float[] mRadii = {Methods.dpToPx(8), Methods.dpToPx(8),
            Methods.dpToPx(8), Methods.dpToPx(8), 0, 0, 0, 0};

    public OvalImageView(Context context) {
        super(context);
    }

    public OvalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OvalImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        //1.画布有了一个圆角的clip，你再给我贴上图片
        int w = getWidth();
        int h = getHeight();
        //参数一：结构体
        //参数二：圆角的半径
        //参数三：画矩形的方向是顺时针
        path.addRoundRect(new RectF(0, 0, w, h), mRadii, Path.Direction.CW);

        // Clipping must happen before super.onDraw so that the image itself is cut to the shape.
        canvas.clipPath(path);

        //贴图-图片
        super.onDraw(canvas);

    }
}
