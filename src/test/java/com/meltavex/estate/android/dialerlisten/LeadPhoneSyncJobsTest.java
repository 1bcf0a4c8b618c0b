package com.meltavex.estate.android.dialerlisten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import server.BackendServer;
import server.LeadDetailEndpoints;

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
        backend.stop();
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
        TransactionJobsTest.await("the first sync", () -> lookUp("4155550177") != null);
        putLead(9202L, "Bea", "4155550188");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
        for (int i = 0; i < 20; i++) {
            TestApp.idle();
            Thread.sleep(100);
        }
        assertEquals(null, lookUp("4155550188"));
        app.sendBroadcast(alarm);
        TransactionJobsTest.await("the next alarm's sync", () -> lookUp("4155550188") != null);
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
        TransactionJobsTest.await("the lead's number found by the caller lookup", () -> lookUp("4155550177") != null);
        LeadPhoneInfo info = lookUp("4155550177");
        assertEquals(9101L, info.leadId);
        assertEquals("Ann", info.firstName);
    }
}
