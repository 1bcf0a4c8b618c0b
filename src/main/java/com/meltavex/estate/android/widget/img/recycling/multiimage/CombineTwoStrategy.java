/*
 * Places two bitmaps side by side, bitmaps[0] on the left and bitmaps[1] on the right, each scaled
 * toward half the width minus the gap and the full height. A single white vertical line of width
 * spacing is drawn between them.
 */
package com.meltavex.estate.android.widget.img.recycling.multiimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

public class CombineTwoStrategy extends CrossStrategy {

    private CombineTwoStrategy() {
    }

    public static CombineTwoStrategy getInstance() {
        return CombineTwoStrategy.SingletonHolder.instance;
    }

    @Override
    public Bitmap composeBitmap(int width, int height, Bitmap[] bitmaps) {
        // Fewer than two bitmaps returns null; only the first two are used.
        if (bitmaps == null || bitmaps.length < 2) {
            return null;
        }
        Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);

        Rect src = new Rect();
        Rect des = new Rect();

        Bitmap leftBitmap = BitmapUtils.scaleBitmap(bitmaps[0], (width - spacing) / 2, height);
        src.left = 0;
        src.top = 0;
        // src covers the whole scaled bitmap, so drawBitmap stretches it to fill des whatever size
        // scaleBitmap produced.
        src.right = leftBitmap.getWidth();
        src.bottom = leftBitmap.getHeight();
        des.left = 0;
        des.top = 0;
        des.right = (width - spacing) / 2;
        des.bottom = height;
        canvas.drawBitmap(leftBitmap, src, des, null);

        android.graphics.Paint paLine = new android.graphics.Paint();
        paLine.setStrokeWidth(spacing);
        paLine.setColor(Color.WHITE);
        paLine.setAntiAlias(true);
        // The line is centred at width / 2; with width 100 and spacing 2 the left cell ends at 49
        // and the right cell starts at 51, so the stroke covers exactly the gap.
        canvas.drawLine(width / 2, 0, width / 2, height, paLine);

        Bitmap rightBitmap = BitmapUtils.scaleBitmap(bitmaps[1], (width - spacing) / 2, height);
        src.left = 0;
        src.top = 0;
        src.right = rightBitmap.getWidth();
        src.bottom = rightBitmap.getHeight();
        des.left = (width + spacing) / 2;
        des.top = 0;
        des.right = width;
        des.bottom = height;
        canvas.drawBitmap(rightBitmap, src, des, null);
        return target;
    }

    private static class SingletonHolder {
        private static final CombineTwoStrategy instance = new CombineTwoStrategy();
    }
}
