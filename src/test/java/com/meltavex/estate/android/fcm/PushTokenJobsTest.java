package com.meltavex.estate.android.fcm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.login.LoginActivity;
import com.meltavex.estate.android.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Set;

import server.BackendServer;

/** Push token registration: sign-in registers the device's token at the backend, sign-out deletes it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushTokenJobsTest.PlayServicesToken.class)
public class PushTokenJobsTest {
    BackendServer backend;

    /** The device's push token, which Play services (absent here) hands the app. */
    @Implements(FirebaseInstanceId.class)
    public static class PlayServicesToken {
        static final String TOKEN = "device-push-token";

        @Implementation
        protected String getToken() {
            return TOKEN;
        }
    }

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void signInRegistersTheTokenAndSignOutDeletesIt() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        TestApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.account_text)).setText(TestApp.ACCOUNT);
        ((EditText) login.findViewById(R.id.password_text)).setText(TestApp.PASSWORD);
        TestApp.press(login.findViewById(R.id.login_btn));
        Set<String> tokens = server.StartEndpoints.tokens(backend.accounts.get(TestApp.ACCOUNT));
        assertTrue("the backend got no push token", TestApp.waitFor(() -> tokens.contains(PlayServicesToken.TOKEN)));

        // What the settings page's log-out runs.
        ModuleProvider.getInstance().getLoginRepo().signOut().blockingAwait();
        assertFalse(tokens.contains(PlayServicesToken.TOKEN));
    }
}
