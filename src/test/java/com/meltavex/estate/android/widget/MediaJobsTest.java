package com.meltavex.estate.android.widget;

import static com.meltavex.estate.android.widget.chart.ReportJobsTest.startedPage;
import static com.meltavex.estate.android.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.chime.LeadReportFragment;
import com.meltavex.estate.android.photo.model.PhotoInfoModel;
import com.meltavex.estate.android.ui.effect.CropImageActivity;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.drawable.IRecyclingDrawable;
import com.meltavex.estate.deprecate.publisher.photo.PhotoManager;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import server.BackendServer;
import server.LeadDetailEndpoints;

/**
 * Image loading and the crop screen, as the app's screens use them. Legacy graphics (decoding reads the real image
 * size): under native graphics the loader's threads can abort the JVM (JniConstants: FloatBuffer not found).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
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

    /** A PNG image, written by the JDK (as a server or camera would hand it over). */
    static byte[] png(int width, int height) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private File file(String name, byte[] body) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(body);
        }
        return file;
    }

    private void putLead(BackendServer.Account account, long leadId) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("leadId", leadId);
        fields.put("createTime", System.currentTimeMillis() - 60_000L);
        LeadDetailEndpoints.putLead(account, fields);
    }

    /** The avatar of a member's row in the contacted report, once its image has come in. */
    private static Drawable loaded(View row) {
        Drawable drawable = ((android.widget.ImageView) row.findViewById(R.id.lead_head)).getDrawable();
        // The placeholder shows (as a drawable:// uri) until the image has loaded.
        return drawable instanceof IRecyclingDrawable && ((IRecyclingDrawable) drawable).getUri() != null
                && !((IRecyclingDrawable) drawable).getUri().startsWith("drawable://") ? drawable : null;
    }

    @Test
    public void reportAvatarsLoadFromTheServerAndFromAFile() throws Exception {
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        BackendServer.Account bea = backend.addAccount(1002, 501, "bea@meltavex.test", BackendServer.md5("x"), "Bea", "Broker");
        String url = backend.putFile("head-1001.png", png(24, 16));
        String fileUri = "file://" + file("head-1002.png", png(12, 30)).getAbsolutePath();
        me.data.put("headUrl", url);
        bea.data.put("headUrl", fileUri);
        putLead(me, 8101);
        putLead(bea, 8102);

        TerminalIAcitvity.launchPage(app, LeadReportFragment.class, null);
        TerminalIAcitvity reports = startedPage(null);
        TestApp.press(reports.findViewById(R.id.lead_2));
        TestApp.idle();
        TerminalIAcitvity page = startedPage(reports);
        ListView list = page.findViewById(R.id.contacted_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View alexRow = list.getAdapter().getView(0, null, list);
        View beaRow = list.getAdapter().getView(1, null, list);
        waitFor(() -> loaded(alexRow) != null && loaded(beaRow) != null);

        Drawable fromServer = loaded(alexRow);
        assertNotNull("the avatar from the server's url shows", fromServer);
        assertEquals(url, ((IRecyclingDrawable) fromServer).getUri());
        assertEquals(24, fromServer.getIntrinsicWidth());
        assertEquals(16, fromServer.getIntrinsicHeight());
        Drawable fromFile = loaded(beaRow);
        assertNotNull("the avatar from the file shows", fromFile);
        assertEquals(12, fromFile.getIntrinsicWidth());
        assertEquals(30, fromFile.getIntrinsicHeight());
    }

    @Test
    public void cropScreenReturnsTheCroppedPhoto() throws Exception {
        File photo = file("shot.png", png(300, 200));
        TerminalIAcitvity.launchPage(app, LeadReportFragment.class, null);
        TerminalIAcitvity page = startedPage(null);
        Uri[] cropped = new Uri[1];
        ArrayList<PhotoInfoModel> photos = new ArrayList<>();
        photos.add(new PhotoInfoModel(0, photo.getAbsolutePath()));
        // As CameraCaptureUtil does with a photo just taken.
        page.cropPhotoFromActivity(new PhotoManager.CropListener() {
            @Override
            public void onCropped(Uri uri) {
                cropped[0] = uri;
            }
        }, page, photos);
        TestApp.idle();

        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<CropImageActivity> controller = Robolectric.buildActivity(CropImageActivity.class, started).setup();
        CropImageActivity crop = controller.get();
        TestApp.idle();
        controller.windowFocusChanged(true);
        TestApp.idle();
        TestApp.press(crop.findViewById(R.id.crop_commit));
        TestApp.idle();

        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        Uri uri = result.getParcelableExtra("extra_image_uri");
        File out = new File(uri.getPath());
        assertTrue(out.getName().startsWith("crop_") && out.getName().endsWith(".jpg"));
        assertTrue("the crop is written", out.length() > 0);
        assertNotNull("the crop is a picture", BitmapFactory.decodeFile(out.getPath()));

        shadowOf(page).receiveResult(started, Activity.RESULT_OK, result);
        TestApp.idle();
        assertEquals("the caller gets the crop", uri, cropped[0]);
    }
}
