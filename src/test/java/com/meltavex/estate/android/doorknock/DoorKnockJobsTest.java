package com.meltavex.estate.android.doorknock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.Map;

import server.BackendServer;
import server.DialerEndpoints;
import com.meltavex.estate.android.R;
import android.widget.PopupWindow;

@RunWith(RobolectricTestRunner.class)
public class DoorKnockJobsTest {
    BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signIn();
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

    /** Opens the door-knock tab as the desktop's link does, and builds the page it starts. */
    private Activity openTab(boolean map) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DoorKnockTabFragment.open(app, map);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        TestApp.idle();
        return activity;
    }

    @Test
    public void doorKnockListShowsNearbyRecords() throws Exception {
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        DialerEndpoints.addDoorKnock(backend, account, "12", "Market St", "San Francisco", "Not Home", 37.78, -122.42);
        Activity page = openTab(false);
        List<String> shown = textsOnceShown(page.getWindow().getDecorView(), "12 Market St");
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.contains("12 Market St")));
    }

    @Test
    public void statusFilterShowsCountsOfEachStatus() throws Exception {
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        DialerEndpoints.addDoorKnock(backend, account, "12", "Market St", "San Francisco", "Not Home", 37.78, -122.42);
        DialerEndpoints.addDoorKnock(backend, account, "40", "Pine St", "San Francisco", "Not Home", 37.79, -122.40);
        DialerEndpoints.addDoorKnock(backend, account, "7", "Oak St", "San Francisco", "Nurturing", 37.77, -122.43);
        Activity page = openTab(false);
        page.findViewById(R.id.filter_iv).performClick();
        TestApp.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<String> shown = textsOnceShown(popup.getContentView(), "Nurturing(");
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.endsWith("(3)")));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("Not Home") && t.endsWith("(2)")));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("Nurturing") && t.endsWith("(1)")));
    }

    /** A row of the nearby list opens the record; changed notes and name are saved to it. */
    @Test
    public void recordRowOpensItsDetailWhichSavesChanges() throws Exception {
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        long id = DialerEndpoints.addDoorKnock(backend, account, "12", "Market St", "San Francisco", "Not Home", 37.78, -122.42);
        Application app = RuntimeEnvironment.getApplication();
        com.meltavex.estate.android.transaction.TransactionJobsTest.resetTapGuard();
        Activity page = openTab(false);
        // The desktop under the tab is the app's activity (the record page's map check shows its dialogs there).
        com.meltavex.estate.android.service.VarComponent.setAppActivity((com.meltavex.estate.android.ui.base.BaseActivity) page);
        com.meltavex.estate.android.transaction.TransactionJobsTest.await("the record's row",
                () -> TestApp.texts(page.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("12 Market St")));
        View row = page.getWindow().getDecorView();
        row = findContaining(row, "12 Market St");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Activity detail = com.meltavex.estate.android.transaction.TransactionJobsTest.started(app);
        assertTrue(((com.meltavex.estate.android.ui.base.BaseActivity) detail).getCurrentFragment() instanceof DoorKnockDetailFragment);
        com.meltavex.estate.android.transaction.TransactionJobsTest.await("the record's status",
                () -> com.meltavex.estate.android.transaction.TransactionJobsTest.shows(detail, "Not Home"));
        android.widget.EditText first = detail.findViewById(R.id.add_first_name_text);
        android.widget.EditText notes = detail.findViewById(R.id.door_knock_note_et);
        first.setText("Ada");
        notes.setText("Call back in spring");
        com.meltavex.estate.android.transaction.TransactionJobsTest.tap(detail, "Save");
        Map<String, Object> record = DialerEndpoints.doorKnock(account, id);
        com.meltavex.estate.android.transaction.TransactionJobsTest.await("the record saved",
                () -> "Call back in spring".equals(record.get("notes")));
        assertEquals("Ada", record.get("firstName"));
        assertEquals("Not Home", record.get("visitType"));
        com.meltavex.estate.android.transaction.TransactionJobsTest.await("the page closing", detail::isFinishing);
    }

    static View findContaining(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findContaining(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
