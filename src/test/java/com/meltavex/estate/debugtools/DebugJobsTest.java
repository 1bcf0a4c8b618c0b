package com.meltavex.estate.debugtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.login.LoginActivity;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.deprecate.debugtools.DebugConfigListActivity;
import com.meltavex.estate.deprecate.debugtools.DebugManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import server.BackendServer;

/** The debug screens: choosing another server signs the user out and restarts at sign-in. */
@RunWith(RobolectricTestRunner.class)
public class DebugJobsTest {
    BackendServer backend;
    Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        app = RuntimeEnvironment.getApplication();
        TestApp.signIn();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        com.meltavex.estate.deprecate.contentprovider.ProvidersJobsTest.forgetDesktopService();
    }

    private String savedServer() {
        return app.getSharedPreferences("debug_config", Context.MODE_PRIVATE).getString("debug_mcs", null);
    }

    /** Waits for the sign-in screen among the started activities (sign-out also opens it). */
    private boolean loginStarted() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (LoginActivity.class.getName().equals(started.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Debug manager (from the drawer's debug row): picking another server signs out, saves it and restarts at sign-in. */
    @Test
    public void debugManagerSwitchesServer() throws Exception {
        DebugManagerActivityV2 debug = Robolectric.buildActivity(DebugManagerActivityV2.class,
                new Intent(app, DebugManagerActivityV2.class)).setup().get();
        TestApp.press(debug.findViewById(R.id.debug_info_homethy_url_ly));
        ListView servers = ((EstateDialog) ShadowDialog.getLatestDialog()).dialogList;
        TestApp.drawAtPhoneSize(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue("rows a finger can tap: " + servers.getChildAt(0).getHeight(), servers.getChildAt(0).getHeight() >= 144);
        servers.performItemClick(null, 1, 1);

        TestApp.waitFor(() -> "http://localhost:8080/".equals(savedServer()));
        assertEquals("http://localhost:8080/", savedServer());
        assertFalse(ModuleProvider.getInstance().getLoginRepo().isLoggedIn());
        assertTrue(backend.sessions.isEmpty());
        assertTrue(loginStarted());
    }

    /** Legacy debug settings: the server list read from the shipped config; Done signs out and stores the chosen row. */
    @Test
    public void debugConfigListSavesChosenServer() throws Exception {
        // The config manager is a process-wide singleton: start this process's own, as a fresh process would.
        com.meltavex.estate.deprecate.debugtools.DebugManager.getInstance().reset();
        DebugManagerActivity prefs = Robolectric.buildActivity(DebugManagerActivity.class).setup().get();
        Preference mcs = prefs.findPreference("debug_mcs");
        mcs.getOnPreferenceClickListener().onPreferenceClick(mcs);
        Intent open = shadowOf(prefs).getNextStartedActivity();
        DebugConfigListActivity list = Robolectric.buildActivity(DebugConfigListActivity.class, open).setup().get();

        ListView rows = list.findViewById(R.id.debug_info_listview);
        assertEquals(2, rows.getAdapter().getCount() - rows.getFooterViewsCount());
        rows.performItemClick(null, 0, 0);
        shadowOf(list).clickMenuItem(R.id.debug_menu_done);

        TestApp.waitFor(() -> "http://127.0.0.1:8080/".equals(savedServer()));
        assertEquals("http://127.0.0.1:8080/", savedServer());
        assertTrue(backend.sessions.isEmpty());
        assertTrue(loginStarted());
    }
}
