package com.meltavex.estate.android.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.android.login.SignInJobsTest;
import com.meltavex.estate.android.core.SettingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/** SplashActivity's routing of a signed-in user and of the app's deep link. */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest {
    BackendServer backend;
    Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        app = RuntimeEnvironment.getApplication();
        TestApp.signIn();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void deepLinkIsKeptAndASignedInUserGoesToTheDesktop() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("appweb://app.example/lead?id=7"));
        link.setPackage(app.getPackageName());
        link.setClassName(app, SplashActivity.class.getName());
        SplashActivity splash = SignInJobsTest.open(SplashActivity.class, link);
        assertEquals("appweb://app.example/lead?id=7", SettingManager.getInstance().getH5SourceUri());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NewDesktopActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("autoLogin", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void otherLinksAreNotKept() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/lead?id=7"));
        link.setClassName(app, SplashActivity.class.getName());
        SignInJobsTest.open(SplashActivity.class, link);
        assertTrue(android.text.TextUtils.isEmpty(SettingManager.getInstance().getH5SourceUri()));
    }
}
