package com.meltavex.estate.android.people.lead.timeline.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.android.material.tabs.TabLayout;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;
import server.LeadMoreEndpoints;

@RunWith(RobolectricTestRunner.class)
public class LeadEngagementJobsTest {
    BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signIn();
        LeadDetailJobsTest.putLead(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Opens the hand-picked listings page as the desktop does from a jump2HandpickPage link. */
    private static TerminalIAcitvity openHandPicks(long handpickId) {
        android.os.Bundle args = new android.os.Bundle();
        args.putLong("handpickId", handpickId);
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        TerminalIAcitvity.launchPage(app, HandPickListFragment.class, args);
        TerminalIAcitvity page = org.robolectric.Robolectric.buildActivity(TerminalIAcitvity.class,
                org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.idle();
        return page;
    }

    @Test
    public void engagementTabListsTheLeadsAlerts() throws Exception {
        LeadMoreEndpoints.putAlert(backend.accounts.get(TestApp.ACCOUNT), LeadDetailJobsTest.LEAD_ID, "Downtown condos", "Austin");
        TerminalIAcitvity host = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        TabLayout tabs = host.findViewById(R.id.lead_tab_item_tab_layout);
        tabs.getTabAt(4).select();
        TestApp.idle();
        TestApp.waitFor(() -> LeadDetailJobsTest.findByText(host.getWindow().getDecorView(), "Downtown condos") != null);
        assertNotNull(LeadDetailJobsTest.findByText(host.getWindow().getDecorView(), "Downtown condos"));
    }

    @Test
    public void sendsHandPickedListings() {
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        java.util.Map<String, Object> listing = new java.util.LinkedHashMap<>();
        listing.put("streetAddress", "18 Harbor Lane");
        listing.put("city", "Round Rock");
        listing.put("zipCode", "78664");
        listing.put("price", 450000);
        long handpickId = LeadMoreEndpoints.putHandpick(account, LeadDetailJobsTest.LEAD_ID, java.util.Collections.singletonList(listing));
        TerminalIAcitvity page = openHandPicks(handpickId);
        TestApp.frame(page);
        android.view.View list = page.findViewById(R.id.hand_pick_list);
        TestApp.waitFor(() -> LeadDetailJobsTest.findByClass(list, android.widget.CheckBox.class, v -> true) != null);
        // The street once, over its photo; the rest of the address (city, ZIP) below it.
        java.util.List<String> texts = TestApp.texts(list);
        assertEquals(1, texts.stream().filter(t -> t.contains("18 Harbor Lane")).count());
        org.junit.Assert.assertTrue(texts.toString(), texts.indexOf("Round Rock, 78664") > texts.indexOf("18 Harbor Lane"));
        TestApp.press(LeadDetailJobsTest.findByClass(list, android.widget.CheckBox.class, v -> true));
        TestApp.idle();
        TestApp.press(page.findViewById(R.id.tv_send));
        java.util.Map<?, ?> stored = (java.util.Map<?, ?>) ((java.util.List<?>) LeadMoreEndpoints.handpicks(account).get(handpickId).get("listings")).get(0);
        TestApp.waitFor(() -> Boolean.TRUE.equals(stored.get("hasSent")));
        org.junit.Assert.assertEquals(true, stored.get("hasSent"));
    }
    /** A send that failed and is tapped again sends the ticked listing once, not twice. */
    @Test
    public void sendRetriedAfterAFailureSendsTheListingOnce() {
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        java.util.Map<String, Object> listing = new java.util.LinkedHashMap<>();
        listing.put("streetAddress", "18 Harbor Lane");
        listing.put("price", 450000);
        long handpickId = LeadMoreEndpoints.putHandpick(account, LeadDetailJobsTest.LEAD_ID, java.util.Collections.singletonList(listing));
        TerminalIAcitvity page = openHandPicks(handpickId);
        TestApp.frame(page);
        android.view.View list = page.findViewById(R.id.hand_pick_list);
        TestApp.waitFor(() -> LeadDetailJobsTest.findByClass(list, android.widget.CheckBox.class, v -> true) != null);
        TestApp.press(LeadDetailJobsTest.findByClass(list, android.widget.CheckBox.class, v -> true));
        android.view.View send = page.findViewById(R.id.tv_send);
        // The first send fails: the server no longer knows the hand-picked list.
        java.util.Map<String, Object> handpick = LeadMoreEndpoints.handpicks(account).remove(handpickId);
        TestApp.press(send);
        org.junit.Assert.assertTrue(TestApp.waitFor(send::isClickable));
        LeadMoreEndpoints.handpicks(account).put(handpickId, handpick);
        TestApp.press(send);
        java.util.Map<?, ?> stored = (java.util.Map<?, ?>) ((java.util.List<?>) handpick.get("listings")).get(0);
        TestApp.waitFor(() -> Boolean.TRUE.equals(stored.get("hasSent")));
        assertEquals(true, stored.get("hasSent"));
        TestApp.waitFor(() -> "1 listing sent".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertEquals("1 listing sent", String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }
    /** A listing's photo that arrives after its card was scrolled off and reused for a listing without one stays off that card. */
    @Test
    public void latePhotoStaysOffTheCardNowShowingAnotherListing() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        long handpickId = LeadMoreEndpoints.putHandpick(backend.accounts.get(TestApp.ACCOUNT), LeadDetailJobsTest.LEAD_ID, java.util.Collections.emptyList());
        TerminalIAcitvity page = openHandPicks(handpickId);
        java.util.List<com.meltavex.estate.android.people.lead.timeline.HandPickItemInfo> listings = new java.util.ArrayList<>();
        for (String street : new String[] {"18 Harbor Lane", "7 Mill Road", "2 Elm Court"}) {
            listings.add(new com.meltavex.estate.android.people.lead.timeline.HandPickItemInfo());
            listings.get(listings.size() - 1).streetAddress = street;
        }
        String photo = backend.putFile("harbor-lane.png", png.toByteArray());
        listings.get(0).previewPicture = photo;
        com.meltavex.estate.android.people.lead.timeline.adapter.HandPickListAdapter adapter =
                new com.meltavex.estate.android.people.lead.timeline.adapter.HandPickListAdapter(page, handpickId);
        adapter.addItems(listings);
        // The page's list, one card high (after its header): the first card starts its photo, then a fling reuses
        // that card for the third listing.
        com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView list = new com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView(page);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(page));
        list.setItemViewCacheSize(0);
        list.setAdapter(adapter);
        list.setLoadingMoreEnabled(false);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(10, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 10);
        com.meltavex.estate.android.people.lead.timeline.adapter.HandPickListAdapter.BindingHolder card =
                (com.meltavex.estate.android.people.lead.timeline.adapter.HandPickListAdapter.BindingHolder) list.findViewHolderForAdapterPosition(1);
        list.scrollBy(0, 100000);
        org.junit.Assert.assertTrue(card == list.findViewHolderForAdapterPosition(3));
        boolean[] loaded = {false};
        com.meltavex.estate.android.widget.img.recycling.RecyclingImageLoader.loadImage(null, photo, new com.meltavex.estate.android.widget.img.recycling.LoadOptions(),
                new com.meltavex.estate.android.widget.img.recycling.BaseImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String uri, com.meltavex.estate.android.widget.img.recycling.view.RecyclingImageView view,
                            com.meltavex.estate.android.widget.img.recycling.LoadOptions options, android.graphics.drawable.Drawable drawable, boolean fromNet) {
                        loaded[0] = true;
                    }
                });
        TestApp.waitFor(() -> loaded[0]);
        TestApp.settle();
        org.junit.Assert.assertFalse(card.getBinding().cvContent.getBackground() instanceof android.graphics.drawable.BitmapDrawable);
        // Back at the top, the first listing's card shows its photo.
        list.scrollBy(0, -100000);
        org.junit.Assert.assertTrue(((com.meltavex.estate.android.people.lead.timeline.adapter.HandPickListAdapter.BindingHolder)
                list.findViewHolderForAdapterPosition(1)).getBinding().cvContent.getBackground() instanceof android.graphics.drawable.BitmapDrawable);
    }

    /** A further page of listings reaches the list as rows inserted after those shown, not as changed ones. */
    @Test
    public void nextPageOfListingsIsInsertedAfterTheShownOnes() {
        com.meltavex.estate.android.people.lead.timeline.adapter.HandPickListAdapter adapter =
                new com.meltavex.estate.android.people.lead.timeline.adapter.HandPickListAdapter(org.robolectric.RuntimeEnvironment.getApplication(), 1);
        adapter.addItems(java.util.Arrays.asList(new com.meltavex.estate.android.people.lead.timeline.HandPickItemInfo(),
                new com.meltavex.estate.android.people.lead.timeline.HandPickItemInfo()));
        int[] inserted = {-1, -1};
        adapter.registerAdapterDataObserver(new androidx.recyclerview.widget.RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] = start;
                inserted[1] = count;
            }
        });
        adapter.addItems(java.util.Collections.singletonList(new com.meltavex.estate.android.people.lead.timeline.HandPickItemInfo()));
        org.junit.Assert.assertArrayEquals(new int[] {2, 1}, inserted);
    }

    @Test
    public void engagementTabOfALeadWithoutAlertsOffersTheUpgradeToAnUnpaidAccount() {
        // The stand-in's account is neither pro, premium nor enterprise: no market report without alerts.
        TerminalIAcitvity host = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        ((TabLayout) host.findViewById(R.id.lead_tab_item_tab_layout)).getTabAt(4).select();
        TestApp.idle();
        String upgrade = host.getString(R.string.upgrade_engagement_body);
        TestApp.waitFor(() -> LeadDetailJobsTest.findByText(host.getWindow().getDecorView(), upgrade) != null);
        assertNotNull(LeadDetailJobsTest.findByText(host.getWindow().getDecorView(), upgrade));
        // Its request stands under the bottom bar until a finger drags the prompt up (the page's
        // header folds away, as it does over the other tabs' lists); then it is tapped.
        android.view.View root = host.getWindow().getDecorView();
        android.view.View request = TestApp.findText(root, host.getString(R.string.views_upgrade_request));
        TestApp.drawAtPhoneSize(root); // the screen as the finger finds it
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 16 * i, action, 540, 1500 - 80 * i, 0));
        }
        TestApp.settle();
        TestApp.drawAtPhoneSize(root);
        android.graphics.Rect seen = new android.graphics.Rect();
        boolean shown = request.getGlobalVisibleRect(seen);
        int[] bar = new int[2];
        ((android.view.View) host.findViewById(R.id.imageBtn_call).getParent().getParent()).getLocationInWindow(bar);
        org.junit.Assert.assertTrue("the request lies under the bottom bar: " + seen, shown && seen.bottom <= bar[1]);
        TestApp.press(request);
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        TestApp.waitFor(() -> !server.ReportEndpoints.salesRequests(account).isEmpty());
        assertEquals(1, server.ReportEndpoints.salesRequests(account).size());
    }

    @Test
    public void engagementTabShowsTheMarketReportOfTheLeadsArea() throws Exception {
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        @SuppressWarnings("unchecked")
        java.util.Map<String, Object> lead = (java.util.Map<String, Object>) server.LeadDetailEndpoints.leads(account).get(LeadDetailJobsTest.LEAD_ID).get("lead");
        lead.put("city", "Austin");
        lead.put("zipCode", "78701");
        lead.put("marketReportFrequency", "Monthly");
        LeadMoreEndpoints.putMarketReportMail(account, LeadDetailJobsTest.LEAD_ID, true);
        LeadMoreEndpoints.putMarketReportMail(account, LeadDetailJobsTest.LEAD_ID, false);
        java.util.Map<String, Object> listing = new java.util.LinkedHashMap<>();
        listing.put("streetAddress", "18 Harbor Lane");
        listing.put("city", "Round Rock");
        listing.put("zipCode", "78664");
        LeadMoreEndpoints.putHandpick(account, LeadDetailJobsTest.LEAD_ID, java.util.Collections.singletonList(listing));
        // An unpaid account gets the market report of a lead with an alert.
        LeadMoreEndpoints.putAlert(account, LeadDetailJobsTest.LEAD_ID, "Downtown condos", "Austin");
        TerminalIAcitvity host = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        TestApp.tap(((TabLayout) host.findViewById(R.id.lead_tab_item_tab_layout)).getTabAt(4).view);
        String areas = "Austin, Round Rock, 78701, 78664";
        TestApp.waitFor(() -> TestApp.findText(host.getWindow().getDecorView(), areas) != null);
        TestApp.shownOnScreen(TestApp.findText(host.getWindow().getDecorView(), areas));
        // The report's row: how often it goes out and how many of its mails the lead opened.
        android.view.View row = (android.view.View) TestApp.findText(host.getWindow().getDecorView(), areas).getParent().getParent();
        TestApp.shownOnScreen(TestApp.findText(row, "Monthly"));
        TestApp.shownOnScreen(TestApp.findText(row, " 1/2"));
    }
}
