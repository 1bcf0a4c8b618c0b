/*
 * Flips a view about its horizontal center line with a Camera in 3D, lasting 500 ms by default. It
 * reports each interpolated time to an optional listener. The Camera is created in initialize,
 * which the animation framework calls before applyTransformation.
 */
package com.meltavex.estate.android.widget.chart.piechart;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class RotateAnimation extends Animation
{
    public interface InterpolatedTimeListener
    {
        void onInterpolatedTime(float interpolatedTime);
    }


    private InterpolatedTimeListener listener;

    private final float centerX;
    private final float centerY;
    private final boolean reverse;
    private Camera camera;


    public void setInterpolatedTimeListener(InterpolatedTimeListener listener)
    {
        this.listener = listener;
    }


    public RotateAnimation(float centerX, float centerY, boolean reverse)
    {
        this.centerX = centerX;
        this.centerY = centerY;
        this.reverse = reverse;
        setDuration(500);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        // The listener receives each progress value before the frame's matrix is built.
        if(listener != null)
            listener.onInterpolatedTime(interpolatedTime);

        float start = 0;
        float end = 0;
        if(reverse)
        {
            start = 0;
            end = 180;
        }
        else if(reverse)
        {
            start = 0;
            end = 0;
        }
        else
        {
            start = 360;
            end = 180;
        }
        // The angle is interpolated linearly. Without reverse, t = 0.25 gives 360 + (180 - 360) *
        // 0.25 = 315.
        float rotateX = start+(end-start) *interpolatedTime;

        boolean isNeg = interpolatedTime > 0.5f;
        // Past halfway the angle drops by 180 degrees. With reverse at t = 0.75, 135 becomes -45.
        if(isNeg)
            rotateX -= 180;

        // 由于知道旋转的中心点,所以可以设置z轴的位移达到缩放的效果
        // 这里我将距离简单设置成绕中心线轴对称的图形
        float dis = (0.5f - Math.abs(interpolatedTime - 0.5f))*310;

        final Matrix matrix = t.getMatrix();
        // save and restore stop the camera's translation and rotation from building up across
        // frames.
        camera.save();
        camera.translate(0,0,dis);
        camera.rotateX(rotateX);
        camera.getMatrix(matrix);
        camera.restore();

        // Translating by minus the center before and plus the center after makes the rotation
        // pivot on (centerX, centerY) rather than the view's top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width,height,parentWidth,parentHeight);
        camera = new Camera();
    }
}
