/*
 * Draws four bitmaps into a two-by-two grid separated by white divider lines of width spacing,
 * filling columns first: bitmaps[0] top-left, [1] bottom-left, [2] top-right, [3] bottom-right.
 * The dividers are drawn first, and each image is then scaled and stretched into its cell, which
 * leaves the gap under each line uncovered. The single instance is created on the first
 * getInstance call through the holder class.
 */
package com.meltavex.estate.android.widget.img.recycling.multiimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public class CombineFourStrategy extends CrossStrategy {

    private CombineFourStrategy() {
    }

    public static CombineFourStrategy getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public Bitmap composeBitmap(int width, int height, Bitmap[] bitmaps) {

        // Fewer than four bitmaps returns null; extra entries are ignored.
        if (bitmaps == null || bitmaps.length < 4) {
            return null;
        }

        // The new ARGB_8888 bitmap starts transparent, so only the divider lines and the four
        // cells get painted.
        Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);

        android.graphics.Rect src = new android.graphics.Rect();
        android.graphics.Rect des = new android.graphics.Rect();

        android.graphics.Paint paint = new android.graphics.Paint();

        // 先绘制分界线
        paint.setStrokeWidth(spacing);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        canvas.drawLine(width / 2, 0, width / 2, height, paint);
        canvas.drawLine(0, height / 2, width, height / 2, paint);

        // 第一张图片，左上
        Bitmap left_top = BitmapUtils.scaleBitmap(bitmaps[0],  (width-spacing)/2, (height-spacing)/2);
        // src spans the whole scaled bitmap, so drawBitmap maps it fully into des even if
        // scaleBitmap returned a different size.
        src.left = 0;
        src.top = 0;
        src.right = left_top.getWidth();
        src.bottom = left_top.getHeight();
        des.left = 0;
        des.top = 0;
        // With width 100 and spacing 2, the left cell ends at 49 and the right cell starts at (100
        // + 2) / 2 = 51, leaving the gap 49..51 that the stroke centred on 50 covers.
        des.right = (width - spacing)/2;
        des.bottom = (height - spacing)/2;
        canvas.drawBitmap(left_top, src, des, null);

        // 第二张图片， 左下
        Bitmap left_bottom = BitmapUtils.scaleBitmap(bitmaps[1],  (width-spacing)/2, (height-spacing)/2);
        src.left = 0;
        src.top = 0;
        src.right = left_bottom.getWidth();
        src.bottom = left_bottom.getHeight();
        des.left = 0;
        des.top = (height + spacing)/2;
        des.right = (width - spacing)/2;
        des.bottom = height;
        canvas.drawBitmap(left_bottom, src, des, null);

        // 第三张图片， 右上
        Bitmap right_top = BitmapUtils.scaleBitmap(bitmaps[2],  (width-spacing)/2, (height-spacing)/2);
        src.left = 0;
        src.top = 0;
        src.right = right_top.getWidth();
        src.bottom = right_top.getHeight();
        des.left = (width + spacing)/2;
        des.top = 0;
        des.right = width;
        des.bottom = (height - spacing)/2;
        canvas.drawBitmap(right_top, src, des, null);

        // 第四张图片， 右下
        Bitmap right_bottom = BitmapUtils.scaleBitmap(bitmaps[3],  (width-spacing)/2, (height-spacing)/2);
        src.left = 0;
        src.top = 0;
        src.right = right_bottom.getWidth();
        src.bottom = right_bottom.getHeight();
        des.left = (width + spacing)/2;
        des.top = (height + spacing)/2;
        des.right = width;
        des.bottom = height;
        canvas.drawBitmap(right_bottom, src, des, null);

        return target;
    }

    private static class SingletonHolder {
        private static final CombineFourStrategy instance = new CombineFourStrategy();
    }

}
