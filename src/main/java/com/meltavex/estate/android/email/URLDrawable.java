package com.meltavex.estate.android.email;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class URLDrawable extends BitmapDrawable {
    // the drawable drawn in place of this one once it is set
    protected Drawable innerDrawable;

    /**
     * Draws nothing until innerDrawable is set, so the placeholder stays blank while loading.
     */
    @Override
    public void draw(Canvas canvas) {
        if (innerDrawable != null) {
            innerDrawable.draw(canvas);
        }
    }
}
