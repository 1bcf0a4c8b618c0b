package com.meltavex.estate.android.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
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

    /** The drawer header opens the profile with the user's name; an edited name and phone are saved at the backend and reloaded. */
    @Test
    public void profileShowsAndSaves() throws Exception {
        TestApp.signIn();
        NewDesktopActivity desktop = Robolectric.buildActivity(NewDesktopActivity.class,
                new Intent(app, NewDesktopActivity.class)).setup().get();
        TestApp.settle();
        TestApp.pressDrawerRow(desktop, R.id.ll_user_info_nick_name);
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.settle();
        EditText first = page.findViewById(R.id.ed_more_personal_info_first_name);
        assertEquals("Alex", first.getText().toString());

        first.setText("Alexa");
        ((EditText) page.findViewById(R.id.ed_more_personal_info_phone)).setText("555-123-4567");
        TestApp.press(TestApp.findText(page.getWindow().getDecorView(), "Save"));
        TestApp.settle();
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        assertEquals("Alexa", me.firstName);
        assertEquals("5551234567", me.data.get("phoneNumber"));
        assertEquals("Alexa Agent", ModuleProvider.getInstance().getUserRepo().getCurrentUser().getFullName());

        // Opened again, the page shows the saved phone.
        TestApp.pressDrawerRow(desktop, R.id.ll_user_info_nick_name);
        page = (TerminalIAcitvity) TestApp.nextPage();
        TestApp.settle();
        assertEquals("555-123-4567", ((EditText) page.findViewById(R.id.ed_more_personal_info_phone)).getText().toString());
    }

    /** The signed-in user printed for a log keeps its labels but leaves out the session token. */
    @Test
    public void printedUserLeavesOutTheToken() throws Exception {
        TestApp.signIn();
        String token = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getToken();
        String printed = ModuleProvider.getInstance().getUserRepo().getCurrentUser().toString();
        assertNotNull(token);
        assertFalse(printed, printed.contains(token));
        assertTrue(printed, printed.contains("nimAccid="));
    }

    /** A long press on the profile page's title clears the app's cached files ("Cache cleared"). */
    @Test
    public void titleLongPressClearsCache() throws Exception {
        java.io.File cached = new java.io.File(app.getCacheDir(), "thumb-41.jpg");
        java.nio.file.Files.write(cached.toPath(), new byte[] {1, 2, 3});
        TestApp.pressDrawerRow(TestApp.openDesktop(), R.id.ll_user_info_nick_name);
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.frames(page);
        android.view.View title = TestApp.findText(page.getWindow().getDecorView(), "Me");
        TestApp.shownOnScreen(title);
        ((android.view.View) title.getParent()).performLongClick();
        TestApp.waitFor(() -> app.getString(R.string.toast_clear_cache_done).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        assertEquals(app.getString(R.string.toast_clear_cache_done), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        org.junit.Assert.assertFalse(cached.exists());
    }
}
