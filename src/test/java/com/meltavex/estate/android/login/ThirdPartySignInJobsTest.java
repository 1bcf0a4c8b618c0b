package com.meltavex.estate.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.internal.CallbackManagerImpl;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * The free trial's Google and Facebook sign-in (ThirdRegisterFragment's buttons). Play services and
 * Facebook's login screen are absent here, so their answer is handed to the page as the app
 * receives it: onActivityResult with the data the sign-in screen returns.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartySignInJobsTest {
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

    Activity next() {
        assertTrue("no screen was started", TestApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Activity page = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.frame(page);
        return page;
    }

    /** The trial's first page; it has no caller in the app, so it is opened as every login page is. */
    Activity thirdRegisterPage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TerminalIAcitvity.launchPage(host, ThirdRegisterFragment.class, null);
        return next();
    }

    @Test
    public void googleAccountRegistersTheTrialWithItsTokenAndSignsIn() throws Exception {
        Activity page = thirdRegisterPage();
        // What the Google sign-in screen returns for request code 1 (startGoogleSignIn).
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"g-4711\",\"tokenId\":\"google-id-token\","
                + "\"email\":\"gina@meltavex.test\",\"givenName\":\"Gina\",\"familyName\":\"Gale\","
                + "\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"g-4711\",\"grantedScopes\":[\"email\",\"profile\"]}");
        shadowOf(page).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        // The stand-in knows no account joined with this Google id: the required questions open, filled from it.
        Activity required = next();
        assertEquals("Gina Gale", ((TextView) required.findViewById(R.id.free_trial_fuuname_et)).getText().toString());
        assertEquals("gina@meltavex.test", ((TextView) required.findViewById(R.id.free_trial_email_et)).getText().toString());
        ((EditText) required.findViewById(R.id.free_trial_phone_et)).setText("5125550177");
        ((EditText) required.findViewById(R.id.free_trial_brokerage_et)).setText("Acme Realty");
        ((TextView) required.findViewById(R.id.free_trial_teamsize_et)).setText(R.string.free_trail_teamsize_team);
        TestApp.press(required.findViewById(R.id.free_trial_next_btn));
        assertTrue(TestApp.waitFor(() -> ModuleProvider.getInstance().getLoginRepo().isLoggedIn()));
        BackendServer.Account trial = backend.accounts.get("gina@meltavex.test");
        assertEquals("google:g-4711", trial.data.get("thirdParty"));
        assertEquals("5125550177", trial.data.get("phoneNumber"));
    }

    @Test
    public void cancelledGoogleOrFacebookSignInShowsConnectFailedAndRegistersNothing() {
        Activity page = thirdRegisterPage();
        int accounts = backend.accounts.size();
        shadowOf(page).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        TestApp.idle();
        assertEquals(String.format(app.getString(R.string.free_trail_connect_fail), app.getString(R.string.free_trail_google)),
                ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Facebook's login screen answers on its own request code, through the page's callback manager.
        shadowOf(page).callOnActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                Activity.RESULT_CANCELED, null);
        TestApp.idle();
        assertEquals(String.format(app.getString(R.string.free_trail_connect_fail), app.getString(R.string.free_trail_facebook)),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(accounts, backend.accounts.size());
        assertFalse(ModuleProvider.getInstance().getLoginRepo().isLoggedIn());
    }
}
