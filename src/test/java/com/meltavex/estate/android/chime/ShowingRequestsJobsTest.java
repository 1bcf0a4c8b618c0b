package com.meltavex.estate.android.chime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import server.BackendServer;
import server.ChimeEndpoints;

@RunWith(RobolectricTestRunner.class)
public class ShowingRequestsJobsTest {
    static final int SHOWING_REQUEST = 8;
    BackendServer backend;
    BackendServer.Account account;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signIn();
        account = backend.accounts.get(TestApp.ACCOUNT);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private Map<String, Object> putRequest(int taskType, String desc) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("taskType", taskType);
        fields.put("description", desc);
        fields.put("leadId", 901L);
        fields.put("leadFirstName", "Rita");
        fields.put("leadLastName", "Hall");
        fields.put("deadline", System.currentTimeMillis() + 86400000L);
        return ChimeEndpoints.putTask(account, fields);
    }

    /** As the home tab's showing-requests card does (ShowingRequestsView). */
    private TerminalIAcitvity open() {
        Application app = RuntimeEnvironment.getApplication();
        ShowingRequestsFragment.start(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowingRequestsFragment.class.getName(), started.getStringExtra("the_show_fragment"));
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, started).setup().get();
        TestApp.frame(page);
        return page;
    }

    /** The first laid-out row that shows a showing request. */
    private static android.view.View row(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.showing_request_desc_tv) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void listsPendingShowingRequests() {
        putRequest(SHOWING_REQUEST, "See 12 Oak St");
        putRequest(1, "Call back");
        TerminalIAcitvity page = open();
        RecyclerView list = page.findViewById(R.id.chime_lv);
        TestApp.waitFor(() -> row(list) != null);
        android.view.View row = row(list);
        assertNotNull(row);
        assertEquals("See 12 Oak St", ((TextView) row.findViewById(R.id.showing_request_desc_tv)).getText().toString());
        assertEquals("Rita Hall", ((TextView) row.findViewById(R.id.showing_request_from_tv)).getText().toString());
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            rows += list.getChildAt(i).findViewById(R.id.showing_request_desc_tv) != null ? 1 : 0;
        }
        assertEquals("only the showing request, not the call task", 1, rows);
    }

    @Test
    public void acceptingARequestOpensTheAppointmentEditor() {
        putRequest(SHOWING_REQUEST, "See 12 Oak St");
        TerminalIAcitvity page = open();
        RecyclerView list = page.findViewById(R.id.chime_lv);
        TestApp.waitFor(() -> row(list) != null);
        TestApp.press(row(list).findViewById(R.id.more_img));
        TestApp.idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView actions = dialog.findViewById(R.id.dialog_list);
        assertEquals(4, actions.getAdapter().getCount());
        actions.performItemClick(actions.getAdapter().getView(3, null, actions), 3, 3);
        TestApp.idle();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(com.meltavex.estate.android.people.lead.appointment.EditAppointmentFragment.class.getName(),
                started.getStringExtra("the_show_fragment"));
    }

    @Test
    public void deletingARequestAsksFirstThenRemovesItOnTheServerAndTheList() {
        Map<String, Object> request = putRequest(SHOWING_REQUEST, "See 12 Oak St");
        TerminalIAcitvity page = open();
        RecyclerView list = page.findViewById(R.id.chime_lv);
        TestApp.waitFor(() -> row(list) != null);
        TestApp.press(row(list).findViewById(R.id.more_img));
        TestApp.idle();
        TestApp.press(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.delete));
        TestApp.idle();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("nothing is deleted before the confirmation", 1, ChimeEndpoints.tasksOf(account).size());
        TestApp.press(confirm.findViewById(R.id.ok));
        TestApp.waitFor(() -> row(list) == null);
        assertEquals(0, ChimeEndpoints.tasksOf(account).size());
        assertEquals(null, row(list));
    }
}
