package com.meltavex.estate.android.widget.img.recycling.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView.ScaleType;

/**
 * Draws a bitmap with rounded corners and an optional border, fitted to its bounds by a scale type.
 */
public class RoundedDrawable extends Drawable implements IRecyclingDrawable {
    private final Bitmap bitmap;
    private final BitmapShader shader;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bitmapRect;
    private final RectF drawRect = new RectF();
    private final RectF borderRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final int bitmapWidth;
    private final int bitmapHeight;
    private float cornerRadius;
    private int borderWidth;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private String uri;
    /** The drawable this one was made from, told when this one is shown so it keeps its bitmap. */
    private Drawable source;

    public RoundedDrawable(Bitmap bitmap, int borderWidth, int cornerRadius, int borderColor) {
        this.bitmap = bitmap;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        bitmapRect = new RectF(0, 0, bitmapWidth, bitmapHeight);
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapPaint.setShader(shader);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        this.borderWidth = borderWidth;
        this.cornerRadius = cornerRadius;
    }

    /**
     * Wraps any drawable: a RoundedDrawable is updated in place, a bitmap drawable reuses its bitmap,
     * other drawables are drawn into a new bitmap. Returns the input when it has no size.
     */
    public static Drawable fromDrawable(Drawable drawable, ScaleType scaleType, int borderWidth, int cornerRadius,
            int borderColor) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof RoundedDrawable) {
            RoundedDrawable rounded = (RoundedDrawable) drawable;
            rounded.borderWidth = borderWidth;
            rounded.cornerRadius = cornerRadius;
            rounded.borderPaint.setStrokeWidth(borderWidth);
            rounded.borderPaint.setColor(borderColor);
            if (scaleType != null) {
                rounded.setScaleType(scaleType);
            }
            rounded.updateShaderMatrix();
            rounded.invalidateSelf();
            return rounded;
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            if (width <= 0 || height <= 0) {
                return drawable;
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        if (bitmap == null) {
            return drawable;
        }
        RoundedDrawable rounded = new RoundedDrawable(bitmap, borderWidth, cornerRadius, borderColor);
        rounded.source = drawable;
        if (scaleType != null) {
            rounded.setScaleType(scaleType);
        }
        return rounded;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        if (scaleType != null && this.scaleType != scaleType) {
            this.scaleType = scaleType;
            updateShaderMatrix();
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateShaderMatrix();
    }

    private void updateShaderMatrix() {
        Rect bounds = getBounds();
        float half = borderWidth / 2f;
        drawRect.set(bounds);
        shaderMatrix.reset();
        switch (scaleType) {
            case CENTER:
                shaderMatrix.setTranslate((int) ((drawRect.width() - bitmapWidth) * 0.5f + 0.5f) + drawRect.left,
                        (int) ((drawRect.height() - bitmapHeight) * 0.5f + 0.5f) + drawRect.top);
                break;
            case CENTER_CROP: {
                float scale;
                float dx = 0;
                float dy = 0;
                if (bitmapWidth * drawRect.height() > drawRect.width() * bitmapHeight) {
                    scale = drawRect.height() / (float) bitmapHeight;
                    dx = (drawRect.width() - bitmapWidth * scale) * 0.5f;
                } else {
                    scale = drawRect.width() / (float) bitmapWidth;
                    dy = (drawRect.height() - bitmapHeight * scale) * 0.5f;
                }
                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate((int) (dx + 0.5f) + drawRect.left, (int) (dy + 0.5f) + drawRect.top);
                break;
            }
            case FIT_XY:
            case MATRIX:
                shaderMatrix.setRectToRect(bitmapRect, drawRect, Matrix.ScaleToFit.FILL);
                break;
            case FIT_START:
                shaderMatrix.setRectToRect(bitmapRect, drawRect, Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                shaderMatrix.setRectToRect(bitmapRect, drawRect, Matrix.ScaleToFit.END);
                break;
            case CENTER_INSIDE:
                if (bitmapWidth <= drawRect.width() && bitmapHeight <= drawRect.height()) {
                    shaderMatrix.setTranslate((drawRect.width() - bitmapWidth) * 0.5f + drawRect.left,
                            (drawRect.height() - bitmapHeight) * 0.5f + drawRect.top);
                    break;
                }
                shaderMatrix.setRectToRect(bitmapRect, drawRect, Matrix.ScaleToFit.CENTER);
                break;
            case FIT_CENTER:
            default:
                shaderMatrix.setRectToRect(bitmapRect, drawRect, Matrix.ScaleToFit.CENTER);
                break;
        }
        shader.setLocalMatrix(shaderMatrix);
        borderRect.set(bitmapRect);
        shaderMatrix.mapRect(borderRect);
        drawRect.intersect(borderRect);
        borderRect.set(drawRect);
        borderRect.inset(half, half);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap.isRecycled()) {
            return;
        }
        canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, bitmapPaint);
        if (borderWidth > 0) {
            canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmapWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmapHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        bitmapPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public boolean isValid() {
        return !bitmap.isRecycled();
    }

    @Override
    public void setIsDisplayed(boolean isDisplayed) {
        if (source instanceof IRecyclingDrawable) {
            ((IRecyclingDrawable) source).setIsDisplayed(isDisplayed);
        }
    }
}
