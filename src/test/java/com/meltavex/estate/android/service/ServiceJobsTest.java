package com.meltavex.estate.android.service;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.telephony.TelephonyManager;

import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.fcm.FcmMessageService;
import com.meltavex.estate.android.people.lead.timeline.detail.logcall.LogCallIdleWorker;
import com.meltavex.estate.android.people.lead.timeline.detail.logcall.LogCallOutService;
import com.meltavex.estate.android.people.lead.timeline.detail.logcall.LogCallReceiveService;
import com.meltavex.estate.android.utils.SharedPrefHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.Map;

import server.BackendServer;

/** The shared core's background jobs: FCM pushes, the install referrer and the call-state relay. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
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
        System.clearProperty("robolectric.validateReceiverExportFlags");
        backend.stop();
    }

    /** Delivers one FCM message the way Firebase hands it to the manifest's messaging service. */
    private void deliver(String messageId, String... pairs) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        intent.putExtra("google.message_id", messageId);
        for (int i = 0; i < pairs.length; i += 2) {
            intent.putExtra(pairs[i], pairs[i + 1]);
        }
        Robolectric.buildService(FcmMessageService.class, intent).create().startCommand(0, 1);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private List<Notification> titled(String title) {
        return notifications().stream().filter(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE)))
                .collect(java.util.stream.Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> receipts() {
        Object r = backend.accounts.get(TestApp.ACCOUNT).data.get("fcmReceipts");
        return r == null ? java.util.Collections.emptyMap() : (Map<String, String>) r;
    }

    /** A reminder push for the signed-in user becomes a notification, and its receipt reaches the server. */
    @Test
    public void fcmReminderPushShowsNotificationAndSendsReceipt() throws Exception {
        deliver("msg-41", "pushtype", "5", "userId", "1001", "title", "Showing at 3 PM",
                "content", "12 Oak Street with Dana Lee", "pushId", "p-41");
        TestApp.waitFor(() -> receipts().containsKey("msg-41") && !titled("Showing at 3 PM").isEmpty());

        assertTrue(receipts().containsKey("msg-41"));
        List<Notification> shown = titled("Showing at 3 PM");
        assertEquals(1, shown.size());
        assertEquals("12 Oak Street with Dana Lee", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertTrue("Android 12+ refuses a PendingIntent without its mutability", shadowOf(shown.get(0).contentIntent).isImmutable());
    }

    /** A notification push while the inbox shows its notifications: the new notification is listed at once. */
    @Test
    public void notificationPushRefreshesTheOpenInbox() throws Exception {
        com.meltavex.estate.android.chime.communicationTab.CommunicationTabFragment.launch(app);
        com.meltavex.estate.android.ui.newui.TerminalIAcitvity page = Robolectric.buildActivity(
                com.meltavex.estate.android.ui.newui.TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.frame(page);
        android.widget.ListView list = page.findViewById(com.meltavex.estate.android.R.id.notification_lv);
        int empty = list.getHeaderViewsCount() + list.getFooterViewsCount();
        TestApp.waitFor(() -> list.getAdapter() != null);
        TestApp.settle();
        assertEquals(empty, list.getAdapter().getCount());
        server.ChimeEndpoints.putNotification(backend.accounts.get(TestApp.ACCOUNT), 24, null, "Email opened", "Rita opened your e-mail", "{}");
        deliver("msg-44", "pushtype", "6", "userId", "1001", "notificationTypeId", "24", "title", "Email opened", "content", "Rita opened your e-mail");
        assertTrue("the open inbox does not list the pushed notification",
                TestApp.waitFor(() -> list.getAdapter().getCount() == empty + 1, 10));
    }

    /** A new-lead push while the New Leads page shows: the new lead is listed at once. */
    @Test
    public void newLeadPushRefreshesTheOpenNewLeadsPage() throws Exception {
        com.meltavex.estate.android.chime.newLeads.NewLeadsFragment.launchWithTab(app, 0);
        com.meltavex.estate.android.ui.newui.TerminalIAcitvity page = Robolectric.buildActivity(
                com.meltavex.estate.android.ui.newui.TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.frame(page);
        android.widget.ListView list = page.findViewById(com.meltavex.estate.android.R.id.list_view_newlead);
        TestApp.settle();
        int before = list.getCount();
        server.PeopleEndpoints.putLead(backend.accounts.get(TestApp.ACCOUNT), new java.util.HashMap<>(
                Map.of("leadId", 611L, "firstName", "Nina", "lastName", "Fresh", "lastTouch", 0L, "assignTime", 5000L)));
        deliver("msg-45", "pushtype", "6", "userId", "1001", "notificationTypeId", "3", "title", "New lead", "content", "Nina Fresh");
        assertTrue("the open New Leads page does not list the pushed lead",
                TestApp.waitFor(() -> list.getCount() > before, 10));
    }

    /** A push for another of the user's instances only bumps the message count; the IM test push is reported back and shows nothing. */
    @Test
    public void pushesThatShowNothing() throws Exception {
        int before = notifications().size();
        deliver("msg-42", "pushtype", "5", "userId", "2002", "instanceName", "Second Realty", "title", "Elsewhere");
        TestApp.idle();
        Intent count = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.meltavex.estate.android.update.message.count".equals(i.getAction()))
                .findFirst().orElse(null);
        assertNotNull(count);
        assertEquals(1, count.getIntExtra("comm_count", 0));

        deliver("msg-43", "pushtype", "9", "userId", "1001", "pushId", "nim-test-7");
        TestApp.waitFor(() -> server.ServiceEndpoints.PUSH_CALLBACKS.stream().anyMatch(m -> m.contains("nim-test-7")));
        assertTrue(server.ServiceEndpoints.PUSH_CALLBACKS.stream().anyMatch(m -> m.contains("nim-test-7") && m.contains("\"pushType\":9")));
        assertEquals(before, notifications().size());
    }

    /** The Play Store's install broadcast stores where the install came from. */
    @Test
    public void installReferrerStoresSource() {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=google-play&utm_medium=organic"));
        TestApp.idle();
        assertEquals("Google play store", SharedPrefHelper.getString("utm_source"));

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=spring-campaign&utm_medium=cpc"));
        TestApp.idle();
        assertEquals("Google ad", SharedPrefHelper.getString("utm_source"));
    }

    /**
     * A current Play Store answers through the Install Referrer API: the receiver binds the Play
     * Store's referrer service and stores the source it reports. The Play Store is absent here, so
     * its service is the binder the API reads.
     */
    @Test
    public void installReferrerApiStoresSource() {
        ComponentName playService = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        playStore.versionCode = 80837300;
        playStore.applicationInfo = new ApplicationInfo();
        playStore.applicationInfo.packageName = playStore.packageName;
        ServiceInfo service = new ServiceInfo();
        service.packageName = playStore.packageName;
        service.name = playService.getClassName();
        service.applicationInfo = playStore.applicationInfo;
        playStore.services = new ServiceInfo[] {service};
        shadowOf(app.getPackageManager()).installPackage(playStore);
        shadowOf(app).setComponentNameAndServiceForBindService(playService, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", "utm_source=google-play&utm_medium=organic");
                details.putLong("referrer_click_timestamp_seconds", 1700000000L);
                details.putLong("install_begin_timestamp_seconds", 1700000100L);
                return details;
            }
        });
        // The legacy extra names another source: the API's answer is the one stored.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=spring-campaign&utm_medium=cpc"));
        TestApp.idle();
        assertEquals("Google play store", SharedPrefHelper.getString("utm_source"));
    }

    /** Phone broadcasts reach the log-call services: an outgoing call with its digits, a ringing call with the caller's number. */
    @Test
    public void callStateRelayStartsLogCallServices() throws Exception {
        // WorkManager, which the idle relay uses, starts from the manifest's startup provider as the process starts.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        app.sendBroadcast(new Intent("android.intent.action.NEW_OUTGOING_CALL")
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "(555) 010-2233"));
        TestApp.idle();
        Intent out = nextServiceOf(LogCallOutService.class);
        assertEquals("5550102233", out.getStringExtra("call_number"));

        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        TestApp.idle();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550104455");
        TestApp.idle();
        Intent ringing = nextServiceOf(LogCallReceiveService.class);
        assertEquals("5550104455", ringing.getStringExtra("receive_phone_number"));

        // Hanging up queues the idle check of the call log.
        int queued = idleChecks();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        TestApp.idle();
        assertTrue(idleChecks() > queued);
    }

    /** The voice player plays the audio its start intent names. */
    @Test
    public void voicePlayerPlaysStartedAudio() {
        System.setProperty("robolectric.validateReceiverExportFlags", "true"); // Android 14's receiver rule
        String voice = app.getCacheDir() + "/voice/note-1.amr";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(4000, 0));
        List<MediaPlayer> players = new java.util.ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Robolectric.buildService(AudioMediaService.class,
                new Intent(app, AudioMediaService.class).setData(Uri.parse(voice))).create().startCommand(0, 1);
        TestApp.idle();

        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(voice), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
    }

    private int idleChecks() throws Exception {
        return WorkManager.getInstance(app).getWorkInfosByTag(LogCallIdleWorker.class.getName()).get().size();
    }

    private Intent nextServiceOf(Class<?> service) {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null && service.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }
}
