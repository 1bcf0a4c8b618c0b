package com.meltavex.estate.android.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.view.EstateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Map;

import server.BackendServer;
import server.ChimeEndpoints;

@RunWith(RobolectricTestRunner.class)
public class LeadTaskJobsTest {
    BackendServer backend;
    BackendServer.Account account;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signIn();
        account = backend.accounts.get(TestApp.ACCOUNT);
        LeadDetailJobsTest.putLead(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Picks the row of the latest list dialog (type, assignee) whose text starts with the given text. */
    private static void pick(String text) {
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof EstateDialog
                && ShadowDialog.getLatestDialog().isShowing());
        EstateDialog dialog = (EstateDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.dialogList.getAdapter().getCount(); i++) {
            if (String.valueOf(dialog.dialogList.getAdapter().getItem(i)).startsWith(text)) {
                dialog.dialogList.performItemClick(null, i, i);
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The lead page's add sheet -> Task: content, type and assignee (the lead's assignees from the server); Add stores the task for the lead, and the desktop's home tab below lists it among today's follow-ups. */
    @Test
    public void addTaskFromTheLeadPageStoresItForTheLead() {
        Activity desktop = Robolectric.buildActivity(com.meltavex.estate.android.desktop.NewDesktopActivity.class, new android.content.Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), com.meltavex.estate.android.desktop.NewDesktopActivity.class)).setup().get();
        TestApp.idle();
        TerminalIAcitvity host = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        TestApp.waitFor(() -> ((TextView) host.findViewById(R.id.tv_lead_name)).length() > 0);
        TestApp.press(host.findViewById(R.id.imageBtn_more_action));
        TestApp.idle();
        TestApp.press(ShadowDialog.getLatestDialog().findViewById(R.id.tv_lead_tab_bottom_task));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(EditLeadTaskFragment.class.getName(), started.intent.getStringExtra("the_show_fragment"));
        TerminalIAcitvity editor = Robolectric.buildActivity(TerminalIAcitvity.class, started.intent).setup().get();
        TestApp.frame(editor);

        ((EditText) editor.findViewById(R.id.task_ev)).setText("Send the disclosures");
        TestApp.press(editor.findViewById(R.id.choose_type_ll));
        pick("Email");
        TestApp.press(editor.findViewById(R.id.choose_assign_ll));
        pick("Alex Agent");
        assertEquals("Alex Agent", ((TextView) editor.findViewById(R.id.assign_tv)).getText().toString());
        // The title bar's Add (the page title "Add Task" holds the word too).
        ArrayList<View> found = new ArrayList<>();
        editor.getWindow().getDecorView().findViewsWithText(found, editor.getString(R.string.add), View.FIND_VIEWS_WITH_TEXT);
        View add = null;
        for (View v : found) {
            add = editor.getString(R.string.add).contentEquals(((TextView) v).getText()) ? v : add;
        }
        assertTrue(add.isEnabled());
        TestApp.press(add);

        TestApp.waitFor(editor::isFinishing);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Map<String, Object> task = null;
        for (Map<String, Object> t : ChimeEndpoints.tasksOf(account).values()) {
            task = "Send the disclosures".equals(t.get("description")) ? t : task;
        }
        assertNotNull(task);
        assertEquals(LeadDetailJobsTest.LEAD_ID, ((Number) task.get("leadId")).longValue());
        assertEquals(com.meltavex.estate.android.transaction.task.LeadTaskFinishWay.EMAIL.value, ((Number) task.get("taskType")).intValue());
        assertEquals(1L, ((Number) task.get("assignToRole")).longValue());
        assertEquals("Dana", task.get("leadFirstName"));
        View home = desktop.findViewById(R.id.chime_follow_ups_list);
        TestApp.waitFor(() -> {
            TestApp.drawAtPhoneSize(home.getRootView());
            return TestApp.findText(home, "Send the disclosures") != null;
        });
        TextView listed = TestApp.findText(home, "Send the disclosures");
        assertNotNull("today's follow-ups on the home tab list the new task", listed);
        TestApp.shownOnScreen(listed);
    }

    /** A task with no assignee opens from its row for editing; Back with nothing changed closes the page without asking. */
    @Test
    public void backFromUnchangedTaskWithoutAssigneeCloses() {
        com.meltavex.estate.android.transaction.task.TaskInfo task = new com.meltavex.estate.android.transaction.task.TaskInfo();
        task.id = 77;
        task.leadId = LeadDetailJobsTest.LEAD_ID;
        task.content = "Call back";
        task.deadline = (System.currentTimeMillis() / 60000 + 24 * 60) * 60000;
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        EditLeadTaskFragment.startWithTask(app, task, task.leadId);
        TerminalIAcitvity editor = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.frame(editor);

        editor.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        TestApp.idle();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    /** The task editor's lead picker, sent a pick that is a SearchLeadListInfo, not a LeadListInfo, ignores it and stays open. */
    @Test
    public void leadPickerIgnoresAPickThatIsNoLeadListInfo() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        com.meltavex.estate.uikit.lead.ChatLeadSelectFragment.launch(app, 0L, 11, false);
        TerminalIAcitvity picker = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.idle();
        app.sendBroadcast(new android.content.Intent("choose_a_lead_in_search_list")
                .putExtra("choose_lead", new com.meltavex.estate.android.people.model.SearchLeadListInfo()));
        TestApp.idle();
        assertTrue(!picker.isFinishing());
    }
}
