package com.meltavex.estate.android.people.lead.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.gallery.GalleryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UploadHeadJobsTest {
    BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signIn();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void profilePhotoFromTheAlbumIsUploadedAndSavedAsTheHead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The photo entry points ignore taps within a second of the last one (a static clock).
        ReflectionHelpers.setStaticField(Methods.class, "lastClickTime", 0L);
        TestApp.pressDrawerRow(TestApp.openDesktop(), R.id.ll_user_info_nick_name);
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.frame(page);
        EditText firstName = page.findViewById(R.id.ed_more_personal_info_first_name);
        TestApp.waitFor(() -> firstName.getText().length() > 0);

        TestApp.press(page.findViewById(R.id.rl_more_personal_info_photo));
        ListView sources = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        assertEquals("Photo Album", sources.getAdapter().getItem(0));
        sources.performItemClick(sources.getChildAt(0), 0, 0);
        TestApp.idle();
        Intent gallery = shadowOf(page).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The picker's answer once the photo is cropped: the cropped file.
        File cropped = new File(app.getCacheDir(), "cropped.jpg");
        Files.write(cropped.toPath(), new byte[] {1, 2, 3, 4});
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("extra_image_uri", Uri.fromFile(cropped)));
        File storage = new File(app.getFilesDir(), "s3");
        TestApp.waitFor(() -> storage.exists() && storedFiles(storage).length > 0);
        TestApp.settle();

        ((EditText) page.findViewById(R.id.ed_more_personal_info_phone)).setText("5551234567");
        TestApp.tap(page, "Save");
        TestApp.waitFor(page::isFinishing);
        String head = (String) backend.accounts.get(TestApp.ACCOUNT).data.get("headUrl");
        assertTrue(head, head.startsWith("https://cdn.example/image/fs/" + FileUploadBusiness.USER_HEAD.getBusiness() + "/"));
        // The saved head names the uploaded copy of the cropped photo.
        Path stored = storedFiles(storage)[0];
        assertTrue(stored.toString().endsWith("file-storage/" + head.substring("https://cdn.example/".length())));
        assertEquals(4, Files.size(stored));
    }

    private static Path[] storedFiles(File storage) {
        try (Stream<Path> files = Files.walk(storage.toPath())) {
            return files.filter(Files::isRegularFile).toArray(Path[]::new);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
