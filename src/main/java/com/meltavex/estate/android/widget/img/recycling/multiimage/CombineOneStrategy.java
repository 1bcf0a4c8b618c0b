/*
 * Pass-through strategy for a single image: composeBitmap ignores width and height and returns the
 * first array element itself, not a new bitmap.
 */
package com.meltavex.estate.android.widget.img.recycling.multiimage;

import android.graphics.Bitmap;

/**
 * 无法合成, 直接返回原图.
 */
public class CombineOneStrategy extends CrossStrategy {

    private CombineOneStrategy() {
    }

    public static CombineOneStrategy getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public Bitmap composeBitmap(int width, int height, Bitmap[] bitmaps) {

        // A null or empty array returns null; entries after the first are ignored.
        if (bitmaps == null || bitmaps.length < 1) {
            return null;
        }
        //直接返回原图
        return bitmaps[0];
    }

    private static class SingletonHolder {
        private static final CombineOneStrategy instance = new CombineOneStrategy();
    }
}
