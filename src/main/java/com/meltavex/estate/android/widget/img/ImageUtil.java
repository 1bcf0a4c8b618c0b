package com.meltavex.estate.android.widget.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import com.meltavex.estate.android.photo.model.PhotoInfoModel;
import com.meltavex.estate.android.widget.gallery.VideoItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Decoding, EXIF rotation, saving and lookup helpers for photos picked or taken by the user.
 */
public class ImageUtil {
    /** Longest side of a full-size decode at 100 percent. */
    private static final int MAX_SIDE = 2048;
    /** Longest side of a reduced decode at 100 percent. */
    private static final int REDUCED_SIDE = 1280;

    private static int sampleSizeFor(int width, int height, int maxWidth, int maxHeight) {
        int sample = 1;
        while (width / (sample * 2) >= maxWidth || height / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        while (width / sample > maxWidth * 2 || height / sample > maxHeight * 2) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap decodeWithin(String path, int maxWidth, int maxHeight, Bitmap.Config config) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSizeFor(options.outWidth, options.outHeight, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = config;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Decodes a file with its longest side cut to percent of the full (or, with reduce, the reduced) limit. */
    public static Bitmap decodeFromFile(String path, int percent, boolean reduce) {
        int side = Math.max(1, (reduce ? REDUCED_SIDE : MAX_SIDE) * percent / 100);
        return decodeWithin(path, side, side, Bitmap.Config.ARGB_8888);
    }

    /** As decodeFromFile; highQuality keeps ARGB_8888, otherwise RGB_565 halves the memory. */
    public static Bitmap decodeBitmap(String path, int percent, boolean reduce, boolean highQuality) {
        int side = Math.max(1, (reduce ? REDUCED_SIDE : MAX_SIDE) * percent / 100);
        return decodeWithin(path, side, side, highQuality ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
    }

    /** Decodes with a power-of-two sample size so the result is about reqWidth x reqHeight. */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        return decodeWithin(path, Math.max(1, reqWidth), Math.max(1, reqHeight), Bitmap.Config.RGB_565);
    }

    public static Bitmap decodeFileBitmap(String path, int reqWidth, int reqHeight) {
        return decodeSampledBitmap(path, reqWidth, reqHeight);
    }

    /** Options for the real decode after a bounds-only pass; mutable so a reusable bitmap can be given. */
    public static BitmapFactory.Options createDecodeOptions(BitmapFactory.Options boundsOptions, boolean supportInBitmap) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = supportInBitmap;
        if (boundsOptions != null) {
            options.outWidth = boundsOptions.outWidth;
            options.outHeight = boundsOptions.outHeight;
            options.outMimeType = boundsOptions.outMimeType;
        }
        return options;
    }

    public static int getBitmapByteCount(int width, int height, Bitmap.Config config) {
        int bytesPerPixel;
        if (config == Bitmap.Config.ALPHA_8) {
            bytesPerPixel = 1;
        } else if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
            bytesPerPixel = 2;
        } else {
            bytesPerPixel = 4;
        }
        return width * height * bytesPerPixel;
    }

    /** Degrees the EXIF orientation of the file asks for: 0, 90, 180 or 270. */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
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

    private static Bitmap rotate(Bitmap bitmap, int degree) {
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /** Turns the bitmap upright as the file's EXIF orientation says. */
    public static Bitmap processExifTransform(String path, Bitmap bitmap) {
        return rotate(bitmap, readPictureDegree(path));
    }

    public static Bitmap processTransfer(String path, Bitmap bitmap) {
        return processExifTransform(path, bitmap);
    }

    public static Bitmap adjustBitmap(String path, Bitmap bitmap) {
        return processExifTransform(path, bitmap);
    }

    public static Bitmap adjustThumbnail(String path, Bitmap bitmap) {
        return processExifTransform(path, bitmap);
    }

    public static Bitmap flipHorizontal(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (flipped != bitmap) {
            bitmap.recycle();
        }
        return flipped;
    }

    /** Writes a JPEG (quality 90) to path, creating folders; recycles the bitmap when asked. */
    public static boolean saveBitmap(Bitmap bitmap, String path, boolean recycle) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (recycle) {
                bitmap.recycle();
            }
        }
    }

    public static byte[] readBytes(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** True when width / height of the image lies within [min, max]; false when it can't be read. */
    public static boolean isAspectRatioInRange(String path, float min, float max) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        float ratio = (float) options.outWidth / options.outHeight;
        return ratio >= min && ratio <= max;
    }

    public static int indexOfPhoto(String id, List<PhotoInfoModel> photos) {
        if (id == null || photos == null) {
            return -1;
        }
        for (int i = 0; i < photos.size(); i++) {
            if (id.equals(photos.get(i).id)) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOfPhoto(int id, List<PhotoInfoModel> photos) {
        return indexOfPhoto(String.valueOf(id), photos);
    }

    public static int indexOfPhotoId(int id, List<PhotoInfoModel> photos) {
        return indexOfPhoto(String.valueOf(id), photos);
    }

    public static int indexOfVideoPath(String path, List<VideoItem> videos) {
        if (path == null || videos == null) {
            return -1;
        }
        for (int i = 0; i < videos.size(); i++) {
            if (path.equals(videos.get(i).getPath())) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOfVideo(String path, List<VideoItem> videos) {
        return indexOfVideoPath(path, videos);
    }
}
