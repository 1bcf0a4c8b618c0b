package com.meltavex.estate.android.widget.gallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.meltavex.estate.android.EstateApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * Loads the album (MediaStore bucket) list off the main thread: video buckets when filterMode is 1,
 * image buckets when it is 2, both otherwise. Each bucket's count, cover and folder are read; the
 * listener gets the albums and their ids, in the same order, on the main thread.
 */
public class AlbumLoadTask {

    public interface LoadAlbumListener {
        void onAlbumsLoaded(ArrayList<AlbumItem> albums, ArrayList<String> albumIds);
    }

    private final LoadAlbumListener listener;
    private final int filterMode;

    public AlbumLoadTask(LoadAlbumListener listener, int filterMode) {
        this.listener = listener;
        this.filterMode = filterMode;
    }

    public void start() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<AlbumItem> albums = new ArrayList<>();
                final ArrayList<String> albumIds = new ArrayList<>();
                ContentResolver resolver = EstateApplication.getContext().getContentResolver();
                if (filterMode != 2) {
                    addBuckets(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, albums, albumIds);
                }
                if (filterMode != 1) {
                    addBuckets(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, albums, albumIds);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAlbumsLoaded(albums, albumIds);
                        }
                    }
                });
            }
        }, "AlbumLoadTask").start();
    }

    /** Adds one album per bucket, newest item first as cover; a bucket seen before gets its count raised. */
    private static void addBuckets(ContentResolver resolver, android.net.Uri uri, ArrayList<AlbumItem> albums,
            ArrayList<String> albumIds) {
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, null, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " desc");
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String bucketId = cursor.getString(2);
                if (bucketId == null) {
                    continue;
                }
                int index = albumIds.indexOf(bucketId);
                if (index >= 0) {
                    albums.get(index).count++;
                    albums.get(index).photoCount++;
                    continue;
                }
                String path = cursor.getString(1);
                String folder = path == null ? null : new File(path).getParent();
                albums.add(new AlbumItem(bucketId, cursor.getString(3), folder, cursor.getInt(0), path, 1));
                albumIds.add(bucketId);
            }
        } catch (RuntimeException e) {
            // No media permission or no provider: the album list stays as far as it got.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
