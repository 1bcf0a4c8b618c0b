/*
 * Lays out three bitmaps, with bitmaps[0] as a tall left half and bitmaps[1] and bitmaps[2]
 * stacked in the right half. They are separated by a full-height white vertical line and by a
 * horizontal line across the right half only. The lines are drawn between the image steps, so each
 * line paints over the gap beside the images already placed.
 */
package com.meltavex.estate.android.widget.img.recycling.multiimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public class CombineThreeStrategy extends CrossStrategy {
    private CombineThreeStrategy() {
    }

    public static CombineThreeStrategy getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public Bitmap composeBitmap(int width, int height, Bitmap[] bitmaps) {
        // Fewer than three bitmaps returns null; extra entries are ignored.
        if (bitmaps == null || bitmaps.length < 3) {
            return null;
        }
        Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);

        android.graphics.Rect src = new android.graphics.Rect();
        android.graphics.Rect des = new android.graphics.Rect();

        // 先处理左边的一条大
        Bitmap leftBitmap = BitmapUtils.scaleBitmap(bitmaps[0], (width - spacing) / 2, height);
        src.left = 0;
        src.top = 0;
        // Here src is set to the cell size instead of to leftBitmap's own size, so that region of
        // leftBitmap is copied one to one into des.
        src.right = (width - spacing) / 2;
        src.bottom = height;
        des.left = 0;
        des.top = 0;
        des.right = (width - spacing) / 2;
        des.bottom = height;
        canvas.drawBitmap(leftBitmap, src, des, null);

        android.graphics.Paint paint = new android.graphics.Paint();

        // 第二张图片
        paint.setStrokeWidth(spacing);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        canvas.drawLine(width / 2, 0, width / 2, height, paint);
        Bitmap second = BitmapUtils.scaleBitmap(bitmaps[1], (width - spacing) / 2, (height - spacing) / 2);
        src.left = 0;
        src.top = 0;
        src.right = second.getWidth();
        src.bottom = second.getHeight();
        des.left = (width + spacing) / 2;
        des.top = 0;
        des.right = width;
        des.bottom = (height - spacing) / 2;
        canvas.drawBitmap(second, src, des, null);

        // 第三张图片
        canvas.drawLine(width / 2, height / 2, width, height / 2, paint);
        Bitmap third = BitmapUtils.scaleBitmap(bitmaps[2], (width - spacing) / 2, (height - spacing) / 2);
        src.left = 0;
        src.top = 0;
        src.right = third.getWidth();
        src.bottom = third.getHeight();
        des.left = (width + spacing) / 2;
        // (height + spacing) / 2 is the bottom cell's top, one spacing below the top cell's bottom
        // at (height - spacing) / 2.
        des.top = (height + spacing) / 2;
        des.right = width;
        des.bottom = height;
        canvas.drawBitmap(third, src, des, null);

        return target;
    }

    private static class SingletonHolder {
        private static final CombineThreeStrategy instance = new CombineThreeStrategy();
    }
}
