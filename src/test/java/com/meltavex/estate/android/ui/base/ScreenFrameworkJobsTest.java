package com.meltavex.estate.android.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.chime.ChimeFragment;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.android.lender.fragment.LenderFragment;
import com.meltavex.estate.android.people.ui.PeopleFragment;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.task.EditLeadTaskFragment;
import com.meltavex.estate.android.team.fragment.TeamFragment;
import com.meltavex.estate.android.transaction.TransactionJobsTest;
import com.meltavex.estate.android.ui.base.fragment.BaseTabFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.view.TaskDatePickerDialog;
import com.meltavex.estate.android.view.UpgradeEmptyDialog;
import com.rey.material.app.TimePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import server.BackendServer;
import server.ReportEndpoints;
import server.TransactionEndpoints;

/** The screen framework's jobs as the app's screens use them: tabbed pages, the desktop tab bar, pickers and the plan-upgrade prompt. */
@RunWith(RobolectricTestRunner.class)
public class ScreenFrameworkJobsTest {
    BackendServer backend;
    Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signIn();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Builds the page host the app asked to start last and draws a frame (the page stack ends its enter animation then). */
    static TerminalIAcitvity startedPage() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("a page was started", started);
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, started).setup().get();
        TestApp.idle();
        page.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        TestApp.idle();
        return page;
    }

    private static void pick(Dialog dialog) {
        TestApp.press(dialog.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE));
        TestApp.idle();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void tabbedPageSwitchesItsNestedPages() {
        TestApp.await("the lender plan", () -> com.meltavex.estate.android.core.SettingManager.getInstance().isShowFreeLender());
        TestApp.pressDrawerRow(TestApp.openDesktop(), R.id.rl_more_setting_team_tv);
        TerminalIAcitvity page = startedPage();
        BaseTabFragment tabs = (BaseTabFragment) page.getCurrentFragment();
        assertTrue("the first tab opens", tabs.getCurrentFragment() instanceof TeamFragment);
        TestApp.press(page.findViewById(R.id.tab_lender));
        TestApp.idle();
        assertTrue(tabs.getCurrentFragment() instanceof LenderFragment);
        assertTrue(page.findViewById(R.id.tab_lender).isSelected());
        // A team without lenders: the list's empty notice shows in its place.
        View decor = page.getWindow().getDecorView();
        TestApp.await("the lenders' empty notice", () -> {
            TestApp.drawAtPhoneSize(decor);
            return TestApp.findText(decor, app.getString(R.string.lender_empty_string)) != null;
        });
        TestApp.shownOnScreen(TestApp.findText(decor, app.getString(R.string.lender_empty_string)));
        assertFalse(page.findViewById(R.id.tab_team).isSelected());
        assertTrue("the lender page's view is in the tab's stack",
                page.findViewById(R.id.tabfragment_container) != null);
        TestApp.press(page.findViewById(R.id.tab_team));
        TestApp.idle();
        assertTrue(tabs.getCurrentFragment() instanceof TeamFragment);
        assertTrue(page.findViewById(R.id.tab_team).isSelected());
    }

    @Test
    public void upgradePromptSendsTheSalesRequest() {
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        me.data.put("seats", 1);
        // Adding a member is offered to a team manager (permissions are read at sign-in).
        me.data.put("permissions", new java.util.ArrayList<>(java.util.List.of("MANAGE_TEAM")));
        TestApp.signIn();
        TestApp.pressDrawerRow(TestApp.openDesktop(), R.id.rl_more_setting_team_tv);
        TerminalIAcitvity page = startedPage();
        View addButton = ReflectionHelpers.getField(page.getCurrentFragment(), "addButton");
        TestApp.press(addButton);
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpgradeEmptyDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue("no seat left: the upgrade prompt shows", prompt instanceof UpgradeEmptyDialog);
        assertEquals(app.getString(R.string.upgrade_team_lender_dialog_body),
                ((TextView) prompt.findViewById(R.id.tv_empty_title)).getText().toString());
        ViewGroup request = prompt.findViewById(R.id.fl_request_btn);
        assertEquals(View.VISIBLE, request.getVisibility());
        TestApp.press(request.getChildAt(0));
        TestApp.waitFor(() -> !ReportEndpoints.salesRequests(me).isEmpty());
        assertEquals(1, ReportEndpoints.salesRequests(me).size());
        assertEquals(20, ReportEndpoints.salesRequests(me).get(0).get("type"));
    }

    @Test
    public void desktopTabBarSwitchesTabs() {
        NewDesktopActivity desktop = Robolectric.buildActivity(NewDesktopActivity.class,
                new Intent(app, NewDesktopActivity.class)).setup().get();
        TestApp.idle();
        assertTrue(desktop.getCurrentFragment() instanceof ChimeFragment);
        TestApp.press(desktop.findViewById(R.id.tab_item_people));
        TestApp.idle();
        assertTrue(desktop.getCurrentFragment() instanceof PeopleFragment);
        TestApp.press(desktop.findViewById(R.id.tab_item_chime));
        TestApp.idle();
        assertTrue(desktop.getCurrentFragment() instanceof ChimeFragment);
    }

    /** A page that opens the next one and then closes leaves the next page the current activity. */
    @Test
    public void closingAPageBehindTheNextKeepsTheNextCurrent() {
        EditLeadTaskFragment.startWithTask(app, null, 0);
        org.robolectric.android.controller.ActivityController<TerminalIAcitvity> first =
                Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity()).setup();
        EditLeadTaskFragment.startWithTask(first.get(), null, 0);
        TerminalIAcitvity next = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(first.get()).getNextStartedActivity()).setup().get();
        first.pause().stop().destroy();
        assertSame(next, VarComponent.getCurrentActivity());
    }

    /** A page opened from a background thread, then back pressed before the main thread ran its opening: it opens and closes, and the app does not hang. */
    @Test
    public void backRightAfterAPageOpensFromABackgroundThread() throws Exception {
        EditLeadTaskFragment.startWithTask(app, null, 0);
        TerminalIAcitvity page = startedPage();
        com.meltavex.estate.android.ui.base.fragment.BaseFragment first = page.getCurrentFragment();
        Thread opener = new Thread(() -> ((BaseActivity) page).fragmentHelper.addFragment(com.meltavex.estate.android.more.fragment.AboutFragment.class, null, null));
        opener.start();
        opener.join();
        // Ends the wait for the lock if it never ends by itself.
        Thread main = Thread.currentThread();
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(5000);
                main.interrupt();
            } catch (InterruptedException done) {
            }
        });
        watchdog.start();
        try {
            page.onBackPressed();
        } finally {
            watchdog.interrupt();
            watchdog.join();
            Thread.interrupted();
        }
        TestApp.idle();
        assertSame(first, page.getCurrentFragment());
        assertEquals(1, page.getActiveFragmentManager().getStackSize());
    }

    @Test
    public void taskFormListDialogAndDateTimePickers() {
        // As the Tasks & Appts page's add button does.
        EditLeadTaskFragment.startWithTask(app, null, 0);
        TerminalIAcitvity page = startedPage();

        TestApp.press(page.findViewById(R.id.choose_type_ll));
        TestApp.idle();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        TestApp.idle();
        assertEquals("Email", text(page, R.id.type_tv));

        TestApp.press(page.findViewById(R.id.choose_date_ll));
        TestApp.idle();
        TaskDatePickerDialog datePicker = (TaskDatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        datePicker.setDate(day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH), day.get(Calendar.YEAR));
        pick(datePicker);
        assertEquals(String.format("%02d-%02d-%04d", day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.YEAR)),
                text(page, R.id.date_tv));

        TestApp.press(page.findViewById(R.id.choose_time_ll));
        TestApp.idle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.hour(15).minute(45);
        pick(timePicker);
        assertEquals("3:45 PM", text(page, R.id.time_tv));
    }

    /** Signed out, a person types the start of an address on the sign-in screen: the field's suggestions show on opaque rows, three to its list. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void signInEmailFieldSuggestsAddressesOnReadableRows() {
        com.meltavex.estate.android.di.ModuleProvider.getInstance().getLoginRepo().signOut().blockingAwait();
        com.meltavex.estate.android.login.SignInJobsTest.open(com.meltavex.estate.android.splash.SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        TestApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity login = com.meltavex.estate.android.login.SignInJobsTest.open(com.meltavex.estate.android.login.LoginActivity.class,
                shadowOf(app).getNextStartedActivity());
        android.widget.AutoCompleteTextView account = login.findViewById(R.id.account_text);
        account.requestFocus();
        account.setText("agent");
        TestApp.waitFor(() -> account.getAdapter().getCount() > 0);
        account.showDropDown(); // as the field does once its window has the focus
        TestApp.idle();
        ListView list = ReflectionHelpers.<android.widget.ListPopupWindow>getField(account, "mPopup").getListView();
        TestApp.drawAtPhoneSize(list.getRootView());
        View row = list.getChildAt(0);
        assertEquals("agent@aol.com", ((TextView) row.findViewById(R.id.text)).getText().toString());
        assertEquals("the page under the list does not show through", 0xFF, android.graphics.Color.alpha(TestApp.colourAt(row, 2, 2)));
        assertEquals("three whole rows fill the list", account.getDropDownHeight(), 3 * row.getHeight());
    }

    private static void touch(View view, int action, float y) {
        android.view.MotionEvent event = android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The transaction list is a pull-to-refresh list: pulling it down far enough loads it again. */
    @Test
    public void pullToRefreshListLoadsAgain() {
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        TransactionEndpoints.putTransaction(me, "9 Birch Lane", 450000, 0);
        Activity list = TransactionJobsTest.openList(app);
        TestApp.await("the transaction row", () -> TransactionJobsTest.shows(list, "9 Birch Lane"));
        TransactionEndpoints.putTransaction(me, "3 Aspen Court", 380000, 0);
        assertFalse(TransactionJobsTest.shows(list, "3 Aspen Court"));
        View listView = list.findViewById(R.id.home_free_listview);
        int header = app.getResources().getDimensionPixelSize(R.dimen.vc_0_0_1_newsfeed_refresh_head_height);
        // A finger on the first row, moving down in steps: the list takes the gesture over once it moves past the touch slop.
        touch(listView, android.view.MotionEvent.ACTION_DOWN, 10);
        float y = 10;
        while (y < 10 + 3 * header) {
            y += header / 4f;
            touch(listView, android.view.MotionEvent.ACTION_MOVE, y);
        }
        touch(listView, android.view.MotionEvent.ACTION_UP, y);
        TestApp.await("the new row after the pull", () -> TransactionJobsTest.shows(list, "3 Aspen Court"));
    }
    /** A slow pull that pauses on its way (moves with no change) still pulls the header out far enough to refresh. */
    @Test
    public void slowPullWithPausesRefreshes() {
        com.meltavex.estate.android.view.ScrollOverListView list = new com.meltavex.estate.android.view.ScrollOverListView(app);
        list.setAdapter(new android.widget.ArrayAdapter<>(app, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        int[] refreshes = {0};
        list.setOnPullDownListener(new com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener() {
            @Override public void onRefresh() { refreshes[0]++; }
            @Override public void onLoadMore() { }
        });
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(list);
        TestApp.drawAtPhoneSize(list);
        int header = app.getResources().getDimensionPixelSize(R.dimen.vc_0_0_1_newsfeed_refresh_head_height);
        long down = android.os.SystemClock.uptimeMillis();
        list.onTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 10 + 3 * header; y += 20) {
            // Each step is one frame apart, and the finger rests for a frame after it.
            for (int rest = 0; rest < 2; rest++) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
                long now = android.os.SystemClock.uptimeMillis();
                list.onTouchEvent(android.view.MotionEvent.obtain(down, now, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
            }
        }
        long up = android.os.SystemClock.uptimeMillis();
        list.onTouchEvent(android.view.MotionEvent.obtain(down, up, android.view.MotionEvent.ACTION_UP, 100, 10 + 3 * header, 0));
        TestApp.idle();
        assertEquals(1, refreshes[0]);
    }

    /** The search list's pull starts a refresh; once its owner ends it, the list takes touches again. */
    @Test
    public void searchListTakesTouchesAgainAfterItsRefresh() {
        com.meltavex.estate.android.ui.searchlistview.SearchListView list = new com.meltavex.estate.android.ui.searchlistview.SearchListView(app);
        list.setAdapter(new android.widget.ArrayAdapter<>(app, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        int[] refreshes = {0};
        list.setOnPullDownListener(new com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener() {
            @Override public void onRefresh() { refreshes[0]++; }
            @Override public void onLoadMore() { }
        });
        // On a window, as a page shows it: the list's header slides are posted to it.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(list);
        TestApp.drawAtPhoneSize(list);
        long now = android.os.SystemClock.uptimeMillis();
        list.onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 1500; y += 20) {
            list.onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 100, 1500, 0));
        TestApp.await("the refresh", () -> refreshes[0] == 1);
        assertFalse("touches wait while refreshing", list.onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0)));
        list.refreshComplete();
        TestApp.idle();
        assertTrue(list.onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0)));
    }

    /** A swipe list with shake-to-delete stops listening to the sensor when its page releases it. */
    @Test
    public void swipeListsStopTheShakeSensorOnRelease() {
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_MAGNETIC_FIELD));
        int before = shadowOf(sensors).getListeners().size();
        new com.meltavex.estate.android.widget.swipetodelete.list.ItemListManager(app, null, true).release();
        new com.meltavex.estate.android.widget.swipetodelete.explist.ItemExpListManager(app, null, true).release();
        assertEquals(before, shadowOf(sensors).getListeners().size());
    }
}
