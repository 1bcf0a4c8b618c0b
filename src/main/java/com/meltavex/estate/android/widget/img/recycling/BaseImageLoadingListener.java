/*
 * Default listener behaviour that writes the load result into the view. A failure shows
 * options.imageOnFail, and a completion swaps in the loaded drawable, fading it in when requested.
 * The started, progress and cancelled callbacks do nothing, so subclasses override only what they
 * need.
 */
package com.meltavex.estate.android.widget.img.recycling;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;

import com.meltavex.estate.android.widget.img.recycling.view.RecyclingImageView;

public class BaseImageLoadingListener implements ImageLoadingListener {
    @Override
    public void onLoadingStarted(String imageUri, RecyclingImageView view, LoadOptions options) {
    }

    @Override
    public void onLoadingFailed(String imageUri, RecyclingImageView view, LoadOptions options, FailReason failReason) {
        if (view != null) {
            // A positive resId shows that resource, zero clears the image, and a negative value
            // leaves the current image in place.
            int resId = options.imageOnFail;
            if (resId > 0) {
                view.setImageResource(options, resId);
            } else if (resId == 0) {
                view.setImageBitmap(null);
            }
        }
    }

    @Override
    public void onLoadingProgress(int percent, long size) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, RecyclingImageView view, LoadOptions options) {
    }

    @Override
    public void onLoadingComplete(String imageUri, RecyclingImageView view, LoadOptions options,
            Drawable loadedDrawable, boolean isLoadedFromMemoryCache) {
        if (view != null) {
            Drawable drawable = view.getDrawable();
            // Nothing changes when the view already holds this exact drawable.
            if (loadedDrawable != drawable) {
                if (options.animationForAsync && !isLoadedFromMemoryCache) {
                    // A LayerDrawable, which includes a TransitionDrawable left by an earlier
                    // fade, is replaced by transparent rather than nested in the new transition;
                    // null also starts from transparent.
                    if (drawable == null || (drawable instanceof LayerDrawable)) {
                        drawable = new ColorDrawable(android.graphics.Color.TRANSPARENT);
                    }
                    Drawable[] drawables = new Drawable[2];
                    drawables[0] = drawable;
                    drawables[1] = loadedDrawable;
                    TransitionDrawable td = new TransitionDrawable(drawables);
                    view.setImageDrawable(td);
                    // The 150 ms fade starts only if the view actually holds a TransitionDrawable
                    // after setImageDrawable.
                    Drawable result = view.getDrawable();
                    if (result instanceof TransitionDrawable) {
                        ((TransitionDrawable) result)
                                .startTransition(150);
                    }
                } else {
                    view.setImageDrawable(loadedDrawable);
                }
            }
        }
    }

    /**
     * Not part of ImageLoadingListener; returns false unless a subclass overrides it.
     */
    public boolean onNeedProgress() {
        return false;
    }
}
