package com.meltavex.estate.android.more.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.login.LoginActivity;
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
import server.MoreEndpoints;

@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {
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

    private NewDesktopActivity openDesktop() throws InterruptedException {
        NewDesktopActivity desktop = Robolectric.buildActivity(NewDesktopActivity.class,
                new Intent(app, NewDesktopActivity.class)).setup().get();
        TestApp.settle();
        return desktop;
    }

    /** The Home tab's marked button opens the drawer; it lists the tenants, the current one first, others with their unread count; a tap switches and restarts the desktop. */
    @Test
    public void drawerListsTenantsAndSwitches() throws Exception {
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        me.data.put("companyName", "Alex Homes");
        BackendServer.Account other = MoreEndpoints.addInstance(backend, me, 2002, 602, "Second Realty");
        // Unread there: two notifications and three task reminders.
        for (String category : new String[]{null, null, "Task-Reminder", "Task-Reminder", "Task-Reminder"}) {
            server.ChimeEndpoints.putNotification(other, 1, category, "New lead", "", null);
        }
        TestApp.signIn();
        NewDesktopActivity desktop = openDesktop();

        // The Home tab's button, marked for the other instance's unread, opens the drawer.
        assertTrue(TestApp.waitFor(() -> desktop.findViewById(R.id.chime_settings_mark).isShown()));
        TestApp.press((View) desktop.findViewById(R.id.chime_settings_icon).getParent());
        TestApp.frames(desktop);
        RecyclerView tenants = desktop.moreTabFragment.tenantInstanceRv;
        assertEquals(2, tenants.getAdapter().getItemCount());
        View second = tenants.getLayoutManager().findViewByPosition(1);
        assertEquals("Second Realty", ((TextView) second.findViewById(R.id.more_setting_tenant_tv)).getText().toString());
        assertEquals("5", ((TextView) second.findViewById(R.id.more_setting_tenant_unread_tv)).getText().toString());
        assertEquals("Alex Homes", ((TextView) desktop.findViewById(R.id.tv_more_setting_user_info_email)).getText().toString());

        TestApp.press(second);
        TestApp.settle();
        assertEquals(2002, ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId());
        assertTrue(desktop.isFinishing());
        assertEquals(NewDesktopActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Settings from the drawer; its log-out asks, signs out at the backend, clears the session and the local data, and opens sign-in. */
    @Test
    public void settingsLogoutEndsOnSignIn() throws Exception {
        TestApp.signIn();
        NewDesktopActivity desktop = openDesktop();
        android.content.SharedPreferences settingPrefs = app.getSharedPreferences("setting", android.content.Context.MODE_PRIVATE);
        android.content.SharedPreferences cachePrefs = app.getSharedPreferences("default_prefs.xml", android.content.Context.MODE_PRIVATE);
        android.net.Uri leadPhones = com.meltavex.estate.deprecate.model.LeadPhoneModel.getInstance().getUri();
        android.content.ContentValues phone = new android.content.ContentValues();
        phone.put("leadid", 9401L);
        phone.put("phonenumber", "4155550144");
        app.getContentResolver().insert(leadPhones, phone);
        android.webkit.CookieManager.getInstance().setCookie("https://app.example/", "session=abc");
        assertFalse(settingPrefs.getAll().isEmpty());
        assertFalse(cachePrefs.getString("$user_info", "").isEmpty());
        TestApp.pressDrawerRow(desktop, R.id.more_setting_settings);
        Intent page = shadowOf(app).getNextStartedActivity();
        TerminalIAcitvity settings = Robolectric.buildActivity(TerminalIAcitvity.class, page).setup().get();
        TestApp.settle();
        TestApp.press(settings.findViewById(R.id.tv_more_setting_logout));
        Dialog confirm = ShadowDialog.getLatestDialog();
        TestApp.press(confirm.findViewById(R.id.delete));
        TestApp.settle();

        assertTrue(backend.sessions.isEmpty());
        assertFalse(ModuleProvider.getInstance().getLoginRepo().isLoggedIn());
        assertEquals("{}", settingPrefs.getAll().toString());
        assertEquals("", cachePrefs.getString("$user_info", ""));
        assertEquals(null, android.webkit.CookieManager.getInstance().getCookie("https://app.example/"));
        Intent next;
        String last = null;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                last = next.getComponent().getClassName();
            }
        }
        assertEquals(LoginActivity.class.getName(), last);
        // The lead phone table is the account's own database, opened only while signed in.
        TestApp.signIn();
        try (android.database.Cursor rows = app.getContentResolver().query(leadPhones, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
    }

    /** The settings page's send-lead switch stores the choice at the backend and in the settings. */
    @Test
    public void sendLeadSwitchIsStored() throws Exception {
        TestApp.signIn();
        NewDesktopActivity desktop = openDesktop();
        TestApp.pressDrawerRow(desktop, R.id.more_setting_settings);
        TerminalIAcitvity settings = Robolectric.buildActivity(TerminalIAcitvity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.settle();
        boolean before = SettingManager.getInstance().isSendLeadSwitch();
        View sw = settings.findViewById(R.id.setting_send_lead_switch);
        long t = SystemClock.uptimeMillis();
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        TestApp.settle();
        assertEquals(!before, backend.accounts.get(TestApp.ACCOUNT).data.get("sendLead"));
        assertEquals(!before, SettingManager.getInstance().isSendLeadSwitch());

        // Shown back on the settings page after signing out and in again.
        ModuleProvider.getInstance().getLoginRepo().signOut().blockingAwait();
        desktop = TestApp.openDesktop();
        TestApp.pressDrawerRow(desktop, R.id.more_setting_settings);
        settings = (TerminalIAcitvity) TestApp.nextPage();
        assertEquals(!before, ((com.meltavex.estate.android.view.SlipButton) settings.findViewById(R.id.setting_send_lead_switch)).isChecked());
    }

    /** The drawer's Phone page switches call recording on at the backend and in the settings. */
    @Test
    public void phonePageSwitchesCallRecording() throws Exception {
        TestApp.signIn();
        NewDesktopActivity desktop = openDesktop();
        TestApp.pressDrawerRow(desktop, R.id.rl_more_setting_virtual_number_tv);
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.settle();
        assertFalse(SettingManager.getInstance().isCallRecordEnabled());
        View sw = page.findViewById(R.id.slip_button_call_recording);
        long t = SystemClock.uptimeMillis();
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        TestApp.settle();
        assertEquals(Boolean.TRUE, backend.accounts.get(TestApp.ACCOUNT).data.get("callRecordFlag"));
        assertTrue(SettingManager.getInstance().isCallRecordEnabled());
    }

    /** The Phone page's default-number row lists the numbers; choosing the cell phone sets it as default at the backend and on the page. */
    @Test
    public void phonePageSetsDefaultNumber() throws Exception {
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        me.data.put("virtualNumber", "+13125550100");
        TestApp.signIn();
        NewDesktopActivity desktop = openDesktop();
        TestApp.pressDrawerRow(desktop, R.id.rl_more_setting_virtual_number_tv);
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.frame(page);
        TestApp.settle();
        // None chosen yet: calls go out from the cell phone.
        assertEquals("Cell Phone Number", ((TextView) page.findViewById(R.id.tv_default_phone_number)).getText().toString());
        TestApp.press(page.findViewById(R.id.rl_default_phone_number));
        Dialog choices = ShadowDialog.getLatestDialog();
        assertTrue(choices.isShowing());
        View decor = choices.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, 1080, decor.getMeasuredHeight());
        View row = TestApp.findText(decor, app.getString(R.string.your_cell_phone_number));
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        TestApp.press(row);
        TestApp.settle();
        assertEquals(2, me.data.get("defaultPhoneFlag"));
        assertEquals(2, SettingManager.getInstance().getDefaultPhoneFlag());
        assertEquals("Cell Phone Number", ((TextView) page.findViewById(R.id.tv_default_phone_number)).getText().toString());
    }

    /** The drawer's Support row offers the user's mail apps a message to the support address. */
    @Test
    public void supportRowWritesToSupport() throws Exception {
        TestApp.signIn();
        NewDesktopActivity desktop = openDesktop();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // drain what the desktop started
        }
        TestApp.pressDrawerRow(desktop, R.id.setting_chime_support);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@helpdesk.example", mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).length() > 0);
    }

    /** In a debug build the drawer's debug rows open the debug manager and the test web page on its address. */
    @Test
    public void debugRowsOpenDebugManagerAndTestWeb() throws Exception {
        TestApp.signIn();
        NewDesktopActivity desktop = openDesktop();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drain what the desktop started
        }
        TestApp.pressDrawerRow(desktop, R.id.more_setting_debug);
        assertEquals(com.meltavex.estate.debugtools.DebugManagerActivityV2.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The drawer has closed behind the debug manager; it is opened again.
        TestApp.frames(desktop);
        TestApp.pressDrawerRow(desktop, R.id.more_setting_test_web_tv);
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.frames(page);
        android.webkit.WebView web = page.findViewById(R.id.webview);
        assertEquals("https://www.baidu.com", shadowOf(web).getLastLoadedUrl());
    }

    /** Settings -> About checks for an update; with a newer release offered, the new-version row shows its update dialog. */
    @Test
    public void aboutFindsUpdate() throws Exception {
        java.util.Map<String, Object> release = new java.util.LinkedHashMap<>();
        release.put("version", "9.9.9");
        release.put("type", 1);
        release.put("content", "Faster lists.");
        release.put("marketUrl", "market://details?id=com.meltavex.estate.android");
        release.put("webUrl", "");
        backend.accounts.get(TestApp.ACCOUNT).data.put("release", release);
        TestApp.signIn();
        NewDesktopActivity desktop = openDesktop();
        TestApp.pressDrawerRow(desktop, R.id.more_setting_settings);
        TerminalIAcitvity settings = Robolectric.buildActivity(TerminalIAcitvity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.settle();
        TestApp.press(settings.findViewById(R.id.about_text));
        TestApp.settle();
        TerminalIAcitvity about = Robolectric.buildActivity(TerminalIAcitvity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.frames(about);
        TestApp.press(about.findViewById(R.id.tv_more_tab_setting_about_new_version));
        TestApp.settle();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals("New Version 9.9.9", ((TextView) update.findViewById(R.id.title)).getText().toString());
    }
}
