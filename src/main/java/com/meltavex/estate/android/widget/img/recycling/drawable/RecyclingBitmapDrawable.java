package com.meltavex.estate.android.widget.img.recycling.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.meltavex.estate.android.widget.img.ImageLoaderUtils;

/**
 * A BitmapDrawable that counts how many views show it and whether the memory cache holds it; the
 * bitmap is recycled once it has been shown and neither holds it any more.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable implements IRecyclingDrawable {
    private int cacheRefCount = 0;
    private int displayRefCount = 0;
    private boolean hasBeenDisplayed;
    private String uri;
    /** How the loader cropped the bitmap, the size of the source image and the sample size used. */
    public ImageLoaderUtils.CropType cropType;
    public int realWidth;
    public int realHeight;
    public int sampleSize;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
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
    public synchronized boolean isValid() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }

    @Override
    public void setIsDisplayed(boolean isDisplayed) {
        synchronized (this) {
            if (isDisplayed) {
                displayRefCount++;
                hasBeenDisplayed = true;
            } else {
                displayRefCount--;
            }
        }
        checkState();
    }

    public void setIsCached(boolean isCached) {
        synchronized (this) {
            if (isCached) {
                cacheRefCount++;
            } else {
                cacheRefCount--;
            }
        }
        checkState();
    }

    private synchronized void checkState() {
        if (cacheRefCount <= 0 && displayRefCount <= 0 && hasBeenDisplayed && isValid()) {
            getBitmap().recycle();
        }
    }
}
