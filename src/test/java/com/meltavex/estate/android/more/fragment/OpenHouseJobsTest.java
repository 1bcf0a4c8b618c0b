package com.meltavex.estate.android.more.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
        NewDesktopActivity desktop = TestApp.openDesktop();
        TestApp.pressDrawerRow(desktop, R.id.rl_more_setting_open_house_tv);
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.frames(page);

        RecyclerView list = page.findViewById(R.id.open_house_lv);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getLayoutManager().findViewByPosition(0);
        assertTrue(((TextView) row.findViewById(R.id.open_house_item_whole_address_tx)).getText().toString().contains("12 Elm Street"));
        assertNotNull(JsonCache.getCachedJsonById("OpenHouseData", "1001"));
        // A tap on the row opens the page the house's visitors sign in on, which the backend hosts.
        TestApp.press(row);
        TestApp.frames(page);
        String signIn = shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(String.valueOf(signIn), String.valueOf(signIn).startsWith(backend.baseUrl()));
        assertTrue(new String(backend.files.get(android.net.Uri.parse(signIn).getPath())).contains("12 Elm Street"));
        page.onBackPressed();
        TestApp.frames(page);

        TestApp.press(TestApp.showsWord(page.findViewById(R.id.edit_iv)));
        TestApp.idle();
        row = list.getLayoutManager().findViewByPosition(0);
        TestApp.press(TestApp.showsWord(row.findViewById(R.id.open_house_delete_iv)));
        TestApp.press(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        TestApp.settle();
        assertTrue(MoreEndpoints.openHouses(me).isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** Open houses -> add: the address field opens the location picker, whose typed text finds an MLS listing; picking it fills the form, and Done stores the open house at that listing with its picture. */
    @Test
    public void openHouseAddedAtPickedListing() throws Exception {
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        me.data.put("mlsOrgIds", new java.util.ArrayList<>(java.util.Collections.singletonList(7L)));
        String picture = backend.putFile("listing88001.jpg", new byte[]{1});
        MoreEndpoints.addListing(me, 88001, "40 Birch Lane", "Springfield", "IL", "62702", picture);
        NewDesktopActivity desktop = TestApp.openDesktop();
        TestApp.pressDrawerRow(desktop, R.id.rl_more_setting_open_house_tv);
        TerminalIAcitvity list = Robolectric.buildActivity(TerminalIAcitvity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.frames(list);
        TestApp.press(list.findViewById(R.id.add_iv));
        TerminalIAcitvity add = Robolectric.buildActivity(TerminalIAcitvity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.frames(add);
        TextView done = TestApp.findText(add.getWindow().getDecorView(), "Done");
        // Done can't be used until the form has an address, and looks it.
        int unusable = done.getCurrentTextColor();

        TestApp.press(add.findViewById(R.id.add_street_address_text));
        Intent pick = shadowOf(app).getNextStartedActivity();
        ChoiceOHLocationActivity picker = Robolectric.buildActivity(ChoiceOHLocationActivity.class, pick).setup().get();
        ((TextView) picker.findViewById(R.id.edt_search_location)).setText("40 Bir");
        RecyclerView suggestions = (RecyclerView) picker.findViewById(R.id.rv_suggest);
        assertTrue(TestApp.waitFor(() -> suggestions.getAdapter().getItemCount() == 1));
        TestApp.frame(picker);
        // The row shows the listing's address.
        TextView found = suggestions.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_address);
        assertTrue(found.getText().toString(), found.getText().toString().contains("Birch Lane"));
        TestApp.press(suggestions.getLayoutManager().findViewByPosition(0));
        TestApp.waitFor(picker::isFinishing);
        shadowOf(add).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestApp.idle();
        assertEquals("62702", ((TextView) add.findViewById(R.id.add_zip_code_text)).getText().toString());

        assertTrue(done.isEnabled());
        assertNotEquals(unusable, done.getCurrentTextColor());
        TestApp.press(done);
        TestApp.waitFor(() -> !MoreEndpoints.openHouses(me).isEmpty());
        java.util.Map<String, Object> house = MoreEndpoints.openHouses(me).get(0);
        assertEquals("40 Birch Lane", house.get("streetAddress"));
        assertEquals("Springfield", house.get("city"));
        assertEquals(88001, house.get("listingId"));
        assertEquals(picture, house.get("photo"));
    }
}
