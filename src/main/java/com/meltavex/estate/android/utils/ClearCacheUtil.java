/*
 * Deletes the app's internal and external cache and files folders, then measures what remains.
 * start() records the four folders and, on the main thread, shows a toast and runs
 * ClearPicDaoAsyncTask, which deletes them in the background. When it finishes, it dismisses the
 * dialog, starts GetCacheSizeThread, sets clearCache, clears the image memory cache and shows a
 * toast. The thread sums the folder sizes into cacheSizeStr and messages uiHandler, which discards
 * the thread so the next clear can start a fresh one.
 */
package com.meltavex.estate.android.utils;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.widget.img.recycling.RecyclingImageLoader;

import java.io.File;
import java.text.DecimalFormat;

public enum  ClearCacheUtil{

    /**
     * The single enum constant is the instance, created once by enum initialization.
     */
    INSTANCE;

    /**
     * A resource id reused as the Handler message code for a finished size count.
     */
    public static final int REFRESH_CACHE_SIZE_TEXT = R.id.id_refresh_cache_size_text;

    /**
     * Set true after a clear completes and never reset here.
     */
    public static boolean clearCache = false;

    private Handler mHandler;
    private File cache;
    private File externalCache;
    private File filesDir;
    private File externalFilesDir;
    private String cacheSizeStr;
    private ClearCacheUtil() {

    }

    //格式化文件大小为 K、M、G 并返回字符串
    private static String formatFileSizeToString(long fileSize) {
        // Example: 0 bytes give "0M", as do 1 to 1023 bytes, which no branch below matches; 1536
        // bytes give "1.50K" and 2621440 bytes give "2.50M".
        String fileSizeString = "0M";
        if (fileSize == 0)
            return fileSizeString;
        DecimalFormat df = new DecimalFormat("#.00");
        if (fileSize >= 1024 && fileSize < 1048576)
            fileSizeString = df.format((double) fileSize / 1024) + "K";
        else if (fileSize < 1073741824 && fileSize >= 1048576)
            fileSizeString = df.format((double) fileSize / 1048576) + "M";
        else if (fileSize >= 1073741824)
            fileSizeString = df.format((double) fileSize / 1073741824) + "G";
        return fileSizeString;
    }

    // 取得文件夹大小
    private static long getFileFolderTotalSize(File f) {
        long size = 0;
        // Null folders and unreadable ones, where listFiles returns null, count as 0.
        if (f == null)
            return 0;
        try {
            File flist[] = f.listFiles();
            if (flist == null)
                return 0;
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    // Recurses into subfolders, so the total is the sum of all file lengths
                    // beneath.
                    size = size + getFileFolderTotalSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (java.lang.OutOfMemoryError ex) {
            ex.printStackTrace();
        }
        return size;
    }

    public static long getPathSize(String path) {
        // Null or empty paths and missing files count as 0, and the path is trimmed first.
        if (TextUtils.isEmpty(path)) return 0;
        File file = new File(path.trim());
        long totalSize = 0;
        if (!file.exists())
            return totalSize;
        if (file.isDirectory())
            totalSize += getFileFolderTotalSize(file);
        else if (file.isFile()) {
            totalSize += file.length();
        }
        return totalSize;
    }
    //返回外部存储介质是否可用
    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        // Only a mounted, writable medium counts; a read-only one leaves the writable flag false,
        // so this returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        }
        return mExternalStorageAvailable && mExternalStorageWriteable;
    }

    /**
     * Both the isAlive check and the running flag guard the start, since a Thread can be started
     * only once.
     */
    private GetCacheSizeThread mGetCacheSizeThread = null;
    private boolean isGetCacheSizeThreadRunning = false;

    /**
     * 在后台线程中计算缓存目录和文件目录的总大小
     */
    private class GetCacheSizeThread extends Thread {
        @Override
        public void run() {
            long clearCacheSize = 0;
            // External folders are added only when external storage is writable and both folder
            // references are non-null; otherwise only the internal folder is counted.
            if(isExternalStorageAvailable() && cache != null && externalCache != null) {
                String cacheRootPath = cache.getAbsolutePath() + "/";
                String externalCacheRootPath = externalCache.getAbsolutePath() + "/";

                clearCacheSize = getPathSize(cacheRootPath) + getPathSize(externalCacheRootPath);

            }else if(cache != null){
                String cacheRootPath = cache.getAbsolutePath() + "/";
                clearCacheSize = getPathSize(cacheRootPath);
            }

            if(isExternalStorageAvailable() && filesDir != null && externalFilesDir != null) {
                String cacheRootPath = filesDir.getAbsolutePath() + "/";
                String externalCacheRootPath = externalFilesDir.getAbsolutePath() + "/";

                clearCacheSize += getPathSize(cacheRootPath) + getPathSize(externalCacheRootPath);

            }else if(filesDir != null){
                String cacheRootPath = filesDir.getAbsolutePath() + "/";
                clearCacheSize +=getPathSize(cacheRootPath);
            }

            // Written on this worker thread before the message is sent.
            cacheSizeStr = formatFileSizeToString(clearCacheSize);



            //更新UI
            if(uiHandler != null){
                uiHandler.sendEmptyMessage(REFRESH_CACHE_SIZE_TEXT);
            }
        }

    }

    private void startGetCacheSizeThread(){
        if(mGetCacheSizeThread == null){
            mGetCacheSizeThread = new GetCacheSizeThread();
        }
        // After a finished run, stopGetCacheSizeThread has cleared both the reference and the
        // flag, so a new thread is built and started.
        if(!mGetCacheSizeThread.isAlive() && !isGetCacheSizeThreadRunning){
            mGetCacheSizeThread.start();
            isGetCacheSizeThreadRunning = true;
        }
    }

    private void stopGetCacheSizeThread(){
        if(mGetCacheSizeThread != null){
            if(mGetCacheSizeThread.isAlive()){
                mGetCacheSizeThread.interrupt();
            }
            // Nulling the reference lets startGetCacheSizeThread build a new Thread next time.
            mGetCacheSizeThread = null;
        }
        isGetCacheSizeThreadRunning = false;
    }

    private Handler uiHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            // A finished count only ends the worker bookkeeping here.
            if(msg.what == REFRESH_CACHE_SIZE_TEXT){
                stopGetCacheSizeThread();
            }

        }
    };

    public void start(){
        // The folders the clear (and the size count after it) covers.
        android.content.Context context = EstateApplication.getContext();
        cache = context.getCacheDir();
        externalCache = context.getExternalCacheDir();
        filesDir = context.getFilesDir();
        externalFilesDir = context.getExternalFilesDir(null);
        // Posted to the main looper so the toast, the dialog and the AsyncTask are created on the
        // UI thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Methods.showToast(EstateApplication.getContext().getString(R.string.toast_clear_cache_start), false);
                ProgressDialog mDialog = new ProgressDialog(EstateApplication.getContext());
                new ClearPicDaoAsyncTask(mDialog).execute((Void) null);
            }
        });
    }

    private class ClearPicDaoAsyncTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;
        public ClearPicDaoAsyncTask(ProgressDialog mDialog) {
            this.dialog = mDialog;
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread; the external folders passed here can be null when external
            // storage is unavailable.
            Methods.deleteFile(cache);
            Methods.deleteFile(externalCache);
            Methods.deleteFile(filesDir);
            Methods.deleteFile(externalFilesDir);

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            if(dialog != null){
                dialog.dismiss();
            }
            // The size count runs after deletion, so it measures what is left.
            startGetCacheSizeThread();
            clearCache = true;
            RecyclingImageLoader.clearMemoryCache();
            Methods.showToast(EstateApplication.getContext().getString(R.string.toast_clear_cache_done),false);
        }
    }

}
