package com.meltavex.estate.android.people.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.chime.ShowingRequestsJobsTest;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;
import server.PeopleEndpoints;

@RunWith(RobolectricTestRunner.class)
public class AlertEmailJobsTest {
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

    private static Map<String, Object> mail(String subject, long sendDate) {
        Map<String, Object> mail = new LinkedHashMap<>();
        mail.put("subject", subject);
        mail.put("emailFrom", "alerts@listings.test");
        mail.put("emailFromName", "Listing Alerts");
        mail.put("emailAddr", "lead@mail.test");
        mail.put("sendDate", sendDate);
        mail.put("snippet", subject + " snippet");
        mail.put("htmlBody", "<p>" + subject + "</p>");
        return mail;
    }

    /** As the lead's engagement page opens an alert's e-mails. */
    private TerminalIAcitvity open(long alertId, long leadId) {
        Application app = RuntimeEnvironment.getApplication();
        PeopleAlertEmailFragment.launch(app, alertId, leadId);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PeopleAlertEmailFragment.class.getName(), started.getStringExtra("the_show_fragment"));
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, started).setup().get();
        TestApp.frame(page);
        return page;
    }

    @Test
    public void alertEmailsAreListedNewestFirstAndOneOpensInTheViewer() throws Exception {
        PeopleEndpoints.putLead(account, Map.<String, Object>of("leadId", 801L));
        long alertId = PeopleEndpoints.putAlert(account, 801, List.of(mail("3 new homes", 1000), mail("Price drop", 2000)));
        TerminalIAcitvity page = open(alertId, 801);
        ListView list = page.findViewById(R.id.people_alert_email_list);
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertEquals(2, ((PeopleAlertEmailAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getCount());
        assertEquals(View.GONE, page.findViewById(R.id.empty_view).getVisibility());
        int first = list.getHeaderViewsCount();
        assertEquals("Price drop", ((PeopleAlertEmailItem) list.getAdapter().getItem(first)).subject);

        list.performItemClick(null, first, 0);
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof EmailViewDialog);
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer instanceof EmailViewDialog);
        assertTrue(viewer.isShowing());
        TestApp.showsWord(viewer.findViewById(R.id.close_iv));
        assertEquals("Price drop", ((TextView) viewer.findViewById(R.id.email_title_tv)).getText().toString());
    }

    @Test
    public void anAlertWithoutEmailsShowsTheEmptyView() throws Exception {
        PeopleEndpoints.putLead(account, Map.<String, Object>of("leadId", 802L));
        long alertId = PeopleEndpoints.putAlert(account, 802, List.of());
        TerminalIAcitvity page = open(alertId, 802);
        TestApp.waitFor(() -> page.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_view).getVisibility());
    }

    /** The lead page's engagement tab, where an alert's actions are: its Delete, confirmed, removes that alert. */
    @Test
    public void anAlertIsRemovedFromTheLeadsEngagementTab() throws Exception {
        long leadId = com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest.LEAD_ID;
        com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest.putLead(backend);
        server.LeadMoreEndpoints.putAlert(account, leadId, "Downtown condos", "Austin");
        server.LeadMoreEndpoints.putAlert(account, leadId, "Lake houses", "Austin");
        TerminalIAcitvity host = com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest.openLead(leadId);
        ((com.google.android.material.tabs.TabLayout) host.findViewById(R.id.lead_tab_item_tab_layout)).getTabAt(4).select();
        TestApp.idle();
        View decor = host.getWindow().getDecorView();
        TestApp.waitFor(() -> TestApp.findText(decor, "Downtown condos") != null);
        View row = TestApp.findText(decor, "Downtown condos");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        TestApp.press(row);
        ListView actions = ((com.meltavex.estate.android.view.EstateDialog) ShadowDialog.getLatestDialog()).dialogList;
        for (int i = 0; i < actions.getAdapter().getCount(); i++) {
            if ("Delete".equals(String.valueOf(actions.getAdapter().getItem(i)))) {
                actions.performItemClick(null, i, i);
            }
        }
        TestApp.press(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        @SuppressWarnings("unchecked")
        List<Object> alerts = (List<Object>) server.LeadDetailEndpoints.leads(account).get(leadId).get("alerts");
        TestApp.waitFor(() -> alerts.size() == 1);
        assertEquals("Lake houses", ((Map<?, ?>) alerts.get(0)).get("alertName"));
        TestApp.waitFor(() -> {
            TestApp.frame(host);
            return TestApp.findText(decor, "Downtown condos") == null;
        });
        assertEquals(null, TestApp.findText(decor, "Downtown condos"));
        assertTrue(TestApp.findText(decor, "Lake houses") != null);
    }
}
