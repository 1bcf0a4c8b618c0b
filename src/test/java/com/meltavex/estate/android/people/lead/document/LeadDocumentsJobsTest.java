package com.meltavex.estate.android.people.lead.document;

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
public class LeadDocumentsJobsTest {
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
    public void documentsTabListsTheLeadsDocuments() {
        AtomicBoolean saved = new AtomicBoolean();
        ServiceProvider.addDeviceLeadDocument(LeadDetailJobsTest.LEAD_ID, "https://files.test/contract.pdf", "contract.pdf", 2048, new INetResponse() {
            @Override
            protected void handleResult(INetRequest request, JsonValue result) {
                saved.set(true);
            }
        });
        LeadDetailJobsTest.waitFor(saved::get);

        TerminalIAcitvity host = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        TabLayout tabs = host.findViewById(R.id.lead_tab_item_tab_layout);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        TestApp.idle();
        LeadDetailJobsTest.waitFor(() -> LeadDetailJobsTest.findByText(host.findViewById(R.id.lead_documents_rv), "contract.pdf") != null);
        assertNotNull(LeadDetailJobsTest.findByText(host.findViewById(R.id.lead_documents_rv), "contract.pdf"));
    }
}
