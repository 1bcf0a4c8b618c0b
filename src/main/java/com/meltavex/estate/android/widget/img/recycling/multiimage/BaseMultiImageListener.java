/*
 * Default multi-image listener whose two display methods update a RecyclingImageView inside a
 * Runnable posted to the application handler, so the change happens after the call returns rather
 * than during it. The three lifecycle callbacks do nothing. When no bitmap is available,
 * options.imageOnFail is used as a drawable resource only when it is positive; otherwise the view
 * is cleared.
 */
package com.meltavex.estate.android.widget.img.recycling.multiimage;

import android.graphics.Bitmap;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.widget.img.recycling.FailReason;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RecyclingImageView;

public class BaseMultiImageListener implements IMultiImageLoadingListener {
    @Override
    public void showLoadedImage(final RecyclingImageView view, final Bitmap bitmap, final LoadOptions options) {
        // A null view returns without posting anything.
        if (view == null) {
            return;
        }
        EstateApplication.getApplicationHandler().post(new Runnable() {
            @Override
            public void run() {
                // Checks in priority order: the loaded bitmap, then the fail resource, then
                // clearing, so a null bitmap with null options clears the view.
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else if (options != null && options.imageOnFail > 0) {
                    view.setImageResource(options.imageOnFail);
                } else {
                    view.setImageBitmap(null);
                }
            }
        });
    }

    @Override
    public void onLoadingStarted(String pictureGsid, LoadOptions options) {
    }

    @Override
    public void onLoadingFailed(String pictureGsid, RecyclingImageView view, LoadOptions options, FailReason failReason) {
    }

    @Override
    public void onLoadingCancelled(String pictureGsid, RecyclingImageView view, LoadOptions options) {
    }

    @Override
    public void showFailImage(final RecyclingImageView view, final LoadOptions options) {
        if (view == null) {
            return;
        }
        EstateApplication.getApplicationHandler().post(new Runnable() {
            @Override
            public void run() {
                if (options != null && options.imageOnFail > 0) {
                    view.setImageResource(options.imageOnFail);
                } else {
                    view.setImageBitmap(null);
                }
            }
        });
    }
}
