/*
 * Trims the on-disk image cache in two background stages, run through a lazily created singleton.
 * startCountCheck counts the entries in the folder from RecyclingUtils.getImageDirPath. At 5000 or
 * more, CountCheckTask's onPostExecute calls startClear, whose ClearTask deletes the oldest third
 * of the files by modification time. Each start method is synchronized and launches nothing while
 * its previous task is pending or running. A clear that deletes nothing shows a low-disk-space
 * toast.
 */
package com.meltavex.estate.android.widget.img.recycling;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class AutoClearImageDiskCache {
    private static AutoClearImageDiskCache instance = null;
    private CountCheckTask countCheckTask;
    private ClearTask clearTask;

    /**
     * Returns true after deleting and false when the folder can't be listed or holds 100 entries
     * or fewer. It returns null for an empty path, a missing or non-directory path, or a caught
     * exception or OutOfMemoryError.
     */
    private static class ClearTask extends AsyncTask<Void, Void, Boolean> {
        private String directoryPath;

        public ClearTask(String directoryPath) {
            this.directoryPath = directoryPath;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (!TextUtils.isEmpty(directoryPath)) {
                    File imageDir = new File(directoryPath);
                    if (imageDir.exists() && imageDir.isDirectory()) {
                        File files[] = imageDir.listFiles();
                        if (files == null) {
                            return false;
                        } else if (files.length <= 100) {
                            return false;
                        } else {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                // Sorted oldest first so the loop removes the least recently
                                // modified files; if sorting throws, deletion still runs over the
                                // unsorted array.
                                Arrays.sort(files, new LastModifiedFileComparator());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Integer division sets the count: 5000 entries delete the first 1666,
                            // and 101 entries delete 33.
                            for (int i = 0; i < files.length / 3; i++) {
                                File imageFile = files[i];
                                Log.v("AutoClearImageDiskCache",
                                        "delete " + imageFile.getName() + "\t" + sdf.format(new Date(imageFile.lastModified())));
                                imageFile.delete();
                            }
                            return true;
                        }
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // False and null are treated alike, so a folder of 100 or fewer files also leads to
            // the toast.
            if (result == null || !result) {
                Methods.showToastWithResStr(R.string.disk_no_space_exception, false);
            }
        }
    }

    /**
     * Ascending by last-modified time; it returns the sign of the long difference, because casting
     * that difference to int could overflow and reverse the order.
     */
    private static class LastModifiedFileComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            File file1 = (File) object1;
            File file2 = (File) object2;
            long modifiedTime = file1.lastModified() - file2.lastModified();
            return modifiedTime < 0 ? -1 : (modifiedTime > 0) ? 1 : 0;
        }
    }

    /**
     * Yields true only at 5000 or more entries; every other outcome, errors included, returns
     * null, so onPostExecute starts nothing.
     */
    private static class CountCheckTask extends AsyncTask<Void, Void, Boolean> {
        private String directoryPath;

        public CountCheckTask(String directoryPath) {
            this.directoryPath = directoryPath;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (!TextUtils.isEmpty(directoryPath)) {
                    File imageDir = new File(directoryPath);
                    if (imageDir.exists() && imageDir.isDirectory()) {
                        // Counts names only, subdirectories included, without building File
                        // objects.
                        String files[] = imageDir.list();
                        if (files != null) {
                            Log.v("AutoClearImageDiskCache", "image count:" + files.length);
                            if (files.length >= 5000) {
                                return true;
                            }
                        }
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result != null && result) {
                // Goes through the singleton so the pending-or-running guard in startClear
                // applies.
                AutoClearImageDiskCache.getInstance().startClear();
            }
        }
    }

    /**
     * Synchronized on the class so concurrent first calls still create a single instance.
     */
    public static synchronized AutoClearImageDiskCache getInstance() {
        if (instance == null) {
            instance = new AutoClearImageDiskCache();
        }
        return instance;
    }

    public synchronized void startCountCheck() {
        Log.v("AutoClearImageDiskCache", "startCacheCountCheckTask()");
        boolean needCheck = true;
        if (countCheckTask != null) {
            AsyncTask.Status status = countCheckTask.getStatus();
            // A finished task, or none yet, allows a new one; an AsyncTask can be executed only
            // once, so a fresh task is built each time.
            if (status == AsyncTask.Status.PENDING || status == AsyncTask.Status.RUNNING) {
                needCheck = false;
            }
        }
        if (needCheck) {
            // An empty path creates no task and leaves the previous task reference in place.
            String imageFolder = RecyclingUtils.getImageDirPath();
            if (!TextUtils.isEmpty(imageFolder)) {
                countCheckTask = new CountCheckTask(imageFolder);
                countCheckTask.execute();
            }
        }
    }

    public synchronized void startClear() {
        Log.v("AutoClearImageDiskCache", "startClearTask()");
        boolean needClear = true;
        if (clearTask != null) {
            AsyncTask.Status status = clearTask.getStatus();
            if (status == AsyncTask.Status.PENDING || status == AsyncTask.Status.RUNNING) {
                needClear = false;
            }
        }
        if (needClear) {
            String imageFoloder = RecyclingUtils.getImageDirPath();
            if (!TextUtils.isEmpty(imageFoloder)) {
                clearTask = new ClearTask(imageFoloder);
                clearTask.execute();
            }
        }
    }
}
