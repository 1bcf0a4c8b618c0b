package com.meltavex.estate.android.people.lead.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EditAppointmentJobsTest {
    BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        // An account with a texting number: the editor offers the reminder rows.
        backend.accounts.get(TestApp.ACCOUNT).data.put("virtualNumber", "+13125550100");
        TestApp.signIn();
        LeadDetailJobsTest.putLead(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void addsAppointmentForLead() {
        // The agent has linked Gmail and Outlook's calendar, not Google's.
        server.MoreEndpoints.googleScopes(backend.accounts.get(TestApp.ACCOUNT)).add("gmail");
        backend.accounts.get(TestApp.ACCOUNT).data.put("outlookCalendar", true);
        TestApp.openDesktop();
        TerminalIAcitvity leadPage = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        // As the lead page's add sheet opens it (from type 1, request code 9).
        EditAppointmentFragment.startForResult(leadPage, LeadDetailJobsTest.LEAD_ID, null, 1, 9);
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(leadPage).getNextStartedActivity()).setup().get();
        TestApp.idle();
        TestApp.frame(page);
        // With Outlook's calendar linked, Google Calendar's switch can't be turned on: a tap leaves it off.
        com.meltavex.estate.android.view.SlipButton google = page.findViewById(R.id.google_calendar_sbtn);
        TestApp.tap(google);
        assertFalse(google.isChecked());
        ((EditText) page.findViewById(R.id.title_ev)).setText("House tour");
        TestApp.idle();
        pickAgent(page);
        TestApp.press(page.findViewById(R.id.reminder_tv));
        TestApp.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "by SMS");
        View add = LeadDetailJobsTest.findByText(page.getWindow().getDecorView(), page.getString(R.string.add));
        TestApp.waitFor(add::isEnabled);
        TestApp.press(add);
        TestApp.waitFor(() -> !appointments().isEmpty());
        List<Map<String, Object>> saved = appointments();
        assertEquals(1, saved.size());
        assertEquals("House tour", saved.get(0).get("description"));
        assertEquals(LeadDetailJobsTest.LEAD_ID, ((Number) saved.get(0).get("leadId")).longValue());
        assertEquals(2, saved.get(0).get("reminderType"));
    }

    @Test
    public void editsAppointmentFromToDosTab() {
        Map<String, Object> fields = new java.util.LinkedHashMap<>();
        fields.put("leadId", LeadDetailJobsTest.LEAD_ID);
        fields.put("taskType", 7);
        fields.put("description", "House tour");
        fields.put("deadline", System.currentTimeMillis() + 86400000L);
        fields.put("endTime", System.currentTimeMillis() + 90000000L);
        Map<String, Object> stored = server.ChimeEndpoints.putTask(backend.accounts.get(TestApp.ACCOUNT), fields);
        // The lead's agent and its lender, each in a role of the lead.
        List<Map<String, Object>> assignees = new ArrayList<>();
        for (String[] member : new String[][]{{"1", "Alex", "Agent"}, {"2", "Bo", "Lender"}}) {
            Map<String, Object> assignee = new java.util.LinkedHashMap<>();
            assignee.put("role", Integer.parseInt(member[0]));
            assignee.put("firstName", member[1]);
            assignee.put("lastName", member[2]);
            assignee.put("roleDesc", member[2]);
            assignees.add(assignee);
        }
        server.LeadDetailEndpoints.leads(backend.accounts.get(TestApp.ACCOUNT)).get(LeadDetailJobsTest.LEAD_ID).put("leadAssigneeList", assignees);
        TerminalIAcitvity page = openFromToDos("House tour");
        EditText title = page.findViewById(R.id.title_ev);
        assertEquals("House tour", title.getText().toString());
        title.setText("Second house tour");
        TestApp.idle();
        pickAgent(page, 1);
        // A reminder by call, for the lender: once saved, the appointment opened again shows both.
        TestApp.press(page.findViewById(R.id.reminder_tv));
        TestApp.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "by Call");
        View done = LeadDetailJobsTest.findByText(page.getWindow().getDecorView(), page.getString(R.string.done));
        TestApp.waitFor(done::isEnabled);
        TestApp.press(done);
        TestApp.waitFor(() -> "Second house tour".equals(stored.get("description")));
        assertEquals("Second house tour", stored.get("description"));
        assertEquals(1, appointments().size());
        TerminalIAcitvity again = openFromToDos("Second house tour");
        assertEquals("by Call", ((android.widget.TextView) again.findViewById(R.id.reminder_tv)).getText().toString());
        assertEquals("Bo Lender", ((android.widget.TextView) again.findViewById(R.id.agent_tv)).getText().toString());
    }

    /** Opens the lead's page on its To-dos tab and the editor of the appointment row showing the text, through the row's menu. */
    private static TerminalIAcitvity openFromToDos(String text) {
        TerminalIAcitvity leadPage = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        ((com.google.android.material.tabs.TabLayout) leadPage.findViewById(R.id.lead_tab_item_tab_layout)).getTabAt(2).select();
        TestApp.idle();
        View list = leadPage.findViewById(R.id.recycler_To_Dos);
        TestApp.waitFor(() -> LeadDetailJobsTest.findByText(list, text) != null);
        View row = LeadDetailJobsTest.findByText(list, text);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        TestApp.press(row);
        android.widget.ListView items = (android.widget.ListView) LeadDetailJobsTest.findByClass(
                org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class, v -> true);
        items.performItemClick(items.getChildAt(0), 0, 0);
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class,
                shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        TestApp.idle();
        TestApp.frame(page);
        return page;
    }

    /** Picks who the appointment is for, as a person does before saving: the Assigned-to row, its first choice. */
    private static void pickAgent(TerminalIAcitvity page) {
        pickAgent(page, 0);
    }

    private static void pickAgent(TerminalIAcitvity page, int choice) {
        TestApp.press(page.findViewById(R.id.agent_tv));
        TestApp.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.meltavex.estate.android.view.EstateDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        ((com.meltavex.estate.android.view.EstateDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).dialogList.performItemClick(null, choice, 0);
        TestApp.idle();
    }

    /** The account's appointments (tasks of type 7) as the stand-in stores them. */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> appointments() {
        List<Map<String, Object>> found = new ArrayList<>();
        Map<Long, Map<String, Object>> tasks = (Map<Long, Map<String, Object>>) backend.accounts.get(TestApp.ACCOUNT).data.get("chimeTasks");
        if (tasks != null) {
            for (Map<String, Object> task : tasks.values()) {
                if (Integer.valueOf(7).equals(task.get("taskType"))) {
                    found.add(task);
                }
            }
        }
        return found;
    }
}
