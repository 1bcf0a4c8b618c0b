package com.meltavex.estate.uikit.common.util.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import com.meltavex.estate.uikit.NimUIKit;

import java.io.IOException;

public final class ImageUtil {
    private ImageUtil() {
    }

    public static class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** Scales an image's size to fit within max, keeping its ratio and at least min on its short side. */
    public static ImageSize getThumbnailDisplaySize(float srcWidth, float srcHeight, float max, float min) {
        if (srcWidth <= 0 || srcHeight <= 0) {
            return new ImageSize((int) min, (int) min);
        }
        float ratio = srcWidth / srcHeight;
        float w;
        float h;
        if (srcWidth >= srcHeight) {
            w = Math.min(max, Math.max(min, srcWidth));
            h = w / ratio;
            if (h < min) {
                h = min;
            }
        } else {
            h = Math.min(max, Math.max(min, srcHeight));
            w = h * ratio;
            if (w < min) {
                w = min;
            }
        }
        return new ImageSize((int) w, (int) h);
    }

    /** {width, height} of a drawable scaled so that its long (or, when byWidth, its width) side is length. */
    public static int[] getBoundWithLength(int length, int drawableRes, boolean byWidth) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(NimUIKit.getContext().getResources(), drawableRes, o);
        int w = o.outWidth > 0 ? o.outWidth : length;
        int h = o.outHeight > 0 ? o.outHeight : length;
        if (byWidth || w >= h) {
            return new int[]{length, (int) ((long) h * length / w)};
        }
        return new int[]{(int) ((long) w * length / h), length};
    }

    private static int degree(String path) {
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (o) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** True when the file's EXIF says it is turned a quarter. */
    public static boolean isRotated(String path) {
        int d = degree(path);
        return d == 90 || d == 270;
    }

    /** The bitmap turned upright by its file's EXIF orientation. */
    public static Bitmap prepareBitmap(String path, Bitmap bitmap) {
        if (bitmap == null || path == null) {
            return bitmap;
        }
        int d = degree(path);
        if (d == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(d);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }
}
