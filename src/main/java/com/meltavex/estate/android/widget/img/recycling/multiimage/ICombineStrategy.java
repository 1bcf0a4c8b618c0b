/*
 * Contract for merging an array of bitmaps into one of a given size.
 */
package com.meltavex.estate.android.widget.img.recycling.multiimage;

import android.graphics.Bitmap;

public interface ICombineStrategy {
     Bitmap composeBitmap(int width, int height, Bitmap[] bitmaps);
     int getImageCount();
}
