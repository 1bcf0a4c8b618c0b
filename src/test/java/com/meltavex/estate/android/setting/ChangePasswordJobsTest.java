package com.meltavex.estate.android.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordJobsTest {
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

    private TerminalIAcitvity openSettingsAndEnterOldPassword(String account, String oldPassword) throws Exception {
        ModuleProvider.getInstance().getLoginRepo().signIn(account, TestApp.PASSWORD).blockingAwait();
        NewDesktopActivity desktop = Robolectric.buildActivity(NewDesktopActivity.class,
                new Intent(app, NewDesktopActivity.class)).setup().get();
        TestApp.settle();
        TestApp.pressDrawerRow(desktop, R.id.more_setting_settings);
        TerminalIAcitvity settings = Robolectric.buildActivity(TerminalIAcitvity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.settle();
        TestApp.press(settings.findViewById(R.id.login_password_text));
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue(input instanceof InputPwdDialog);
        ((EditText) input.findViewById(R.id.input_old_pwd_edit_text)).setText(oldPassword);
        TestApp.press(input.findViewById(R.id.ok_button));
        TestApp.settle();
        return settings;
    }

    /** Settings -> password: the old one is checked, the new one is set at the backend and the session stays signed in (an account made after the backend started, as a free trial's). */
    @Test
    public void changePassword() throws Exception {
        BackendServer.Account me = backend.addAccount(1401, 701, "new@meltavex.test", BackendServer.md5(TestApp.PASSWORD), "Nia", "New");
        openSettingsAndEnterOldPassword(me.email, TestApp.PASSWORD);
        Intent reset = shadowOf(app).getNextStartedActivity();
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, reset).setup().get();
        TestApp.settle();
        ((EditText) page.findViewById(R.id.reset_pwd_input_pwd)).setText("newSecret1");
        ((EditText) page.findViewById(R.id.reset_pwd_confirm_pwd)).setText("newSecret1");
        TestApp.press(TestApp.findText(page.getWindow().getDecorView(), "Done"));
        TestApp.settle();
        assertEquals(BackendServer.md5("newSecret1"), me.passwordMd5);
        assertTrue(ModuleProvider.getInstance().getLoginRepo().isLoggedIn());
    }

    /** A wrong old password opens no reset page and tells the user the check failed. */
    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        openSettingsAndEnterOldPassword(TestApp.ACCOUNT, "not-my-password");
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            assertNull(next.getComponent());
        }
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        assertEquals(app.getString(R.string.dialog_verify_password_failed_title),
                ((TextView) failed.findViewById(R.id.title)).getText().toString());
        assertEquals(BackendServer.md5(TestApp.PASSWORD), backend.accounts.get(TestApp.ACCOUNT).passwordMd5);
    }
}
