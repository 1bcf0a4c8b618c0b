/*
 * Computes one shared image display width when constructed: the portrait screen width minus 10 dp
 * of padding on each side, stored in a static field. It also takes the ImageController singleton.
 */
package com.meltavex.estate.android.transaction.document;

import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.Variables;
import com.meltavex.estate.android.widget.img.ImageController;

public class ImageHelper {

    private ImageController imageController;
    /**
     * Static, so every construction overwrites it for all users, and it reads 0 until the first
     * ImageHelper is built.
     */
    public static int imageWidth;
    
    public enum PhotoType {
        /**
         * 正常图片
         */
        SINGLE_NOMAL,
        /**
         * 长图
         */
        SINGLE_LONG,
        /**
         * 宽图
         */
        SINGLE_WIDE
    }
    
    
    public ImageHelper() {
        imageController = ImageController.getInstance();
        initImageWidth();
    }
    
    private void initImageWidth() {
        int padding = Methods.dpToPx(10);
        int width = Variables.screenWidthForPortrait;
        // Example: a portrait width of 1080 px with 10 dp converting to 30 px gives 1080 - 2 * 30
        // = 1020.
        imageWidth = width-2*padding;
    }
    
}
