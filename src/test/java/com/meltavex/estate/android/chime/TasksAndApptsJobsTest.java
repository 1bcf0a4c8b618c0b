package com.meltavex.estate.android.chime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.task.EditLeadTaskFragment;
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
        TestApp.frame(page);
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
        TestApp.waitFor(() -> row(list, "Call about the offer") != null);
        View row = row(list, "Call about the offer");
        assertNotNull(row);
        assertEquals("tasks only, not the appointment", 1, list.getAdapter().getItemCount());

        row.performClick();
        TestApp.idle();
        row = row(list, "Call about the offer");
        ViewGroup menu = row.findViewById(R.id.menuLayout);
        assertEquals("FinishTask", menu.getChildAt(0).getTag());
        menu.getChildAt(0).performClick();
        TestApp.waitFor(() -> Boolean.TRUE.equals(call.get("finishFlag")) && list.getAdapter().getItemCount() == 0);
        assertTrue(Boolean.TRUE.equals(call.get("finishFlag")));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** A task's Edit (row menu) opens the lead-task editor; a changed text saved with Done is stored. */
    @Test
    public void editingATaskFromTheListStoresTheNewText() {
        Map<String, Object> call = putTask(1, "Call about the offer", todayAt(23));
        TerminalIAcitvity page = open(TasksAndApptsFragment.TYPE_TASKS);
        RecyclerView list = page.findViewById(R.id.task_list_view);
        TestApp.waitFor(() -> row(list, "Call about the offer") != null);
        row(list, "Call about the offer").performClick();
        TestApp.idle();
        ViewGroup menu = row(list, "Call about the offer").findViewById(R.id.menuLayout);
        View edit = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            edit = "EditTask".equals(menu.getChildAt(i).getTag()) ? menu.getChildAt(i) : edit;
        }
        assertNotNull(edit);
        edit.performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(EditLeadTaskFragment.class.getName(), started.getStringExtra("the_show_fragment"));
        TerminalIAcitvity editor = Robolectric.buildActivity(TerminalIAcitvity.class, started).setup().get();
        TestApp.frame(editor);
        EditText content = editor.findViewById(R.id.task_ev);
        assertEquals("Call about the offer", content.getText().toString());
        content.setText("Call about the counter-offer");
        java.util.ArrayList<View> done = new java.util.ArrayList<>();
        editor.getWindow().getDecorView().findViewsWithText(done, editor.getString(R.string.done), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(done.get(0).isEnabled());
        done.get(0).performClick();
        TestApp.waitFor(editor::isFinishing);
        assertTrue(editor.isFinishing());
        assertEquals("Call about the counter-offer", call.get("description"));
    }
}
