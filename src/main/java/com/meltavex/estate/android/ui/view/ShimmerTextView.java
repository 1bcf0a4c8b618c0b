/*
 * Animates a moving band across the text by putting a linear gradient shader on the text paint and
 * sliding it a little on each draw. onSizeChanged builds the gradient once the view first has a
 * width. onDraw shifts it and schedules the next frame, and setVisibility stops or resumes that
 * loop. shimmerDirection, read from styleable index 0, chooses a rightward (0) or leftward (1)
 * slide. Any other value builds no gradient, so that view never animates.
 */
package com.meltavex.estate.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.meltavex.estate.android.R;

public class ShimmerTextView extends AppCompatTextView {

    private Paint paint;
    private int viewWidth = 0;
    private LinearGradient gradient;
    private Matrix gradientMatrix;
    private int shimmerOffset = 0;
    private int shimmerDirection = 0;
    private boolean visible = true;

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShimmerTextView, 0, 0);
        shimmerDirection = a.getInt(0, 0);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // gradientMatrix stays null until onSizeChanged sees a non-zero width, so nothing moves
        // before that. While the view is not visible, no next frame is posted and the loop stops.
        if (visible && gradientMatrix != null) {
            if (shimmerDirection == 0) {
                // Each frame moves the band by a tenth of the width. For a 300px view the offset
                // starts at 300, steps by 30, and after passing 600 jumps back to -300.
                shimmerOffset += viewWidth / 10;
                if (shimmerOffset > viewWidth * 2) {
                    shimmerOffset = -viewWidth;
                }
                gradientMatrix.setTranslate(shimmerOffset, 0);
                gradient.setLocalMatrix(gradientMatrix);
                // Requests another draw 50 ms later, giving about 20 steps per second for as long
                // as the view keeps drawing.
                postInvalidateDelayed(50);
            } else if (shimmerDirection == 1) {
                // Mirror case: the offset falls by a tenth of the width and wraps from below
                // -width back to +width.
                shimmerOffset -= viewWidth / 10;
                if (shimmerOffset < -viewWidth) {
                    shimmerOffset = viewWidth;
                }
                gradientMatrix.setTranslate(shimmerOffset, 0);
                gradient.setLocalMatrix(gradientMatrix);
                postInvalidateDelayed(50);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient is built only for the first non-zero width; later size changes keep that
        // width and gradient.
        if (viewWidth == 0) {
            viewWidth = getWidth();
            if (viewWidth > 0) {
                shimmerOffset = viewWidth;
                if (shimmerDirection == 0) {
                    paint = getPaint();
                    // The gradient spans one view width, with colour stops at 0, 0.5 and 1. CLAMP
                    // extends its end colours beyond that span, so text outside the band takes the
                    // edge colour.
                    gradient = new LinearGradient(-viewWidth, 0, 0, 0,
                            new int[]{0xffa0a0a0, 0xff242424, 0xffa0a0a0}, new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
                    paint.setShader(gradient);
                    gradientMatrix = new Matrix();
                } else if (shimmerDirection == 1) {
                    paint = getPaint();
                    gradient = new LinearGradient(viewWidth, 0, 0, 0,
                            new int[]{0xffa0a0a0, 0xff242424, 0xffa0a0a0}, new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
                    paint.setShader(gradient);
                    gradientMatrix = new Matrix();
                }
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any state other than VISIBLE halts the frame loop in onDraw; invalidate requests a fresh
        // draw, which resumes the loop once the view is visible again.
        visible = visibility == View.VISIBLE;
        invalidate();
    }

}
