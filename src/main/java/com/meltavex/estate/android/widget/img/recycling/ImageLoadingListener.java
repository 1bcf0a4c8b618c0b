/*
 * Callbacks that a loader reports for each load of a URL into a RecyclingImageView with given
 * LoadOptions: start, progress, completion with the drawable and whether it came from memory
 * cache, failure with its reason, and cancellation.
 */
package com.meltavex.estate.android.widget.img.recycling;

import android.graphics.drawable.Drawable;

import com.meltavex.estate.android.widget.img.recycling.view.RecyclingImageView;

public interface ImageLoadingListener {

    public void onLoadingStarted(String url,RecyclingImageView view, LoadOptions options);

    public void onLoadingFailed(String url, RecyclingImageView view, LoadOptions options, FailReason failReason);

    public void onLoadingComplete(String url, RecyclingImageView view, LoadOptions options, Drawable loadedBitmap, boolean isLoadedFromMemoryCache);

    public void onLoadingCancelled(String url,RecyclingImageView view, LoadOptions options);

    public void onLoadingProgress(int resourceID, long progress);
}
