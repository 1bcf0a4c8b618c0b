package com.meltavex.estate.android.photo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.meltavex.estate.android.widget.img.recycling.view.AutoAttachRecyclingImageView;

/**
 * A recycling image view whose photo zooms and pans (PhotoViewAttacher); every new image or size
 * shows the whole photo fitted again.
 */
public class RenrenPhotoView extends AutoAttachRecyclingImageView implements RenrenPhotoBaseView {
    private PhotoViewAttacher attacher;

    public RenrenPhotoView(Context context) {
        this(context, null);
    }

    public RenrenPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set an image before the attacher exists.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        attacher.update();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return attacher.canScrollHorizontally(direction);
    }

    @Override
    public boolean isScaling() {
        return attacher.isScaling();
    }

    @Override
    public void resetScale() {
        attacher.update();
    }
}
