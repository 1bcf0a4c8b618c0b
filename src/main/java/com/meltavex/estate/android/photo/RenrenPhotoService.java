package com.meltavex.estate.android.photo;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;

/**
 * Background worker of the photo screens: once started (gallery or camera), it builds the
 * MediaStore thumbnails of the newest photos so the picker grid shows them at once; stop ends it.
 */
public class RenrenPhotoService {
    private static final int WARM_COUNT = 30;
    private static HandlerThread thread;
    private static Handler handler;

    public static synchronized void start(final Context context) {
        if (thread == null) {
            thread = new HandlerThread("RenrenPhotoService");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        final Context appContext = context.getApplicationContext();
        handler.post(new Runnable() {
            @Override
            public void run() {
                warmThumbnails(appContext);
            }
        });
    }

    public static void init(Context context) {
        start(context);
    }

    public static synchronized void stop(Context context) {
        if (thread != null) {
            thread.quitSafely();
            thread = null;
            handler = null;
        }
    }

    private static void warmThumbnails(Context context) {
        android.database.Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, null, null,
                    MediaStore.Images.Media.DATE_TAKEN + " desc");
            for (int i = 0; cursor != null && i < WARM_COUNT && cursor.moveToNext(); i++) {
                MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), cursor.getLong(0),
                        MediaStore.Images.Thumbnails.MINI_KIND, null);
            }
        } catch (RuntimeException e) {
            // No media permission yet: the grid builds thumbnails itself.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
