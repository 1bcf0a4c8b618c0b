/*
 * Value holder for an image view's size, offset and scale type, with equality defined field by
 * field.
 */
package com.meltavex.estate.android.transaction.document;

import android.widget.ImageView;

public class ImageViewSetting {
    
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    public ImageView.ScaleType scaleType;
    
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof ImageViewSetting) {
            ImageViewSetting instance = (ImageViewSetting) obj;
            // All five fields must match. scaleType is an enum, so == is exact, and a null or
            // non-ImageViewSetting argument fails the instanceof test and returns false.
            if(instance.width == width && 
                    instance.height == height &&
                    instance.offsetX == offsetX &&
                    instance.offsetY == offsetY &&
                    instance.scaleType == scaleType) {
                return true;
            }
            return false;
        }
        return false;
    }
}
