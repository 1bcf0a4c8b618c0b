/*
 * Compresses gallery images into JPEG files under an app cache folder, copies the source EXIF data
 * onto each result, and reports the outcome of a batch to a callback on the main thread.
 * ImageCompressThread runs compressImage for each id and path in the background. Its onPostExecute
 * then sends a Message whose arg1 the main-looper handler turns into onSuccess or onFailure. The
 * callback field is shared state: each ImageCompressThread constructor overwrites it on the
 * enclosing manager. Every output and temp path is built by appending a file name to
 * getImageCacheDir.
 */
package com.meltavex.estate.android.widget.gallery;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.ExifUtil;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.ImageUtil;
import com.meltavex.estate.deprecate.debugtools.DebugManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MultiImageManager {
    /**
     * Rewritten on each hasEnoughStorage call: true when an external cache folder exists, false
     * otherwise.
     */
    public static boolean externalCacheAvailable = true;

    private OnAllProcessOverCallback callback;

    /**
     * Bound to the main looper so callbacks run on the UI thread; arg1 0 maps to onSuccess, -1 to
     * onFailure, and any other value is ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.arg1 == -1) {
                if (MultiImageManager.this.callback != null) {
                    MultiImageManager.this.callback.onFailure();
                }
            } else if (msg.arg1 == 0) {
                if (MultiImageManager.this.callback != null) {
                    MultiImageManager.this.callback.onSuccess();
                }
            }
        }
    };

    /**
     * Called from the finally block, so streams already closed on the success path are closed
     * again; close errors are only logged.
     */
    private static void closeQuietly(FileOutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.e("MultiImageManager", "closeQuietly-" + e);
            }
        }
    }

    private final static void deleteFile(String oldPath) {
        File file = new File(oldPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Prefers the external cache folder and falls back to the internal one, returning null if
     * neither exists. It creates an empty ".nomedia" file so media scanners skip the folder. The
     * result ends with a separator so callers can append file names, e.g. a cache folder "/c"
     * gives "/c/image/".
     */
    public final static String getImageCacheDir() {

        Context context = EstateApplication.getContext();
        File cacheDir = context.getExternalCacheDir();

        File internalCacheDir = context.getCacheDir();
        if (cacheDir == null) {
            cacheDir = internalCacheDir;
        }
        if (cacheDir == null) {
            return null;
        }
        final String dir = cacheDir + File.separator + "image" + File.separator;
        File file = new File(dir, ".nomedia");
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return dir;
    }

    /**
     * 回调接口，用来在处理图片完成后通知调用者
     */
    public interface OnAllProcessOverCallback {
        void onSuccess();
        void onFailure();
    }


    /**
     * The main output location for compressAndSaveImage, e.g. id 42 gives "<cache dir>42.jpg";
     * compressing the same id again overwrites it.
     */
    public final static String getImagePath(long id) {
        return getImageCacheDir() + id + ".jpg";
    }

    /**
     * Location of the debug-build copy; the suffix tells origin-photo output apart from normal
     * output for the same id.
     */
    public final static String getSavePath(long id, boolean isOriginPhoto) {
        if (isOriginPhoto) {
            return getImageCacheDir() + id + "_intelligent_save.jpg";
        } else {
            return getImageCacheDir() + id + "_save.jpg";
        }
    }

    /**
     * Looks up the MediaStore row whose _data column equals the path and returns its _ID, or -1
     * when no row matches. moveToNext positions the cursor on the first row before the column is
     * read.
     */
    public final static int queryImageId(Context context, String path) {
        String[] projection = {
                MediaStore.Images.ImageColumns._ID
        };

        Uri tableUri = MediaStore.Images.Media.getContentUri("external");
        String where = "_data = ? ";
        Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(), tableUri, projection, where,
                new String[] {path }, null);

        cursor.moveToNext();
        if (cursor.getCount() == 0) {
            cursor.close();
            return -1;
        }

        int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
        cursor.close();

        return id;
    }

    /**
     * Scratch files; index 1 and 2 are used by the high-quality origin-photo branch.
     */
    public final static String getTempPath(int index) {
        return getImageCacheDir() + "temp" + index + ".jpg";
    }

    public static final boolean hasEnoughStorage(){
        Context context = EstateApplication.getContext();
        File cacheDir = context.getExternalCacheDir();
        File internalCacheDir = context.getCacheDir();
        //如果SD卡不可用
        externalCacheAvailable = cacheDir != null;
        String path = null;
        if(cacheDir != null){
            // Measures the external storage root when the external cache exists, otherwise
            // "/data/data".
            path = Environment.getExternalStorageDirectory()
                    .toString();
        }else if(internalCacheDir != null){
            path = "/data/data";
        }

        //获得sd卡可用容量
        StatFs sf = new StatFs(path);
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        // Free space in megabytes, e.g. 4096-byte blocks × 25600 free = 104857600 bytes / 1024 /
        // 1024 = 100.
        long size = blockSize * availCount / 1024 / 1024;
        Log.d("Gallery", "storage size: " + size);
        return size > GalleryActivity.defaultMaxCount + 1;
    }

    /**
     * Non-static inner class, so it can set the enclosing manager's callback and post to its
     * handler.
     */
    public class ImageCompressThread extends AsyncTask<Void, Void, Void> {

        @Override
        protected final Void doInBackground(Void... param) {
            // ids and paths are parallel lists read by the same index. Integer.valueOf throws on a
            // non-numeric id. The loop stops at the first empty result, and files already written
            // stay in place.
            for (int i = 0; i < ids.size(); i++) {
                int imageId = Integer.valueOf(ids.get(i));
                String compressResult = compressImage(imageId, paths.get(i), true, false);
                if ("".equals(compressResult)) {
                    success = false;
                    break;
                }
            }
            return null;
        }

        private ArrayList<String> ids;
        private ArrayList<String> paths;
        /**
         * Starts true, so empty lists report success.
         */
        private boolean success = true;

        public ImageCompressThread(ArrayList<String> ids, ArrayList<String> paths, OnAllProcessOverCallback callback) {
            this.ids = ids;
            this.paths = paths;
            // Replaces any callback set by an earlier thread on the same manager.
            MultiImageManager.this.callback = callback;
        }

        @Override
        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground and routes the result through the
            // handler as arg1 0 or -1.
            if (handler != null) {
                Message msg = Message.obtain();
                if (success) {
                    msg.arg1 = 0;
                } else {
                    msg.arg1 = -1;
                }
                handler.sendMessage(msg);
            }
        }

    }

    /**
     * 压缩图片并保存到缓存目录下
     * 
     * @param imageId
     *            图片的id值
     * @param path
     *            原图片的地址
     * @param resize
     *            是否需要展现级缩小图片
     * @param isHighQuality
     *            是否是高质量图片
     * @return 最终的图片地址
     */
    public final String compressImage(long imageId, String path, boolean resize, boolean isHighQuality) {

        // Passes isOriginPhoto as false, so the temp-file branch never runs from this entry point.
        return compressAndSaveImage(imageId, path, resize, isHighQuality, false);
    }

    /**
     * An empty id falls back to a MediaStore lookup by path, which yields -1 when nothing matches.
     * Integer.parseInt throws on a non-numeric id.
     */
    public final String compressImageWithId(String id, String path, boolean resize, boolean isHighQuality) {
        int imageId = -1;
        if (!TextUtils.isEmpty(id)) {
            imageId = Integer.parseInt(id);
        } else {
            imageId = MultiImageManager.queryImageId(EstateApplication.getContext(), path);
        }
        return compressImage(imageId, path, resize, isHighQuality);

    }

    /**
     * Returns the saved cache path, or "" on any failure; callers test for the empty string.
     */
    public final String compressAndSaveImage(long imageId, String path, boolean resize, boolean isHighQuality,
            boolean isOriginPhoto) {

        String savePath = getImagePath(imageId);
        Methods.getNetworkType(EstateApplication.getContext());
        String result = "";
        // 上次已经压缩过，可以直接用
        if (savePath != null && savePath.equals(path)) {
            Log.i("changxin", "image has been compressed, return directly");

            return savePath;
        }

        Bitmap src = null;
        Bitmap scaledBitmap = null;
        FileOutputStream out = null;
        FileOutputStream matrixOut = null;
        FileOutputStream thumbOut = null;
        try {
            File sourceImageFile = new File(path);
            if (!sourceImageFile.exists()) {
                Methods.showToast(EstateApplication.getContext().getString(R.string.UploadPhotoEdit_java_5), false);
                return result;
            }
            //准备存储压缩图片结果
            File saveImage = new File(savePath);
            // Ensures the output file exists before it is opened for writing.
            if (!saveImage.getParentFile().exists()) {
                saveImage.getParentFile().mkdirs();
                saveImage.createNewFile();
            } else if (!saveImage.exists() || saveImage.length() <= 0) {
                saveImage.createNewFile();
            }
            src = ImageUtil.decodeBitmap(path, 100, resize, true);

            if (src == null) {
                // 说明加载原图失败
                return result;
            } else {
                try {
                    // If adjusting fails, the decoded bitmap is saved as is. OutOfMemoryError
                    // needs its own catch because it is an Error, not an Exception.
                    scaledBitmap = ImageUtil.adjustBitmap(path, src);
                } catch (Exception e) {
                    Log.e("MultiImageManager", "compressAndSaveImage-" + e);
                    scaledBitmap = src;
                }catch (OutOfMemoryError e){
                    Log.e("MultiImageManager", "compressAndSaveImage-" + e);
                    scaledBitmap = src;
                }
            }

            // -1 marks "no bitmap"; the EXIF size tags are only written when both values were set.
            int originHeight = -1;
            int originWidth = -1;
            // These dimensions come from the bitmap that is saved and are written into EXIF later.
            if (scaledBitmap != null) {
                originHeight = scaledBitmap.getHeight();
                originWidth = scaledBitmap.getWidth();
            }
            out = new FileOutputStream(savePath);
            long begin = System.currentTimeMillis();
            Log.i("changxin", "compress image begin, current is " + begin);

            if (scaledBitmap != null) {
                // Only when isOriginPhoto, isHighQuality and !resize all hold: the bitmap is also
                // written to temp1 at quality 95 and temp2 at quality 30. Each temp file is
                // decoded back and then recycled, and the main output is written at quality 80.
                if (isOriginPhoto && isHighQuality && !resize) {
                    String matrixSavePath = getTempPath(1);
                    matrixOut = new FileOutputStream(matrixSavePath);
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 95, matrixOut);
                    matrixOut.flush();
                    matrixOut.close();
                    Bitmap matrixBitmap = ImageUtil.decodeBitmap(matrixSavePath, 100, resize, true);

                    String thumbSavePath = getTempPath(2);
                    thumbOut = new FileOutputStream(thumbSavePath);
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 30, thumbOut);
                    thumbOut.flush();
                    thumbOut.close();
                    Bitmap showBitmap = ImageUtil.decodeBitmap(thumbSavePath, 100, resize, true);

                    if (isHighQuality) {
                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    }

                    if(matrixBitmap!=null && !matrixBitmap.isRecycled()){
                        matrixBitmap.recycle();
                    }

                    if(showBitmap!=null && !showBitmap.isRecycled()){
                        showBitmap.recycle();
                    }
                } else if (isHighQuality) {
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                } else {
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                out.flush();
                out.close();

            }

            Log.i("changxin", "compress consume " + (System.currentTimeMillis() - begin) + " ms");
            if (DebugManager.isDebugBuild()) {
                // debug模式下，把压缩后的文件在缓存目录下另存一份
                Methods.copyFile(savePath, MultiImageManager.getSavePath(imageId, isOriginPhoto), false);
            }

            ExifInterface exif = null;
            // EXIF tags are copied from the source file first. Orientation is then set to normal
            // and the width and length are replaced with the saved bitmap's size.
            exif = new ExifInterface(savePath);
            ExifUtil util = new ExifUtil(path);
            util.toExifData().writeAttributes(exif);
            if (originHeight != -1 && originWidth != -1) {
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_NORMAL);
                exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, "" + originWidth);
                exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, "" + originHeight);
            }
            exif.saveAttributes();
            return savePath;
        } catch (Exception e2) {
            Log.e("MultiImageManager", "compressAndSaveImage-" + e2);
            deleteFile(savePath);
            return result;
        } finally {
            closeQuietly(out);
            closeQuietly(matrixOut);
            closeQuietly(thumbOut);
            // src and scaledBitmap may be the same object after the fallback; the isRecycled check
            // keeps it from being recycled twice.
            if(src!=null && !src.isRecycled()){
                src.recycle();
            }

            if(scaledBitmap!=null && !scaledBitmap.isRecycled()){
                scaledBitmap.recycle();
            }
        }

    }
}
