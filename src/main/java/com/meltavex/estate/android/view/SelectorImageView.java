/*
 * Image view that dims its image and its background while pressed. Alpha factors come from the
 * SelectorImageView styleable (index 1 for the image, index 0 for the background) or from the
 * setters. A factor of exactly 1 turns dimming off for that layer. Down and move events apply the
 * factors, up and cancel restore full opacity, and the overridden drawable setters keep references
 * to the drawables that get changed.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.meltavex.estate.android.R;

public class SelectorImageView extends AppCompatImageView {
    private float srcAlpha;
    private float bgAlpha;
    private boolean srcAlphaEnabled;
    private boolean bgAlphaEnabled;
    private Drawable imageDrawable;
    private Drawable backgroundDrawable;

    public SelectorImageView(Context context) {
        this(context, null);
    }

    public SelectorImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectorImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Clickable views accept the down event, so the move, up and cancel events that undo the
        // dimming also arrive.
        setClickable(true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectorImageView);
        srcAlpha = a.getFloat(1, 1F);
        srcAlphaEnabled = srcAlpha != 1F;
        bgAlpha = a.getFloat(0, 1F);
        bgAlphaEnabled = bgAlpha != 1F;
        a.recycle();
    }

    /**
     * A private overload, separate from View.setAlpha(float). The factor is scaled to 0–255, so
     * 0.5 gives 127. The view redraws only if a drawable was changed.
     */
    private void setAlpha(boolean enabled) {
        boolean modified = false;

        if (srcAlphaEnabled && imageDrawable != null) {
            imageDrawable.setAlpha(enabled ? (int) (255 * srcAlpha) : 255);
            modified = true;
        }

        if (bgAlphaEnabled && backgroundDrawable != null) {
            backgroundDrawable.setAlpha(enabled ? (int) (255 * bgAlpha) : 255);
            modified = true;
        }

        if (modified) {
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The new value takes effect on the next touch; drawables already dimmed keep their alpha
     * until then.
     */
    public void setBgAlpha(float bgAlpha) {
        this.bgAlpha = bgAlpha;
        bgAlphaEnabled = bgAlpha != 1F;
    }

    public void setSrcAlpha(float srcAlpha) {
        this.srcAlpha = srcAlpha;
        srcAlphaEnabled = srcAlpha != 1F;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                setAlpha(false);
                break;
            case MotionEvent.ACTION_MOVE:
                setAlpha(true);
                break;
            case MotionEvent.ACTION_UP:
                setAlpha(false);
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        imageDrawable = drawable;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Reads back the drawable the superclass just loaded from the resource.
        imageDrawable = getDrawable();
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        super.setBackgroundDrawable(drawable);
        backgroundDrawable = drawable;
    }

}
