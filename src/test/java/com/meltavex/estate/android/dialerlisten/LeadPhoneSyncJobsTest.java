package com.meltavex.estate.android.dialerlisten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.CallLog;

import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.android.dialerlisten.entity.LeadPhoneInfo;
import com.meltavex.estate.android.transaction.TransactionJobsTest;
import com.meltavex.estate.deprecate.dao.LeadPhoneDAO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import server.BackendServer;
import server.LeadDetailEndpoints;

@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class LeadPhoneSyncJobsTest {
    BackendServer backend;
    Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signIn();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // As signing out does (DesktopService): the observers the desktop registered go.
        DialerListenManager.INSTANCE.stopListen();
        backend.stop();
    }

    static final String SYNC = "com.meltavex.estate.android.action_alarm_trigger_sync";

    /**
     * A lead with a number (stored as the contacts sync and the timeline read it), the phone on
     * Wi-Fi with the call-log, SMS and phone permissions, the desktop opened (it starts the sync
     * alarm and the call-log/SMS observer) and its alarm's sync done.
     */
    void leadSyncedOnDesktop() {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("leadId", 9401L);
        fields.put("firstName", "Eve");
        fields.put("lastName", "Lee");
        fields.put("phone", "4155550199");
        fields.put("leadListingTypeDesc", "Buyer");
        Map<String, Object> lead = LeadDetailEndpoints.putLead(backend.accounts.get(TestApp.ACCOUNT), fields);
        Map<String, Object> phone = new LinkedHashMap<>();
        phone.put("phone", "4155550199");
        ((java.util.List<Map<String, Object>>) lead.get("phoneList")).add(phone);
        onWifi();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALL_LOG, android.Manifest.permission.WRITE_CALL_LOG,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_SMS);
        Robolectric.buildActivity(NewDesktopActivity.class, new Intent(app, NewDesktopActivity.class)).setup();
        app.sendBroadcast(new Intent(app, AlarmBroadcastReceiver.class).setAction(SYNC));
        assertTrue(TestApp.waitFor(() -> lookUp("4155550199") != null));
    }

    /** The permission check: the desktop watches the call log and SMS only once all four permissions are held (here SMS is missing at first). */
    @Test
    public void callLogIsWatchedOnlyWithAllCallAndSmsPermissions() {
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALL_LOG, android.Manifest.permission.WRITE_CALL_LOG,
                android.Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(NewDesktopActivity.class, new Intent(app, NewDesktopActivity.class)).setup();
        TestApp.idle();
        assertTrue(resolver.getContentObservers(CallLog.Calls.CONTENT_URI).isEmpty());
        assertTrue(resolver.getContentObservers(android.net.Uri.parse("content://sms")).isEmpty());
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_SMS);
        Robolectric.buildActivity(NewDesktopActivity.class, new Intent(app, NewDesktopActivity.class)).setup();
        TestApp.idle();
        assertEquals(1, resolver.getContentObservers(CallLog.Calls.CONTENT_URI).size());
        assertEquals(1, resolver.getContentObservers(android.net.Uri.parse("content://sms")).size());
    }

    /** A call with a lead ends: the observer writes the lead's name and type into the phone's call log. */
    @Test
    public void callLogObserverLabelsALeadsCall() {
        leadSyncedOnDesktop();
        // The phone's call log gets the call (newest first) and tells its observers.
        org.robolectric.fakes.RoboCursor calls = new org.robolectric.fakes.RoboCursor();
        calls.setColumnNames(java.util.Arrays.asList(CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.TYPE));
        calls.setResults(new Object[][]{{31L, "4155550199", CallLog.Calls.OUTGOING_TYPE}});
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        resolver.setCursor(CallLog.Calls.CONTENT_URI, calls);
        app.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        AtomicReference<ShadowContentResolver.UpdateStatement> labelled = new AtomicReference<>();
        assertTrue(TestApp.waitFor(() -> {
            for (ShadowContentResolver.UpdateStatement update : resolver.getUpdateStatements()) {
                if (CallLog.Calls.CONTENT_URI.equals(update.getUri())) {
                    labelled.set(update);
                }
            }
            return labelled.get() != null;
        }));
        assertEquals("Eve Lee (Buyer)", labelled.get().getContentValues().getAsString("geocoded_location"));
        assertTrue(java.util.Arrays.asList(labelled.get().getSelectionArgs()).contains("4155550199"));
    }

    /** Texts with a lead in the phone's own messaging app (one sent, one received) go to the lead's timeline. */
    @Test
    public void smsWithALeadGoesToItsTimeline() {
        leadSyncedOnDesktop();
        org.robolectric.fakes.RoboCursor sent = new org.robolectric.fakes.RoboCursor();
        sent.setColumnNames(java.util.Arrays.asList("_id", "address", "type"));
        sent.setResults(new Object[][]{{57L, "(415) 555-0199", 2}});
        shadowOf(app.getContentResolver()).setCursor(android.net.Uri.parse("content://sms/sent/57"), sent);
        org.robolectric.fakes.RoboCursor received = new org.robolectric.fakes.RoboCursor();
        received.setColumnNames(java.util.Arrays.asList("_id", "address", "type"));
        received.setResults(new Object[][]{{58L, "415-555-0199", 1}});
        shadowOf(app.getContentResolver()).setCursor(android.net.Uri.parse("content://sms/58"), received);
        app.getContentResolver().notifyChange(android.net.Uri.parse("content://sms/57"), null);
        app.getContentResolver().notifyChange(android.net.Uri.parse("content://sms/58"), null);
        Map<String, Object> lead = LeadDetailEndpoints.leads(backend.accounts.get(TestApp.ACCOUNT)).get(9401L);
        assertTrue(TestApp.waitFor(() -> lead.get("activities") != null && ((java.util.List<?>) lead.get("activities")).size() >= 2));
        TestApp.settle();
        java.util.List<Map<String, Object>> activities = (java.util.List<Map<String, Object>>) lead.get("activities");
        assertEquals(2, activities.size());
        java.util.Set<Object> kinds = new java.util.HashSet<>();
        for (Map<String, Object> activity : activities) {
            kinds.add(activity.get("sponsorLabel"));
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(1, 2)), kinds);
    }

    /** The phone dials out: the phone receiver hands the number (digits only) to the call-logging service. */
    @Test
    public void outgoingCallStartsTheCallLoggingService() {
        app.sendBroadcast(new Intent("android.intent.action.NEW_OUTGOING_CALL").setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "(415) 555-0199"));
        AtomicReference<Intent> logging = new AtomicReference<>();
        assertTrue(TestApp.waitFor(() -> {
            for (Intent started = shadowOf(app).getNextStartedService(); started != null && logging.get() == null;
                    started = shadowOf(app).getNextStartedService()) {
                if (started.getComponent() != null && com.meltavex.estate.android.people.lead.timeline.detail.logcall.LogCallOutService.class.getName()
                        .equals(started.getComponent().getClassName())) {
                    logging.set(started);
                }
            }
            return logging.get() != null;
        }));
        assertEquals("4155550199", logging.get().getStringExtra("call_number"));
    }

    /** A lead rings: the phone-state listener shows the lead's name over the incoming-call screen. */
    @Test
    public void ringingLeadShowsTheCallerOverlay() {
        // WorkManager's start-up provider, which a device runs as the process starts (the phone's idle state queues the call-log worker).
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        leadSyncedOnDesktop();
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        // A new process has not registered its phone-state listener yet.
        com.meltavex.estate.android.service.CustomePhoneStateListener.getInstance().setListening(false);
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").setPackage(app.getPackageName()));
        TestApp.idle();
        android.telephony.TelephonyManager phone = (android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING, "4155550199");
        android.view.WindowManager windows = (android.view.WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        assertTrue(TestApp.waitFor(() -> {
            for (android.view.View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews()) {
                if (TransactionJobsTest.texts(view).contains("Eve Lee (Buyer)")) {
                    return true;
                }
            }
            return false;
        }));
    }

    /** The sync alarm the desktop set (the one whose intent carries the sync action), or null. */
    ShadowAlarmManager.ScheduledAlarm syncAlarm() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if ("com.meltavex.estate.android.action_alarm_trigger_sync".equals(intent.getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** The lead the app's caller lookup finds for a number (null when none). */
    LeadPhoneInfo lookUp(String number) {
        AtomicReference<LeadPhoneInfo> found = new AtomicReference<>();
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        try {
            ((LeadPhoneDAO) com.meltavex.estate.deprecate.dao.DAOFactory.getInstance()
                    .getDAO(com.meltavex.estate.deprecate.dao.DAOFactory.DAOTYPE.LEADPHONE))
                    .queryLeadPhoneByNumber(app, number, info -> {
                        found.set(info);
                        done.countDown();
                    });
            done.await(5, java.util.concurrent.TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return found.get();
    }

    Map<String, Object> putLead(long id, String first, String phone) {
        Map<String, Object> lead = new LinkedHashMap<>();
        lead.put("leadId", id);
        lead.put("firstName", first);
        lead.put("lastName", "Lee");
        lead.put("phone", phone);
        LeadDetailEndpoints.putLead(backend.accounts.get(TestApp.ACCOUNT), lead);
        return lead;
    }

    void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A network change within six hours of the last sync starts none; the alarm still does. */
    @Test
    public void networkChangeSoonAfterASyncDoesNotSyncAgain() throws Exception {
        putLead(9201L, "Ann", "4155550177");
        onWifi();
        Intent alarm = new Intent(app, AlarmBroadcastReceiver.class).setAction("com.meltavex.estate.android.action_alarm_trigger_sync");
        app.sendBroadcast(alarm);
        TestApp.await("the first sync", () -> lookUp("4155550177") != null);
        putLead(9202L, "Bea", "4155550188");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
        for (int i = 0; i < 20; i++) {
            TestApp.idle();
            Thread.sleep(100);
        }
        assertEquals(null, lookUp("4155550188"));
        app.sendBroadcast(alarm);
        TestApp.await("the next alarm's sync", () -> lookUp("4155550188") != null);
    }

    /** The alarm and a network change (last sync over six hours ago) arriving together start one sync: each number is stored once. */
    @Test
    public void alarmAndNetworkChangeTogetherSyncOnce() throws Exception {
        putLead(9301L, "Cy", "4155550166");
        onWifi();
        app.sendBroadcast(new Intent(app, AlarmBroadcastReceiver.class).setAction("com.meltavex.estate.android.action_alarm_trigger_sync"));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
        assertTrue(TestApp.waitFor(() -> lookUp("4155550166") != null && !DialerDataManager.INSTANCE.getIsRunning()));
        TestApp.settle();
        try (android.database.Cursor rows = app.getContentResolver().query(com.meltavex.estate.deprecate.model.LeadPhoneModel.getInstance().getUri(),
                null, "leadid = ?", new String[]{"9301"}, null)) {
            assertEquals(1, rows.getCount());
        }
    }

    @Test
    public void desktopAlarmSyncsLeadPhonesForTheCallerLookup() {
        Map<String, Object> lead = new LinkedHashMap<>();
        lead.put("leadId", 9101L);
        lead.put("firstName", "Ann");
        lead.put("lastName", "Lee");
        lead.put("phone", "4155550177");
        LeadDetailEndpoints.putLead(backend.accounts.get(TestApp.ACCOUNT), lead);
        // The phone is on Wi-Fi (the sync runs only there).
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildActivity(NewDesktopActivity.class, new Intent(app, NewDesktopActivity.class)).setup();
        TestApp.idle();
        ShadowAlarmManager.ScheduledAlarm alarm = syncAlarm();
        assertNotNull("the desktop set no sync alarm", alarm);
        assertEquals(6 * 60 * 60 * 1000L, alarm.interval);
        try {
            alarm.operation.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        TestApp.await("the lead's number found by the caller lookup", () -> lookUp("4155550177") != null);
        LeadPhoneInfo info = lookUp("4155550177");
        assertEquals(9101L, info.leadId);
        assertEquals("Ann", info.firstName);
    }
}
