package com.meltavex.estate.android.widget.img.recycling.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.meltavex.estate.android.widget.img.recycling.drawable.IRecyclingDrawable;
import com.meltavex.estate.android.widget.img.recycling.drawable.RoundedDrawable;

/**
 * An auto-attaching image view that shows its image clipped to a circle (a pill when not square).
 */
public class RoundedImageView extends AutoAttachRecyclingImageView {
    private static final int FULLY_ROUNDED = Integer.MAX_VALUE / 2;
    private int cornerRadius = FULLY_ROUNDED;
    // Left without an initializer so it is already valid while the parent constructor runs.
    private boolean customCornerRadius;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageDrawable(Drawable source) {
        int radius = customCornerRadius ? cornerRadius : FULLY_ROUNDED;
        Drawable drawable = RoundedDrawable.fromDrawable(source, getScaleType(), 0, radius, 0);
        if (source instanceof IRecyclingDrawable && drawable instanceof IRecyclingDrawable && drawable != source) {
            ((IRecyclingDrawable) drawable).setUri(((IRecyclingDrawable) source).getUri());
        }
        super.setImageDrawable(drawable);
    }

    /** Rounds the corners by radius px instead of clipping to a circle. */
    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        customCornerRadius = true;
        Drawable drawable = getDrawable();
        if (drawable != null) {
            setImageDrawable(drawable);
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
        Drawable drawable = getDrawable();
        if (drawable instanceof RoundedDrawable) {
            ((RoundedDrawable) drawable).setScaleType(scaleType);
            invalidate();
        }
    }
}
