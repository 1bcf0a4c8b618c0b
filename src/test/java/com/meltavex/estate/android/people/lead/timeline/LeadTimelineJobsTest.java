package com.meltavex.estate.android.people.lead.timeline;

import static org.junit.Assert.assertNotNull;

import com.google.android.material.tabs.TabLayout;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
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
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LeadTimelineJobsTest {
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
    public void timelineTabShowsTheLeadsNotes() {
        AtomicBoolean saved = new AtomicBoolean();
        ServiceProvider.addLeadNote(LeadDetailJobsTest.LEAD_ID, "Called back about the loft", null, null, false, new INetResponse() {
            @Override
            protected void handleResult(INetRequest request, JsonValue result) {
                saved.set(true);
            }
        });
        TestApp.waitFor(saved::get);

        TerminalIAcitvity host = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        TabLayout tabs = host.findViewById(R.id.lead_tab_item_tab_layout);
        tabs.getTabAt(1).select();
        TestApp.idle();
        TestApp.waitFor(() -> LeadDetailJobsTest.findByText(host.findViewById(R.id.time_line_full_list_rv), "Called back about the loft") != null);
        assertNotNull(LeadDetailJobsTest.findByText(host.findViewById(R.id.time_line_full_list_rv), "Called back about the loft"));
    }

    @Test
    public void timelineShowsTextedMessagesAndRecordedCalls() throws Exception {
        server.LeadMoreEndpoints.putText(backend.accounts.get(TestApp.ACCOUNT), LeadDetailJobsTest.LEAD_ID,
                "Here is the porch", java.util.Collections.singletonList(backend.baseUrl() + "porch.jpg"));
        server.LeadMoreEndpoints.putRecording(backend.accounts.get(TestApp.ACCOUNT), LeadDetailJobsTest.LEAD_ID,
                "Call recording 1:05", backend.baseUrl() + "call.mp3");
        TerminalIAcitvity host = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        TabLayout tabs = host.findViewById(R.id.lead_tab_item_tab_layout);
        tabs.getTabAt(1).select();
        TestApp.idle();
        android.view.View list = host.findViewById(R.id.time_line_full_list_rv);
        TestApp.waitFor(() -> LeadDetailJobsTest.findByText(list, "Here is the porch") != null
                && LeadDetailJobsTest.findByText(list, "Call recording 1:05") != null);
        // The text's body and the recording's title (the recording player opens from the latter).
        assertNotNull(LeadDetailJobsTest.findByText(list, "Here is the porch"));
        assertNotNull(LeadDetailJobsTest.findByText(list, "Call recording 1:05"));
    }
}
