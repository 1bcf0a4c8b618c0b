package com.meltavex.estate.android.widget.gallery;

import static com.meltavex.estate.android.widget.chart.ReportJobsTest.startedPage;
import static com.meltavex.estate.android.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.chime.LeadReportFragment;
import com.meltavex.estate.android.photo.model.PhotoInfoModel;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.publisher.photo.PhotoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;

/**
 * The photo picker over the device's media store (a provider holding the test's photos). Legacy graphics:
 * under native graphics the picker's thumbnail threads abort the JVM (JniConstants: FloatBuffer not found).
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {
    BackendServer backend;
    Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signIn();
        app = RuntimeEnvironment.getApplication();
        // The photo entry points ignore taps within a second of the last one (a static clock).
        ReflectionHelpers.setStaticField(Methods.class, "lastClickTime", 0L);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The device's media store, as the gallery reads it: the photos put in by the test. */
    public static class MediaStoreProvider extends ContentProvider {
        static final List<Map<String, Object>> IMAGES = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().contains("/images/")) {
                for (Map<String, Object> image : IMAGES) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        row[i] = image.get(projection[i]);
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private void putPhoto(int id, String name, int width, int height) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[20000]);
        }
        Map<String, Object> image = new LinkedHashMap<>();
        image.put("_id", id);
        image.put("_data", file.getAbsolutePath());
        image.put("datetaken", System.currentTimeMillis() - id * 1000L);
        image.put("bucket_id", "77");
        image.put("bucket_display_name", "Camera");
        image.put("width", width);
        image.put("height", height);
        image.put("_size", file.length());
        MediaStoreProvider.IMAGES.add(image);
    }

    /** Opens the picker from a page host, as the transaction documents page's upload does. */
    private GalleryActivity openGallery() {
        TerminalIAcitvity.launchPage(app, LeadReportFragment.class, null);
        TerminalIAcitvity page = startedPage(null);
        page.startPhotoPick(PhotoManager.getDefaultMaxCount(), new Bundle(), 0);
        TestApp.idle();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(GalleryActivity.class, started).setup().get();
    }

    @Test
    public void galleryPicksAPhotoForTheDocumentUpload() throws Exception {
        MediaStoreProvider.IMAGES.clear();
        putPhoto(501, "house.jpg", 400, 300);
        putPhoto(502, "yard.jpg", 300, 400);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Free space on the device's storage (the gallery checks it before handing photos over).
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        GalleryActivity gallery = openGallery();
        GridView grid = gallery.findViewById(R.id.gallery_image_grid);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 2);
        int yard = grid.getAdapter().getCount() - 1;
        View cell = grid.getAdapter().getView(yard, null, grid);
        // A single-photo pick: tapping the photo picks it.
        grid.performItemClick(cell, yard, grid.getAdapter().getItemId(yard));
        waitFor(gallery::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        Intent result = shadowOf(gallery).getResultIntent();
        ArrayList<PhotoInfoModel> picked = result.getParcelableArrayListExtra("photo_info_list");
        assertEquals(1, picked.size());
        assertTrue(picked.get(0).path.endsWith("yard.jpg"));
        assertEquals(10013, result.getIntExtra("request_code", -1));
    }

    @Test
    public void ejectedStorageWarnsInThePicker() {
        MediaStoreProvider.IMAGES.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        GalleryActivity gallery = openGallery();
        // Still mounted: an eject broadcast (sent before the unmount) says nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///sdcard")));
        TestApp.idle();
        assertNull(ShadowToast.getLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///sdcard")));
        TestApp.idle();
        assertEquals(app.getString(R.string.gallery_sd_moved), ShadowToast.getTextOfLatestToast());
        assertFalse(gallery.isFinishing());
    }
}
