/*
 * Draws the view's drawable with only its top two corners rounded. On each draw it renders the
 * current drawable into a new ARGB_8888 bitmap at its intrinsic size and wraps it in a clamped
 * BitmapShader. The shader is scaled so the bitmap covers the whole view, anchored at the
 * top-left. A rounded rectangle covering the view is painted, then a plain rectangle from
 * cornerRadius downward squares off the bottom corners. The radius comes from index 0 of the
 * TopRoundedImageView styleable, and any exception while drawing falls back to the superclass's
 * drawing.
 */
package com.meltavex.estate.android.widget.img.recycling.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;

public class TopRoundedImageView extends AutoAttachRecyclingImageView{

    /**
     * Fallback radius in pixels, taken from Methods.dpToPx(4); it is used when no styled value is
     * found.
     */
    private final int defaultRadius = Methods.dpToPx(4);//dp

    private Paint paint = new Paint();
    private Matrix matrix = new Matrix();
    private BitmapShader shader;
    private Bitmap cachedBitmap;
    private Drawable imageDrawable;
    private int cornerRadius;
    private int viewWidth = getWidth();
    private int viewHeight = getHeight();

    public TopRoundedImageView(Context context) {
        this(context, null);
    }

    public TopRoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.cornerRadius = defaultRadius;

        // With a null AttributeSet the styleable still resolves, so the default radius survives
        // through getDimension's fallback.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopRoundedImageView);
        if(a!=null){
            // The dimension is truncated to whole pixels by the int cast, so for example 6.75
            // becomes 6.
            cornerRadius  = (int) a.getDimension(0, defaultRadius);
            a.recycle();
        }
    }

    /**
     * 根据resources计算出bitmap需要放大的倍数
     * @param drawable bitmap资源
     * @return 放大倍数
     */
    private float computeScale(Drawable drawable){
        if(drawable==null){
            return 1;
        }else{
            int dw = drawable.getIntrinsicWidth();
            int dh = drawable.getIntrinsicHeight();
            // Taking the larger of the two ratios makes the scaled bitmap cover both dimensions,
            // cropping the excess on the right or bottom. For example, a 200x100 view with a
            // 100x100 drawable gives max(2.0, 1.0) = 2, so the bitmap becomes 200x200 and its
            // lower half is clipped.
            return Math.max((float) (getWidth()*1.0/dw), (float) (getHeight()*1.0/dh));
        }
    }

    /**
     * 将资源转换为bitmap
     */
    private Bitmap drawableToBitmap(Drawable drawable){
        // A drawable without an intrinsic size reports -1 here, and createBitmap then throws. A
        // null drawable throws here too, before computeScale's null check is reached; onDraw's
        // catch handles both.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap drawableBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawableBitmap);

        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return drawableBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            imageDrawable = getDrawable();
            cachedBitmap = drawableToBitmap(getDrawable());

            shader = new BitmapShader(cachedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            float scale = computeScale(imageDrawable);
            matrix.setScale(scale, scale);
            shader.setLocalMatrix(matrix);
            paint.setAntiAlias(true);
            paint.setShader(shader);

            RectF fullRect = new RectF(0.0f, 0.0f, getWidth(), getHeight());
            RectF lowerRect = new RectF(0.0f, cornerRadius, getWidth(), getHeight());
            // The rounded rectangle rounds all four corners, so the plain rectangle that follows
            // repaints the bottom band from cornerRadius down with the same shader, leaving only
            // the top corners rounded.
            canvas.drawRoundRect(fullRect, cornerRadius, cornerRadius, paint);
            canvas.drawRect(lowerRect, paint);

            if(cachedBitmap!=null && !cachedBitmap.isRecycled()){
                cachedBitmap = null;
            }
        }catch (Exception e) {
            // On any failure the view still draws through the normal ImageView path, without
            // rounded corners.
            e.printStackTrace();
            super.onDraw(canvas);
        }
    }
}
