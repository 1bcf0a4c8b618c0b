package com.meltavex.estate.android.people.lead.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.people.lead.detail.EditLogNoteActivity;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LeadNotesJobsTest {
    BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signIn();
        LeadDetailJobsTest.putLead(backend);
    }

    @After
    public void tearDown() {
        TestApp.endTest();
        backend.stop();
    }

    @Test
    public void notesPageListsTheLeadsNotes() {
        AtomicBoolean saved = new AtomicBoolean();
        ServiceProvider.addLeadNote(LeadDetailJobsTest.LEAD_ID, "Prefers mornings", null, null, false, new INetResponse() {
            @Override
            protected void handleResult(INetRequest request, JsonValue result) {
                saved.set(true);
            }
        });
        TestApp.waitFor(saved::get);

        TerminalIAcitvity notes = LeadDetailJobsTest.openNotes(LeadDetailJobsTest.LEAD_ID);
        ListView list = notes.findViewById(R.id.lead_notes_list_view);
        TestApp.waitFor(() -> LeadDetailJobsTest.findByText(list, "Prefers mornings") != null);
        assertNotNull(LeadDetailJobsTest.findByText(list, "Prefers mornings"));
    }

    /** The first page is cached per lead and shown on the next opening while the network can't answer. */
    @Test
    public void notesPageShowsCachedFirstPageWhenOffline() {
        notesPageListsTheLeadsNotes();
        backend.stop();
        TerminalIAcitvity again = LeadDetailJobsTest.openNotes(LeadDetailJobsTest.LEAD_ID);
        assertNotNull(LeadDetailJobsTest.findByText(again.findViewById(R.id.lead_notes_list_view), "Prefers mornings"));
    }

    @Test
    public void editsNoteFromNotesPage() {
        notesPageListsTheLeadsNotes();
        TerminalIAcitvity notes = LeadDetailJobsTest.openNotes(LeadDetailJobsTest.LEAD_ID);
        TestApp.press(LeadDetailJobsTest.findByText(notes.findViewById(R.id.lead_notes_list_view), "Prefers mornings"));
        EditLogNoteActivity editor = Robolectric.buildActivity(EditLogNoteActivity.class,
                shadowOf(notes).getNextStartedActivity()).setup().get();
        TestApp.idle();
        android.widget.EditText text = (android.widget.EditText) editor.findViewById(R.id.note_log_edit_info);
        assertEquals("Prefers mornings", text.getText().toString());
        text.setText("Prefers evenings");
        TestApp.idle();
        TestApp.press(LeadDetailJobsTest.findByText(editor.getWindow().getDecorView(), editor.getString(R.string.note_log_add_rightbtn_text)));
        TestApp.waitFor(editor::isFinishing);

        Map<?, ?> content = (Map<?, ?>) LeadDetailJobsTest.timeline(backend, LeadDetailJobsTest.LEAD_ID).get(0).get("content");
        assertEquals("Prefers evenings", content.get("note"));
    }

    @Test
    public void deletesNoteFromNotesPage() {
        notesPageListsTheLeadsNotes();
        TerminalIAcitvity notes = LeadDetailJobsTest.openNotes(LeadDetailJobsTest.LEAD_ID);
        android.view.View row = LeadDetailJobsTest.findByText(notes.findViewById(R.id.lead_notes_list_view), "Prefers mornings");
        TestApp.shownOnScreen(row);
        row.performLongClick();
        TestApp.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), notes.getString(R.string.dialog_delete_btn));
        TestApp.waitFor(() -> LeadDetailJobsTest.timeline(backend, LeadDetailJobsTest.LEAD_ID).isEmpty());
        assertEquals(0, LeadDetailJobsTest.timeline(backend, LeadDetailJobsTest.LEAD_ID).size());
    }
}
