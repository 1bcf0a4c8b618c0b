package com.meltavex.estate.android.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.android.people.lead.detail.LeadTabFragment;
import com.meltavex.estate.android.login.SignInJobsTest;
import com.meltavex.estate.android.core.SettingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.meltavex.estate.android.chat.view.ChatNewsCancelReceiver;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;
import server.StartEndpoints;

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
    public void deepLinkIsKeptAndASignedInUserGoesToTheDesktopWhichOpensItsPage() {
        // As a browser opens the link: the manifest's filter picks the activity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("appweb://app.example/open?open_type=lead&leadId=7"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        link.setClassName(app, app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        SplashActivity splash = SignInJobsTest.open(SplashActivity.class, link);
        assertEquals("appweb://app.example/open?open_type=lead&leadId=7", SettingManager.getInstance().getH5SourceUri());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NewDesktopActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("autoLogin", false));
        assertTrue(splash.isFinishing());
        SignInJobsTest.open(NewDesktopActivity.class, next);
        Intent page = shadowOf(app).getNextStartedActivity();
        while (page != null && page.getStringExtra("the_show_fragment") == null) {
            page = shadowOf(app).getNextStartedActivity();  // the desktop's permission request
        }
        assertEquals(LeadTabFragment.class.getName(), page == null ? null : page.getStringExtra("the_show_fragment"));
        assertEquals(7L, page.getBundleExtra("the_fragment_args").getLong("lead_id"));
    }

    static Intent push(Application app, String payload) {
        // As the push SDK's notification tap launches the app: the launcher intent with the payload.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        intent.putExtra("nim_payload", payload);
        return intent;
    }

    static List<String> actions(Application app) {
        List<String> actions = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            actions.add(sent.getComponent() != null ? sent.getComponent().getClassName() : sent.getAction());
        }
        return actions;
    }

    @Test
    public void newLeadPushUpdatesTheCountsAndOpensTheDesktop() {
        SignInJobsTest.open(SplashActivity.class, push(app,
                "{\"userId\":\"1001\",\"pushtype\":\"6\",\"notificationTypeId\":\"3\",\"pushId\":\"p1\","
                + "\"notificationContent\":\"{\\\"newLeadCount\\\":\\\"4\\\"}\"}"));
        List<String> sent = actions(app);
        assertTrue(sent.toString(), sent.contains("update_date_after_get_notification_push"));
        assertTrue(sent.toString(), sent.contains("update_date_after_get_newlead_push"));
        assertTrue(sent.toString(), sent.contains("ACTION_NEW_LEAD_PUSH"));
        assertTrue(sent.toString(), sent.contains(ChatNewsCancelReceiver.class.getName()));
        assertEquals(4, SettingManager.getInstance().getNewLeadUnreadCount());
        List<String> started = new ArrayList<>();
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(NewDesktopActivity.class.getName()));
    }

    @Test
    public void receiptPushIsReportedBackToTheServer() {
        List<String> receipts = StartEndpoints.pushCallbacks();
        int before = receipts.size();
        SignInJobsTest.open(SplashActivity.class, push(app, "{\"userId\":\"1001\",\"pushtype\":\"9\",\"pushId\":\"p9\"}"));
        TestApp.waitFor(() -> receipts.size() > before);
        assertEquals(before + 1, receipts.size());
        String receipt = receipts.get(before);
        assertTrue(receipt, receipt.contains("\"pushId\":\"p9\"") && receipt.contains("\"pushType\":9"));
    }

    @Test
    public void anotherUsersPushOnlyCountsAMessage() {
        int newLeads = SettingManager.getInstance().getNewLeadUnreadCount();
        SignInJobsTest.open(SplashActivity.class, push(app,
                "{\"userId\":\"2002\",\"pushtype\":\"6\",\"notificationTypeId\":\"3\",\"newLeadCount\":\"4\",\"instanceName\":\"other\"}"));
        List<String> sent = actions(app);
        assertTrue(sent.toString(), sent.contains("com.meltavex.estate.android.update.message.count"));
        assertFalse(sent.toString(), sent.contains("update_date_after_get_notification_push"));
        assertFalse(sent.toString(), sent.contains(ChatNewsCancelReceiver.class.getName()));
        assertEquals(newLeads, SettingManager.getInstance().getNewLeadUnreadCount());
    }

    @Test
    public void otherLinksAreNotKept() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/lead?id=7"));
        link.setClassName(app, SplashActivity.class.getName());
        SignInJobsTest.open(SplashActivity.class, link);
        assertTrue(android.text.TextUtils.isEmpty(SettingManager.getInstance().getH5SourceUri()));
    }
}
