package com.meltavex.estate.android.people.lead.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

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

import java.util.LinkedHashMap;
import java.util.Map;

import server.BackendServer;
import server.LeadDetailEndpoints;

@RunWith(RobolectricTestRunner.class)
public class TagsJobsTest {
    BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signIn();
        LeadDetailJobsTest.putLead(backend);
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        String[] names = {"VIP", "Hot"};
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> tag = new LinkedHashMap<>();
            tag.put("id", 11L + i);
            tag.put("tagName", names[i]);
            LeadDetailEndpoints.tags(account).add(tag);
        }
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The lead's tag picker, as the lead page's pipeline zone opens it (request code 21), once it lists the account's tags. */
    static TerminalIAcitvity openPicker() {
        TerminalIAcitvity leadPage = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        TagsFragment.startForLead(leadPage, LeadDetailJobsTest.LEAD_ID, 21);
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(leadPage).getNextStartedActivity()).setup().get();
        TestApp.idle();
        TestApp.frame(page);
        TestApp.waitFor(() -> {
            TestApp.frame(page);
            return LeadDetailJobsTest.findByText(page.getWindow().getDecorView(), "Hot") != null;
        });
        return page;
    }

    /** A tag searched for and not found is created from the picker, picked, and saved for the lead. */
    @Test
    public void createsTagFromThePickerForTheLead() {
        TerminalIAcitvity page = openPicker();
        View root = page.getWindow().getDecorView();
        android.widget.EditText search = (android.widget.EditText) LeadDetailJobsTest.findByClass(root, android.widget.EditText.class, v -> true);
        search.setText("Investor");
        TestApp.idle();
        TestApp.frame(page);
        TestApp.press(TestApp.findText(root, page.getString(R.string.tag_create)));
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        assertTrue(TestApp.waitFor(() -> LeadDetailEndpoints.tags(account).size() == 3));
        Object id = LeadDetailEndpoints.tags(account).get(2).get("id");
        assertEquals("Investor", LeadDetailEndpoints.tags(account).get(2).get("tagName"));
        TestApp.idle();
        TestApp.press(LeadDetailJobsTest.findByText(root, page.getString(R.string.save)));
        Map<?, ?> lead = (Map<?, ?>) LeadDetailEndpoints.leads(account).get(LeadDetailJobsTest.LEAD_ID).get("lead");
        assertTrue(TestApp.waitFor(() -> String.valueOf(id).equals(lead.get("tagIds"))));
    }

    @Test
    public void picksTagForLead() {
        TerminalIAcitvity page = openPicker();
        View root = page.getWindow().getDecorView();
        TestApp.tap(root, "Hot");
        TestApp.press(LeadDetailJobsTest.findByText(root, page.getString(R.string.save)));
        Map<?, ?> lead = (Map<?, ?>) LeadDetailEndpoints.leads(backend.accounts.get(TestApp.ACCOUNT)).get(LeadDetailJobsTest.LEAD_ID).get("lead");
        TestApp.waitFor(() -> "12".equals(lead.get("tagIds")));
        assertEquals("12", lead.get("tagIds"));
        // The lead page, opened again, shows the Hot chip.
        View again = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID).getWindow().getDecorView();
        assertTrue("no Hot chip", TestApp.waitFor(() -> TestApp.findText(again, "Hot") != null));
        TestApp.shownOnScreen(TestApp.findText(again, "Hot"));
    }
}
