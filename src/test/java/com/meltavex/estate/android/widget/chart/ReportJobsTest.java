package com.meltavex.estate.android.widget.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.chime.LeadReportFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.widget.chart.HorizontalBarChart.SalesFunnelBySourceFragment;
import com.meltavex.estate.android.widget.chart.HorizontalBarChart.TimeToActionFragment;
import com.meltavex.estate.android.widget.chart.piechart.PieChartFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;
import server.LeadDetailEndpoints;

/** The lead report screens, opened from the lead report page as the app does, against the stand-in's /report/ endpoints. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {
    static final long MINUTE = 60_000L;
    BackendServer backend;
    BackendServer.Account account;
    Application app;
    long leadIds = 7100;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signIn();
        account = backend.accounts.get(TestApp.ACCOUNT);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** A lead of the signed-in account; contactAfter > 0 adds a call to its timeline that long after its creation. */
    private void putLead(long createTime, String source, long stageId, long contactAfter) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("leadId", ++leadIds);
        fields.put("firstName", "Lead" + leadIds);
        fields.put("createTime", createTime);
        fields.put("source", source);
        fields.put("stageId", stageId);
        Map<String, Object> lead = LeadDetailEndpoints.putLead(account, fields);
        if (contactAfter > 0) {
            Map<String, Object> call = new LinkedHashMap<>();
            call.put("timelineType", 1);
            call.put("timelineTime", createTime + contactAfter);
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> timeline = (List<Map<String, Object>>) lead.get("timeline");
            timeline.add(call);
        }
    }

    /** Builds the page host for the page the app asked to start last. */
    public static TerminalIAcitvity startedPage(Activity from) {
        Intent started = from == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                : shadowOf(from).getNextStartedActivity();
        assertNotNull("a page was started", started);
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, started).setup().get();
        TestApp.frame(page);
        return page;
    }

    /** The lead report page as the Chime tab opens it, then the report behind one of its cells. */
    private TerminalIAcitvity openReport(int cellId) {
        TerminalIAcitvity.launchPage(app, LeadReportFragment.class, null);
        TerminalIAcitvity reports = startedPage(null);
        // A finger taps the cell once the page shows it (the activity cells show with the loaded report).
        TestApp.waitFor(() -> reports.findViewById(cellId).getVisibility() == android.view.View.VISIBLE);
        TestApp.press(reports.findViewById(cellId));
        TestApp.idle();
        return startedPage(reports);
    }

    static String left(View progressView) {
        return ReflectionHelpers.getField(progressView, "leftText");
    }

    static boolean visible(View view) {
        return view != null && view.isShown();
    }

    @Test
    public void pageHostShowsTheReportPageWithTitleBarAndBack() {
        TerminalIAcitvity.launchPage(app, LeadReportFragment.class, null);
        TerminalIAcitvity reports = startedPage(null);
        TestApp.press(reports.findViewById(R.id.lead_2));
        TestApp.idle();
        Intent started = shadowOf(reports).getNextStartedActivity();
        assertEquals("com.meltavex.estate.android.widget.chart.HorizontalBarChart.ContactedReportFragment",
                started.getStringExtra("the_show_fragment"));
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, started).setup().get();
        TestApp.frame(page);
        assertNotNull("the page sits in the host's page stack", page.findViewById(R.id.container));
        assertNotNull(page.findViewById(R.id.contacted_list));
        assertTrue("the title bar shows the page's title", TestApp.texts(page.getWindow().getDecorView()).contains("Contacted"));
        TestApp.press(page.getCurrentFragment().createLeftTitleView(page, null));
        TestApp.idle();
        assertTrue("back on the only page closes the host", page.isFinishing());
    }

    @Test
    public void contactedReportCountsContactedLeads() {
        long now = System.currentTimeMillis();
        putLead(now - MINUTE, "Zillow", 1, 30 * MINUTE);
        putLead(now - MINUTE, "Zillow", 1, 0);
        TerminalIAcitvity page = openReport(R.id.lead_2);
        ListView list = page.findViewById(R.id.contacted_list);
        TestApp.waitFor(() -> visible(list));
        assertEquals("Members: Alex Agent", ((TextView) page.findViewById(R.id.members_tv)).getText().toString());
        assertEquals("1/2", left(page.findViewById(R.id.contacted_progress_view)));
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Alex Agent", ((TextView) row.findViewById(R.id.lead_name)).getText().toString());
        assertEquals("1/2", left(row.findViewById(R.id.lead_contacted_progress)));
    }

    /** A lead the agent stored for a teammate (assigned to her) is counted in her row, not the agent's. */
    @Test
    @SuppressWarnings("unchecked")
    public void contactedReportCountsAMembersAssignedLeads() {
        backend.addAccount(1002, account.teamId, "bea@meltavex.test", BackendServer.md5("x"), "Bea", "Broker");
        putLead(System.currentTimeMillis() - MINUTE, "Zillow", 1, 30 * MINUTE);
        ((Map<String, Object>) LeadDetailEndpoints.leads(account).get(leadIds).get("lead")).put("assignedId", 1002L);
        TerminalIAcitvity page = openReport(R.id.lead_2);
        ListView list = page.findViewById(R.id.contacted_list);
        TestApp.waitFor(() -> visible(list));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Bea Broker", ((TextView) row.findViewById(R.id.lead_name)).getText().toString());
        assertEquals("1/1", left(row.findViewById(R.id.lead_contacted_progress)));
    }

    @Test
    public void contactedReportWithoutLeadsShowsTheEmptyState() {
        TerminalIAcitvity page = openReport(R.id.lead_2);
        TestApp.waitFor(() -> page.findViewById(R.id.empty_text) != null);
        assertEquals(app.getString(R.string.time_to_action_empty_str),
                ((TextView) page.findViewById(R.id.empty_text)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.content_view).getVisibility());
    }

    @Test
    public void timeToActionReportAveragesTheFirstResponse() {
        long now = System.currentTimeMillis();
        putLead(now - MINUTE, "Zillow", 1, 20 * MINUTE);
        putLead(now - MINUTE, "Zillow", 1, 40 * MINUTE);
        putLead(now - MINUTE, "Zillow", 1, 0);
        TerminalIAcitvity page = openReport(R.id.activity_1);
        ListView list = page.findViewById(R.id.report_list);
        TestApp.waitFor(() -> visible(list) && list.getAdapter().getCount() > 0);
        assertEquals("30", ((TextView) page.findViewById(R.id.time_tv)).getText().toString());
        assertEquals("2", ((TextView) page.findViewById(R.id.lead_tv)).getText().toString());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("30 Min(s)", left(row.findViewById(R.id.lead_contacted_progress)));
    }

    @Test
    public void salesFunnelByMemberCountsClosedLeads() {
        long now = System.currentTimeMillis();
        putLead(now - MINUTE, "Zillow", 5, 0);
        putLead(now - MINUTE, "Zillow", 2, 0);
        putLead(now - MINUTE, "Referral", 1, 0);
        TerminalIAcitvity page = openReport(R.id.lead_3);
        ListView list = page.findViewById(R.id.contacted_list);
        TestApp.waitFor(() -> visible(list));
        assertEquals("Alex Agent", ((TextView) page.findViewById(R.id.members_tv)).getText().toString());
        assertEquals("1/3", left(page.findViewById(R.id.contacted_progress_view)));
        assertEquals("one row a member", 1, list.getAdapter().getCount());
    }

    @Test
    public void salesFunnelBySourceGroupsBySource() {
        long now = System.currentTimeMillis();
        putLead(now - MINUTE, "Zillow", 5, 0);
        putLead(now - MINUTE, "Zillow", 2, 0);
        putLead(now - MINUTE, "Referral", 1, 0);
        TerminalIAcitvity page = openReport(R.id.lead_4);
        ListView list = page.findViewById(R.id.contacted_list);
        TestApp.waitFor(() -> visible(list));
        assertEquals("Referral, Zillow", ((TextView) page.findViewById(R.id.members_tv)).getText().toString());
        assertEquals("1/3", left(page.findViewById(R.id.contacted_progress_view)));
        assertEquals("one row a source", 2, list.getAdapter().getCount());
    }

    /** A custom period (filter time type 1) that ended days ago: leads created after its end don't count. */
    @Test
    public void salesFunnelBySourceKeepsTheChosenEndTime() {
        long now = System.currentTimeMillis();
        long day = 24 * 60 * MINUTE;
        putLead(now - 7 * day, "Zillow", 5, 0);
        putLead(now - day, "Zillow", 1, 0);
        TerminalIAcitvity.launchPage(app, LeadReportFragment.class, null);
        TerminalIAcitvity reports = startedPage(null);
        SalesFunnelBySourceFragment.launch(reports, 1, "", now - 10 * day, now - 5 * day);
        TerminalIAcitvity page = startedPage(reports);
        TestApp.waitFor(() -> visible(page.findViewById(R.id.contacted_list)));
        assertEquals("1/1", left(page.findViewById(R.id.contacted_progress_view)));
    }

    /** A custom period that ended days ago: a lead created after its end doesn't count in the time to action. */
    @Test
    public void timeToActionKeepsTheChosenEndTime() {
        long now = System.currentTimeMillis();
        long day = 24 * 60 * MINUTE;
        putLead(now - 7 * day, "Zillow", 1, 20 * MINUTE);
        putLead(now - day, "Zillow", 1, 40 * MINUTE);
        TerminalIAcitvity.launchPage(app, LeadReportFragment.class, null);
        TerminalIAcitvity reports = startedPage(null);
        TimeToActionFragment.start(reports, 1, "", now - 10 * day, now - 5 * day);
        TerminalIAcitvity page = startedPage(reports);
        ListView list = page.findViewById(R.id.report_list);
        TestApp.waitFor(() -> visible(list) && list.getAdapter().getCount() > 0);
        assertEquals("20", ((TextView) page.findViewById(R.id.time_tv)).getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.lead_tv)).getText().toString());
    }

    /** The By Address and Calls cells' pies: the period's leads by city, and the calls logged on them by member. */
    @Test
    @SuppressWarnings("unchecked")
    public void cityAndCallsPiesCountTheLeadsAndTheCalls() {
        long now = System.currentTimeMillis();
        for (String city : new String[] {"Austin", "Austin", "Dallas"}) {
            putLead(now - MINUTE, "Zillow", 1, 0);
            Map<String, Object> lead = LeadDetailEndpoints.leads(account).get(leadIds);
            ((Map<String, Object>) lead.get("lead")).put("city", city);
            ((List<Map<String, Object>>) lead.get("timeline")).add(new LinkedHashMap<>(Map.of("timelineType", 25, "timelineTime", now)));
        }
        TerminalIAcitvity cities = openReport(R.id.lead_address);
        TestApp.waitFor(() -> ((PieChart) cities.findViewById(R.id.piechart)).getData() != null);
        assertEquals("Austin", ((TextView) cities.findViewById(R.id.piechart_lead_address_tv)).getText().toString());
        assertEquals("2 Leads", ((TextView) cities.findViewById(R.id.piechart_select_item_content_tv)).getText().toString());

        TerminalIAcitvity calls = openReport(R.id.activity_4);
        TestApp.waitFor(() -> ((PieChart) calls.findViewById(R.id.piechart)).getData() != null);
        assertEquals("3 Calls", ((TextView) calls.findViewById(R.id.piechart_select_item_content_tv)).getText().toString());
        assertEquals("Alex Agent", ((TextView) calls.findViewById(R.id.piechart_head_name)).getText().toString());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void pieChartSplitsTotalLeadsBySource() {
        long now = System.currentTimeMillis();
        putLead(now - MINUTE, "Zillow", 1, 0);
        putLead(now - MINUTE, "Zillow", 1, 0);
        putLead(now - MINUTE, "Referral", 1, 0);
        TerminalIAcitvity page = openReport(R.id.lead_1);
        PieChart chart = page.findViewById(R.id.piechart);
        TestApp.waitFor(() -> chart.getData() != null);
        assertNotNull(chart.getData());
        assertEquals(2, chart.getData().getDataSet().getYVals().size());
        assertEquals(1f, chart.getData().getDataSet().getYVals().get(0).getVal(), 0f);
        assertEquals(2f, chart.getData().getDataSet().getYVals().get(1).getVal(), 0f);
        assertEquals("From Referral", ((TextView) page.findViewById(R.id.piechart_lead_address_tv)).getText().toString());
        assertEquals("1 Lead", ((TextView) page.findViewById(R.id.piechart_select_item_content_tv)).getText().toString());
        assertEquals(PieChartFragment.class.getName(), page.getIntent().getStringExtra("the_show_fragment"));
        // The ring's transparent hole shows the page behind the chart, as its corner outside the ring does.
        TestApp.drawToPng(page.getWindow().getDecorView(), "lead-total-pie");
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888);
        page.getWindow().getDecorView().draw(new android.graphics.Canvas(shot));
        int[] at = new int[2];
        chart.getLocationInWindow(at);
        assertEquals(Integer.toHexString(shot.getPixel(at[0] + 1, at[1] + 1)),
                Integer.toHexString(shot.getPixel(at[0] + chart.getWidth() / 2, at[1] + chart.getHeight() / 2)));
    }
}
