package com.meltavex.estate.android.people.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;
import server.PeopleEndpoints;

@RunWith(RobolectricTestRunner.class)
public class PeopleChooseGroupJobsTest {
    BackendServer backend;
    long buyers;
    long sellers;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signIn();
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        buyers = PeopleEndpoints.putGroup(account, "Buyers");
        sellers = PeopleEndpoints.putGroup(account, "Sellers");
        Map<String, Object> lead = new LinkedHashMap<>();
        lead.put("leadId", 801L);
        lead.put("firstName", "Ann");
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> groups = (List<Map<String, Object>>) PeopleEndpoints.putLead(account, lead).get("groupList");
        Map<String, Object> inBuyers = new LinkedHashMap<>();
        inBuyers.put("id", buyers);
        groups.add(inBuyers);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Launches the picker the way its callers do and builds the page the launch started. */
    private TerminalIAcitvity open(String mode, String checkedIds) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PeopleChooseGroupFragment.launch(caller, mode, checkedIds, 7);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(PeopleChooseGroupFragment.class.getName(), started.getStringExtra("the_show_fragment"));
        return Robolectric.buildActivity(TerminalIAcitvity.class, started).setup().get();
    }

    @Test
    public void pickingAGroupReturnsItsIdAndName() {
        TerminalIAcitvity page = open("choose_a_group", "");
        ListView list = page.findViewById(R.id.people_choose_group_list);
        PeopleChooseGroupAdapter adapter = (PeopleChooseGroupAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Picking one group, the page asks for the all-leads entry too (withAll), first in the list.
        TestApp.waitFor(() -> adapter.getCount() == 3);
        assertEquals(3, adapter.getCount());
        assertEquals("Buyers", adapter.getItem(1).groupName);
        assertEquals(1, adapter.getItem(1).count);

        int row = list.getHeaderViewsCount() + 2;
        list.performItemClick(adapter.getView(2, null, list), row, row);
        ShadowActivity shadow = shadowOf(page);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(sellers, shadow.getResultIntent().getLongExtra("groupId", 0));
        assertEquals("Sellers", shadow.getResultIntent().getStringExtra("groupName"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void severalGroupsModeStartsWithTheCheckedIdsAndTogglesRows() {
        TerminalIAcitvity page = open("choose_some_groups", String.valueOf(sellers));
        ListView list = page.findViewById(R.id.people_choose_group_list);
        PeopleChooseGroupAdapter adapter = (PeopleChooseGroupAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        TestApp.waitFor(() -> adapter.getCount() == 2);
        assertTrue(adapter.getItem(1).isCheck);
        assertTrue(!adapter.getItem(0).isCheck);

        int row = list.getHeaderViewsCount();
        list.performItemClick(adapter.getView(0, null, list), row, row);
        assertTrue(adapter.getItem(0).isCheck);
        list.performItemClick(adapter.getView(1, null, list), row + 1, row + 1);
        assertTrue(!adapter.getItem(1).isCheck);
    }
}
