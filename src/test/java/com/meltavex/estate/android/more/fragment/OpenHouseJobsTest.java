package com.meltavex.estate.android.more.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.android.ui.newui.StackLayout;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.JsonCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;
import server.MoreEndpoints;

@RunWith(RobolectricTestRunner.class)
public class OpenHouseJobsTest {
    BackendServer backend;
    Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Runs the page stack's per-frame scroll step, which the screen's drawing runs: it ends the slide-in and starts the page. */
    static void frame(android.app.Activity activity) throws InterruptedException {
        StackLayout stack = find(activity.getWindow().getDecorView(), StackLayout.class);
        for (int i = 0; i < 3; i++) {
            stack.computeScroll();
            TestApp.settle();
        }
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The drawer's Open Houses row lists the account's open houses (kept in the JSON cache); deleting one removes it at the backend and from the list. */
    @Test
    public void openHousesListAndDelete() throws Exception {
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        MoreEndpoints.addOpenHouse(me, "12 Elm Street", "Springfield", "IL", "62701");
        TestApp.signIn();
        NewDesktopActivity desktop = Robolectric.buildActivity(NewDesktopActivity.class,
                new Intent(app, NewDesktopActivity.class)).setup().get();
        TestApp.settle();
        desktop.findViewById(R.id.rl_more_setting_open_house_tv).performClick();
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        frame(page);

        RecyclerView list = page.findViewById(R.id.open_house_lv);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getLayoutManager().findViewByPosition(0);
        assertTrue(((TextView) row.findViewById(R.id.open_house_item_whole_address_tx)).getText().toString().contains("12 Elm Street"));
        assertNotNull(JsonCache.getCachedJsonById("OpenHouseData", "1001"));

        page.findViewById(R.id.edit_iv).performClick();
        TestApp.idle();
        row = list.getLayoutManager().findViewByPosition(0);
        row.findViewById(R.id.open_house_delete_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        TestApp.settle();
        assertTrue(MoreEndpoints.openHouses(me).isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
