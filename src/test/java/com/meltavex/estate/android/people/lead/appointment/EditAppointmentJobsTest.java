package com.meltavex.estate.android.people.lead.appointment;

import static org.junit.Assert.assertEquals;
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
        TestApp.signIn();
        LeadDetailJobsTest.putLead(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void addsAppointmentForLead() {
        TerminalIAcitvity leadPage = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        // As the lead page's add sheet opens it (from type 1, request code 9).
        EditAppointmentFragment.startForResult(leadPage, LeadDetailJobsTest.LEAD_ID, null, 1, 9);
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(leadPage).getNextStartedActivity()).setup().get();
        TestApp.idle();
        TestApp.frame(page);
        ((EditText) page.findViewById(R.id.title_ev)).setText("House tour");
        TestApp.idle();
        pickAgent(page);
        View add = LeadDetailJobsTest.findByText(page.getWindow().getDecorView(), page.getString(R.string.add));
        TestApp.waitFor(add::isEnabled);
        TestApp.press(add);
        TestApp.waitFor(() -> !appointments().isEmpty());
        List<Map<String, Object>> saved = appointments();
        assertEquals(1, saved.size());
        assertEquals("House tour", saved.get(0).get("description"));
        assertEquals(LeadDetailJobsTest.LEAD_ID, ((Number) saved.get(0).get("leadId")).longValue());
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
        TerminalIAcitvity leadPage = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        ((com.google.android.material.tabs.TabLayout) leadPage.findViewById(R.id.lead_tab_item_tab_layout)).getTabAt(2).select();
        TestApp.idle();
        View list = leadPage.findViewById(R.id.recycler_To_Dos);
        TestApp.waitFor(() -> LeadDetailJobsTest.findByText(list, "House tour") != null);
        View row = LeadDetailJobsTest.findByText(list, "House tour");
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
        EditText title = page.findViewById(R.id.title_ev);
        assertEquals("House tour", title.getText().toString());
        title.setText("Second house tour");
        TestApp.idle();
        pickAgent(page);
        View done = LeadDetailJobsTest.findByText(page.getWindow().getDecorView(), page.getString(R.string.done));
        TestApp.waitFor(done::isEnabled);
        TestApp.press(done);
        TestApp.waitFor(() -> "Second house tour".equals(stored.get("description")));
        assertEquals("Second house tour", stored.get("description"));
        assertEquals(1, appointments().size());
    }

    /** Picks who the appointment is for, as a person does before saving: the Assigned-to row, its first choice. */
    private static void pickAgent(TerminalIAcitvity page) {
        TestApp.press(page.findViewById(R.id.agent_tv));
        TestApp.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.meltavex.estate.android.view.EstateDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        ((com.meltavex.estate.android.view.EstateDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).dialogList.performItemClick(null, 0, 0);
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
