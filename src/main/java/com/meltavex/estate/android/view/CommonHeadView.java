/*
 * Draws a circular avatar: a bitmap is cropped to its centred square, mapped onto a square of the
 * styled diameter and painted through a BitmapShader as a filled circle. init reads the diameter
 * and installs a shared default image. setImageResource, or the nested loading listener, later
 * swaps the shader to another bitmap and invalidates. Drawing depends on bounds, which init only
 * creates when XML attributes are present.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;

import java.util.ArrayList;
import java.util.concurrent.Future;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import com.meltavex.estate.android.widget.img.recycling.BaseImageLoadingListener;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RecyclingImageView;

/**
 * 圆形头像View
 */
public class CommonHeadView extends View {
    private final String TAG = "CommonHeadView";

    private RectF bounds;
    private float diameter;
    /**
     * Static, so the default image is decoded once and reused by every instance.
     */
    private static Bitmap defaultHeadImage;
    /**
     * Application context taken from EstateApplication, used for resource decoding.
     */
    private Context appContext;

    private ArrayList<Future<?>> pendingTasks = new ArrayList<Future<?>>();
    private Paint paint = new Paint();


    public CommonHeadView(Context context) {
        super(context);
        appContext = EstateApplication.getContext();
        init(null);
    }

    public CommonHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = EstateApplication.getContext();
        init(attrs);
    }

    public CommonHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        appContext = EstateApplication.getContext();
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Views built without attributes skip setup entirely, leaving bounds null so onDraw draws
        // nothing.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CommonHeadView);
            // Styleable index 0 gives the diameter in pixels, falling back to 40.
            diameter = typedArray.getDimensionPixelSize(0, 40);
            bounds = new RectF();
            bounds.set(0, 0, diameter, diameter);

            paint.setAntiAlias(true);

            // 先使用默认图
            if(defaultHeadImage == null) {
                defaultHeadImage = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.default_head_image);
            }
            setShader(defaultHeadImage);
            typedArray.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(bounds == null) {
            return;
        }
        // The circle is centred in bounds with a radius of half the diameter, so it fills the
        // square exactly.
        float radius = diameter / 2;
        float centerX = bounds.left + bounds.width() / 2;
        float centerY = bounds.top + bounds.height() / 2;
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    public void setImageResource(int resId) {
        avatarBitmap = BitmapFactory.decodeResource(appContext.getResources(), resId);
        // A failed decode returns null, and the shared default image is shown instead.
        setShader(avatarBitmap != null ? avatarBitmap : defaultHeadImage);
        invalidate();
    }

    /**
     * Bitmaps that are null or recycled are ignored, leaving the previous shader in place.
     */
    final void setShader(Bitmap bitmap) {
        if(bitmap == null || bitmap.isRecycled()) {
            return;
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float scale = diameter * 1.0f / bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);

        // These defaults describe the full square and are used unchanged when the bitmap is
        // already square.
        int left = 0;
        int right = bitmap.getWidth();
        int top = 0;
        int bottom = bitmap.getWidth();
        if (bitmap.getHeight() > bitmap.getWidth()) {
            //高大于宽,按照宽度等比例处理头像尺寸
            left = 0;
            right = bitmap.getWidth();
            // Example: a 100x160 bitmap gives top 30 and bottom 130, a 100-pixel square in the
            // middle.
            top = (bitmap.getHeight() - bitmap.getWidth()) / 2;
            bottom = bitmap.getHeight() - ((bitmap.getHeight() - bitmap.getWidth()) / 2);
        } else if (bitmap.getWidth() > bitmap.getHeight()) {
            //居中
            left = (bitmap.getWidth() - bitmap.getHeight()) / 2;
            // Example: a 200x120 bitmap gives left 40 and right 160, a 120-pixel square in the
            // middle.
            right = left + bitmap.getHeight();
            top = 0;
            bottom = bitmap.getHeight();
        }
        RectF dst = new RectF(left, top, right, bottom);
        // FILL maps the cropped square corner to corner onto bounds, scaling it to the diameter.
        matrix.setRectToRect(dst, bounds, Matrix.ScaleToFit.FILL);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
    }

    Bitmap avatarBitmap;

    static final class AvatarImageLoadingListener extends BaseImageLoadingListener {
        CommonHeadView view;
        String url;

        @Override
        public void onLoadingComplete(String imageUrl, RecyclingImageView view, LoadOptions loadOptions, Drawable drawable, boolean isFromCache) {
            // Completions for any URL other than the stored url are dropped, so a result for a
            // different image cannot replace the avatar.
            if (imageUrl == null || !imageUrl.equals(url)) {
                return;
            }
            // this.view is the avatar field, not the RecyclingImageView parameter. The drawable is
            // assumed to be a BitmapDrawable.
            this.view.avatarBitmap = ((BitmapDrawable) drawable).getBitmap();
            this.view.setShader(this.view.avatarBitmap);
            this.view.invalidate();
        }
    }
}
