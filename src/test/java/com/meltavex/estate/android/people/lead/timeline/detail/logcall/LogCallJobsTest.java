package com.meltavex.estate.android.people.lead.timeline.detail.logcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import server.BackendServer;
import server.LeadDetailEndpoints;
import server.LeadMoreEndpoints;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class LogCallJobsTest {
    BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signIn();
        LeadDetailJobsTest.putLead(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    BackendServer.Account account() {
        return backend.accounts.get(TestApp.ACCOUNT);
    }

    @Test
    public void logsCallFromLogCallDialog() {
        TerminalIAcitvity host = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        // The lead's Timeline tab is open while the call is logged.
        ((TabLayout) host.findViewById(R.id.lead_tab_item_tab_layout)).getTabAt(1).select();
        TestApp.idle();
        BaseFragment leadPage = ((BaseActivity) host).getCurrentFragment();
        // As the lead page's call button does once the call is placed (result 1).
        LogCallUtil.logCall(leadPage, LeadDetailJobsTest.LEAD_ID, "Dana Buyer", "4155550123", 1);
        TestApp.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LogCallDialog);
        TestApp.press(dialog.findViewById(R.id.timeline_log_call_outcome_voicemail));
        ((EditText) dialog.findViewById(R.id.timeline_log_call_extra_des)).setText("Left a message about the loft");
        TestApp.press(LeadDetailJobsTest.findByText(dialog.getWindow().getDecorView(), "Save"));
        TestApp.waitFor(() -> !dialog.isShowing());

        List<?> activities = (List<?>) LeadDetailEndpoints.leads(account()).get(LeadDetailJobsTest.LEAD_ID).get("activities");
        assertEquals(1, activities.size());
        Map<?, ?> call = (Map<?, ?>) activities.get(0);
        assertEquals(21, call.get("activityType"));
        assertEquals(host.getString(R.string.timeline_log_call_op_vomail), call.get("outcome"));
        assertEquals("Left a message about the loft", call.get("activityContent"));
        assertEquals("4155550123", call.get("callNumber"));
        // The open timeline shows the call logged.
        assertTrue(TestApp.waitFor(() -> {
            TestApp.frame(host);
            return LeadDetailJobsTest.findByText(host.findViewById(R.id.time_line_full_list_rv), "Alex Agent called Dana Buyer: Left Voicemail") != null;
        }));
    }

    @Test
    public void savesCallResultFromTimeline() throws Exception {
        Map<String, Object> record = LeadMoreEndpoints.putCall(account(), LeadDetailJobsTest.LEAD_ID, "4155550123", "4155550100");
        TerminalIAcitvity host = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        TabLayout tabs = host.findViewById(R.id.lead_tab_item_tab_layout);
        tabs.getTabAt(1).select();
        TestApp.idle();
        String view = host.getString(R.string.time_line_view_call_result);
        TestApp.waitFor(() -> LeadDetailJobsTest.findByText(host.findViewById(R.id.time_line_full_list_rv), view) != null);
        TestApp.press(LeadDetailJobsTest.findByText(host.findViewById(R.id.time_line_full_list_rv), view));
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialerCallResultDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestApp.press(dialog.findViewById(R.id.dialer_outcome_voice_message));
        ((EditText) dialog.findViewById(R.id.edt_dialer_note)).setText("Call back Friday");
        TestApp.press(LeadDetailJobsTest.findByText(dialog.getWindow().getDecorView(), "Save"));
        TestApp.waitFor(() -> record.get("outcome") != null);

        assertEquals(host.getString(R.string.dialer_outcome_voice_message), record.get("outcome"));
        assertEquals("Call back Friday", record.get("note"));

        // Opened again, the call's result shows the outcome saved.
        assertTrue(TestApp.waitFor(() -> !dialog.isShowing()));
        TestApp.press(LeadDetailJobsTest.findByText(host.findViewById(R.id.time_line_full_list_rv), view));
        assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof DialerCallResultDialog));
        Dialog reopened = ShadowDialog.getLatestDialog();
        assertTrue(reopened.findViewById(R.id.dialer_outcome_voice_message).isSelected());
        assertTrue(!reopened.findViewById(R.id.dialer_outcome_talked).isSelected());
        assertEquals("Call back Friday", ((EditText) reopened.findViewById(R.id.edt_dialer_note)).getText().toString());
    }

    /** A call result dialog whose page goes under it, or that comes once its page has finished, keeps no call-state receiver. */
    @Test
    public void callResultDialogOfAGonePageKeepsNoReceiver() {
        TerminalIAcitvity host = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        android.content.Intent call = new android.content.Intent("com.meltavex.estate.android.out_going_call_action");
        java.util.function.LongSupplier receivers = () -> org.robolectric.Shadows.shadowOf(host.getApplication()).getReceiversForIntent(call)
                .stream().filter(r -> r.getClass().getName().startsWith(DialerCallResultDialog.class.getName())).count();
        DialerCallResultDialog shown = new DialerCallResultDialog(host, false, LeadDetailJobsTest.LEAD_ID, "Dana Buyer", 1L, false);
        shown.populateCallRecord();
        shown.show();
        TestApp.idle();
        assertEquals(1, receivers.getAsLong());
        // The page finishes; destroyed, it loses the windows it leaves, as the framework removes them.
        host.finish();
        host.getWindowManager().removeViewImmediate(shown.getWindow().getDecorView());
        assertTrue(shown.isDismissed);
        // A result that comes after the page has finished shows no dialog.
        DialerCallResultDialog late = new DialerCallResultDialog(host, false, LeadDetailJobsTest.LEAD_ID, "Dana Buyer", 2L, false);
        late.populateCallRecord();
        late.show();
        assertTrue(!late.isShowing());
        assertEquals(0, receivers.getAsLong());
    }

    @Test
    public void phoneGoingIdleLogsTheCallThroughTheWorker() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Map<String, Object> lead = LeadDetailEndpoints.leads(backend.accounts.get(TestApp.ACCOUNT)).get(LeadDetailJobsTest.LEAD_ID);
        Map<String, Object> phone = new java.util.LinkedHashMap<>();
        phone.put("phone", "4155550123");
        ((List<Object>) lead.computeIfAbsent("phoneList", k -> new java.util.concurrent.CopyOnWriteArrayList<>())).add(phone);
        // A device names the application's process after the package (the manifest names no other);
        // Robolectric leaves it unset, and WorkManager runs work in-process only in that process.
        app.getApplicationInfo().processName = app.getPackageName();
        // A new process has no WorkManager yet, nor a record of start-up initializers run (an earlier
        // test's WorkManager is bound to its own application).
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.work.impl.WorkManagerImpl.class, "sDelegatedInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.startup.AppInitializer.class, "sInstance", null);
        // WorkManager's start-up provider, which a device runs as the process starts.
        org.robolectric.Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        // The phone dials the lead (the outgoing-call receiver hands the number to this service) ...
        android.content.Intent dialled = new android.content.Intent(app, LogCallOutService.class).putExtra("call_number", "(415) 555-0123");
        org.robolectric.Robolectric.buildService(LogCallOutService.class, dialled).create().get().onHandleIntent(dialled);
        // ... and hangs up: the phone state listener tells the idle receiver.
        com.meltavex.estate.android.service.CustomePhoneStateListener.getInstance().onCallStateChanged(0, "");
        TestApp.idle();

        // The idle receiver queued the worker; WorkManager runs it, and it logs the kept call on the lead.
        List<Object> activities = (List<Object>) lead.computeIfAbsent("activities", k -> new java.util.concurrent.CopyOnWriteArrayList<>());
        TestApp.waitFor(() -> !activities.isEmpty(), 20);
        List<androidx.work.WorkInfo> run = androidx.work.WorkManager.getInstance(app).getWorkInfosByTag(LogCallIdleWorker.class.getName()).get();
        assertEquals(androidx.work.WorkInfo.State.SUCCEEDED, run.get(0).getState());
        assertEquals("(415) 555-0123", ((Map<?, ?>) activities.get(0)).get("callNumber"));
        List<LogOutgoingCallModel> kept = com.meltavex.estate.android.core.SettingManager.getInstance().getOutgoingCallLogCache();
        assertTrue(kept == null || kept.isEmpty());
        // The lead's timeline shows the call.
        TerminalIAcitvity host = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        ((TabLayout) host.findViewById(R.id.lead_tab_item_tab_layout)).getTabAt(1).select();
        TestApp.idle();
        assertTrue(TestApp.waitFor(() -> LeadDetailJobsTest.findByText(host.findViewById(R.id.time_line_full_list_rv), "Alex Agent called Dana Buyer") != null));
    }
}
