package com.meltavex.estate.android.more.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.android.people.lead.util.FileUploadBusiness;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.effect.CropImageActivity;
import com.meltavex.estate.android.utils.Methods;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Map;

import server.BackendServer;
import server.MoreEndpoints;

/** The drawer's accounts and Phone page jobs: profile photo by camera, mail and calendar links, welcome texts, contacts. */
@RunWith(RobolectricTestRunner.class)
public class MoreAccountsJobsTest {
    BackendServer backend;
    Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    NewDesktopActivity openDesktop() throws Exception {
        TestApp.signIn();
        NewDesktopActivity desktop = Robolectric.buildActivity(NewDesktopActivity.class,
                new Intent(app, NewDesktopActivity.class)).setup().get();
        TestApp.settle();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the desktop started on its own
        }
        return desktop;
    }

    /** The page the app started last, built and drawn. */
    Activity nextPage() throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no page was started", intent);
        Activity page = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        MorePagesJobsTest.frame(page);
        return page;
    }

    /** A PNG image, written by the JDK (as a camera would hand it over). */
    static byte[] png(int width, int height) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static void tap(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 2, 2, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 2, 2, 0));
    }

    /** Profile -> photo -> Camera: the photo taken goes to the crop screen; the cropped photo is uploaded and saved as the user's head. */
    @Test
    public void profilePhotoFromTheCameraIsUploaded() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's media store, which the app tells of the new photo.
        Robolectric.setupContentProvider(com.meltavex.estate.android.widget.gallery.GalleryJobsTest.MediaStoreProvider.class, "media");
        NewDesktopActivity desktop = openDesktop();
        desktop.findViewById(R.id.ll_user_info_nick_name).performClick();
        Activity page = nextPage();
        EditText firstName = page.findViewById(R.id.ed_more_personal_info_first_name);
        TestApp.waitFor(() -> firstName.getText().length() > 0);
        // The photo entry points ignore taps within a second of the last one (a static clock).
        ReflectionHelpers.setStaticField(Methods.class, "lastClickTime", 0L);

        page.findViewById(R.id.rl_more_personal_info_photo).performClick();
        ListView sources = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        assertEquals("Camera", sources.getAdapter().getItem(1));
        sources.performItemClick(sources.getChildAt(1), 1, 1);
        TestApp.idle();
        Intent camera = shadowOf(page).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app writes the photo where it was asked to.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.write(new File(output.getPath()).toPath(), png(300, 200));
        ReflectionHelpers.setStaticField(Methods.class, "lastClickTime", 0L);
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        TestApp.idle();

        Intent cropRequest = shadowOf(page).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), cropRequest.getComponent().getClassName());
        assertEquals(output.getPath(), ((Uri) cropRequest.getParcelableExtra("extra_image_uri")).getPath());
        ActivityController<CropImageActivity> controller = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup();
        TestApp.idle();
        controller.windowFocusChanged(true);
        TestApp.idle();
        CropImageActivity crop = controller.get();
        crop.findViewById(R.id.crop_commit).performClick();
        TestApp.idle();
        shadowOf(page).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        File storage = new File(app.getFilesDir(), "s3");
        TestApp.waitFor(() -> storage.exists() && storage.listFiles().length > 0);
        TestApp.settle();

        ((EditText) page.findViewById(R.id.ed_more_personal_info_phone)).setText("5551234567");
        TestApp.findText(page.getWindow().getDecorView(), "Save").performClick();
        TestApp.waitFor(page::isFinishing);
        String head = (String) backend.accounts.get(TestApp.ACCOUNT).data.get("headUrl");
        assertTrue(head, head != null && head.startsWith("https://cdn.example/image/fs/" + FileUploadBusiness.USER_HEAD.getBusiness() + "/"));
    }
}
