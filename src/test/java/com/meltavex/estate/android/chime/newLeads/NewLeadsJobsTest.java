package com.meltavex.estate.android.chime.newLeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.chime.ShowingRequestsJobsTest;
import com.meltavex.estate.android.people.model.LeadListInfo;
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
import server.PeopleEndpoints;

@RunWith(RobolectricTestRunner.class)
public class NewLeadsJobsTest {
    BackendServer backend;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signIn();
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        putLead(account, 601, "Nina", "Fresh", 0, 5000);
        putLead(account, 602, "Carl", "Called", 4000, 6000);
        putLead(account, 603, "Bea", "Bounced", 0, 7000);
        ((Map<String, Object>) PeopleEndpoints.leads(account).get(603L).get("lead")).put("isEmailValid", 2);
    }

    private static void putLead(BackendServer.Account account, long id, String first, String last, long lastTouch, long assignTime) {
        Map<String, Object> lead = new LinkedHashMap<>();
        lead.put("leadId", id);
        lead.put("firstName", first);
        lead.put("lastName", last);
        lead.put("lastTouch", lastTouch);
        lead.put("assignTime", assignTime);
        PeopleEndpoints.putLead(account, lead);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void newLeadsListShowsTheUntouchedLeads() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // As the desktop does for a new-lead notification.
        NewLeadsFragment.launchWithTab(app, 0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NewLeadsFragment.class.getName(), started.getStringExtra("the_show_fragment"));
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, started).setup().get();
        TestApp.frame(page);
        // A busy UI thread: the first load's answer comes before the UI thread has run what the load posted.
        Thread.sleep(1500);
        ListView list = page.findViewById(R.id.list_view_newlead);
        ListAdapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        TestApp.waitFor(() -> adapter.getCount() > 1);
        assertEquals(2, adapter.getCount());
        assertEquals(601, ((LeadListInfo) adapter.getItem(1)).leadId);
        // The list shows, not under the loading view its first load put up.
        assertFalse(page.findViewById(R.id.load_progressbar) != null && page.findViewById(R.id.load_progressbar).isShown());
        // Only the address the server marks invalid (2) gets the invalid e-mail mark; a normal one (0) none.
        assertEquals(View.VISIBLE, adapter.getView(0, null, list).findViewById(R.id.newlead_invalid_email).getVisibility());
        assertEquals(View.GONE, adapter.getView(1, null, list).findViewById(R.id.newlead_invalid_email).getVisibility());
    }
}
