package com.meltavex.estate.android.chime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import server.BackendServer;
import server.ChimeEndpoints;

@RunWith(RobolectricTestRunner.class)
public class TasksAndApptsJobsTest {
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

    private Map<String, Object> putTask(int taskType, String desc, long deadline) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("taskType", taskType);
        fields.put("description", desc);
        fields.put("leadId", 902L);
        fields.put("leadFirstName", "Tom");
        fields.put("leadLastName", "Reed");
        fields.put("deadline", deadline);
        return ChimeEndpoints.putTask(account, fields);
    }

    private static long todayAt(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** As the home tab's tasks card does (TasksView). */
    private TerminalIAcitvity open(int type) {
        Application app = RuntimeEnvironment.getApplication();
        TasksAndApptsFragment.launch(app, type);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TasksAndApptsFragment.class.getName(), started.getStringExtra("the_show_fragment"));
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, started).setup().get();
        ShowingRequestsJobsTest.frame(page);
        return page;
    }

    private static View row(RecyclerView list, String text) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.task_content);
            if (content != null && text.equals(content.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void todaysTasksAreListedAndFinishingOneStoresIt() {
        Map<String, Object> call = putTask(1, "Call about the offer", todayAt(23));
        putTask(7, "Showing at noon", todayAt(23));
        TerminalIAcitvity page = open(TasksAndApptsFragment.TYPE_TASKS);
        RecyclerView list = page.findViewById(R.id.task_list_view);
        ShowingRequestsJobsTest.waitFor(() -> row(list, "Call about the offer") != null);
        View row = row(list, "Call about the offer");
        assertNotNull(row);
        assertEquals("tasks only, not the appointment", 1, list.getAdapter().getItemCount());

        row.performClick();
        TestApp.idle();
        row = row(list, "Call about the offer");
        ViewGroup menu = row.findViewById(R.id.menuLayout);
        assertEquals("FinishTask", menu.getChildAt(0).getTag());
        menu.getChildAt(0).performClick();
        ShowingRequestsJobsTest.waitFor(() -> Boolean.TRUE.equals(call.get("finishFlag")) && list.getAdapter().getItemCount() == 0);
        assertTrue(Boolean.TRUE.equals(call.get("finishFlag")));
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
