package com.meltavex.estate.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.login.SignInJobsTest;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.BackendServer;
import server.StartEndpoints;

/** The activities feed, opened as the More tab opens it, gated by the team's ACTIVITIES resource. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesJobsTest {
    BackendServer backend;
    Application app;
    /** When the leads were added: three days ago. */
    static final long ADDED = System.currentTimeMillis() - 3 * 86400000L;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        app = RuntimeEnvironment.getApplication();
        BackendServer.Account user = backend.accounts.get(TestApp.ACCOUNT);
        long now = System.currentTimeMillis();
        java.util.Map<String, Object> listing = new java.util.LinkedHashMap<>();
        listing.put("propertyAddress", "12 Oak St");
        listing.put("price", "450000");
        listing.put("beds", "3");
        listing.put("baths", "2");
        listing.put("propertyType", "Condo");
        for (Object[] lead : new Object[][]{{71L, "Lena", "Buyer"}, {72L, "Omar", "Seller"}}) {
            server.PeopleEndpoints.putLead(user, new java.util.HashMap<>(java.util.Map.of("leadId", lead[0], "firstName", lead[1], "lastName", lead[2], "createTime", ADDED)));
        }
        StartEndpoints.addActivity(user, 71, 11, now - 90000, listing);
        StartEndpoints.addActivity(user, 71, 11, now - 60000, listing);
        StartEndpoints.addActivity(user, 72, 10, now - 120000, java.util.Map.of("clientTrackingContent", "Homes near 4 Elm Ave"));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    static View viewShowing(View view, int drawableId) {
        if (view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null
                && shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId() == drawableId) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewShowing(((ViewGroup) view).getChildAt(i), drawableId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The feed as an agent with a texting number and smart call lists opens it: desktop, More drawer, its Activities row. */
    Activity openFeed() throws Exception {
        backend.accounts.get(TestApp.ACCOUNT).data.put("virtualNumber", "+13125550100");
        backend.accounts.get(TestApp.ACCOUNT).data.put("dialerFunctions", java.util.List.of("smart_call_list"));
        com.meltavex.estate.android.desktop.NewDesktopActivity desktop = TestApp.openDesktop();
        desktop.drawerLayout.openDrawer(androidx.core.view.GravityCompat.START, false);
        TestApp.press(desktop.findViewById(R.id.rl_more_setting_activity_tv));
        return TestApp.nextPage();
    }

    @Test
    public void feedListsTheLeadsActivitiesAndTodaysReport() throws Exception {
        Activity page = openFeed();
        TestApp.waitFor(() -> texts(page).contains("Lena Buyer"));
        List<String> texts = texts(page);
        assertTrue(texts.toString(), texts.contains("Lena Buyer"));
        assertTrue(texts.toString(), texts.contains("Omar Seller"));
        // The viewed listing's row: its address, price, type, rooms and the lead's second visit.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("12 Oak St", "$450000", "Condo", "3", "2", "2nd")));
        TestApp.showsWord(page.findViewById(R.id.report_close_btn));
        TestApp.press(page.findViewById(R.id.report_vs));
        TestApp.idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("2 leads were active today",
                ((TextView) dialog.findViewById(R.id.report_lead_tv)).getText().toString());
    }

    @Test
    public void leadIconListsTheActiveLeadsOfTheWeek() throws Exception {
        Activity feed = openFeed();
        TestApp.press(TestApp.showsWord(viewShowing(feed.getWindow().getDecorView(), R.drawable.activity_lead_icon)));
        Activity page = SignInJobsTest.open(TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity());
        TestApp.frame(page);
        TestApp.waitFor(() -> texts(page).contains("Omar Seller"));
        List<String> texts = texts(page);
        assertTrue(texts.toString(), texts.contains("Lena Buyer"));
        assertTrue(texts.toString(), texts.contains("Omar Seller"));
        // Each row tells when its lead was added, not when it was first active.
        String added = "Added " + com.meltavex.estate.utils.DateFormat.formatTime(ADDED).trim() + " ·";
        assertTrue(texts.toString(), texts.stream().filter(t -> t.startsWith(added)).count() == 2);
    }

    /** Saved Listings, chosen in the title's sort list: the saved listing of a lead known by last name only takes the
     * row where Lena's visit was, and no longer shows her name. */
    @Test
    public void sortedFeedShowsNoNameOfTheRowBefore() throws Exception {
        BackendServer.Account user = backend.accounts.get(TestApp.ACCOUNT);
        server.PeopleEndpoints.putLead(user, new java.util.HashMap<>(java.util.Map.of("leadId", 73L, "firstName", "", "lastName", "Park", "createTime", ADDED)));
        StartEndpoints.addActivity(user, 73, 9, System.currentTimeMillis() - 100000, java.util.Map.of("propertyAddress", "5 Pine Rd"));
        Activity page = openFeed();
        TestApp.waitFor(() -> texts(page).contains("5 Pine Rd") && texts(page).contains("Lena Buyer"));
        TestApp.tap(page, "All Activities");
        TestApp.tap(shadowOf(app).getLatestPopupWindow().getContentView(), "Saved Listings");
        TestApp.waitFor(() -> !texts(page).contains("12 Oak St"));
        List<String> texts = texts(page);
        assertTrue(texts.toString(), texts.contains("5 Pine Rd"));
        assertFalse(texts.toString(), texts.contains("Lena Buyer"));
    }

    @Test
    public void withoutTheActivitiesResourceTheFeedIsNotLoaded() throws Exception {
        StartEndpoints.resourceAuths(backend.accounts.get(TestApp.ACCOUNT)).put("ACTIVITIES", false);
        Activity page = openFeed();
        long end = System.currentTimeMillis() + 2000;
        TestApp.waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(texts(page).contains("Lena Buyer"));
    }

    /** Without the ACTIVITIES resource (no paid plan) the desktop's Activities tab shows the upgrade prompt from its first
     * open, also when tabs are chosen before the desktop draws a frame (the page stack then ends every pending change,
     * in no fixed order). */
    @Test
    public void activitiesTabWithoutTheResourceShowsTheUpgradePrompt() {
        StartEndpoints.resourceAuths(backend.accounts.get(TestApp.ACCOUNT)).put("ACTIVITIES", false);
        TestApp.signIn();
        com.meltavex.estate.android.desktop.NewDesktopActivity desktop = SignInJobsTest.open(com.meltavex.estate.android.desktop.NewDesktopActivity.class,
                new Intent(app, com.meltavex.estate.android.desktop.NewDesktopActivity.class));
        desktop.selectTab(1, null);
        desktop.selectTab(4, null);
        TestApp.frames(desktop);
        assertTrue(texts(desktop).toString(), texts(desktop).contains(app.getString(R.string.upgrade_activities_body)));
        assertFalse("no empty report bar", desktop.findViewById(R.id.report_close_btn).isShown());
    }

    static List<String> texts(Activity activity) {
        return TestApp.texts(activity.getWindow().getDecorView());
    }

}
