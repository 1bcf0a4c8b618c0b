package com.meltavex.estate.uikit.common.util.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.meltavex.estate.uikit.common.util.sys.ScreenUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapDecoder {
    private BitmapDecoder() {
    }

    /** {width, height} of an image file, or null when it can't be read. */
    public static int[] decodeBound(File file) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), o);
        return o.outWidth > 0 && o.outHeight > 0 ? new int[]{o.outWidth, o.outHeight} : null;
    }

    /** Decoded at most screen-sized (or half that when small). */
    public static Bitmap decodeForDisplay(String path, boolean small) {
        int max = small ? ScreenUtil.screenWidth / 2 : Math.max(ScreenUtil.screenWidth, ScreenUtil.screenHeight);
        return decode(path, max);
    }

    /** Decoded at about thumbnail size. */
    public static Bitmap decodeSampled(String path) {
        return decode(path, ScreenUtil.screenWidth / 2);
    }

    private static Bitmap decode(String path, int max) {
        if (path == null) {
            return null;
        }
        int[] bound = decodeBound(new File(path));
        if (bound == null) {
            return null;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = 1;
        while (max > 0 && Math.max(bound[0], bound[1]) / (o.inSampleSize * 2) >= max) {
            o.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, o);
    }

    /** Writes a still of the video as a JPEG; false when none could be taken. */
    public static boolean extractThumbnail(String videoPath, String thumbPath) {
        if (videoPath == null || thumbPath == null) {
            return false;
        }
        if (new File(thumbPath).exists()) {
            return true;
        }
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return false;
        }
        File out = new File(thumbPath);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (FileOutputStream os = new FileOutputStream(out)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        } catch (IOException e) {
            return false;
        }
    }
}
