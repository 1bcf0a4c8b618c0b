/*
 * An image view that remembers what it was last asked to show (one URI, a URI array, or a resource
 * id, plus options and listener), so it can cancel the pending load when it leaves its window and
 * start the same load again when it comes back. loadImage records the request through prepare,
 * drops any earlier future and hands the work to RecyclingImageLoader or
 * RecyclingMultiImageLoader. The window callbacks set detachedFromWindow and call reLoadImage.
 * With setIsOpenAutoRecycle(false) there is neither cancellation on detach nor reload on attach.
 */
package com.meltavex.estate.android.widget.img.recycling.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.widget.img.recycling.ImageLoadingListener;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.RecyclingImageLoader;
import com.meltavex.estate.android.widget.img.recycling.RecyclingMultiImageLoader;

import java.util.concurrent.Future;

/**
 * 自动 根据是否绑定窗口设置是否需要，加载回收,
 * 当ImageView期望自己处理绑定窗口的回收时，使用该类代替ImageView
 */
public class AutoAttachRecyclingImageView extends RecyclingImageView {


    /**
     * Set on detach and cleared by prepare, reset and the reloading attach; onAttachedToWindow
     * reloads only while it is true.
     */
    boolean detachedFromWindow = false; // 是否离开了window

    /**
     * Last resource id shown; reLoadImage falls back to it only when neither uri nor uris is
     * recorded, and 0 means none.
     */
    int resId = 0;

    /**
     * uri and uris exclude each other: each prepare overload sets one and nulls the other, which
     * decides the branch reLoadImage takes.
     */
    String uri = null;
    String[] uris = null;
    LoadOptions options = null;
    ImageLoadingListener listener = null;
    /**
     * Future of the single-URI load in flight, cancelled with cancel(false) so a running task is
     * not interrupted; only the single-URI path stores a non-null value here.
     */
    Future<?> taskFuture;
    private boolean isOpenAutoRecycle = true;

    public AutoAttachRecyclingImageView(Context context) {
        super(context);
    }

    public AutoAttachRecyclingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoAttachRecyclingImageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoRecyclingImageView,
                defStyle, 0);

        // A positive id goes through setImageResource, which also stores it in the resId field for
        // later reloads.
        int resId = a.getResourceId(0, 0);
        if (resId > 0) {
            setImageResource(resId);
        }

        a.recycle();
    }

    private void prepare(String uri) {
        prepare(uri, null, (ImageLoadingListener) null);
    }

    private void prepare(String uri, LoadOptions options,
            ImageLoadingListener listener) {
        // Clearing the flag here means a load started while detached is not repeated by the next
        // attach.
        this.detachedFromWindow = false;
        this.uri = uri;
        this.uris = null;
        this.options = options;
        this.listener = listener;
    }

    private void prepare(String[] uris) {
        prepare(uris, null, (ImageLoadingListener) null);
    }

    private void prepare(String[] uris, LoadOptions options,
            ImageLoadingListener listener) {
        this.detachedFromWindow = false;
        this.uri = null;
        this.uris = uris;
        this.options = options;
        this.listener = listener;
    }

    public String getUri() {
        return uri;
    }

    public void loadImage(String uri) {
        loadImage(uri, null, (ImageLoadingListener) null);
    }

    public Future<?> loadImage(String uri, LoadOptions options,
            ImageLoadingListener listener) {
        prepare(uri, options, listener);

        // Drop the previous request's future before starting the new one, so only the latest
        // request keeps a live future.
        if (taskFuture != null) {
            taskFuture.cancel(false);
            taskFuture = null;
        }

        this.taskFuture = RecyclingImageLoader.loadImage(this, uri, options,
                listener);
        return this.taskFuture;
    }

    public void loadImage(String uris[]) {
        loadImage(uris, null, (ImageLoadingListener) null);
    }

    public Future<?> loadImage(String uris[], LoadOptions options,
            ImageLoadingListener listener) {
        prepare(uris, options, listener);

        if (taskFuture != null) {
            taskFuture.cancel(false);
            taskFuture = null;
        }

        // The multi loader's result is not kept, so this overload always returns null and leaves
        // taskFuture empty.
        RecyclingMultiImageLoader.loadImages(this, uris, options, listener);
        return null;
    }

    /**
     * 重新绑定窗口时，重新加载之前的图片
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Reload only after a real detach; the first attach of a fresh view has the flag false and
        // does nothing.
        if (detachedFromWindow && isOpenAutoRecycle) {
            reLoadImage();
            detachedFromWindow = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Marked even with auto recycle off, but the attach side also checks isOpenAutoRecycle, so
        // no reload follows then.
        detachedFromWindow = true;

        if (taskFuture != null && isOpenAutoRecycle) {
            taskFuture.cancel(false);
            taskFuture = null;
        }
    }

    public void reLoadImage() {
        if (taskFuture != null) {
            taskFuture.cancel(false);
            taskFuture = null;
        }

        // The single URI wins over the array and the array over the resource id; a null or empty
        // URI counts as absent.
        if (!TextUtils.isEmpty(uri)) {
            taskFuture = loadImage(uri, options, listener);
        } else if (uris != null) {
            taskFuture = loadImage(uris, options, listener);
        } else if (resId > 0) {
            setImageResource(resId);
        }
    }

    /**
     * Forgets every recorded request, so a later attach reloads nothing, and also cancels whatever
     * RecyclingImageLoader is displaying into this view.
     */
    public void reset() {
        this.detachedFromWindow = false;
        this.uri = null;
        this.uris = null;
        this.options = null;
        this.listener = null;
        this.resId = 0;

        if (taskFuture != null) {
            taskFuture.cancel(false);
            taskFuture = null;
        }

        RecyclingImageLoader.cancelDisplay(this);
    }

    @Override
    public void setImageResource(LoadOptions options, int resId) {
        // Both setImageResource overloads record the id before delegating so reLoadImage can
        // restore it.
        this.resId = resId;
        super.setImageResource(options, resId);
    }

    @Override
    public void setImageResource(int resId) {
        this.resId = resId;
        super.setImageResource(resId);
    }

    public void setIsOpenAutoRecycle(boolean isOpenAutoRecycle) {
        this.isOpenAutoRecycle = isOpenAutoRecycle;
    }

}
