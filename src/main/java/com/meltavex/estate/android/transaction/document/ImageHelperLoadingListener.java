/*
 * Image loading listener that keeps the base handling for both success and failure. On failure
 * only, it also shows a toast with the failure reason when debugging is enabled.
 */
package com.meltavex.estate.android.transaction.document;

import android.graphics.drawable.Drawable;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.BaseImageLoadingListener;
import com.meltavex.estate.android.widget.img.recycling.FailReason;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RecyclingImageView;
import com.meltavex.estate.deprecate.debugtools.DebugManager;

/**
 * 图片加载listener
 */
class ImageHelperLoadingListener extends BaseImageLoadingListener {

    /**
     * Adds nothing beyond the base handling. It is the place for extra per-load work.
     */
    @Override
    public void onLoadingComplete(String url, RecyclingImageView imageView, LoadOptions options, Drawable drawable,
            boolean isFromMemCache) {
        super.onLoadingComplete(url, imageView, options, drawable, isFromMemCache);
    }

    @Override
    public void onLoadingFailed(String imageUri, RecyclingImageView imageView, LoadOptions options, FailReason reason) {
        // The base handling runs first, so the debug toast below never replaces what
        // BaseImageLoadingListener does on failure.
        super.onLoadingFailed(imageUri, imageView, options, reason);

        // Builds the message from the application context rather than the image view's context,
        // and shows it only when DebugManager reports debugging on.
        if(DebugManager.isDebugEnabled()) {
            String message = FailReason.getFailMessage(EstateApplication.getContext(), reason);
            Methods.showToast(message, false);
        }
    }

}
