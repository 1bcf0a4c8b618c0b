/*
 * Base of the cross layouts: it holds the divider spacing in pixels and reports 4 images for all
 * subclasses, while its own composeBitmap returns null.
 */
package com.meltavex.estate.android.widget.img.recycling.multiimage;

import android.graphics.Bitmap;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;

/**
 * 类似4宫格的布局
 */
public class CrossStrategy implements ICombineStrategy {
    int spacing;

    CrossStrategy() {
        // Truncates the float dimension to whole pixels, and needs the application context when a
        // subclass singleton is first built.
        spacing = (int) EstateApplication.getContext().getResources().getDimension(R.dimen.space_1dp);
    }

    @Override
    public int getImageCount() {
        return 4;
    }

    @Override
    public Bitmap composeBitmap(int width, int height, Bitmap[] bitmaps) {
        return null;
    }

    private static class SingletonHolder {
        private static final CrossStrategy instance = new CrossStrategy();
    }

}
