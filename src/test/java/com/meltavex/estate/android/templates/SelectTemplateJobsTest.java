package com.meltavex.estate.android.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import server.BackendServer;
import server.ChimeEndpoints;
import server.TransactionEndpoints;

@RunWith(RobolectricTestRunner.class)
public class SelectTemplateJobsTest {
    BackendServer backend;
    BackendServer.Account account;

    /** A transaction id for pages that only pass it on (editing a template stores no task on it). */
    static final long TRANSACTION = 3301;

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

    @Test
    public void applyingATemplatePutsItsTasksOnTheTransaction() {
        Map<String, Object> trans = TransactionEndpoints.putTransaction(account, "12 Oak St", 450000, 0);
        long transaction = ((Number) TransactionEndpoints.fields(trans).get("transactionId")).longValue();
        ChimeEndpoints.putTransactionTemplate(account, "Listing", 1,
                "[{\"taskName\":\"Order photos\",\"dateRule\":1,\"assignedRole\":0},{\"taskName\":\"Open house\",\"dateRule\":2,\"assignedRole\":0}]");
        // As the transaction task editor's template icon does.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putLong("transactionId", transaction);
        bundle.putString("transactionName", "12 Oak St");
        bundle.putInt("actionType", 1);
        TerminalIAcitvity.launchPage(caller, SelectTemplateFragment.class, bundle);
        Intent started = shadowOf(caller).getNextStartedActivity();
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, started).setup().get();
        TestApp.frame(page);
        ListView list = page.findViewById(R.id.template_list);
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        assertNotNull(TestApp.findText(list.getAdapter().getView(0, null, list), "Listing"));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TextView apply = TestApp.findText(page.getWindow().getDecorView(), "Apply");
        assertNotNull(apply);
        assertTrue(apply.isEnabled());
        TestApp.press(apply);
        TestApp.waitFor(() -> TransactionEndpoints.list(trans, "tasks").size() == 2);
        assertEquals(2, TransactionEndpoints.list(trans, "tasks").size());
        assertEquals("Order photos", TransactionEndpoints.list(trans, "tasks").get(0).get("content"));
        TestApp.waitFor(page::isFinishing);
        assertTrue(page.isFinishing());
    }

    /** With a template chosen for applying, deleting another (long tap, Delete, Yes) leaves nothing chosen: Apply is off until a row is chosen again. */
    @Test
    public void deletingATemplateClearsTheChoiceToApply() {
        ChimeEndpoints.putTransactionTemplate(account, "Listing", 1,
                "[{\"taskName\":\"Order photos\",\"dateRule\":1,\"assignedRole\":0}]");
        ChimeEndpoints.putTransactionTemplate(account, "My listing", 0,
                "[{\"taskName\":\"Open house\",\"dateRule\":2,\"assignedRole\":0}]");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putLong("transactionId", TRANSACTION);
        bundle.putString("transactionName", "12 Oak St");
        bundle.putInt("actionType", 1);
        TerminalIAcitvity.launchPage(caller, SelectTemplateFragment.class, bundle);
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        TestApp.frame(page);
        ListView list = page.findViewById(R.id.template_list);
        TestApp.waitFor(() -> rowOf(list, "My listing") >= 0);
        int listing = rowOf(list, "Listing");
        list.performItemClick(list.getAdapter().getView(listing, null, list), listing, listing);
        TextView apply = TestApp.findText(page.getWindow().getDecorView(), "Apply");
        assertTrue(apply.isEnabled());

        int row = rowOf(list, "My listing");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        com.meltavex.estate.android.view.EstateDialog menu = (com.meltavex.estate.android.view.EstateDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        menu.dialogList.performItemClick(menu.dialogList.getAdapter().getView(2, null, menu.dialogList), 2, 2);
        TestApp.press(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        TestApp.waitFor(() -> rowOf(list, "My listing") < 0);
        assertEquals(-1, rowOf(list, "My listing"));
        assertFalse(apply.isEnabled());
    }

    private static int rowOf(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (TestApp.findText(list.getAdapter().getView(i, null, list), name) != null) {
                return i;
            }
        }
        return -1;
    }

    /** A user template's Edit (long tap, then Edit) previews its tasks; a long press drops one and Save stores the rest. */
    @Test
    public void editingATemplateDropsATaskAndSavesIt() {
        long id = ChimeEndpoints.putTransactionTemplate(account, "My listing", 0,
                "[{\"taskName\":\"Order photos\",\"dateRule\":1,\"assignedRole\":0},{\"taskName\":\"Open house\",\"dateRule\":2,\"assignedRole\":0}]");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putLong("transactionId", TRANSACTION);
        bundle.putString("transactionName", "12 Oak St");
        bundle.putInt("actionType", 1);
        TerminalIAcitvity.launchPage(caller, SelectTemplateFragment.class, bundle);
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        TestApp.frame(page);
        ListView list = page.findViewById(R.id.template_list);
        TestApp.waitFor(() -> rowOf(list, "My listing") >= 0);
        int row = rowOf(list, "My listing");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        com.meltavex.estate.android.view.EstateDialog menu = (com.meltavex.estate.android.view.EstateDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.dialogList.performItemClick(menu.dialogList.getAdapter().getView(1, null, menu.dialogList), 1, 1);

        Intent preview = shadowOf(page).getNextStartedActivity();
        assertEquals(PreviewAndEditTemplateFragment.class.getName(), preview.getStringExtra("the_show_fragment"));
        PreviewAndEditTemplateActivity editor = Robolectric.buildActivity(PreviewAndEditTemplateActivity.class, preview).setup().get();
        TestApp.frame(editor);
        ListView tasks = editor.findViewById(R.id.template_task_list);
        TestApp.waitFor(() -> tasks.getAdapter().getCount() == 2);
        assertEquals(2, tasks.getAdapter().getCount());
        tasks.getOnItemLongClickListener().onItemLongClick(tasks, null, 0, 0);
        assertEquals(1, tasks.getAdapter().getCount());
        TestApp.press(TestApp.findText(editor.getWindow().getDecorView(), editor.getString(R.string.text_save_btn)));
        TestApp.waitFor(editor::isFinishing);
        assertTrue(editor.isFinishing());
        String content = (String) ChimeEndpoints.transactionTemplatesOf(account).get(id).get("content");
        assertFalse(content.contains("Order photos"));
        assertTrue(content.contains("Open house"));
    }
}
