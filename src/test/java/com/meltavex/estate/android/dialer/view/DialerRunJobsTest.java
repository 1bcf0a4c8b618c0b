package com.meltavex.estate.android.dialer.view;

import static com.meltavex.estate.android.TestApp.await;
import static com.meltavex.estate.android.transaction.TransactionJobsTest.shows;
import static com.meltavex.estate.android.transaction.TransactionJobsTest.started;
import static com.meltavex.estate.android.TestApp.tap;
import static com.meltavex.estate.android.transaction.TransactionJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.android.transaction.TransactionJobsTest;
import com.meltavex.estate.android.ui.base.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.BackendServer;
import server.DialerEndpoints;

/** The dialer's Call tab and a run through a call list, from the desktop's Call tab on. */
@RunWith(RobolectricTestRunner.class)
public class DialerRunJobsTest {
    BackendServer backend;
    BackendServer.Account account;
    Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        account = backend.accounts.get(TestApp.ACCOUNT);
        // An agent on the smart-call package with a virtual number: the desktop has a Call tab.
        account.data.put("dialerFunctions", Arrays.asList("smart_call_list"));
        account.data.put("virtualNumber", "4155550100");
        account.data.put("cellphoneNumber", "4155550111");
        // Calls go out from the virtual number by default (the number chooser starts on it).
        account.data.put("defaultPhoneFlag", 1);
        TestApp.signIn();
        app = RuntimeEnvironment.getApplication();
        TransactionJobsTest.resetTapGuard();
    }

    @After
    public void tearDown() {
        TestApp.endTest();
        backend.stop();
    }

    /** Signs in as set up, opens the desktop and taps its Call tab. */
    NewDesktopActivity openCallTab() {
        NewDesktopActivity desktop = Robolectric.buildActivity(NewDesktopActivity.class,
                new Intent(app, NewDesktopActivity.class)).setup().get();
        TestApp.idle();
        // What the desktop itself starts on opening (not part of the Call tab's jobs).
        for (Intent other = shadowOf(app).getNextStartedActivity(); other != null; other = shadowOf(app).getNextStartedActivity()) {
            System.out.println("desktop started: " + other);
        }
        View callTab = desktop.findViewById(R.id.tab_item_call_list);
        assertNotNull("the desktop has no Call tab", callTab);
        TestApp.press(callTab);
        TestApp.idle();
        assertTrue(desktop.getCurrentFragment() instanceof DialerCallListFragment);
        return desktop;
    }

    static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The right-hand call button of the call list row showing this title. */
    static void tapRowCall(Activity activity, String title) {
        texts(activity.getWindow().getDecorView());
        View view = TestApp.findText(activity.getWindow().getDecorView(), title);
        assertNotNull("no row shows " + title, view);
        View row = view;
        while (row.findViewById(R.id.iv_call_list_call) == null) {
            row = (View) row.getParent();
        }
        TestApp.idle();
        TestApp.press(row.findViewById(R.id.iv_call_list_call));
    }

    /** Whether the middle of the view, as drawn, holds a dark pixel: text a person can read on white. */
    static boolean darkMiddle(View view) {
        android.graphics.Bitmap drawn = TestApp.drawn(view);
        for (int x = view.getWidth() / 4; x < view.getWidth() * 3 / 4; x++) {
            for (int y = view.getHeight() / 4; y < view.getHeight() * 3 / 4; y++) {
                int c = drawn.getPixel(x, y);
                if (android.graphics.Color.alpha(c) > 200 && android.graphics.Color.red(c) + android.graphics.Color.green(c) + android.graphics.Color.blue(c) < 3 * 0x90) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The grid labels under the view (count returned); fails where one breaks inside a word. */
    static int labelsBreakBetweenWords(View view) {
        int labels = 0;
        if (view.getId() == R.id.name_tv && view.isShown()) {
            android.widget.TextView label = (android.widget.TextView) view;
            for (int i = 0; i < label.getLayout().getLineCount() - 1; i++) {
                assertTrue(label.getText() + " breaks inside a word", Character.isWhitespace(label.getText().charAt(label.getLayout().getLineEnd(i) - 1)));
            }
            labels++;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            labels += labelsBreakBetweenWords(((android.view.ViewGroup) view).getChildAt(i));
        }
        return labels;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void callTabShowsCallListsAndSmartListCounts() throws Exception {
        Map<String, Object> list = DialerEndpoints.addCallList(account, "Expired listings",
                new String[]{"Bo Ray", "4155550102"}, new String[]{"Di Park", "4155550104"});
        DialerEndpoints.addCallRecord(account, list, 0, System.currentTimeMillis());
        NewDesktopActivity desktop = openCallTab();
        await("the call list row", () -> shows(desktop, "Expired listings"));
        View todayCount = desktop.findViewById(R.id.tv_smart_call_list_today_num);
        await("today's callbacks", () -> "1".equals(((android.widget.TextView) todayCount).getText().toString()));
        assertEquals("0", ((android.widget.TextView) desktop.findViewById(R.id.tv_smart_call_list_overdue_num)).getText().toString());
        // The row's ring reads its "0/2" in a dark text.
        assertTrue(darkMiddle(desktop.findViewById(R.id.round_dialer_list_precess)));
    }

    /** The Call tab lists 50 call lists a page: at the end of the first, the next page's list follows. */
    @Test
    public void callTabLoadsTheNextPageAtItsEnd() throws Exception {
        for (int i = 0; i < 51; i++) {
            DialerEndpoints.addCallList(account, "Farm " + i, new String[]{"Bo Ray", "4155550102"});
        }
        NewDesktopActivity desktop = openCallTab();
        androidx.recyclerview.widget.RecyclerView lists = desktop.findViewById(R.id.rvi_call_list);
        com.meltavex.estate.android.dialer.adapter.DialerCallListAdapter adapter = TestApp.field(desktop.getCurrentFragment(), "adapter");
        await("the first page", () -> adapter.items.size() == 50);
        flingToEnd(lists);
        await("the 51st list", () -> adapter.items.size() == 51);
    }

    /** A call list row's archive button archives the list and takes its row off the Call tab. */
    @Test
    public void archiveButtonArchivesTheListAndRemovesItsRow() throws Exception {
        Map<String, Object> list = DialerEndpoints.addCallList(account, "Expired listings", new String[]{"Bo Ray", "4155550102"});
        NewDesktopActivity desktop = openCallTab();
        await("the call list row", () -> shows(desktop, "Expired listings"));
        View row = TestApp.findText(desktop.getWindow().getDecorView(), "Expired listings");
        while (row.findViewById(R.id.iv_call_list_archive) == null) {
            row = (View) row.getParent();
        }
        TestApp.press(TestApp.showsWord(row.findViewById(R.id.iv_call_list_archive)));
        await("the list archived", () -> Boolean.TRUE.equals(list.get("isArchived")));
        await("the row gone", () -> !shows(desktop, "Expired listings"));
    }

    /** A call list of two leads whose second is due for a call back now (today's smart list at any hour). */
    private Map<String, Object> addCallListWithTodayCallback() throws Exception {
        Map<String, Object> list = DialerEndpoints.addCallList(account, "Expired listings",
                new String[]{"Bo Ray", "4155550102"}, new String[]{"Di Park", "4155550104"});
        DialerEndpoints.addCallRecord(account, list, 1, System.currentTimeMillis());
        return list;
    }

    /** Opens today's smart list from the Call tab's header once it counts the callbacks. */
    private Activity openTodaySmartList(String callbacks) {
        NewDesktopActivity desktop = openCallTab();
        View todayCount = desktop.findViewById(R.id.tv_smart_call_list_today_num);
        await("today's callbacks", () -> callbacks.equals(((android.widget.TextView) todayCount).getText().toString()));
        TestApp.press(desktop.findViewById(R.id.rl_today_smart_callList));
        return started(app);
    }

    @Test
    public void todaySmartListOpensWithItsLeads() throws Exception {
        addCallListWithTodayCallback();
        Activity detail = openTodaySmartList("1");
        assertTrue(((BaseActivity) detail).getCurrentFragment() instanceof DialerSmartListDetailTabFragment);
        await("the callback's lead", () -> String.join("|", texts(detail.getWindow().getDecorView())).contains("Di Park"));
        assertTrue(!String.join("|", texts(detail.getWindow().getDecorView())).contains("Bo Ray"));
        // The task's row is titled.
        assertTrue(texts(detail.getWindow().getDecorView()).contains("Call back Di Park"));
    }

    /**
     * Today's smart list: Bo Ray's callback done (called since, a voice message, which set another callback), Di Park's
     * pending, with a text and an appointment: its Dial Dashboard counts them.
     */
    @Test
    public void smartListDashboardCountsItsTasks() throws Exception {
        Map<String, Object> list = addCallListWithTodayCallback();
        DialerEndpoints.addCallRecord(account, list, 0, System.currentTimeMillis());
        DialerEndpoints.addCallRecord(account, list, 0, System.currentTimeMillis());
        leads(list).get(0).put("outcome", "Voice Message");
        Object diPark = leads(list).get(1).get("leadId");
        server.LeadDetailEndpoints.putLead(account, Map.of("leadId", diPark, "firstName", "Di", "lastName", "Park"));
        server.LeadMoreEndpoints.putText(account, (Long) diPark, "Calling you back at five", List.of());
        server.ChimeEndpoints.putTask(account, Map.of("leadId", diPark, "taskType", 7));
        Activity detail = openTodaySmartList("2");
        await("the counts", () -> String.join("|", texts(detail.getWindow().getDecorView())).contains(
                "1|Completed tasks|2|Uncompleted tasks|1|Callback tasks|1|Voice messages|1|Texts|1|Appointments"));
        // The ring draws its parts in the legend's colours (done, open, callbacks).
        View ring = detail.findViewById(R.id.round_task);
        assertEquals(java.util.List.of(android.graphics.Color.rgb(59, 110, 241), android.graphics.Color.rgb(225, 226, 230), android.graphics.Color.rgb(146, 217, 255)),
                java.util.List.of(TestApp.field(ring, "trackColor"), TestApp.field(ring, "remainingColor"), TestApp.field(ring, "secondaryColor")));
    }

    /** The setup page of a list not called yet, as the Call tab's call button opens it. */
    Activity openFirstCallSetup(String title) {
        NewDesktopActivity desktop = openCallTab();
        await("the call list row", () -> shows(desktop, title));
        tapRowCall(desktop, title);
        TestApp.idle();
        Activity setup = started(app);
        assertTrue(((BaseActivity) setup).getCurrentFragment() instanceof CallListStartCallFragment);
        return setup;
    }

    /** The number chooser's "Call Me" (or the in-call page's "Start") of the dialog showing now. */
    static void okInDialog() {
        await("the number chooser", () -> shownDialog() != null && shownDialog().findViewById(R.id.tv_ok) != null
                && shownDialog().findViewById(R.id.tv_ok).isEnabled());
        TestApp.press(shownDialog().findViewById(R.id.tv_ok));
    }

    @Test
    public void firstCallSetupStoresTheAgentNumberAndRingsTheAgent() throws Exception {
        Map<String, Object> list = DialerEndpoints.addCallList(account, "Open house guests",
                new String[]{"Bo Ray", "4155550102"});
        Activity setup = openFirstCallSetup("Open house guests");
        View start = TestApp.field(((BaseActivity) setup).getCurrentFragment(), "startButton");
        await("Start enabled by the agent's number", start::isEnabled);
        TestApp.press(start);
        await("the list's settings stored", () -> "4155550111".equals(list.get("agentNumber")));
        okInDialog();
        // The in-call page opens over the setup page, in the same page stack.
        await("the in-call page", () -> ((BaseActivity) setup).getCurrentFragment() instanceof CallListTabCallResultFragment);
        assertEquals("4155550100", list.get("agentNumber"));
    }

    @Test
    public void scriptTabOpensFromFirstCallSetup() throws Exception {
        DialerEndpoints.addCallList(account, "Open house guests", new String[]{"Bo Ray", "4155550102"});
        Activity setup = openFirstCallSetup("Open house guests");
        TestApp.press(setup.findViewById(R.id.tv_start_call_call_script));
        TestApp.idle();
        Activity tabs = setup;
        await("the call tabs page", () -> ((BaseActivity) tabs).getCurrentFragment() instanceof CallListCallTabFragment);
        texts(tabs.getWindow().getDecorView());
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) ((BaseActivity) tabs).getCurrentFragment()
                .rootView.findViewById(R.id.viewPage_call_list_call);
        assertEquals(CallListCallTabFragment.TAB_SCRIPT, pager.getCurrentItem());
        assertTrue(shows(tabs, "Calling Script"));
    }

    /** Runs a list already started once: Call Me, the agent answers, Start, the lead's call. */
    Activity startCalling(Map<String, Object> list, String title) {
        list.put("status", "In Progress Pause");
        NewDesktopActivity desktop = openCallTab();
        await("the call list row", () -> shows(desktop, title));
        tapRowCall(desktop, title);
        okInDialog();
        await("the in-call page", () -> shadowOf(app).peekNextStartedActivity() != null);
        Activity inCall = started(app);
        okInDialog();
        await("the server calling the first lead", () -> ((Number) leads(list).get(0).get("callRecordId")).longValue() != 0);
        // The page has the lead's call once it shows the hang-up button alone (until then a save
        // would name no lead).
        await("the lead's call on the page", () -> inCall.findViewById(R.id.ll_call_list_hang_up).getVisibility() == View.VISIBLE
                && inCall.findViewById(R.id.tv_call_list_finish).getVisibility() == View.GONE);
        return inCall;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> leads(Map<String, Object> list) {
        return (List<Map<String, Object>>) list.get("leads");
    }

    /** The pixels of a choice's mark (its button drawable's box at the row's start), as drawn. */
    static int[] mark(View choice) {
        android.graphics.Bitmap drawn = TestApp.drawn(choice);
        int[] pixels = new int[((android.widget.CompoundButton) choice).getButtonDrawable().getIntrinsicWidth() * drawn.getHeight()];
        drawn.getPixels(pixels, 0, pixels.length / drawn.getHeight(), 0, 0, pixels.length / drawn.getHeight(), drawn.getHeight());
        return pixels;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void runningListSavesOutcomeAndCallsTheNextLead() throws Exception {
        Map<String, Object> list = DialerEndpoints.addCallList(account, "Farm list",
                new String[]{"Bo Ray", "4155550102"}, new String[]{"Di Park", "4155550104"});
        Activity inCall = startCalling(list, "Farm list");
        await("the first lead's call", () -> shows(inCall, "Bo Ray"));
        TestApp.press(inCall.findViewById(R.id.ll_call_list_hang_up));
        TestApp.idle();
        TestApp.press(inCall.findViewById(R.id.call_list_tab_outcome_no_answer));
        TestApp.idle();
        // The chosen outcome is marked; on the next lead's call no outcome is.
        View talked = inCall.findViewById(R.id.call_list_tab_outcome_talked);
        View noAnswer = inCall.findViewById(R.id.call_list_tab_outcome_no_answer);
        assertTrue(!Arrays.equals(mark(talked), mark(noAnswer)));
        TestApp.press(inCall.findViewById(R.id.call_list_next_lead));
        await("the outcome saved", () -> leads(list).get(0).get("outcome") != null);
        await("the second lead's call", () -> shows(inCall, "Di Park"));
        TestApp.idle();
        assertTrue(Arrays.equals(mark(talked), mark(noAnswer)));
        assertEquals("No Answer", leads(list).get(0).get("outcome"));
        assertEquals(null, leads(list).get(1).get("outcome"));
    }

    /** Pause after a call: the outcome is saved, the list is paused at the server before its next lead, and the in-call page closes. */
    @Test
    public void pausingSavesTheOutcomeAndLeavesTheList() throws Exception {
        Map<String, Object> list = DialerEndpoints.addCallList(account, "Farm list",
                new String[]{"Bo Ray", "4155550102"}, new String[]{"Di Park", "4155550104"});
        Activity inCall = startCalling(list, "Farm list");
        await("the first lead's call", () -> shows(inCall, "Bo Ray"));
        TestApp.press(inCall.findViewById(R.id.ll_call_list_hang_up));
        TestApp.idle();
        TestApp.press(inCall.findViewById(R.id.call_list_tab_outcome_no_answer));
        TestApp.idle();
        TestApp.press(inCall.findViewById(R.id.call_list_pause_call));
        await("the list paused", () -> "In Progress Pause".equals(list.get("callStatus")));
        assertEquals("No Answer", leads(list).get(0).get("outcome"));
        await("the in-call page closed", () -> inCall.isFinishing()
                || !(((BaseActivity) inCall).getCurrentFragment() instanceof CallListTabCallResultFragment));
        assertEquals(0L, ((Number) leads(list).get(1).get("callRecordId")).longValue());
        // The Call tab's row tells when the list was last called.
        NewDesktopActivity desktop = openCallTab();
        await("the list's last call", () -> shows(desktop, app.getString(R.string.call_list_last_call_time,
                com.meltavex.estate.utils.DateFormat.formatMonthDayYear(((Number) list.get("endTime")).longValue()))));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void finishingTheLastLeadOpensTheReportWhichSavesTheRating() throws Exception {
        Map<String, Object> list = DialerEndpoints.addCallList(account, "Farm list",
                new String[]{"Bo Ray", "4155550102"});
        Activity inCall = startCalling(list, "Farm list");
        await("the lead's call", () -> shows(inCall, "Bo Ray"));
        TestApp.press(inCall.findViewById(R.id.ll_call_list_hang_up));
        TestApp.idle();
        TestApp.press(inCall.findViewById(R.id.tv_call_list_finish));
        await("the list finished", () -> "Finished".equals(list.get("status")));
        assertEquals("Talked", leads(list).get(0).get("outcome"));
        await("the report page", () -> ((BaseActivity) inCall).getCurrentFragment() instanceof CallListReportFragment
                || shadowOf(app).peekNextStartedActivity() != null);
        Activity report = ((BaseActivity) inCall).getCurrentFragment() instanceof CallListReportFragment ? inCall : started(app);
        TestApp.frames(report);
        await("the report's virtual number", () -> shows(report, "415-555-0100"));
        View stars = report.findViewById(R.id.dialer_call_list_report_quality);
        texts(report.getWindow().getDecorView());
        // An outcome's name reads whole, on one line under its count.
        TestApp.drawAtPhoneSize(report.getWindow().getDecorView());
        assertEquals(1, TestApp.findText(report.getWindow().getDecorView(), "Voice message").getLineCount());
        long now = android.os.SystemClock.uptimeMillis();
        float x = stars.getWidth() * 0.7f;
        stars.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, 1, 0));
        stars.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, 1, 0));
        // The four stars rated show another colour than the fifth.
        int star = stars.getWidth() / 5;
        assertNotEquals(TestApp.colourAt(stars, star * 3 + star / 2, stars.getHeight() / 2), TestApp.colourAt(stars, star * 4 + star / 2, stars.getHeight() / 2));
        TestApp.press(report.findViewById(R.id.archive_button));
        await("the rating stored", () -> Integer.valueOf(4).equals(list.get("rateScore")));
    }

    @Test
    public void callHistoryListsTheCallsPlaced() throws Exception {
        Map<String, Object> list = DialerEndpoints.addCallList(account, "Farm list",
                new String[]{"Bo Ray", "4155550102"}, new String[]{"Di Park", "4155550104"});
        DialerEndpoints.addCallRecord(account, list, 0, null);
        Activity history = openCallHistory();
        await("the call to Bo Ray", () -> shows(history, "Bo Ray"));
        assertTrue(!shows(history, "Di Park"));
    }

    /** Flings the list to its last row, as a finger does; a list with more to load asks for its next page then. */
    static void flingToEnd(androidx.recyclerview.widget.RecyclerView list) {
        TestApp.drawAtPhoneSize(list.getRootView());
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        TestApp.settle();
    }

    /** The call lists' drawer, its Call history row pressed: the history page it starts. */
    Activity openCallHistory() {
        DialerCallListDrawerActivity drawer = Robolectric.buildActivity(DialerCallListDrawerActivity.class,
                new Intent(app, DialerCallListDrawerActivity.class)).setup().windowFocusChanged(true).get();
        TestApp.idle();
        TestApp.press(drawer.findViewById(R.id.tv_dialer_call_history));
        TestApp.idle();
        return started(app);
    }

    /** Call history shows 50 calls a page: at the end of the first, the next page's call follows. */
    @Test
    public void callHistoryLoadsTheNextPageAtItsEnd() throws Exception {
        for (int i = 0; i < 51; i++) {
            DialerEndpoints.addInboundCall(account, "41555501" + (10 + i), true);
        }
        Activity history = openCallHistory();
        CallHistoryFragment page = (CallHistoryFragment) ((BaseActivity) history).getCurrentFragment();
        await("the first page", () -> page.callHistoryList.size() == 50);
        flingToEnd(TestApp.field(page, "recyclerView"));
        await("the 51st call", () -> page.callHistoryList.size() == 51);
    }

    /** The history's filter drawer: with "failed calls" chosen and applied, only the call that never connected is listed. */
    @Test
    public void callHistoryFilterListsOnlyTheChosenCallType() throws Exception {
        Map<String, Object> list = DialerEndpoints.addCallList(account, "Farm list",
                new String[]{"Bo Ray", "4155550102"}, new String[]{"Di Park", "4155550104"});
        DialerEndpoints.addCallRecord(account, list, 0, null);
        DialerEndpoints.addCallRecord(account, list, 1, null).put("status", "normal completed");
        Activity history = openCallHistory();
        await("both calls", () -> shows(history, "Bo Ray") && shows(history, "Di Park"));
        View filter = TestApp.field(((BaseActivity) history).getCurrentFragment(), "filterButton");
        TestApp.press(filter);
        TestApp.idle();
        TestApp.press(history.findViewById(R.id.failed_calls));
        TestApp.idle();
        TestApp.press(history.findViewById(R.id.filter_Apply_tv));
        await("only the failed call", () -> shows(history, "Bo Ray") && !shows(history, "Di Park"));
    }

    /** An unknown caller in the history: its add button makes a lead of the number in the first stage, links the call to it and opens the lead. */
    @Test
    public void unknownCallerInHistoryBecomesALead() throws Exception {
        Map<String, Object> call = DialerEndpoints.addInboundCall(account, "4155550177", true);
        Activity history = openCallHistory();
        // The list keeps the stage it was shown with: pulled down once the stages are in, it takes the first.
        CallHistoryFragment list = (CallHistoryFragment) ((BaseActivity) history).getCurrentFragment();
        await("the account's stages", () -> TestApp.<Long>field(list, "stageId") != 0);
        list.onRefresh();
        await("the unknown caller's add button", () -> {
            texts(history.getWindow().getDecorView());
            View add = history.findViewById(R.id.to_lead_btn);
            return add != null && add.getVisibility() == View.VISIBLE && TestApp.<Long>field(TestApp.field(list, "adapter"), "sourceId") != 0;
        });
        TestApp.press(history.findViewById(R.id.to_lead_btn));
        await("the call linked to a lead", () -> ((Number) call.get("leadId")).longValue() != 0);
        long leadId = ((Number) call.get("leadId")).longValue();
        assertEquals("4155550177", ((Map<?, ?>) server.LeadDetailEndpoints.leads(account).get(leadId).get("lead")).get("firstName"));
        // Filed under the account's first stage (New).
        assertEquals(1L, ((Number) ((Map<?, ?>) server.LeadDetailEndpoints.leads(account).get(leadId).get("lead")).get("stageId")).longValue());
        await("the lead's page", () -> shadowOf(app).peekNextStartedActivity() != null);
        Activity leadPage = started(app);
        com.meltavex.estate.android.ui.base.fragment.BaseFragment page = ((BaseActivity) leadPage).getCurrentFragment();
        assertTrue(page instanceof com.meltavex.estate.android.people.lead.detail.LeadTabFragment);
        assertEquals(leadId, page.arguments.getLong("lead_id"));
    }

    /** Start with the after-call text switched on but no text: refused in the app, nothing stored. */
    @Test
    public void firstCallSetupRefusesAutoTextWithoutText() throws Exception {
        Map<String, Object> list = DialerEndpoints.addCallList(account, "Open house guests",
                new String[]{"Bo Ray", "4155550102"});
        Activity setup = openFirstCallSetup("Open house guests");
        View start = TestApp.field(((BaseActivity) setup).getCurrentFragment(), "startButton");
        await("Start enabled by the agent's number", start::isEnabled);
        ((android.widget.CheckBox) setup.findViewById(R.id.check_box_auto_text_after_call)).setChecked(true);
        TestApp.press(start);
        TestApp.idle();
        assertEquals(app.getString(R.string.start_call_not_input_text_tip), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, list.get("agentNumber"));
        assertTrue(shownDialog() == null);
    }

    /** The in-call page a detail page's Call Me opens (in the detail's own page stack, or a page of its own). */
    Activity inCallPageFrom(Activity detail) {
        await("the in-call page", () -> ((BaseActivity) detail).getCurrentFragment() instanceof CallListTabCallResultFragment
                || shadowOf(app).peekNextStartedActivity() != null);
        Activity inCall = ((BaseActivity) detail).getCurrentFragment() instanceof CallListTabCallResultFragment ? detail : started(app);
        assertTrue(((BaseActivity) inCall).getCurrentFragment() instanceof CallListTabCallResultFragment);
        return inCall;
    }

    /** A call list row opens its detail; the detail's call button, Call Me: the server rings the agent and the in-call page opens. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void callListDetailStartsACall() throws Exception {
        Map<String, Object> list = DialerEndpoints.addCallList(account, "Farm list",
                new String[]{"Bo Ray", "4155550102"}, new String[]{"Di Park", "4155550104"});
        list.put("status", "In Progress Pause");
        NewDesktopActivity desktop = openCallTab();
        await("the call list row", () -> shows(desktop, "Farm list"));
        tap(desktop, "Farm list");
        TestApp.idle();
        Activity detail = started(app);
        assertTrue(((BaseActivity) detail).getCurrentFragment() instanceof CallListDetailTabFragment);
        await("the list's leads", () -> shows(detail, "Di Park"));
        TestApp.drawAtPhoneSize(detail.getWindow().getDecorView());
        assertTrue(labelsBreakBetweenWords(detail.getWindow().getDecorView()) > 0);
        // The tab's label on one line; the call button shows its word (wider than high), not a bare circle.
        assertEquals(1, TestApp.findText(detail.getWindow().getDecorView(), "Dial Dashboard").getLineCount());
        // The chosen tab's label has a colour of its own.
        assertTrue(TestApp.findText(detail.getWindow().getDecorView(), "Dial Dashboard").getCurrentTextColor()
                != TestApp.findText(detail.getWindow().getDecorView(), "Lead List").getCurrentTextColor());
        android.widget.ImageView call = detail.findViewById(R.id.iv_start_call_list);
        assertTrue(call.getDrawable().getIntrinsicWidth() > call.getDrawable().getIntrinsicHeight());
        TestApp.press(detail.findViewById(R.id.iv_start_call_list));
        okInDialog();
        Activity inCall = inCallPageFrom(detail);
        assertEquals("4155550100", list.get("agentNumber"));
        okInDialog();
        await("the server calling the first lead", () -> ((Number) leads(list).get(0).get("callRecordId")).longValue() != 0);
    }

    /** Today's smart list: its detail's call button, Call Me: the server rings the agent for the smart list, the in-call page opens. */
    @Test
    @SuppressWarnings("unchecked")
    public void smartListDetailStartsACall() throws Exception {
        Map<String, Object> list = addCallListWithTodayCallback();
        Activity detail = openTodaySmartList("1");
        await("the callback's lead", () -> String.join("|", texts(detail.getWindow().getDecorView())).contains("Di Park"));
        await("the call button", () -> detail.findViewById(R.id.iv_start_call_list).getVisibility() == View.VISIBLE);
        TestApp.press(detail.findViewById(R.id.iv_start_call_list));
        okInDialog();
        inCallPageFrom(detail);
        Map<String, Object> today = (Map<String, Object>) account.data.get("dialer.smartToday");
        assertEquals("4155550100", today.get("agentNumber"));
        assertEquals(null, list.get("agentNumber"));
    }
}
