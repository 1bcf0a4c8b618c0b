/*
 * Draws up to three overlapping circular head images in a row, with a zeroType placeholder when
 * there are none and a type-dependent overlay on the third circle when the total exceeds three.
 * setUrls sets headCount to the smaller of allCount and 3, fills the per-slot bitmaps and
 * shaderPaints with the shared default head, and starts a load for each non-blank url. A completed
 * load stores its bitmap in its slot, rebuilds the shaders through updateHeadShaders and
 * invalidates. onMeasure sizes the view from headCount, and onDraw paints from the slot rectangles
 * fixed at construction, the shader paints and one shared paint.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.BaseImageLoadingListener;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.RecyclingImageLoader;
import com.meltavex.estate.android.widget.img.recycling.view.RecyclingImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class GroupHeadView extends View{

    private Context context;
    /**
     * All three diameters are equal, which onMeasure relies on by using only circleSizes[0] for
     * width and height.
     */
    private static float[] circleSizes = new float[]{ Methods.dpToPx(30), Methods.dpToPx(30), Methods.dpToPx(30) };
    /**
     * Each circle starts this far left of the previous circle's right edge.
     */
    private static int overlapOffset = Methods.dpToPx(10);
    private static float addCircleSize = Methods.dpToPx(40);      //添加按钮直径
    /**
     * Decoded once and shared by every instance; it fills slots that have no loaded image.
     */
    private static Bitmap defaultHeadBitmap;
    /**
     * Number of circles drawn: the smaller of allCount and 3 after setUrls, 0 before.
     */
    private int headCount = 0;
    /**
     * Total passed to setUrls; above 3 it triggers the overlay on the third circle.
     */
    private int allCount = 0;

    private Paint paint;
    /**
     * Three fixed slot rectangles built in initRects; bitmaps, shaderPaints and urls are indexed
     * by the same slot number and must cover headCount before drawing.
     */
    private ArrayList<RectF> rects = new ArrayList<>();
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private ArrayList<Paint> shaderPaints = new ArrayList<>();
    private ArrayList<String> urls = new ArrayList<>();
    /**
     * Results of the loads started by setUrls; cleared on each non-empty call.
     */
    private ArrayList<Future<?>> futures = new ArrayList<>();
    /**
     * 0 shows a more icon on the third circle and 1 shows allCount as text; other values show only
     * the dark overlay.
     */
    private int type = 0;    //more,text
    /**
     * With no heads, 0 draws a dashed add circle, 1 draws the default head and 2 draws nothing.
     */
    private int zeroType = 0;

    public GroupHeadView(Context context) {
        this(context, null);
        this.context = context;
    }

    public GroupHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public GroupHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GroupHeadView);
        final int count = typedArray.length();

        // Reads only the type and zerotype attributes, leaving the 0 defaults when absent.
        for (int i = 0; i < count; i++) {

            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.GroupHeadView_type:
                    type = typedArray.getInteger(R.styleable.GroupHeadView_type, 0);
                    break;
                case R.styleable.GroupHeadView_zerotype:
                    zeroType = typedArray.getInteger(R.styleable.GroupHeadView_zerotype, 0);
                    break;
            }

        }
        typedArray.recycle();

        // Runs after this.context is set, because initRects decodes the default head through it.
        initRects();
    }

    private void initRects() {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (defaultHeadBitmap == null) {
            defaultHeadBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.default_head_image);
        }
        for (int i = 0; i < 3; i++) {
            this.rects.add(new RectF());
            if (i == 0) {
                this.rects.get(0).set(0, 0, circleSizes[0], circleSizes[0]);
            } else {
                // Example with diameter 30 and offset 10: the slots span x 0 to 30, 20 to 50 and
                // 40 to 70, all from y 0.
                this.rects.get(i).set(
                        this.rects.get(i - 1).right - overlapOffset,
                        0,
                        this.rects.get(i - 1).right - overlapOffset + circleSizes[i],
                        circleSizes[i]
                );
            }
        }

        // Three default-head shader paints exist from construction, so an empty-list setUrls
        // before any other call needs no padding.
        for (int i = 0; i < 3; i++) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeWidth(Methods.dpToPx(1));
            this.shaderPaints.add(paint);
            applyBitmapShader(this.shaderPaints.get(i), defaultHeadBitmap, this.rects.get(i));
        }
    }

    private void updateHeadShaders() {
        Log.d("dbg", "setHeadShaders");
        // Reapplies every visible slot, not only the changed one; bitmaps and shaderPaints must
        // each hold at least headCount entries.
        for (int i = 0; i < headCount; i++) {
            applyBitmapShader(this.shaderPaints.get(i), this.bitmaps.get(i), this.rects.get(i));
        }
    }

    // Crops the bitmap to a centered square and maps it onto rectF as the paint's shader
    private void applyBitmapShader(Paint paint, Bitmap bitmap, RectF rectF) {
        // A missing or recycled bitmap leaves the paint's current shader unchanged.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        BitmapShader shader = new BitmapShader(
                bitmap,
                Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP
        );

        float scale = circleSizes[2] * 1f / bitmap.getWidth();
        Matrix shaderMatrix = new Matrix();
        shaderMatrix.setScale(scale, scale);

        float left = 0, top = 0;
        float bRight = bitmap.getWidth(), bBottom = bitmap.getWidth();
        // Example: a 100 x 140 bitmap crops to (0, 20, 100, 120), a 160 x 100 one to (30, 0, 130,
        // 100), and a square keeps its full area.
        if (bitmap.getHeight() > bitmap.getWidth()) {
            top = (bitmap.getHeight() - bitmap.getWidth()) / 2;
            bBottom = bitmap.getHeight() - (bitmap.getHeight() - bitmap.getWidth()) / 2;
        } else if (bitmap.getWidth() > bitmap.getHeight()) {
            left = (bitmap.getWidth() - bitmap.getHeight()) / 2;
            bRight = left + bitmap.getHeight();
            bBottom = bitmap.getHeight();
        }
        RectF bitmapRectF = new RectF(left, top, bRight, bBottom);
        // Maps the square crop onto the slot rectangle, so the circle drawn in that slot shows the
        // crop scaled to fit.
        shaderMatrix.setRectToRect(bitmapRectF, rectF, Matrix.ScaleToFit.FILL);
        shader.setLocalMatrix(shaderMatrix);
        paint.setShader(shader);
    }

    public int getType() {
        return type;
    }


    public int getZeroType() {
        return zeroType;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("dbg", "onDraw headCount:" + headCount + "allCount:" + allCount);
        Log.e("dbg", "onDraw headCount:" + headCount + "allCount:" + allCount);
        // With no heads the view shows only the zeroType placeholder and returns before the
        // overlay; zeroType values other than 0 to 2 draw nothing.
        if(headCount == 0){
            switch (zeroType){
                case 0:
                    Log.e("dbg", "draw add ****************************");
                    // this.paint is shared across branches and may have been replaced by the
                    // overlay code, so every property used here is set afresh.
                    this.paint.setStyle(Paint.Style.STROKE);
                    this.paint.setColor(this.getResources().getColor(R.color.common_color_d2d2d2));
                    this.paint.setStrokeWidth(Methods.dpToPx(1));
                    DashPathEffect effect = new DashPathEffect(new float[]{12, 6}, 1);
                    this.paint.setPathEffect(effect);
                    // Centred half addCircleSize from slot 0's corner, inside the addCircleSize
                    // box onMeasure reserves in this case.
                    canvas.drawCircle(
                            this.rects.get(0).left + addCircleSize / 2,
                            this.rects.get(0).top + addCircleSize / 2,
                            addCircleSize / 2 - 1,
                            this.paint
                    );

                    Bitmap bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.icon_add);
                    canvas.drawBitmap(
                            bitmap,
                            this.rects.get(0).left + addCircleSize / 2 - bitmap.getWidth() / 2,
                            this.rects.get(0).top + addCircleSize / 2 - bitmap.getHeight() / 2,
                            this.paint
                    );
                    break;
                case 1:
                    Log.e("dbg", "draw image ****************************");
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    // A new paint is used, so shaderPaints.get(0) keeps whatever shader it holds.
                    applyBitmapShader(paint, defaultHeadBitmap, this.rects.get(0));

                    canvas.drawCircle(
                            this.rects.get(0).left + this.rects.get(0).width() / 2,
                            this.rects.get(0).top + this.rects.get(0).height() / 2,
                            circleSizes[0] / 2,
                            paint
                    );
                    break;
                case 2:
                    Log.e("dbg", "draw empty ****************************");
                    break;
            }
            return;
        }


        for (int i = 0; i < headCount; i++) {
            Log.d("dbg", "draw circle ");

            // this.paint may still carry a dash effect or have been replaced by the overlay
            // branches, so style, width, colour and effect are all reset.
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(Methods.dpToPx(2));
            this.paint.setColor(Color.WHITE);
            this.paint.setPathEffect(null);
            canvas.drawCircle(
                    this.rects.get(i).left + this.rects.get(i).width() / 2,
                    this.rects.get(i).top + this.rects.get(i).height() / 2,
                    circleSizes[i] / 2,
                    this.paint
            );

            // The image fill, drawn after the white ring at the same radius, covers the ring's
            // inner half and leaves its outer half as a white border; later slots are drawn over
            // earlier ones where they overlap.
            canvas.drawCircle(
                    this.rects.get(i).left + this.rects.get(i).width() / 2,
                    this.rects.get(i).top + this.rects.get(i).height() / 2,
                    circleSizes[i] / 2,
                    this.shaderPaints.get(i)
            );
        }

        // allCount above 3 means setUrls set headCount to 3, so slot 2 holds a drawn head under
        // the overlay.
        if (allCount > 3) {
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(this.getResources().getColor(R.color.transparent_black_60_percent));
            canvas.drawCircle(
                    this.rects.get(2).left + this.rects.get(2).width() / 2,
                    this.rects.get(2).top + this.rects.get(2).height() / 2,
                    circleSizes[2] / 2,
                    this.paint
            );
            switch (type) {
                case 0:
                    // this.paint is replaced here, so any later use must set every property it
                    // relies on.
                    this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    Bitmap bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.icon_people_head_more);
                    canvas.drawBitmap(
                            bitmap,
                            this.rects.get(2).left + this.rects.get(2).width() / 2 - bitmap.getWidth() / 2,
                            this.rects.get(2).top + this.rects.get(2).height() / 2 - bitmap.getHeight() / 2,
                            this.paint
                    );
                    break;
                case 1:
                    this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    this.paint.setColor(this.getResources().getColor(R.color.white));
                    this.paint.setTextSize(Methods.spToPx(15));
                    this.paint.setStrokeWidth(3);
                    String text = allCount + "";
                    Rect rect = new Rect();
                    this.paint.getTextBounds(text, 0, text.length(), rect);
                    // x centres the text bounds horizontally, and the baseline sits half the
                    // bounds height below the circle centre; allCount 12 draws "12".
                    canvas.drawText(
                            text,
                            this.rects.get(2).left + this.rects.get(2).width() / 2
                                    - rect.width() / 2,
                            this.rects.get(2).top + this.rects.get(2).height() / 2
                                    + rect.height() / 2,
                            this.paint
                    );
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        float width = 0;
        float height = 0;
        // The spec is ignored apart from super's call: the size comes only from headCount,
        // zeroType and padding.
        if (headCount == 0) {
            switch(zeroType){
                case 0:
                default:
                    width = addCircleSize + this.getPaddingRight() + this.getPaddingLeft();
                    height = addCircleSize + this.getPaddingTop() + this.getPaddingBottom();
                    break;
                case 1:
                    width = circleSizes[0] + this.getPaddingRight() + this.getPaddingLeft();
                    height = circleSizes[0] + this.getPaddingTop() + this.getPaddingBottom();
                    break;
                case 2:
                    width = this.getPaddingRight() + this.getPaddingLeft();
                    height = this.getPaddingTop() + this.getPaddingBottom();
                    break;
            }
        } else {
            // Example: three heads of 30 with offset 10 give 90 - 20 = 70 plus padding, matching
            // slot 2's right edge.
            width = circleSizes[0] * headCount - overlapOffset * (headCount - 1) + this.getPaddingRight() + this.getPaddingLeft();
            height = circleSizes[0] + this.getPaddingTop() + this.getPaddingBottom();
        }
        setMeasuredDimension((int) width, (int) height);
    }

    public void setType(int type) {
        // Both setters only schedule a redraw, and postInvalidate lets them be called off the UI
        // thread.
        this.type = type;
        postInvalidate();
    }

    public void setZeroType(int type) {
        this.zeroType = type;
        postInvalidate();
    }

    public void setUrls(List<String> newUrls, int allCount) {
        Log.e("dbg", "urlsSize:" + newUrls.size());
        this.allCount = allCount;
        // An empty list only updates the counts; the current urls, bitmaps and shader paints are
        // kept, with bitmaps and paints padded to headCount with the default head.
        if (newUrls.size() == 0) {
            // Example: an earlier setUrls with one url and allCount 1 left one bitmap and one
            // paint; an empty list with allCount 5 pads both to 3 with the default head.
            headCount = this.allCount < 3 ? this.allCount : 3;
            while (this.bitmaps.size() < headCount) {
                this.bitmaps.add(defaultHeadBitmap);
            }
            while (this.shaderPaints.size() < headCount) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                this.shaderPaints.add(paint);
                // The index after the add is the new paint's slot, which stays below 3 because
                // headCount is at most 3.
                applyBitmapShader(paint, defaultHeadBitmap, this.rects.get(this.shaderPaints.size() - 1));
            }
            // headCount may have changed, and onMeasure's width depends on it.
            this.requestLayout();
            this.invalidate();
            return;
        }
        this.urls.clear();
        this.urls.addAll(newUrls);
        this.bitmaps.clear();
        this.futures.clear();
        headCount = this.allCount < 3 ? this.allCount : 3;

        // Pads with blank urls so every slot up to headCount has an entry; one url and headCount 3
        // add two. Urls beyond headCount are kept but never loaded.
        if (this.urls.size() < headCount) {
            for (int j = newUrls.size() + 1; j <= headCount; j++) {
                this.urls.add("");
            }
        }
        // Every slot shows the default head until its load completes.
        for (int i = 0; i < headCount; i++) {
            this.bitmaps.add(defaultHeadBitmap);
        }
        Log.e("dbg", "headcount:" + headCount);
        this.requestLayout();

        // Rebuilt to exactly headCount paints to match bitmaps, which updateHeadShaders indexes up
        // to headCount.
        shaderPaints.clear();
        for (int i = 0; i < headCount; i++) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.shaderPaints.add(paint);
            applyBitmapShader(this.shaderPaints.get(i), defaultHeadBitmap, this.rects.get(i));
        }

        for (int i = 0; i < headCount; i++) {
            final int pos = i;
            final String url = this.urls.get(i);
            // Blank slots keep the default head and start no load.
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            Future<?> future = RecyclingImageLoader.loadImage(null, url, null, new BaseImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, RecyclingImageView recyclingImageView, LoadOptions loadOptions, Drawable resourceDrawable, boolean fromMemCache) {
                    Log.d("dbg", "load image onLoadingComplete!");
                    // Ignores results for another uri, empty results, and slots that no longer hold
                    // this url. Each callback writes only its own slot pos.
                    if (imageUri == null
                            || !imageUri.equals(url)
                            || resourceDrawable == null
                            || pos >= bitmaps.size()
                            || pos >= urls.size()
                            || !url.equals(urls.get(pos))) {
                        return;
                    }
                    Log.d("dbg", "load image success!");
                    Bitmap bitmap = ((BitmapDrawable) resourceDrawable).getBitmap();
                    bitmaps.set(pos, bitmap);
                    updateHeadShaders();
                    invalidate();
                }
            });
            this.futures.add(future);
        }
    }
}
