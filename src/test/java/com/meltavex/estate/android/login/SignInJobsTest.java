package com.meltavex.estate.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.newfeatures.NewFeatureActivity;
import com.meltavex.estate.android.splash.SplashActivity;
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
import server.StartEndpoints;

/** The start's sign-in jobs, from the launcher through the sign-in form. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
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

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        TestApp.idle();
        return activity;
    }

    Activity next() {
        TestApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        try {
            return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    LoginActivity signInScreen() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(SplashActivity.class, launch);
        Activity login = next();
        assertTrue("signed out, the launcher opens " + login, login instanceof LoginActivity);
        return (LoginActivity) login;
    }

    static void typeAndLogIn(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.account_text)).setText(account);
        ((EditText) login.findViewById(R.id.password_text)).setText(password);
        TestApp.press(login.findViewById(R.id.login_btn));
    }

    /** Swipes the what's-new guide to its last page, as a finger does, and taps its Enter button. */
    static void enter(Activity guide) {
        ((androidx.viewpager.widget.ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(1, false);
        TestApp.press(guide.getWindow().getDecorView().findViewWithTag("enter"));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startsSignedOutOnTheSignInForm() {
        LoginActivity login = signInScreen();
        assertTrue(login.findViewById(R.id.login_btn).isShown());
        assertTrue(login.findViewById(R.id.account_text).isShown());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStays() {
        LoginActivity login = signInScreen();
        typeAndLogIn(login, TestApp.ACCOUNT, "wrong-password");
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The email or password is incorrect.", ShadowToast.getTextOfLatestToast());
        assertFalse(ModuleProvider.getInstance().getLoginRepo().isLoggedIn());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void rightPasswordOpensTheGuideThenTheDesktop() {
        LoginActivity login = signInScreen();
        typeAndLogIn(login, TestApp.ACCOUNT, TestApp.PASSWORD);
        Activity guide = next();
        assertTrue(ModuleProvider.getInstance().getLoginRepo().isLoggedIn());
        assertTrue(guide instanceof NewFeatureActivity);
        enter(guide);
        assertTrue(next() instanceof NewDesktopActivity);
        // The guide is shown once per user.
        assertFalse(ModuleProvider.getInstance().getPreferenceHelper().getBoolean("1001is_show_guide_page", true));
    }

    @Test
    public void forgotPasswordMailsTheResetLink() {
        LoginActivity login = signInScreen();
        ((EditText) login.findViewById(R.id.account_text)).setText(TestApp.ACCOUNT);
        TestApp.press(login.findViewById(R.id.forget_text));
        Activity page = next();
        assertTrue(page instanceof TerminalIAcitvity);
        assertEquals(TestApp.ACCOUNT, text(page, R.id.change_pwd_input_email_edit_text));
        // The page's own title bar tops the screen: no window bar stands above it.
        TestApp.drawAtPhoneSize(page.getWindow().getDecorView());
        int[] at = new int[2];
        page.findViewById(android.R.id.content).getLocationOnScreen(at);
        assertEquals(0, at[1]);
        int before = mails("password-reset");
        TestApp.press(page.findViewById(R.id.text_send));
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(before + 1, mails("password-reset"));
        assertEquals(app.getString(R.string.reset_password_send_email_success_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void unverifiedAccountIsOfferedTheVerificationMailAgain() {
        BackendServer.Account user = backend.addAccount(1002, 501, "new@meltavex.test", BackendServer.md5("secret12"), "Nia", "New");
        user.data.put("emailVerified", false);
        LoginActivity login = signInScreen();
        typeAndLogIn(login, "new@meltavex.test", "secret12");
        Activity page = next();
        assertTrue(page instanceof TerminalIAcitvity);
        int before = mails("verify-email");
        TestApp.press(page.findViewById(R.id.resend_btn));
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(before + 1, mails("verify-email"));
        assertEquals(app.getString(R.string.resend_email_success_toast), ShadowToast.getTextOfLatestToast());
    }

    /** The sign-up form's city: its picker (signed out) searches the cities the stand-in knows; the chosen one comes back. */
    void pickAustin(Activity form) {
        server.LeadDetailEndpoints.cities(backend.accounts.get(TestApp.ACCOUNT)).add(new java.util.LinkedHashMap<>(
                java.util.Map.of("cityName", "Austin", "stateName", "TX", "zipCode", "78701")));
        TestApp.press(form.findViewById(R.id.tv_city_state));
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(app).getNextStartedActivity();
        Activity picker = open(TerminalIAcitvity.class, pick.intent);
        TestApp.frame(picker);
        ((EditText) picker.findViewById(R.id.search_edit_text)).setText("Aus");
        android.widget.ListView rows = picker.findViewById(R.id.select_cities_listview);
        int[] at = {-1};
        TestApp.waitFor(() -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                Object item = rows.getAdapter().getItem(i);
                if (item instanceof com.meltavex.estate.android.people.lead.detail.model.CityInfo
                        && "Austin".equals(((com.meltavex.estate.android.people.lead.detail.model.CityInfo) item).cityName)) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        assertTrue("Austin is offered", at[0] >= 0);
        TestApp.drawAtPhoneSize(picker.getWindow().getDecorView());
        View row = rows.getChildAt(at[0] - rows.getFirstVisiblePosition());
        TestApp.shownOnScreen(row);
        rows.performItemClick(row, at[0], rows.getAdapter().getItemId(at[0]));
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestApp.idle();
    }

    @Test
    public void signUpSendsBothPagesAndEndsOnTheCompletePage() {
        LoginActivity login = signInScreen();
        TestApp.press(login.findViewById(R.id.register_btn));
        Activity first = next();
        ((EditText) first.findViewById(R.id.et_first_name)).setText("Sam");
        ((EditText) first.findViewById(R.id.et_last_name)).setText("Seller");
        ((EditText) first.findViewById(R.id.et_work_email)).setText("sam@meltavex.test");
        ((EditText) first.findViewById(R.id.et_phone_number)).setText("512-555-0101");
        ((TextView) first.findViewById(R.id.tv_what_best_describes_you)).setText("Agent");
        pickAustin(first);
        assertEquals("Austin,TX", text(first, R.id.tv_city_state));
        ((EditText) first.findViewById(R.id.et_zip_code)).setText("78701");
        int before = StartEndpoints.SIGN_UP_REQUESTS.size();
        TestApp.press(first.findViewById(R.id.tv_next_btn));
        Activity second = next();
        assertEquals(before + 1, StartEndpoints.SIGN_UP_REQUESTS.size());
        assertEquals("sam@meltavex.test", StartEndpoints.SIGN_UP_REQUESTS.get(before).get("email"));
        assertEquals("5125550101", StartEndpoints.SIGN_UP_REQUESTS.get(before).get("phone"));
        assertTrue(StartEndpoints.SIGN_UP_REQUESTS.get(before).get("questionnaire").contains("Austin"));
        for (int id : new int[] {R.id.tv_current_crm, R.id.tv_access_to_chime, R.id.et_affiliated_with_brokerage,
                R.id.tv_year_in_business, R.id.tv_annual_volume}) {
            ((TextView) second.findViewById(id)).setText("1");
        }
        TestApp.press(second.findViewById(R.id.tv_submit_btn));
        Activity complete = next();
        assertEquals(before + 2, StartEndpoints.SIGN_UP_REQUESTS.size());
        assertNotNull(complete.findViewById(R.id.tv_back_btn));
    }

    @Test
    public void docuSignLoginStoresTheAccountAndReturnsOk() {
        TestApp.signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // As DocumentHelper does when the signature service needs a DocuSign login.
        SignLoginFragment.launch(host, 3);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity page = open(TerminalIAcitvity.class, intent);
        ((EditText) page.findViewById(R.id.sign_login_name_text)).setText("docs@meltavex.test");
        ((EditText) page.findViewById(R.id.sign_login_password_text)).setText("ds-pass");
        TestApp.press(page.findViewById(R.id.sign_login_button));
        TestApp.waitFor(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("docs@meltavex.test", backend.accounts.get(TestApp.ACCOUNT).data.get("docusignAccount"));
    }

    @Test
    public void expiredSessionSignsOutBackToTheSignInForm() {
        LoginActivity login = signInScreen();
        typeAndLogIn(login, TestApp.ACCOUNT, TestApp.PASSWORD);
        Activity guide = next();
        backend.sessions.clear();
        enter(guide);
        Activity desktop = next();
        assertTrue(desktop instanceof NewDesktopActivity);
        java.util.List<String> started = new java.util.ArrayList<>();
        TestApp.waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(i.getComponent() == null ? i.toString() : i.getComponent().getClassName());
            }
            return !ModuleProvider.getInstance().getLoginRepo().isLoggedIn()
                    && started.contains(LoginActivity.class.getName());
        });
        assertFalse(ModuleProvider.getInstance().getLoginRepo().isLoggedIn());
        assertTrue(started.toString(), started.contains(LoginActivity.class.getName()));
    }

    /** The calls that meet the expired session are reported to the crash reporter, without the session key. */
    @Test
    public void expiredSessionReportsCarryNoSessionKey() throws Exception {
        LoginActivity login = signInScreen();
        typeAndLogIn(login, TestApp.ACCOUNT, TestApp.PASSWORD);
        Activity guide = next();
        String key = ModuleProvider.getInstance().getSessionStore().get();
        backend.sessions.clear();
        enter(guide);
        next();
        TestApp.waitFor(() -> !ModuleProvider.getInstance().getLoginRepo().isLoggedIn());
        java.lang.reflect.Field logged = com.crashlytics.android.Crashlytics.class.getDeclaredField("logged");
        logged.setAccessible(true);
        java.util.List<Object> reports;
        synchronized (com.crashlytics.android.Crashlytics.class) {
            reports = new java.util.ArrayList<>((java.util.List<?>) logged.get(null));
        }
        assertTrue(reports.stream().anyMatch(r -> String.valueOf(((Throwable) r).getMessage()).contains("Your session has expired")));
        for (Object report : reports) {
            assertFalse(String.valueOf(((Throwable) report).getMessage()).contains(key));
        }
    }

    /** The free trial's first steps: the phone, then the code texted to it; returns the required questions. */
    Activity freeTrialQuestions(String phone) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // ThirdRegisterFragment has no caller in the app; it is opened as every login page is.
        TerminalIAcitvity.launchPage(host, ThirdRegisterFragment.class, null);
        Activity phonePage = next();
        ((EditText) phonePage.findViewById(R.id.free_trial_phone_num_et)).setText(phone);
        TestApp.press(phonePage.findViewById(R.id.free_trial_next_btn));
        Activity codePage = next();
        TestApp.waitFor(() -> StartEndpoints.VERIFY_CODES.containsKey(phone));
        String code = StartEndpoints.VERIFY_CODES.get(phone);
        assertNotNull("the code was texted", code);
        ((EditText) codePage.findViewById(R.id.free_trial_vertifycode_et)).setText(code);
        TestApp.press(codePage.findViewById(R.id.free_trial_next_btn));
        TestApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent questionnaire = shadowOf(app).peekNextStartedActivity();
        assertEquals(RequiredQuestionnaireFragment.class.getName(), questionnaire.getStringExtra("the_show_fragment"));
        assertFalse(StartEndpoints.VERIFY_CODES.containsKey(phone));
        return next();
    }

    static void answerRequired(Activity required, String email) {
        ((EditText) required.findViewById(R.id.free_trial_fuuname_et)).setText("Tia Trial");
        ((EditText) required.findViewById(R.id.free_trial_email_et)).setText(email);
        ((EditText) required.findViewById(R.id.free_trial_brokerage_et)).setText("Acme Realty");
        ((TextView) required.findViewById(R.id.free_trial_teamsize_et)).setText(R.string.free_trail_teamsize_team);
        assertTrue(required.findViewById(R.id.free_trial_next_btn).isEnabled());
        TestApp.press(required.findViewById(R.id.free_trial_next_btn));
    }

    @Test
    public void freeTrialGoesFromTheTextedCodeThroughBothQuestionnairesToTheDesktop() {
        Activity required = freeTrialQuestions("5125550199");
        // Required questions: the trial account is registered and signed in with the texted phone.
        answerRequired(required, "tia@meltavex.test");
        Activity optional = next();
        assertTrue(ModuleProvider.getInstance().getLoginRepo().isLoggedIn());
        BackendServer.Account trial = backend.accounts.get("tia@meltavex.test");
        assertEquals("5125550199", trial.data.get("phoneNumber"));
        assertTrue(String.valueOf(trial.data.get("questionnaire")).contains("Acme Realty"));
        // The optional questions are stored on the new account, then the desktop opens.
        ((TextView) optional.findViewById(R.id.free_trail_nonmadatory_describles)).setText("Broker");
        ((TextView) optional.findViewById(R.id.free_trail_nonmadatory_years)).setText("2-5 years");
        ((EditText) optional.findViewById(R.id.free_trail_nonmadatory_volume)).setText("12");
        TestApp.press(optional.findViewById(R.id.free_trial_next_btn));
        TestApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent desktop = shadowOf(app).getNextStartedActivity();
        assertEquals(NewDesktopActivity.class.getName(), desktop.getComponent().getClassName());
        assertTrue(desktop.getBooleanExtra("is_from_free_trail", false));
        assertTrue(String.valueOf(trial.data.get("questionnaire")).contains("\"productionVolume\":\"12\""));
        // The desktop's welcome guide shows the new account's sign-in: the e-mail and, as its password, the texted phone.
        open(NewDesktopActivity.class, desktop);
        android.app.Dialog guide = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("tia@meltavex.test", ((TextView) guide.findViewById(R.id.free_trail_account_tv)).getText().toString());
        assertEquals("5125550199", ((TextView) guide.findViewById(R.id.free_trail_password_tv)).getText().toString());
    }

    @Test
    public void freeTrialWithATakenEmailShowsTheServersErrorOnTheEmailField() {
        Activity required = freeTrialQuestions("5125550188");
        answerRequired(required, TestApp.ACCOUNT);
        TestApp.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        android.widget.PopupWindow error = shadowOf(app).getLatestPopupWindow();
        assertTrue(error.isShowing());
        assertEquals("This email is already registered.", ((TextView) error.getContentView()).getText().toString());
        assertTrue("the taken email still shows", android.graphics.Color.alpha(((TextView) required.findViewById(R.id.free_trial_email_et)).getCurrentTextColor()) > 0);
        assertFalse(ModuleProvider.getInstance().getLoginRepo().isLoggedIn());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    static int mails(String kind) {
        int n = 0;
        for (String[] mail : StartEndpoints.OUTBOX) {
            n += kind.equals(mail[1]) ? 1 : 0;
        }
        return n;
    }
}
