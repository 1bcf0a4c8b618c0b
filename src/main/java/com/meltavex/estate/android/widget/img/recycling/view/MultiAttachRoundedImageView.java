/*
 * A rounded-corner, bordered image view that loads one or more images through MultiImageLoder with
 * a CombineStrategy, and replays that load when attached to a window again. Bitmaps and drawables
 * set as the image are passed through RoundedDrawable using the border width, corner radius and
 * border colour read from XML, and backgrounds are too when rounded is true. loadImages stores the
 * request through setRequestParams, cancels earlier futures and keeps the new list.
 * onDetachedFromWindow sets reloadPending and cancels the futures, and onAttachedToWindow replays
 * the stored request through reLoadImage; setIsOpenAutoRecycle(false) turns both window-driven
 * steps off.
 */
package com.meltavex.estate.android.widget.img.recycling.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.MultiImageLoder;
import com.meltavex.estate.android.widget.img.recycling.drawable.IRecyclingDrawable;
import com.meltavex.estate.android.widget.img.recycling.drawable.RoundedDrawable;
import com.meltavex.estate.android.widget.img.recycling.multiimage.BitmapCombineFactory;
import com.meltavex.estate.android.widget.img.recycling.multiimage.IMultiImageLoadingListener;
import com.meltavex.estate.android.widget.img.recycling.multiimage.MultiImageRequestModel;
import com.meltavex.estate.android.widget.img.recycling.multiimage.MultiLoadOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class MultiAttachRoundedImageView extends RecyclingImageView {

    /**
     * Looked up by the integer at attribute index 0 in the constructor; a negative value leaves
     * the scale type alone.
     */
    private static final ScaleType[] scaleTypes = {ScaleType.MATRIX, ScaleType.FIT_XY, ScaleType.FIT_START,
            ScaleType.FIT_CENTER, ScaleType.FIT_END, ScaleType.CENTER, ScaleType.CENTER_CROP, ScaleType.CENTER_INSIDE};

    /**
     * Requested scale type, kept apart from the one handed to ImageView, which setScaleType may
     * replace with FIT_XY.
     */
    private ScaleType scaleType;
    private int cornerRadius;
    private int borderWidth;
    private int borderColor;
    private boolean rounded;
    /**
     * Last wrapped image and background, kept so setScaleType can push a new scale type into them.
     */
    private Drawable drawable;
    private Drawable backgroundDrawable;

    //加载图片相关参数

    List<MultiImageRequestModel> requestModels;

    LoadOptions loadOptions;

    IMultiImageLoadingListener listener;

    private List<Future<?>> futures;

    BitmapCombineFactory.CombineStrategy combineStrategy;

    /**
     * Set on detach, cleared by setRequestParams and by the attach that performs the reload.
     */
    boolean reloadPending = false;

    /**
     * 默认开启自动回收相关处理
     */
    private boolean isOpenAutoRecycle = true;

    /**
     * Cancels with cancel(false), skips null entries and nulls the list, so a second call does
     * nothing.
     */
    private void cancelFutures() {
        if (null != futures) {
            for (Future<?> future : futures) {
                if (null != future)
                    future.cancel(false);
            }
            futures.clear();
            futures = null;
        }
    }

    private void setRequestParams(List<MultiImageRequestModel> requestModels, LoadOptions options,
            IMultiImageLoadingListener listener,
            BitmapCombineFactory.CombineStrategy combineStrategy) {
        reloadPending = false;

        this.requestModels = requestModels;
        this.loadOptions = options;
        this.listener = listener;
        this.combineStrategy = combineStrategy;
    }

    /**
     * Chains to the attribute constructor with null attrs, then sets the same values that
     * constructor falls back to: no corners, no border, opaque black.
     */
    public MultiAttachRoundedImageView(Context context) {
        this(context, null);
        cornerRadius = 0;
        borderWidth = 0;
        borderColor = 0xFF000000;
    }

    public MultiAttachRoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiAttachRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiAttachImageView,
                defStyle, 0);

        int index = a.getInt(0, -1);
        if (index >= 0) {
            setScaleType(scaleTypes[index]);
        }

        // Missing dimensions come back as -1 and are clamped to 0 below.
        borderWidth = a.getDimensionPixelSize(3, -1);
        cornerRadius = a.getDimensionPixelSize(2, -1);

        if (borderWidth < 0) {
            borderWidth = 0;
        }
        if (cornerRadius < 0) {
            cornerRadius = 0;
        }

        borderColor = a.getColor(1, 0xFF000000);
        rounded = a.getBoolean(5, false);

        // A positive id goes through setImageResource, so it is also kept in resId for reloads.
        int resId = a.getResourceId(4, 0);
        if (resId > 0) {
            setImageResource(resId);
        }

        a.recycle();
    }

    /**
     * 支持圆角以及边框的scaleTYpe
     *
     * @see android.widget.ImageView.ScaleType
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType == null) {
            throw new NullPointerException();
        }

        // Setting the current type again returns without layout or redraw.
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;

            // Every type except MATRIX puts ImageView in FIT_XY; the requested type itself is kept
            // in this.scaleType and given to the RoundedDrawable instances below.
            switch (scaleType) {
                case CENTER:
                case CENTER_CROP:
                case CENTER_INSIDE:
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                case FIT_XY:
                    super.setScaleType(ScaleType.FIT_XY);
                    break;
                default:
                    super.setScaleType(scaleType);
                    break;
            }

            if ((drawable instanceof RoundedDrawable) && (((RoundedDrawable) drawable).getScaleType() != scaleType)) {
                ((RoundedDrawable) drawable).setScaleType(scaleType);
            }

            if ((backgroundDrawable instanceof RoundedDrawable) && (((RoundedDrawable) backgroundDrawable).getScaleType() != scaleType)) {
                ((RoundedDrawable) backgroundDrawable).setScaleType(scaleType);
            }

            setWillNotCacheDrawing(true);
            requestLayout();
            invalidate();
        }
    }

    /**
     * 开启圆角时，背景同样处理为圆角
     */
    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
        // Backgrounds are wrapped only when the rounded attribute is true; otherwise the given
        // drawable is used as is.
        if (rounded && background != null) {
            backgroundDrawable = RoundedDrawable.fromDrawable(background,
                    scaleType, borderWidth, cornerRadius, borderColor);
        } else {
            backgroundDrawable = background;
        }
        super.setBackgroundDrawable(backgroundDrawable);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // A new RoundedDrawable is built for each bitmap; the scale type is applied only if
            // one has been set.
            drawable = new RoundedDrawable(bitmap, borderWidth, cornerRadius, borderColor);

            ScaleType scaleType = this.scaleType;
            if (scaleType != null) {
                ((RoundedDrawable) drawable).setScaleType(scaleType);
            }
        } else {
            drawable = null;
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageDrawable(Drawable drawableTemp) {
        if (drawableTemp != null) {
            drawable = RoundedDrawable.fromDrawable(drawableTemp, scaleType,
                    borderWidth, cornerRadius, borderColor);
            // When the wrapper differs from the given drawable and both are IRecyclingDrawable,
            // the URI is copied onto the wrapper so it still carries the image's source.
            if (drawableTemp instanceof IRecyclingDrawable && drawable instanceof IRecyclingDrawable) {
                if (drawableTemp != drawable) {
                    ((IRecyclingDrawable) drawable).setUri(((IRecyclingDrawable) drawableTemp).getUri());
                }
            }
        } else {
            drawable = null;
        }

        super.setImageDrawable(drawable);

    }

    public void loadImage(String uri, LoadOptions options, IMultiImageLoadingListener listener,
            BitmapCombineFactory.CombineStrategy combineStrategy) {
        if (uri == null) {
            throw new IllegalArgumentException("args is illegal");
        }
        // A single URI becomes a one-element request list with MultiLoadOptions(options, 0) and
        // goes through loadImages.
        List<MultiImageRequestModel> uris = new ArrayList<MultiImageRequestModel>();
        uris.add(new MultiImageRequestModel(uri, new MultiLoadOptions(options, 0)));
        loadImages(uris, options, listener, combineStrategy);
    }

    public void loadImages(List<MultiImageRequestModel> requestModels, LoadOptions options,
            IMultiImageLoadingListener listener,
            BitmapCombineFactory.CombineStrategy combineStrategy) {
        if (requestModels == null) {
            throw new IllegalArgumentException("mMultiModels is illegal");
        }

        // Null listener and options are replaced by MultiImageLoder.defaultListener and a fresh
        // LoadOptions, so the request stored for reload always has both.
        if (listener == null) {
            listener = MultiImageLoder.defaultListener;
        }
        if (options == null) {
            options = new LoadOptions();
        }

        // Recording first also clears reloadPending, so a load started while detached is not
        // repeated on the next attach.
        setRequestParams(requestModels, options, listener, combineStrategy);

        // Replaces the futures list, cancelling any futures of an earlier load first.
        cancelFutures();
        this.futures = MultiImageLoder.loadImages(this, requestModels, options, listener, combineStrategy);
    }

    public List<MultiImageRequestModel> getRequestModels() {
        return this.requestModels;
    }

    /**
     * 重新绑定窗口时，重新加载之前的图片
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (reloadPending && isOpenAutoRecycle) {
            reLoadImage();
            reloadPending = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Set even with auto recycle off; onAttachedToWindow checks isOpenAutoRecycle too, so no
        // reload happens then.
        reloadPending = true;
        // With auto recycle off no reload follows the next attach, so running loads are kept.
        if (isOpenAutoRecycle) {
            cancelFutures();
        }
    }

    public void reLoadImage() {
        cancelFutures();

        // Stored requests are replayed through loadImages, which cancels again and keeps the new
        // futures; a null or empty list falls back to the saved resource id.
        if (requestModels != null && requestModels.size() > 0) {
            loadImages(requestModels, loadOptions, listener, combineStrategy);
        } else if (resId > 0) {
            setImageResource(resId);
        }
    }

    /**
     * Last id passed to setImageResource(int); 0 means none.
     */
    int resId = 0;

    @Override
    public void setImageResource(int resId) {
        this.resId = resId;
        super.setImageResource(resId);
    }

    public void setIsOpenAutoRecycle(boolean isOpenAutoRecycle) {
        this.isOpenAutoRecycle = isOpenAutoRecycle;
    }

}
