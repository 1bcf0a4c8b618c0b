package com.meltavex.estate.android.view;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.meltavex.estate.android.widget.img.recycling.BaseImageLoadingListener;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RecyclingImageView;

/**
 * Applies a loaded avatar only when imageUrl equals url. The drawable must be a BitmapDrawable, or
 * the cast throws ClassCastException.
 */
class AvatarImageLoadingListener extends BaseImageLoadingListener {
    CommonHeadView view;
    String url;

    @Override
    public void onLoadingComplete(String imageUrl, RecyclingImageView view, LoadOptions loadOptions, Drawable drawable, boolean isFromCache) {
        if (imageUrl == null || !imageUrl.equals(url)) {
            return;
        }
        this.view.avatarBitmap = ((BitmapDrawable) drawable).getBitmap();
        this.view.setShader(this.view.avatarBitmap);
        this.view.invalidate();
    }
}
