package com.meltavex.estate.deprecate.log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.im.IMManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.BackendServer;
import server.ServiceEndpoints;

/** The support log upload: the chat client's log goes to file storage and its address to the backend. */
@RunWith(RobolectricTestRunner.class)
public class SupportLogJobsTest {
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

    /** A long press on the drawer's support row uploads the chat log, reports its address and deletes it. */
    @Test
    public void longPressOnSupportUploadsTheChatLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NewDesktopActivity desktop = Robolectric.buildActivity(NewDesktopActivity.class,
                new Intent(app, NewDesktopActivity.class)).setup().get();
        TestApp.settle();
        File log = new File(IMManager.NIM_LOG_PATH, "log/nim_sdk.log");
        assertTrue("the chat client logged nothing", log.length() > 0);
        byte[] logged = Files.readAllBytes(log.toPath());
        int before = ServiceEndpoints.LOG_UPLOADS.size();

        desktop.findViewById(R.id.setting_chime_support).performLongClick();
        assertEquals(app.getString(R.string.more_setting_support_upload_start), ShadowToast.getTextOfLatestToast());
        assertTrue("no upload reported", TestApp.waitFor(() -> ServiceEndpoints.LOG_UPLOADS.size() > before, 10));
        String url = ServiceEndpoints.LOG_UPLOADS.get(before);
        String prefix = "https://cdn.example/doc/fs/chat_log/";
        assertTrue(url, url.startsWith(prefix) && url.endsWith(".txt"));
        File stored = TransferUtility.storedFile(app, "example-upload-bucket",
                "file-storage/doc/fs/chat_log/" + url.substring(prefix.length()));
        assertArrayEquals(logged, Files.readAllBytes(stored.toPath()));
        assertTrue(TestApp.waitFor(() -> !log.exists(), 10));
        assertEquals(app.getString(R.string.more_setting_support_upload_success), ShadowToast.getTextOfLatestToast());
    }

    /** An empty chat log counts as uploaded: the press says so and nothing is sent. */
    @Test
    public void emptyChatLogIsNotUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NewDesktopActivity desktop = Robolectric.buildActivity(NewDesktopActivity.class,
                new Intent(app, NewDesktopActivity.class)).setup().get();
        TestApp.settle();
        File log = new File(IMManager.NIM_LOG_PATH, "log/nim_sdk.log");
        Files.write(log.toPath(), new byte[0]);
        int before = ServiceEndpoints.LOG_UPLOADS.size();

        desktop.findViewById(R.id.setting_chime_support).performLongClick();
        TestApp.settle();
        assertEquals(app.getString(R.string.more_setting_support_upload_success), ShadowToast.getTextOfLatestToast());
        assertEquals(before, ServiceEndpoints.LOG_UPLOADS.size());
        assertFalse(new File(app.getFilesDir(), "s3").exists());
    }

    /** Off wifi a large chat log is asked about first; after the first desktop has closed, the question on the next one can be answered. */
    @Test
    public void largeLogQuestionOnANewDesktopCanBeAnswered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<NewDesktopActivity> first = Robolectric.buildActivity(NewDesktopActivity.class,
                new Intent(app, NewDesktopActivity.class)).setup();
        TestApp.settle();
        Files.write(new File(IMManager.NIM_LOG_PATH, "log/nim_sdk.log").toPath(), new byte[5 * 1024 * 1024 + 1]);
        first.get().findViewById(R.id.setting_chime_support).performLongClick();
        TestApp.press(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        first.pause().stop().destroy();

        NewDesktopActivity second = Robolectric.buildActivity(NewDesktopActivity.class,
                new Intent(app, NewDesktopActivity.class)).setup().get();
        TestApp.settle();
        second.findViewById(R.id.setting_chime_support).performLongClick();
        Dialog asked = ShadowDialog.getLatestDialog();
        TestApp.press(asked.findViewById(R.id.cancel));
        assertFalse(asked.isShowing());
    }
}
