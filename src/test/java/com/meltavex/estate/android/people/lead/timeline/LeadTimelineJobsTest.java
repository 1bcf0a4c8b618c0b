package com.meltavex.estate.android.people.lead.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.android.material.tabs.TabLayout;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.people.lead.timeline.detail.ViewPager2Activity;
import com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LeadTimelineJobsTest {
    BackendServer backend;
    /** The recording player service, bound by the system in recordedCallOpensTheRecordingPlayer. */
    org.robolectric.android.controller.ServiceController<com.meltavex.estate.android.utils.audioPlayerUtils.AudioPlayerService> player;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signIn();
        LeadDetailJobsTest.putLead(backend);
    }

    @After
    public void tearDown() {
        // The system ends the player service with its process; left playing, its progress timer
        // would post to this test's audio dialog every 10 ms through every later test.
        if (player != null) {
            player.destroy();
        }
        System.clearProperty("robolectric.validateReceiverExportFlags");
        backend.stop();
    }

    @Test
    public void timelineTabShowsTheLeadsNotes() {
        AtomicBoolean saved = new AtomicBoolean();
        ServiceProvider.addLeadNote(LeadDetailJobsTest.LEAD_ID, "Called back about the loft", null, null, false, new INetResponse() {
            @Override
            protected void handleResult(INetRequest request, JsonValue result) {
                saved.set(true);
            }
        });
        TestApp.waitFor(saved::get);

        TerminalIAcitvity host = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        TabLayout tabs = host.findViewById(R.id.lead_tab_item_tab_layout);
        tabs.getTabAt(1).select();
        TestApp.idle();
        TestApp.waitFor(() -> LeadDetailJobsTest.findByText(host.findViewById(R.id.time_line_full_list_rv), "Called back about the loft") != null);
        assertNotNull(LeadDetailJobsTest.findByText(host.findViewById(R.id.time_line_full_list_rv), "Called back about the loft"));
    }

    @Test
    public void timelineShowsTextedMessagesAndRecordedCalls() throws Exception {
        server.LeadMoreEndpoints.putText(backend.accounts.get(TestApp.ACCOUNT), LeadDetailJobsTest.LEAD_ID,
                "Here is the porch", java.util.Collections.singletonList(backend.baseUrl() + "porch.jpg"));
        server.LeadMoreEndpoints.putRecording(backend.accounts.get(TestApp.ACCOUNT), LeadDetailJobsTest.LEAD_ID,
                "Call recording 1:05", backend.baseUrl() + "call.mp3");
        TerminalIAcitvity host = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        TabLayout tabs = host.findViewById(R.id.lead_tab_item_tab_layout);
        tabs.getTabAt(1).select();
        TestApp.idle();
        android.view.View list = host.findViewById(R.id.time_line_full_list_rv);
        TestApp.waitFor(() -> LeadDetailJobsTest.findByText(list, "Here is the porch") != null
                && LeadDetailJobsTest.findByText(list, "Call recording 1:05") != null);
        // The text's body and the recording's title (the recording player opens from the latter).
        assertNotNull(LeadDetailJobsTest.findByText(list, "Here is the porch"));
        assertNotNull(LeadDetailJobsTest.findByText(list, "Call recording 1:05"));
        // Dated when the stand-in stored it: today.
        String date = ((android.widget.TextView) row(list, "Here is the porch").findViewById(R.id.tv_lead_time_line_time)).getText().toString();
        assertTrue(date, date.startsWith("Today"));
        // Each row names the lead the agent texted or called.
        assertTrue(title(list, "Here is the porch"), title(list, "Here is the porch").contains("texted Dana Buyer from"));
        assertTrue(title(list, "Call recording 1:05"), title(list, "Call recording 1:05").contains("called Dana Buyer ("));
    }

    /** Lead Act. shows the lead's own visits to the site: a market analysis it viewed and a search, each row opening its page. */
    @Test
    public void leadsSiteVisitsShowAndOpenTheirPages() {
        BackendServer.Account user = backend.accounts.get(TestApp.ACCOUNT);
        long now = System.currentTimeMillis();
        server.StartEndpoints.addActivity(user, LeadDetailJobsTest.LEAD_ID, 11, now - 60000,
                java.util.Map.of("propertyAddress", "12 Oak St", "propertyUrl", backend.baseUrl() + "12-oak", "viewType", "CMA_LEAD"));
        server.StartEndpoints.addActivity(user, LeadDetailJobsTest.LEAD_ID, 10, now,
                java.util.Map.of("clientTrackingContent", "Homes near Elm Ave", "searchResultUrl", backend.baseUrl() + "search-elm"));
        TerminalIAcitvity host = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        TestApp.press(((TabLayout) host.findViewById(R.id.lead_tab_item_tab_layout)).getTabAt(1).view);
        TestApp.press(((TabLayout) host.findViewById(R.id.head_tabs)).getTabAt(3).view);
        androidx.viewpager.widget.ViewPager pager = host.findViewById(R.id.time_line_vp);
        android.view.View list = ((com.meltavex.estate.android.ui.base.fragment.RRFragmentAdapter) pager.getAdapter()).getItem(3).rootView.findViewById(R.id.time_line_full_list_rv);
        TestApp.await("the lead's site visits", () -> LeadDetailJobsTest.findByText(list, "12 Oak St") != null
                && LeadDetailJobsTest.findByText(list, "Homes near Elm Ave") != null);
        assertTrue(title(list, "12 Oak St"), title(list, "12 Oak St").contains("Dana Buyer viewed the market analysis"));
        assertEquals(backend.baseUrl() + "12-oak", opened(list, "12 Oak St"));
        assertEquals(backend.baseUrl() + "search-elm", opened(list, "Homes near Elm Ave"));
    }

    /** A text that did not reach the lead: its row says so and why. */
    @Test
    @SuppressWarnings("unchecked")
    public void undeliveredTextShowsWhy() throws Exception {
        java.util.Map<String, Object> content = (java.util.Map<String, Object>) server.LeadMoreEndpoints.putText(backend.accounts.get(TestApp.ACCOUNT),
                LeadDetailJobsTest.LEAD_ID, "Here is the porch", java.util.Collections.emptyList()).get("content");
        content.put("status", "Undelivered");
        content.put("reason", "Landline number");
        TerminalIAcitvity host = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        TestApp.press(((TabLayout) host.findViewById(R.id.lead_tab_item_tab_layout)).getTabAt(1).view);
        android.view.View list = host.findViewById(R.id.time_line_full_list_rv);
        TestApp.await("the text's row", () -> LeadDetailJobsTest.findByText(list, "Here is the porch") != null);
        assertTrue(title(list, "Here is the porch"), title(list, "Here is the porch").endsWith(": Undelivered"));
        android.widget.TextView why = row(list, "Here is the porch").findViewById(R.id.tv_lead_time_second_title);
        TestApp.shownOnScreen(why);
        assertEquals("Landline number", why.getText().toString());
    }

    /** The lead opened the agent's mail: the Timeline's row shows the mail's subject, and pressing it opens the mail. */
    @Test
    public void openedMailRowOpensTheMail() {
        BackendServer.Account user = putMail();
        server.StartEndpoints.addActivity(user, LeadDetailJobsTest.LEAD_ID, 5, System.currentTimeMillis(),
                java.util.Map.of("activityContent", java.util.Map.of("refId", "9101", "message", "Tour on Saturday")));
        TerminalIAcitvity host = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        TestApp.press(((TabLayout) host.findViewById(R.id.lead_tab_item_tab_layout)).getTabAt(1).view);
        TestApp.press(((TabLayout) host.findViewById(R.id.head_tabs)).getTabAt(3).view);
        androidx.viewpager.widget.ViewPager pager = host.findViewById(R.id.time_line_vp);
        mailOpensFrom(((com.meltavex.estate.android.ui.base.fragment.RRFragmentAdapter) pager.getAdapter()).getItem(3).rootView.findViewById(R.id.time_line_full_list_rv), "Tour on Saturday");
    }

    /** A smart plan's auto e-mail step done: the row names the agent, and pressing the step opens the mail. */
    @Test
    @SuppressWarnings("unchecked")
    public void smartPlanMailStepOpensTheMail() {
        BackendServer.Account user = putMail();
        ((java.util.List<java.util.Map<String, Object>>) server.LeadDetailEndpoints.leads(user).get(LeadDetailJobsTest.LEAD_ID).get("timeline")).add(
                server.LeadMoreEndpoints.entry(user, LeadDetailJobsTest.LEAD_ID, 104, new java.util.LinkedHashMap<>(java.util.Map.of(
                        "agentFullName", "Alex Agent", "taskContent", "Send the welcome mail", "way", 5, "queryId", "9101"))));
        TerminalIAcitvity host = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        TestApp.press(((TabLayout) host.findViewById(R.id.lead_tab_item_tab_layout)).getTabAt(1).view);
        android.view.View list = host.findViewById(R.id.time_line_full_list_rv);
        TestApp.await("the step's row", () -> LeadDetailJobsTest.findByText(list, "Send the welcome mail") != null);
        assertEquals("Alex Agent completed a smart plan task", title(list, "Send the welcome mail"));
        mailOpensFrom(list, "Send the welcome mail");
    }

    /** Rows naming what they tell of: the lender removed from the lead, the document uploaded, why a mail bounced, where the lead signed up and through which ad. */
    @Test
    @SuppressWarnings("unchecked")
    public void rowsNameTheLenderTheDocumentTheBounceAndTheSource() {
        BackendServer.Account user = backend.accounts.get(TestApp.ACCOUNT);
        java.util.List<java.util.Map<String, Object>> timeline = (java.util.List<java.util.Map<String, Object>>) server.LeadDetailEndpoints.leads(user).get(LeadDetailJobsTest.LEAD_ID).get("timeline");
        timeline.add(server.LeadMoreEndpoints.entry(user, LeadDetailJobsTest.LEAD_ID, 85, new java.util.LinkedHashMap<>(java.util.Map.of("lenderFullName", "Lily Lender"))));
        timeline.add(server.LeadMoreEndpoints.entry(user, LeadDetailJobsTest.LEAD_ID, 57, new java.util.LinkedHashMap<>(java.util.Map.of("name", "Offer.pdf", "url", backend.baseUrl() + "offer.pdf"))));
        timeline.add(server.LeadMoreEndpoints.entry(user, LeadDetailJobsTest.LEAD_ID, 83, new java.util.LinkedHashMap<>(java.util.Map.of("subject", "Open house", "diagnosticDesc", "Mailbox full"))));
        timeline.add(server.LeadMoreEndpoints.entry(user, LeadDetailJobsTest.LEAD_ID, 67, new java.util.LinkedHashMap<>(java.util.Map.of("source", "Open House Sign-in"))));
        timeline.add(server.LeadMoreEndpoints.entry(user, LeadDetailJobsTest.LEAD_ID, 73, new java.util.LinkedHashMap<>(java.util.Map.of("source", "Facebook", "adCreative", "Spring homes"))));
        TerminalIAcitvity host = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        TestApp.press(((TabLayout) host.findViewById(R.id.lead_tab_item_tab_layout)).getTabAt(1).view);
        android.view.View list = host.findViewById(R.id.time_line_full_list_rv);
        TestApp.await("the sign-up's row", () -> LeadDetailJobsTest.findByText(list, "Dana Buyer signed up through Open House Sign-in") != null);
        TestApp.await("the ad's row", () -> LeadDetailJobsTest.findByText(list, "Created by Alex Agent via Facebook Ad - Spring homes") != null);
        TestApp.await("the bounce's row", () -> LeadDetailJobsTest.findByText(list, "Open house") != null);
        assertEquals("An email bounced (Mailbox full)", title(list, "Open house"));
        TestApp.await("the lender's row", () -> LeadDetailJobsTest.findByText(list, "Alex Agent removed the lender Lily Lender") != null);
        TestApp.await("the document's row", () -> LeadDetailJobsTest.findByText(list, "Offer.pdf") != null);
        assertEquals("Alex Agent uploaded a document", title(list, "Offer.pdf"));
    }

    /** The agent's sent mail 'Tour on Saturday' (id 9101) to the lead, body 'See you at ten'. */
    private BackendServer.Account putMail() {
        BackendServer.Account user = backend.accounts.get(TestApp.ACCOUNT);
        server.TransactionEndpoints.sentEmails(user).add(new java.util.LinkedHashMap<>(java.util.Map.of("id", 9101L, "toLeadIds", String.valueOf(LeadDetailJobsTest.LEAD_ID),
                "subject", "Tour on Saturday", "content", "See you at ten", "toAddress", "dana@example.com", "from", user.email, "sendTime", System.currentTimeMillis() - 60000)));
        return user;
    }

    /** Presses the row's text once shown: the mail's page opens and shows that mail. */
    private static void mailOpensFrom(android.view.View list, String text) {
        TestApp.await("the row " + text, () -> LeadDetailJobsTest.findByText(list, text) != null);
        TestApp.press(LeadDetailJobsTest.findByText(list, text));
        android.app.Activity page = com.meltavex.estate.android.transaction.TransactionJobsTest.started(org.robolectric.RuntimeEnvironment.getApplication());
        assertEquals(com.meltavex.estate.android.email.EmailSubjectCoverageFragment.class.getName(), page.getIntent().getStringExtra("the_show_fragment"));
        TestApp.await("the mail", () -> String.valueOf(com.meltavex.estate.android.email.EmailJobsTest.mailShown(page)).contains("See you at ten"));
    }

    /** Presses the row's text; the web page's address it opened. */
    private static String opened(android.view.View list, String text) {
        TestApp.press(LeadDetailJobsTest.findByText(list, text));
        android.content.Intent page = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing opened from " + text, page);
        return page.getBundleExtra("the_fragment_args").getString("url");
    }

    private static String title(android.view.View list, String text) {
        return ((android.widget.TextView) row(list, text).findViewById(R.id.tv_lead_time_line_title)).getText().toString();
    }

    /** The timeline's row (its whole item view) holding the given text. */
    private static android.view.View row(android.view.View list, String text) {
        android.view.View view = LeadDetailJobsTest.findByText(list, text);
        while (view.getParent() != list) {
            view = (android.view.View) view.getParent();
        }
        return view;
    }

    @Test
    public void timelineImageOpensTheMediaViewer() throws Exception {
        server.LeadMoreEndpoints.putText(backend.accounts.get(TestApp.ACCOUNT), LeadDetailJobsTest.LEAD_ID,
                "Here is the porch", java.util.Collections.singletonList(backend.baseUrl() + "porch.jpg"));
        TerminalIAcitvity host = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        ((TabLayout) host.findViewById(R.id.lead_tab_item_tab_layout)).getTabAt(1).select();
        android.view.View list = host.findViewById(R.id.time_line_full_list_rv);
        TestApp.waitFor(() -> LeadDetailJobsTest.findByText(list, "Here is the porch") != null);
        TestApp.frame(host);
        androidx.recyclerview.widget.RecyclerView grid = row(list, "Here is the porch").findViewById(R.id.recycler_view);
        assertEquals(1, grid.getChildCount());
        TestApp.press(grid.getChildAt(0));
        android.content.Intent viewer = org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(ViewPager2Activity.class.getName(), viewer.getComponent().getClassName());
        ViewPager2Activity page = org.robolectric.Robolectric.buildActivity(ViewPager2Activity.class, viewer).setup().get();
        TestApp.frame(page);
        assertNotNull(LeadDetailJobsTest.findByClass(page.findViewById(R.id.view_pager2),
                com.github.chrisbanes.photoview.PhotoView.class, v -> v.isShown()));
    }

    @Test
    public void recordedCallOpensTheRecordingPlayer() throws Exception {
        server.LeadMoreEndpoints.putRecording(backend.accounts.get(TestApp.ACCOUNT), LeadDetailJobsTest.LEAD_ID,
                "Call recording 1:05", backend.baseUrl() + "call.mp3");
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        System.setProperty("robolectric.validateReceiverExportFlags", "true"); // Android 14's receiver rule
        // The system binds the manifest's player service as the timeline asks.
        player = org.robolectric.Robolectric.buildService(com.meltavex.estate.android.utils.audioPlayerUtils.AudioPlayerService.class).create();
        com.meltavex.estate.android.utils.audioPlayerUtils.AudioPlayerService service = player.get();
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, service.getClass()), service.onBind(new android.content.Intent()));
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // The recording as the device's media player finds it (65 s).
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(backend.baseUrl() + "call.mp3"),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(65000, 0));
        TerminalIAcitvity host = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        ((TabLayout) host.findViewById(R.id.lead_tab_item_tab_layout)).getTabAt(1).select();
        android.view.View list = host.findViewById(R.id.time_line_full_list_rv);
        TestApp.waitFor(() -> LeadDetailJobsTest.findByText(list, "Call recording 1:05") != null);
        TestApp.press(LeadDetailJobsTest.findByText(list, "Call recording 1:05"));
        TestApp.idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof com.meltavex.estate.android.people.lead.timeline.dialog.AudioDialog);
        assertTrue(dialog.isShowing());
    }
    @Test
    public void commTabShowsTheLeadsTextsButNotItsNotes() throws Exception {
        AtomicBoolean saved = new AtomicBoolean();
        ServiceProvider.addLeadNote(LeadDetailJobsTest.LEAD_ID, "Called back about the loft", null, null, false, new INetResponse() {
            @Override
            protected void handleResult(INetRequest request, JsonValue result) {
                saved.set(true);
            }
        });
        TestApp.waitFor(saved::get);
        server.LeadMoreEndpoints.putText(backend.accounts.get(TestApp.ACCOUNT), LeadDetailJobsTest.LEAD_ID,
                "Here is the porch", java.util.Collections.emptyList());
        TerminalIAcitvity host = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        ((TabLayout) host.findViewById(R.id.lead_tab_item_tab_layout)).getTabAt(1).select();
        TestApp.idle();
        TabLayout filters = host.findViewById(R.id.head_tabs);
        assertEquals("Comm.", ((android.widget.TextView) filters.getTabAt(2).getCustomView()).getText().toString());
        filters.getTabAt(2).select();
        TestApp.idle();
        androidx.viewpager.widget.ViewPager pager = host.findViewById(R.id.time_line_vp);
        android.view.View comm = ((com.meltavex.estate.android.ui.base.fragment.RRFragmentAdapter) pager.getAdapter()).getItem(2).rootView;
        TestApp.waitFor(() -> LeadDetailJobsTest.findByText(comm, "Here is the porch") != null);
        assertNotNull(LeadDetailJobsTest.findByText(comm, "Here is the porch"));
        org.junit.Assert.assertNull(LeadDetailJobsTest.findByText(comm, "Called back about the loft"));
    }
}
