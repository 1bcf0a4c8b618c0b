package com.meltavex.estate.android.people.lead.timeline.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LeadToDosJobsTest {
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

    /** Adds a task through the app's call, opens the lead's to-dos tab and returns the task's row text. */
    View openToDosWithTask(String content) {
        AtomicBoolean saved = new AtomicBoolean();
        ServiceProvider.addLeadTask(new INetResponse() {
            @Override
            protected void handleResult(INetRequest request, JsonValue result) {
                saved.set(true);
            }
        }, LeadDetailJobsTest.LEAD_ID, content);
        TestApp.waitFor(saved::get);
        return openToDosShowing(content);
    }

    /** Opens the lead's to-dos tab and returns the text of the row that shows content. */
    View openToDosShowing(String content) {
        TerminalIAcitvity host = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        TabLayout tabs = host.findViewById(R.id.lead_tab_item_tab_layout);
        tabs.getTabAt(2).select();
        TestApp.idle();
        androidx.recyclerview.widget.RecyclerView list = host.findViewById(R.id.recycler_To_Dos);
        // The task rows follow the header and the appointments' row, past the screen's end:
        // scroll down, as the user does.
        TestApp.waitFor(() -> {
            TestApp.frame(host);
            if (LeadDetailJobsTest.findByText(list, content) != null) {
                return true;
            }
            list.scrollBy(0, 400);
            return false;
        });
        return LeadDetailJobsTest.findByText(list, content);
    }

    @Test
    public void toDosTabListsTheLeadsTasks() {
        assertNotNull(openToDosWithTask("Send the school report"));
    }

    /** The Smart Plans row counts the lead's running plans (one of its two is paused). */
    @Test
    public void smartPlansRowCountsTheLeadsRunningPlans() {
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        server.LeadMoreEndpoints.putSmartPlan(account, LeadDetailJobsTest.LEAD_ID, "New buyer follow-up", "Intro email");
        server.LeadMoreEndpoints.putSmartPlan(account, LeadDetailJobsTest.LEAD_ID, "Open house", "Thank you").put("state", 3);
        View status = ((View) openToDosShowing("Smart Plans").getParent()).findViewById(R.id.add_action_plan);
        TestApp.waitFor(() -> "1 active".contentEquals(((android.widget.TextView) status).getText()));
        assertEquals("1 active", ((android.widget.TextView) status).getText().toString());
        TestApp.shownOnScreen(status);
    }

    @Test
    public void finishesTaskFromItsRow() {
        View name = openToDosWithTask("Send the school report");
        View row = (View) name.getParent();
        while (row.findViewById(R.id.cb_task_check) == null) {
            row = (View) row.getParent();
        }
        TestApp.press(row.findViewById(R.id.cb_task_check));
        Map<String, Object> task = tasks().get(0);
        TestApp.waitFor(() -> Boolean.TRUE.equals(task.get("finishFlag")));
        assertEquals(true, task.get("finishFlag"));
    }

    /** The stand-in stores an hour's appointment of the lead, starting at the given time. */
    Map<String, Object> putAppointment(long start) {
        Map<String, Object> fields = new java.util.LinkedHashMap<>();
        fields.put("leadId", LeadDetailJobsTest.LEAD_ID);
        fields.put("taskType", 7);
        fields.put("description", "Tour 12 Elm Street");
        fields.put("deadline", start);
        fields.put("endTime", start + 3_600_000L);
        return server.ChimeEndpoints.putTask(backend.accounts.get(TestApp.ACCOUNT), fields);
    }

    @Test
    public void finishesAppointmentFromItsRow() {
        Map<String, Object> appointment = putAppointment(System.currentTimeMillis() + 86_400_000L);
        View row = openToDosShowing("Tour 12 Elm Street");
        while (row.findViewById(R.id.cb_appointment_check) == null) {
            row = (View) row.getParent();
        }
        // The agent the appointment is assigned to.
        assertNotNull(LeadDetailJobsTest.findByText(row, "Alex Agent"));
        // The To-dos tab counts the open appointment; finishing it leaves none.
        android.widget.TextView count = ((TabLayout) row.getRootView().findViewById(R.id.lead_tab_item_tab_layout)).getTabAt(2).getCustomView().findViewById(R.id.tv_lead_tab_item_num);
        assertEquals("1", count.getText().toString());
        TestApp.press(row.findViewById(R.id.cb_appointment_check));
        TestApp.waitFor(() -> Boolean.TRUE.equals(appointment.get("finishFlag")));
        assertEquals(true, appointment.get("finishFlag"));
        TestApp.waitFor(() -> !count.isShown());
        assertEquals(View.GONE, count.getVisibility());
    }

    /** Today's appointment and a showing request, deleted on the lead's To-dos tab opened over the desktop, leave the home tab's cards. */
    @Test
    public void deletedAppointmentAndRequestLeaveTheHomeCards() {
        java.util.Calendar lateToday = java.util.Calendar.getInstance();
        lateToday.set(java.util.Calendar.HOUR_OF_DAY, 23);
        lateToday.set(java.util.Calendar.MINUTE, 0);
        putAppointment(lateToday.getTimeInMillis());
        Map<String, Object> request = putAppointment(lateToday.getTimeInMillis());
        request.put("taskType", 8);
        request.put("description", "See 12 Oak St");
        View desktop = TestApp.openDesktop().getWindow().getDecorView();
        android.widget.TextView appointments = desktop.findViewById(R.id.chime_appointments_view).findViewById(R.id.appointment_count);
        android.widget.TextView requests = desktop.findViewById(R.id.chime_showing_requests_view).findViewById(R.id.appointment_count);
        TestApp.waitFor(() -> "1".contentEquals(appointments.getText()) && "1".contentEquals(requests.getText()));
        assertEquals("1", appointments.getText().toString());
        assertEquals("1", requests.getText().toString());
        View row = openToDosShowing("See 12 Oak St");
        View page = row.getRootView();
        while (row.findViewById(R.id.more_tag) == null) {
            row = (View) row.getParent();
        }
        TestApp.press(row.findViewById(R.id.more_tag));
        TestApp.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete this request");
        TestApp.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
        // The list reloads without the request: its appointments' row stands at the top.
        androidx.recyclerview.widget.RecyclerView list = page.findViewById(R.id.recycler_To_Dos);
        list.scrollToPosition(0);
        TestApp.waitFor(() -> {
            TestApp.drawAtPhoneSize(page);
            return LeadDetailJobsTest.findByText(list, "Tour 12 Elm Street") != null;
        });
        TestApp.tap(page, "Tour 12 Elm Street");
        TestApp.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete Appointment");
        TestApp.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
        // The requests card hides with no request left.
        TestApp.waitFor(() -> tasks().isEmpty() && appointments.length() == 0 && !requests.isShown());
        assertTrue(tasks().isEmpty());
        assertEquals("", appointments.getText().toString());
        assertFalse(requests.isShown());
    }

    /** A call task due today, deleted on the lead's To-dos tab opened over the desktop, leaves the home tab's follow-ups. */
    @Test
    public void deletedTaskLeavesTheHomeFollowUps() {
        Map<String, Object> task = putAppointment(System.currentTimeMillis());
        task.put("taskType", 1);
        task.put("description", "Call about the offer");
        View follow = TestApp.openDesktop().findViewById(R.id.chime_follow_ups_list);
        assertTrue(TestApp.waitFor(() -> TestApp.findText(follow, "Call about the offer") != null));
        TestApp.tap(openToDosShowing("Call about the offer").getRootView(), "Call about the offer");
        TestApp.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete Task");
        TestApp.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
        assertTrue(TestApp.waitFor(() -> tasks().isEmpty() && TestApp.findText(follow, "Call about the offer") == null));
    }

    /** The account's tasks as the stand-in stores them. */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> tasks() {
        return new java.util.ArrayList<>(((Map<Long, Map<String, Object>>) backend.accounts.get(TestApp.ACCOUNT).data.get("chimeTasks")).values());
    }
}
