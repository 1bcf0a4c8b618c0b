package com.meltavex.estate.android.chime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.chime.memebrNewlead.MemberNewleadFragment;
import com.meltavex.estate.android.chime.newLeads.NewLeadsFragment;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.android.people.model.LeadListInfo;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import server.BackendServer;
import server.ChimeEndpoints;
import server.PeopleEndpoints;

@RunWith(RobolectricTestRunner.class)
public class ChimeHomeJobsTest {
    BackendServer backend;
    BackendServer.Account account;
    Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signIn();
        app = RuntimeEnvironment.getApplication();
        account = backend.accounts.get(TestApp.ACCOUNT);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static long todayAt(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private Map<String, Object> putTask(int type, String desc, long deadline) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("taskType", type);
        fields.put("description", desc);
        fields.put("leadId", 911L);
        fields.put("leadFirstName", "Rita");
        fields.put("leadLastName", "Hall");
        fields.put("deadline", deadline);
        fields.put("endTime", deadline + 3600000L);
        return ChimeEndpoints.putTask(account, fields);
    }

    static void putLead(BackendServer.Account owner, long id, String first, String last, long lastTouch) {
        Map<String, Object> lead = new LinkedHashMap<>();
        lead.put("leadId", id);
        lead.put("firstName", first);
        lead.put("lastName", last);
        lead.put("lastTouch", lastTouch);
        lead.put("assignTime", id);
        PeopleEndpoints.putLead(owner, lead);
    }

    private NewDesktopActivity openDesktop() {
        NewDesktopActivity desktop = Robolectric.buildActivity(NewDesktopActivity.class,
                new Intent(app, NewDesktopActivity.class)).setup().get();
        TestApp.idle();
        assertTrue(desktop.getCurrentFragment() instanceof ChimeFragment);
        return desktop;
    }

    private static String text(Activity activity, int cardId, int textId) {
        return ((TextView) activity.findViewById(cardId).findViewById(textId)).getText().toString();
    }

    /** The home tab's cards: today's follow-ups with their count, today's appointments, pending showing requests, new leads. */
    @Test
    public void homeCardsShowTodaysWorkAndNewLeads() {
        putTask(1, "Call about offer", todayAt(10));
        putTask(4, "Text the address", todayAt(11));
        putTask(1, "Call next week", todayAt(10) + 7 * 86400000L);
        putTask(7, "Showing at 5 Elm", todayAt(15));
        putTask(8, "See 12 Oak St", todayAt(16) + 86400000L);
        putLead(account, 921, "Nina", "Fresh", 0);
        putLead(account, 922, "Carl", "Called", 5000);

        NewDesktopActivity desktop = openDesktop();
        TestApp.waitFor(() -> "2".equals(text(desktop, R.id.chime_tasks_view, R.id.tv_chime_follow_ups_task_count))
                && "1".equals(text(desktop, R.id.chime_appointments_view, R.id.appointment_count))
                && "1".equals(text(desktop, R.id.chime_showing_requests_view, R.id.appointment_count)));
        assertEquals("2", text(desktop, R.id.chime_tasks_view, R.id.tv_chime_follow_ups_task_count));
        assertEquals("1", text(desktop, R.id.chime_appointments_view, R.id.appointment_count));
        assertEquals("1", text(desktop, R.id.chime_showing_requests_view, R.id.appointment_count));

        RecyclerView followUps = desktop.findViewById(R.id.chime_follow_ups_list);
        assertEquals(2, followUps.getAdapter().getItemCount());
        TestApp.showsWord(desktop.findViewById(R.id.chime_settings_icon));

        ListView newLeads = desktop.findViewById(R.id.chime_new_leads_view).findViewById(R.id.newlead_list);
        TestApp.waitFor(() -> newLeads.getAdapter() != null && newLeads.getAdapter().getCount() > 0);
        assertEquals(1, newLeads.getAdapter().getCount());
        assertEquals(921, ((LeadListInfo) newLeads.getAdapter().getItem(0)).leadId);
    }

    /** The follow-ups card's row actions: Call dials and Text texts the lead's phone; Finish stores the task finished; Postpone moves it a day, off today's card. */
    @Test
    public void followUpActionsCallTextFinishAndPostpone() {
        Map<String, Object> phone = new LinkedHashMap<>();
        phone.put("phone", "4155550123");
        putTask(1, "Call Rita", todayAt(10)).put("leadUserPhoneList", java.util.Collections.singletonList(phone));
        putTask(4, "Text Rita", todayAt(11)).put("leadUserPhoneList", java.util.Collections.singletonList(phone));
        Map<String, Object> finish = putTask(2, "Mail the offer", todayAt(12));
        Map<String, Object> postpone = putTask(2, "Mail the docs", todayAt(13));
        NewDesktopActivity desktop = openDesktop();
        TasksAndApptsJobsTest.useTheCellPhone(app);
        RecyclerView followUps = desktop.findViewById(R.id.chime_follow_ups_list);

        TasksAndApptsJobsTest.tapMenu(followUps, "Call Rita", "CallAction");
        TasksAndApptsJobsTest.pickThePhone();
        assertEquals("tel:4155550123", shadowOf(desktop).getNextStartedActivity().getDataString());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        TasksAndApptsJobsTest.tapMenu(followUps, "Text Rita", "SendMeaasgeAction");
        TasksAndApptsJobsTest.pickThePhone();
        assertEquals("smsto:4155550123", shadowOf(desktop).getNextStartedActivity().getDataString());

        TasksAndApptsJobsTest.tapMenu(followUps, "Mail the offer", "FinishTask");
        TestApp.waitFor(() -> Boolean.TRUE.equals(finish.get("finishFlag")));
        assertTrue(Boolean.TRUE.equals(finish.get("finishFlag")));
        TasksAndApptsJobsTest.tapMenu(followUps, "Mail the docs", "DelayTime");
        TasksAndApptsJobsTest.pick("1 day later");
        TestApp.waitFor(() -> TasksAndApptsJobsTest.row(followUps, "Mail the docs") == null);
        assertEquals(todayAt(13) + 86400000L, ((Number) postpone.get("deadline")).longValue());
        assertEquals(null, TasksAndApptsJobsTest.row(followUps, "Mail the docs"));
    }

    /** The default phone the user chose stays chosen when the desktop comes back and reloads the dialer settings. */
    @Test
    public void chosenDefaultPhoneOutlivesTheDesktopsReload() {
        org.robolectric.android.controller.ActivityController<NewDesktopActivity> desktop =
                Robolectric.buildActivity(NewDesktopActivity.class, new Intent(app, NewDesktopActivity.class)).setup();
        TestApp.idle();
        TasksAndApptsJobsTest.useTheCellPhone(app);
        desktop.pause().resume();
        TestApp.settle();
        assertEquals(com.meltavex.estate.android.more.model.DefaultPhoneEnum.REAL_NUMBER.getId(),
                com.meltavex.estate.android.core.SettingManager.getInstance().getDefaultPhoneFlag());
    }

    /** Members with new leads: the team's agents with their untouched leads counted, and one agent's new leads. */
    @Test
    public void newLeadsByMemberListsMembersAndOpensOnesLeads() {
        BackendServer.Account member = backend.addAccount(1002, account.teamId, "mia@meltavex.test", account.passwordMd5, "Mia", "Member");
        putLead(member, 931, "Olga", "Open", 0);
        putLead(member, 932, "Paul", "Phoned", 7000);
        putLead(account, 933, "Mine", "Only", 0);

        // As the home tab's members card does.
        MemberNewleadFragment.launch(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MemberNewleadFragment.class.getName(), started.getStringExtra("the_show_fragment"));
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, started).setup().get();
        TestApp.frame(page);
        ListView members = page.findViewById(R.id.member_newlead_fragment_slv);
        TestApp.waitFor(() -> members.getAdapter() != null
                && members.getAdapter().getCount() > members.getHeaderViewsCount() + members.getFooterViewsCount());
        int first = members.getHeaderViewsCount();
        View row = members.getAdapter().getView(first, null, members);
        assertEquals("Mia Member", ((TextView) row.findViewById(R.id.chime_member_newlead_item_name_tv)).getText().toString().trim());
        assertEquals("only the untouched lead is new", "1", ((TextView) row.findViewById(R.id.chime_member_newlead_lead_count_tv)).getText().toString().split(" ")[0]);

        members.performItemClick(row, first, 0);
        Intent leadsIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(NewLeadsFragment.class.getName(), leadsIntent.getStringExtra("the_show_fragment"));
        TerminalIAcitvity leadsPage = Robolectric.buildActivity(TerminalIAcitvity.class, leadsIntent).setup().get();
        TestApp.frame(leadsPage);
        ListView list = leadsPage.findViewById(R.id.list_view_newlead);
        ListAdapter adapter = list.getAdapter() instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        TestApp.waitFor(() -> adapter.getCount() > 0);
        assertEquals(1, adapter.getCount());
        assertEquals(931, ((LeadListInfo) adapter.getItem(0)).leadId);
    }

    private void putCreatedLead(long id, long createTime, long lastTouch) {
        Map<String, Object> lead = new LinkedHashMap<>();
        lead.put("leadId", id);
        lead.put("firstName", "Lead" + id);
        lead.put("lastName", "Report");
        lead.put("createTime", createTime);
        lead.put("lastTouch", lastTouch);
        PeopleEndpoints.putLead(account, lead);
        if (lastTouch > 0) {
            // The touch: a call logged on the lead's timeline.
            server.LeadDetailEndpoints.leads(account).get(id).put("timeline", new java.util.ArrayList<>(
                    java.util.List.of(Map.of("timelineType", 25, "timelineTime", lastTouch))));
        }
    }

    private static String cell(Activity page, int cellId) {
        return ((TextView) page.findViewById(cellId).findViewById(R.id.right_num)).getText().toString();
    }

    /** Reports from the home tab's title: this week's briefs, then the daily growth chart of the same period. */
    @Test
    public void reportsShowTheWeeksBriefsAndTheDailyGrowthChart() {
        putCreatedLead(941, todayAt(9), 0);
        putCreatedLead(942, todayAt(8), todayAt(12));
        putCreatedLead(943, todayAt(9) - 40 * 86400000L, 0);
        NewDesktopActivity desktop = openDesktop();
        java.util.ArrayList<View> buttons = new java.util.ArrayList<>();
        desktop.getWindow().getDecorView().findViewsWithText(buttons, app.getString(R.string.chime_report_title), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, buttons.size());
        TestApp.press(buttons.get(0));
        Intent started = shadowOf(desktop).getNextStartedActivity();
        assertEquals(LeadReportFragment.class.getName(), started.getStringExtra("the_show_fragment"));
        TerminalIAcitvity report = Robolectric.buildActivity(TerminalIAcitvity.class, started).setup().get();
        TestApp.frame(report);
        TestApp.waitFor(() -> "50.00%".equals(cell(report, R.id.lead_2)));
        assertEquals("2", cell(report, R.id.lead_volume));
        // Total leads of this week, as its pie counts them: not the lead of 40 days ago.
        assertEquals("2", cell(report, R.id.lead_1));
        assertEquals("50.00%", cell(report, R.id.lead_2));
        // The activity cells: the call came 4 hours after the lead.
        assertEquals("4h 0m", cell(report, R.id.activity_1));
        assertEquals("1", cell(report, R.id.activity_4));

        TestApp.press(report.findViewById(R.id.lead_volume));
        Intent growthIntent = shadowOf(report).getNextStartedActivity();
        assertEquals(LeadsDailyGrowthReport.class.getName(), growthIntent.getStringExtra("the_show_fragment"));
        TerminalIAcitvity growth = Robolectric.buildActivity(TerminalIAcitvity.class, growthIntent).setup().get();
        TestApp.frame(growth);
        com.github.mikephil.charting.charts.LineChart chart = growth.findViewById(R.id.line_chart);
        TestApp.waitFor(() -> chart.getData() != null);
        // One point a day of this week; the two leads created today make its highest point.
        assertEquals(7, chart.getData().getXValCount());
        assertEquals(2f, chart.getData().getYMax(com.github.mikephil.charting.components.YAxis.AxisDependency.LEFT), 0f);
    }

    /** The one view of the page's window that reads the text (a title button). */
    private static View button(Activity page, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(text, 1, found.size());
        return found.get(0);
    }

    /** Hands the chooser page's result back to the page that started it, as the system does once it finishes. */
    private static void returnResult(TerminalIAcitvity from, org.robolectric.shadows.ShadowActivity.IntentForResult request, TerminalIAcitvity chooser) {
        assertTrue(chooser.isFinishing());
        shadowOf(from).callOnActivityResult(request.requestCode, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        TestApp.idle();
    }

    /** The lead report's filters: the date filter's "Last Month" (all members: the team's leads, as the reports behind the cells
     *  count them), then the member filter's one agent, each reload the briefs for that choice; the daily growth counts the same leads. */
    @Test
    public void reportFiltersChooseThePeriodAndTheMembers() {
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.set(Calendar.DAY_OF_MONTH, 10);
        lastMonth.add(Calendar.MONTH, -1);
        putCreatedLead(961, lastMonth.getTimeInMillis(), 0);
        putCreatedLead(962, lastMonth.getTimeInMillis(), 0);
        putCreatedLead(963, todayAt(0), 0);
        BackendServer.Account member = backend.addAccount(1002, account.teamId, "mia@meltavex.test", account.passwordMd5, "Mia", "Member");
        Map<String, Object> miasLead = new LinkedHashMap<>();
        miasLead.put("leadId", 964L);
        miasLead.put("firstName", "Olga");
        miasLead.put("createTime", lastMonth.getTimeInMillis());
        PeopleEndpoints.putLead(member, miasLead);
        // The member filter shows to an agent who sees all the team's leads (permissions are read at sign-in).
        account.data.put("permissions", new java.util.ArrayList<>(java.util.List.of("ACCESS_ALL_TEAM_LEADS")));
        TestApp.signIn();
        TerminalIAcitvity.launchPage(app, LeadReportFragment.class, null);
        TerminalIAcitvity report = com.meltavex.estate.android.widget.chart.ReportJobsTest.startedPage(null);
        TestApp.waitFor(() -> "1".equals(cell(report, R.id.lead_volume)));
        assertEquals("1", cell(report, R.id.lead_volume));

        TestApp.press(button(report, ReportDateType.ThisWeek.value));
        org.robolectric.shadows.ShadowActivity.IntentForResult dateRequest = shadowOf(report).peekNextStartedActivityForResult();
        TerminalIAcitvity dates = com.meltavex.estate.android.widget.chart.ReportJobsTest.startedPage(report);
        ListView dateList = dates.findViewById(R.id.date_list);
        dateList.performItemClick(null, ReportDateType.LastMonth.index - 1, 0);
        returnResult(report, dateRequest, dates);
        TestApp.waitFor(() -> "3".equals(cell(report, R.id.lead_volume)));
        assertEquals("3", cell(report, R.id.lead_volume));
        assertEquals("3", cell(report, R.id.lead_1));

        TestApp.press(report.findViewById(R.id.member_cell));
        org.robolectric.shadows.ShadowActivity.IntentForResult memberRequest = shadowOf(report).peekNextStartedActivityForResult();
        TerminalIAcitvity members = com.meltavex.estate.android.widget.chart.ReportJobsTest.startedPage(report);
        ListView memberList = members.findViewById(R.id.member_list);
        TestApp.waitFor(() -> memberList.getAdapter().getCount() - memberList.getHeaderViewsCount() == 2);
        // Alex Agent, then Mia Member.
        TestApp.tap(members, "Mia Member");
        TestApp.press(button(members, app.getString(R.string.done)));
        returnResult(report, memberRequest, members);
        TestApp.waitFor(() -> "1".equals(cell(report, R.id.lead_volume)));
        assertEquals("1", cell(report, R.id.lead_volume));
        assertEquals("Mia Member", ((TextView) report.findViewById(R.id.member_tv)).getText().toString());
        TestApp.press(report.findViewById(R.id.lead_volume));
        com.github.mikephil.charting.charts.LineChart chart = com.meltavex.estate.android.widget.chart.ReportJobsTest.startedPage(report).findViewById(R.id.line_chart);
        TestApp.waitFor(() -> chart.getData() != null);
        assertEquals(1f, chart.getData().getYMax(com.github.mikephil.charting.components.YAxis.AxisDependency.LEFT), 0f);
    }

    /** Picks the day in the date picker the tap opened and confirms it. */
    private static void pickDay(Calendar day) {
        TestApp.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.rey.material.app.DatePickerDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        com.rey.material.app.DatePickerDialog picker = (com.rey.material.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.date(day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH), day.get(Calendar.YEAR));
        TestApp.press(picker.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE));
        TestApp.idle();
    }

    /** The date filter's Custom row: it starts on the account's sign-up day; a chosen first and last day; the briefs count the leads created in those days. */
    @Test
    public void reportCustomDateRangeCountsItsDays() {
        long signedUp = todayAt(9) - 30 * 86400000L;
        account.data.put("createTime", signedUp);
        TestApp.signIn();
        putCreatedLead(991, todayAt(9) - 2 * 86400000L, 0);
        putCreatedLead(992, todayAt(9), 0);
        putCreatedLead(993, todayAt(9) - 10 * 86400000L, 0);
        TerminalIAcitvity.launchPage(app, LeadReportFragment.class, null);
        TerminalIAcitvity report = com.meltavex.estate.android.widget.chart.ReportJobsTest.startedPage(null);
        TestApp.waitFor(() -> !cell(report, R.id.lead_1).isEmpty());
        TestApp.press(button(report, ReportDateType.ThisWeek.value));
        org.robolectric.shadows.ShadowActivity.IntentForResult dateRequest = shadowOf(report).peekNextStartedActivityForResult();
        TerminalIAcitvity dates = com.meltavex.estate.android.widget.chart.ReportJobsTest.startedPage(report);
        ListView dateList = dates.findViewById(R.id.date_list);
        dateList.performItemClick(null, dateList.getAdapter().getCount() - 1, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult customRequest = shadowOf(dates).peekNextStartedActivityForResult();
        TerminalIAcitvity custom = com.meltavex.estate.android.widget.chart.ReportJobsTest.startedPage(dates);
        assertEquals("From starts on the sign-up day", new java.text.SimpleDateFormat("yyyy-MM-dd").format(signedUp), ((TextView) custom.findViewById(R.id.from_date)).getText().toString());
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -3);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DAY_OF_MONTH, -1);
        TestApp.press(custom.findViewById(R.id.from_ly));
        pickDay(from);
        TestApp.press(custom.findViewById(R.id.to_ly));
        pickDay(to);
        TestApp.press(button(custom, app.getString(R.string.done)));
        returnResult(dates, customRequest, custom);
        returnResult(report, dateRequest, dates);
        TestApp.waitFor(() -> "1".equals(cell(report, R.id.lead_volume)));
        assertEquals("1", cell(report, R.id.lead_volume));
    }

    /** Sales funnel by member, a member's row: the member's funnel, one group a stage with the member's leads in it. */
    @Test
    public void salesFunnelRowOpensTheMembersFunnel() {
        // The stand-in's stages: 1 New, 2 Active, 3 Nurture, 4 Pending, 5 Closed.
        for (long id = 971; id <= 973; id++) {
            Map<String, Object> fields = new LinkedHashMap<>();
            fields.put("leadId", id);
            fields.put("firstName", "Lead" + id);
            fields.put("createTime", todayAt(0));
            fields.put("stageId", id == 973 ? 2L : 1L);
            server.LeadDetailEndpoints.putLead(account, fields);
        }
        TerminalIAcitvity.launchPage(app, LeadReportFragment.class, null);
        TerminalIAcitvity report = com.meltavex.estate.android.widget.chart.ReportJobsTest.startedPage(null);
        TestApp.press(report.findViewById(R.id.lead_3));
        TerminalIAcitvity byMember = com.meltavex.estate.android.widget.chart.ReportJobsTest.startedPage(report);
        ListView rows = byMember.findViewById(R.id.contacted_list);
        TestApp.waitFor(() -> rows.isShown() && rows.getAdapter().getCount() == 1);
        rows.performItemClick(null, 0, 0);
        Intent started = shadowOf(byMember).getNextStartedActivity();
        assertEquals(SalesFunnelFragment.class.getName(), started.getStringExtra("the_show_fragment"));
        TerminalIAcitvity funnel = Robolectric.buildActivity(TerminalIAcitvity.class, started).setup().get();
        TestApp.frame(funnel);
        TextView member = funnel.findViewById(R.id.member_tv);
        android.widget.ExpandableListView groups = funnel.findViewById(R.id.sale_elv);
        TestApp.waitFor(() -> groups.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals("Alex Agent", member.getText().toString());
        assertEquals(5, groups.getExpandableListAdapter().getGroupCount());
        View firstStage = groups.getExpandableListAdapter().getGroupView(0, false, null, groups);
        assertEquals("New", ((TextView) firstStage.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("2", ((TextView) firstStage.findViewById(R.id.count_tv)).getText().toString());
    }

    @SuppressWarnings("unchecked")
    private void putClosedTransaction(String name, long price, long closeDate) {
        Map<String, Object> fields = (Map<String, Object>) server.TransactionEndpoints.putTransaction(account, name, price, 0L).get("fields");
        fields.put("closed", true);
        fields.put("transactionStatus", 2);
        fields.put("closeDate", closeDate);
    }

    /**
     * The transaction report, as the transaction list's report button opens it: the closed
     * transactions' total; its total cell opens the line chart of closings per month.
     */
    @Test
    public void transactionReportTotalOpensTheMonthlyLineChart() {
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.set(Calendar.DAY_OF_MONTH, 10);
        lastMonth.add(Calendar.MONTH, -1);
        putClosedTransaction("12 Oak St", 400000L, lastMonth.getTimeInMillis());
        putClosedTransaction("5 Elm St", 300000L, todayAt(0));
        putClosedTransaction("9 Bay Rd", 500000L, todayAt(0) + 1000L);
        server.TransactionEndpoints.putTransaction(account, "Still open", 100000L, 0L);
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putInt("filter_time_type", ReportDateType.Total.type);
        TerminalIAcitvity.launchPage(app, TransReportFragment.class, bundle);
        TerminalIAcitvity report = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.frame(report);
        View total = report.findViewById(R.id.volume_1);
        TextView totalValue = total.findViewById(R.id.right_num);
        TestApp.waitFor(() -> totalValue.getText().toString().contains("1,200,000"));
        assertTrue(totalValue.getText().toString(), totalValue.getText().toString().contains("1,200,000"));

        TestApp.press(total);
        Intent started = shadowOf(report).getNextStartedActivity();
        assertEquals(TransTotalLineFragment.class.getName(), started.getStringExtra("the_show_fragment"));
        TerminalIAcitvity line = Robolectric.buildActivity(TerminalIAcitvity.class, started).setup().get();
        TestApp.frame(line);
        com.github.mikephil.charting.charts.LineChart chart = line.findViewById(R.id.line_chart);
        TestApp.waitFor(() -> chart.getData() != null);
        // Last month's closing, then this month's two.
        assertEquals(2, chart.getData().getXValCount());
        assertEquals(1f, chart.getData().getDataSets().get(0).getEntries().get(0).getVal(), 0f);
        assertEquals(2f, chart.getData().getDataSets().get(0).getEntries().get(1).getVal(), 0f);
    }

    /** With no closed transactions the total's chart page says so and leads to the transaction list. */
    @Test
    public void transactionTotalWithoutClosingsLeadsToTheTransactionList() {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putInt("filter_time_type", ReportDateType.Total.type);
        TerminalIAcitvity.launchPage(app, TransReportFragment.class, bundle);
        TerminalIAcitvity report = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.frame(report);
        TestApp.idle();
        TestApp.press(report.findViewById(R.id.volume_1));
        TerminalIAcitvity line = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(report).getNextStartedActivity()).setup().get();
        TestApp.frame(line);
        assertTrue(TestApp.texts(line.getWindow().getDecorView()).contains(app.getString(R.string.report_empty_transaction_str)));
        TestApp.tap(line, "Go to Transactions");
        assertEquals(com.meltavex.estate.android.transaction.TransactionListFragment.class.getName(),
                shadowOf(line).getNextStartedActivity().getStringExtra("the_show_fragment"));
    }

    /** With nothing for today, the appointments and follow-ups cards say so, their notices starting where the titles start. */
    @Test
    public void emptyHomeCardsSaySoUnderTheirTitles() {
        NewDesktopActivity desktop = openDesktop();
        View root = desktop.getWindow().getDecorView();
        String noFollowUps = app.getString(R.string.follow_ups_empty_task);
        TestApp.waitFor(() -> TestApp.findText(root, noFollowUps) != null);
        TestApp.shownOnScreen(TestApp.findText(root, app.getString(R.string.appointment_title)));
        TestApp.shownOnScreen(TestApp.findText(root, app.getString(R.string.chime_no_appointment_tips)));
        TextView notice = TestApp.findText(root, noFollowUps);
        TestApp.shownOnScreen(notice);
        TextView title = TestApp.findText(root, "Today's Follow-ups");
        int[] at = new int[2];
        int[] titleAt = new int[2];
        notice.getLocationOnScreen(at);
        title.getLocationOnScreen(titleAt);
        assertEquals(titleAt[0], at[0] + notice.getTotalPaddingLeft());
    }

    /** A showing request accepted on the home tab's requests card (Accept, then Done in the appointment editor) leaves that card and is one of today's appointments there. */
    @Test
    public void acceptedRequestMovesToTodaysAppointmentsCard() {
        com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest.putLead(backend);
        Map<String, Object> request = putTask(8, "See 12 Oak St", todayAt(23));
        request.put("leadId", com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest.LEAD_ID);
        NewDesktopActivity desktop = openDesktop();
        View requests = desktop.findViewById(R.id.chime_showing_requests_view);
        TextView appointments = desktop.findViewById(R.id.chime_appointments_view).findViewById(R.id.appointment_count);
        TestApp.waitFor(() -> "1".equals(text(desktop, R.id.chime_showing_requests_view, R.id.appointment_count)));
        assertEquals("", appointments.getText().toString());
        TestApp.press(requests.findViewById(R.id.showing_request_accept));
        TerminalIAcitvity editor = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(desktop).getNextStartedActivity()).setup().get();
        TestApp.frame(editor);
        TestApp.drawAtPhoneSize(editor.getWindow().getDecorView());
        ((android.widget.EditText) editor.findViewById(R.id.title_ev)).setText("Tour 12 Oak St");
        TestApp.tap(editor, app.getString(R.string.done));
        TestApp.waitFor(() -> "1".contentEquals(appointments.getText()) && !requests.isShown());
        assertEquals(7, request.get("taskType"));
        assertEquals("1", appointments.getText().toString());
        assertTrue(!requests.isShown());
    }
}
