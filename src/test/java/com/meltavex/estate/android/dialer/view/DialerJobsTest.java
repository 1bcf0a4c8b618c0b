package com.meltavex.estate.android.dialer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import com.meltavex.estate.android.setting.DialerUpgradeDialog;
import org.robolectric.shadows.ShadowDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meltavex.estate.android.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.BackendServer;
import com.meltavex.estate.android.R;
import java.util.Map;
import server.DialerEndpoints;

@RunWith(RobolectricTestRunner.class)
public class DialerJobsTest {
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

    /** Runs the main thread until the answer from the backend has landed (or 10 s have passed). */
    static List<String> textsOnceShown(View view, String wanted) throws InterruptedException {
        List<String> shown = TestApp.texts(view);
        for (int i = 0; i < 100 && !String.join("|", shown).contains(wanted); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 4000);
            shown = TestApp.texts(view);
        }
        return shown;
    }

    private DialerCallListDrawerActivity openDrawer() {
        DialerCallListDrawerActivity drawer = Robolectric.buildActivity(DialerCallListDrawerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DialerCallListDrawerActivity.class)).setup().windowFocusChanged(true).get();
        TestApp.idle();
        return drawer;
    }

    /** Builds the page the last click started. */
    private Activity startedPage() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        TestApp.idle();
        return page;
    }

    @Test
    public void drawerShowsAgentVirtualNumberAndCallerId() throws Exception {
        account.data.put("virtualNumber", "4155550100");
        account.data.put("callerId", "4155550199");
        DialerCallListDrawerActivity drawer = openDrawer();
        TextView callerId = drawer.findViewById(R.id.tv_agent_call_id);
        for (int i = 0; i < 100 && !callerId.getText().toString().contains("4155550199"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(callerId.getText().toString(), callerId.getText().toString().contains("4155550199"));
        assertEquals(account.firstName + " " + account.lastName,
                ((TextView) drawer.findViewById(R.id.tv_agent_name)).getText().toString());
        String number = ((TextView) drawer.findViewById(R.id.tv_agent_virtual_num)).getText().toString();
        assertTrue(number, number.contains("555-0100"));
    }

    @Test
    public void archivedListsOpenFromTheDrawer() throws Exception {
        Map<String, Object> list = DialerEndpoints.addCallList(account, "Old expireds", new String[]{"Bo Ray", "4155550102"});
        list.put("isArchived", true);
        list.put("archivedTime", System.currentTimeMillis());
        DialerEndpoints.addCallList(account, "Current farm", new String[]{"Cy Fox", "4155550103"});
        Activity page = openArchived();
        List<String> shown = textsOnceShown(page.getWindow().getDecorView(), "Old expireds");
        assertTrue(shown.toString(), shown.contains("Old expireds"));
        assertTrue(shown.toString(), !shown.contains("Current farm"));
    }

    /** The row that shows this text (its nearest clickable view). */
    static View row(Activity page, String text) {
        View row = TestApp.findText(page.getWindow().getDecorView(), text);
        while (row != null && !row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        assertTrue("no clickable row shows " + text, row != null);
        return row;
    }

    /** Archived lists' edit mode: two lists chosen and deleted at once go from the server and the page; the third stays. */
    @Test
    @SuppressWarnings("unchecked")
    public void archivedListsDeleteTheChosenListsAtOnce() throws Exception {
        for (String title : new String[]{"Old expireds", "Spring farm", "Keep me"}) {
            Map<String, Object> list = DialerEndpoints.addCallList(account, title, new String[]{"Bo Ray", "4155550102"});
            list.put("isArchived", true);
            list.put("archivedTime", System.currentTimeMillis());
        }
        Activity page = openArchived();
        textsOnceShown(page.getWindow().getDecorView(), "Keep me");
        Object archived = ((com.meltavex.estate.android.ui.base.BaseActivity) page).getCurrentFragment();
        View edit = TestApp.field(titleBar(page.getWindow().getDecorView(), archived), "rightView");
        TestApp.press(edit);
        TestApp.idle();
        TestApp.press(row(page, "Old expireds"));
        TestApp.press(row(page, "Spring farm"));
        View delete = page.findViewById(R.id.delete_btn);
        assertTrue(delete.isEnabled());
        TestApp.press(delete);
        TestApp.idle();
        TestApp.press(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        List<Map<String, Object>> lists = (List<Map<String, Object>>) account.data.get("dialer.callLists");
        assertTrue(TestApp.waitFor(() -> lists.size() == 1));
        assertEquals("Keep me", lists.get(0).get("title"));
        assertTrue(TestApp.waitFor(() -> !TestApp.texts(page.getWindow().getDecorView()).contains("Spring farm")
                && TestApp.texts(page.getWindow().getDecorView()).contains("Keep me")));
    }

    /** The working hours page of a paid dialer whose server keeps Monday's hours, once they have loaded. */
    private Activity openMondayHours(String start, String end) throws Exception {
        account.data.put("dialerLevel", 2);
        Map<String, Object> stored = new java.util.LinkedHashMap<>();
        stored.put("type", "weekday");
        stored.put("workingHour", "[{\"weekday\":\"1\",\"startTime\":\"" + start + "\",\"endTime\":\"" + end + "\"}]");
        account.data.put("dialer.workingHour", stored);
        Activity page = openWorkingHours();
        View weekDayIcon = page.findViewById(R.id.week_day_iv);
        assertTrue(TestApp.waitFor(() -> weekDayIcon.getVisibility() == View.VISIBLE));
        return page;
    }

    private Activity openWorkingHours() throws Exception {
        DialerCallListDrawerActivity drawer = openDrawer();
        TestApp.press(drawer.findViewById(R.id.tv_dialer_working_hours));
        TestApp.idle();
        Activity page = startedPage();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return page;
    }

    @Test
    public void workingHoursAskAnUnpaidDialerToUpgrade() throws Exception {
        openWorkingHours();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof DialerUpgradeDialog && dialog.isShowing());
    }

    @Test
    public void workingHoursOpenWithoutTheUpgradePromptOnAPaidDialer() throws Exception {
        account.data.put("dialerLevel", 2);
        openWorkingHours();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), !(dialog instanceof DialerUpgradeDialog) || !dialog.isShowing());
    }

    /** The drawer's allow-incoming switch (shown on a package with it): switched on, the agent is available at the server. */
    @Test
    public void allowIncomingSwitchMakesTheAgentAvailable() throws Exception {
        account.data.put("dialerFunctions", java.util.Arrays.asList("available_switch"));
        account.data.put("callerId", "5550100");
        DialerCallListDrawerActivity drawer = openDrawer();
        View row = drawer.findViewById(R.id.allow_incoming_rl);
        assertTrue(TestApp.waitFor(() -> row.getVisibility() == View.VISIBLE));
        // The agent's dialer info has landed (it sets the stored availability too), as a person sees before a tap.
        TextView callerId = drawer.findViewById(R.id.tv_agent_call_id);
        assertTrue(TestApp.waitFor(() -> callerId.getText().toString().contains("5550100")));
        View slip = drawer.findViewById(R.id.slip_button_dialer_available);
        long t = android.os.SystemClock.uptimeMillis();
        slip.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 2, 2, 0));
        slip.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 2, 2, 0));
        assertTrue(TestApp.waitFor(() -> Boolean.TRUE.equals(account.data.get("dialerAvailable"))));
        assertTrue(TestApp.waitFor(() -> com.meltavex.estate.android.core.SettingManager.getInstance().isDialerAvailable()));
    }

    /** Working hours on a paid dialer: the stored weekday hours load; switched to all day and saved, the server keeps full time. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void workingHoursSaveTheChosenMode() throws Exception {
        account.data.put("timeZone", "America/Los_Angeles");
        Activity page = openMondayHours("09:00", "17:00");
        // The hours' time zone: the one the account keeps at the server.
        TextView zone = page.findViewById(R.id.time_zone);
        assertTrue(zone.getText().toString(), TestApp.waitFor(() -> "(GMT-08:00) Pacific Standard Time".equals(zone.getText().toString())));
        // The title bar's Back shows its word (a placeholder wider than high), not a bare square.
        android.widget.ImageView back = (android.widget.ImageView) com.meltavex.estate.uikit.session.ChatJobsTest.viewShowing(page.getWindow().getDecorView(), R.drawable.chat_back_vector_selector);
        TestApp.shownOnScreen(back);
        assertTrue(back.getDrawable().getIntrinsicWidth() > back.getDrawable().getIntrinsicHeight());
        // The ticked day (Monday) and the unticked one (Tuesday) are told apart: one tick dark, the other light.
        assertTrue(Math.abs(tick(page, "Monday") - tick(page, "Tuesday")) > 64);
        TestApp.press(page.findViewById(R.id.all_day_ll));
        TestApp.tap(page, "Save");
        assertTrue(TestApp.waitFor(() -> "fullTime".equals(((Map<?, ?>) account.data.get("dialer.workingHour")).get("type"))));
        assertTrue(TestApp.waitFor(page::isFinishing));
    }

    /** A day kept all day, switched off and given a start after the end it then shows: Save refuses the hours. */
    @Test
    public void workingTimeRefusesAStartAfterTheEndOnceAllDayIsOff() throws Exception {
        Activity page = openMondayHours("00:00", "24:00");
        TestApp.tap(page, "Monday");
        assertTrue(TestApp.waitFor(() -> ((com.meltavex.estate.android.ui.base.BaseActivity) page).getCurrentFragment() instanceof WorkingTimeChooseFragment));
        WorkingTimeChooseFragment chooser = (WorkingTimeChooseFragment) ((com.meltavex.estate.android.ui.base.BaseActivity) page).getCurrentFragment();
        TestApp.frames(page);
        // All day switched off: the day shows the default hours (9:00 to 18:00).
        TestApp.tap(chooser.isAllDay);
        TestApp.idle();
        TestApp.press(chooser.timeStartLl);
        com.rey.material.app.TimePickerDialog picker = (com.rey.material.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.hour(20).minute(0);
        TestApp.press(picker.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE));
        TestApp.idle();
        TestApp.tap(page, "Save");
        TestApp.idle();
        assertTrue("a start of 20:00 after the end of 18:00 was taken", ((com.meltavex.estate.android.ui.base.BaseActivity) page).getCurrentFragment() == chooser);
    }

    /** The brightness (0-255) of the tick at the right of the day's row on the working-hours page. */
    private static int tick(Activity page, String day) {
        View box = ((View) TestApp.findText(page.getWindow().getDecorView(), day).getParent()).findViewById(R.id.check_day);
        int c = TestApp.colourAt(box, box.getWidth() - box.getPaddingRight() - 10, box.getHeight() / 2);
        return (android.graphics.Color.red(c) * 299 + android.graphics.Color.green(c) * 587 + android.graphics.Color.blue(c) * 114) / 1000;
    }

    /** Opens the archived lists from the drawer and the detail of the archived list titled "Old expireds". */
    private Activity openArchivedDetail() throws Exception {
        Activity archived = openArchived();
        textsOnceShown(archived.getWindow().getDecorView(), "Old expireds");
        TestApp.press(row(archived, "Old expireds"));
        TestApp.idle();
        return archived;
    }

    /** The drawer's Archived Lists row and the page it starts. */
    private Activity openArchived() throws Exception {
        DialerCallListDrawerActivity drawer = openDrawer();
        TestApp.press(drawer.findViewById(R.id.tv_dialer_archived_list));
        TestApp.idle();
        return startedPage();
    }

    @Test
    public void callListDetailOpensFromAnArchivedListWithItsDashboardAndLeads() throws Exception {
        Map<String, Object> list = DialerEndpoints.addCallList(account, "Old expireds",
                new String[]{"Bo Ray", "4155550102"}, new String[]{"Di Park", "4155550104"});
        list.put("isArchived", true);
        list.put("archivedTime", System.currentTimeMillis());
        DialerRunJobsTest.leads(list).get(0).put("outcome", "No Answer");
        Activity archived = openArchivedDetail();
        // The detail page opens inside the archived lists' own host.
        List<String> shown = textsOnceShown(archived.getWindow().getDecorView(), "Di Park");
        assertTrue(shown.toString(), String.join("|", shown).contains("Di Park"));
        assertTrue(shown.toString(), String.join("|", shown).contains("Bo Ray"));
        // The dashboard's pie chart legend counts the outcomes.
        String noAnswer = archived.getString(R.string.call_report_no_answer) + " (1)";
        shown = textsOnceShown(archived.getWindow().getDecorView(), noAnswer);
        assertTrue(shown.toString(), shown.contains(noAnswer));
        assertEquals(View.VISIBLE, archived.findViewById(R.id.piechart).getVisibility());
    }

    /** A dashboard answer whose list carries its archived time in milliseconds, as the server sends it, parses and keeps it. */
    @Test
    public void dashboardKeepsAMillisecondArchivedTime() {
        String json = "{\"dialerCallListVo\":{\"title\":\"Old expireds\",\"archivedTime\":1766188800000}}";
        assertEquals(1766188800000L, new com.google.gson.Gson().fromJson(json,
                com.meltavex.estate.android.dialer.model.CallListDetailDashboardData.class).getDialerCallListVo().getArchivedTime());
    }

    /** An archived list's detail: its delete, once confirmed, removes the list at the server and closes the detail. */
    @Test
    public void archivedCallListDetailDeletesTheList() throws Exception {
        Map<String, Object> list = DialerEndpoints.addCallList(account, "Old expireds", new String[]{"Bo Ray", "4155550102"});
        list.put("isArchived", true);
        list.put("archivedTime", System.currentTimeMillis());
        Activity archived = openArchivedDetail();
        com.meltavex.estate.android.ui.base.fragment.BaseFragment detail = ((com.meltavex.estate.android.ui.base.BaseActivity) archived).getCurrentFragment();
        assertTrue(String.valueOf(detail), detail instanceof CallListDetailTabFragment);
        textsOnceShown(archived.getWindow().getDecorView(), "Bo Ray");
        View delete = TestApp.field(titleBar(archived.getWindow().getDecorView(), detail), "rightView");
        assertEquals(View.VISIBLE, delete.getVisibility());
        TestApp.frames(archived);
        // The word Delete stands whole inside its button (so off the screen's right edge).
        TestApp.showsWord(delete);
        TestApp.press(delete);
        TestApp.idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        TextView ok = confirm.findViewById(R.id.ok);
        assertEquals(archived.getString(R.string.delete_action), ok.getText().toString());
        TestApp.press(ok);
        assertTrue(TestApp.waitFor(() -> ((List<?>) account.data.get("dialer.callLists")).isEmpty()));
        assertTrue(TestApp.waitFor(() -> ((com.meltavex.estate.android.ui.base.BaseActivity) archived).getCurrentFragment() != detail));
    }

    /** The title bar that shows this page's title views. */
    static com.meltavex.estate.android.ui.newui.TitleBar titleBar(View view, Object page) {
        if (view instanceof com.meltavex.estate.android.ui.newui.TitleBar
                && TestApp.field(view, "titleBarListener") == page) {
            return (com.meltavex.estate.android.ui.newui.TitleBar) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                com.meltavex.estate.android.ui.newui.TitleBar found = titleBar(((android.view.ViewGroup) view).getChildAt(i), page);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
