package com.meltavex.estate.android.chime.communicationTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.people.lead.detail.LeadTabFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;
import server.ChimeEndpoints;

@RunWith(RobolectricTestRunner.class)
public class InboxJobsTest {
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

    /** The first laid-out row of the list that holds a view with the id. */
    private static View row(RecyclerView list, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The list's row at the position as the screen shows it, scrolled into sight as a finger does. */
    private static View shownRow(ListView list, int position) {
        TestApp.drawAtPhoneSize(list.getRootView());
        list.setSelection(position);
        TestApp.drawAtPhoneSize(list.getRootView());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The inbox as a person opens it: the desktop's Chime tab, its title bar's Inbox button. */
    static TerminalIAcitvity openInbox() {
        com.meltavex.estate.android.desktop.NewDesktopActivity desktop = TestApp.openDesktop();
        TestApp.press(TestApp.findText(desktop.getWindow().getDecorView(), desktop.getString(R.string.chime_inbox)));
        try {
            return (TerminalIAcitvity) TestApp.nextPage();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The inbox, as the home tab's Inbox button opens it: its notifications tab lists the account's notifications, a new lead's
     *  with the lead's name and what it looks for; a tap opens the lead. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void inboxListsNotificationsATapOpensTheLead() {
        java.util.Map<String, Object> sam = new java.util.LinkedHashMap<>();
        sam.put("leadId", 952L);
        sam.put("firstName", "Sam");
        sam.put("lastName", "Lead");
        sam.put("leadListingType", 2);
        java.util.Map<String, Object> inquiry = new java.util.LinkedHashMap<>();
        inquiry.put("priceMin", 400000);
        inquiry.put("priceMax", 600000);
        inquiry.put("locations", java.util.List.of(java.util.Map.of("type", "city", "value", "Austin")));
        server.PeopleEndpoints.putLead(account, sam).put("leadInquiries", inquiry);
        // Three days ago at 3 PM: the row names the weekday and the time on the 12-hour clock of its AM/PM.
        java.util.Calendar sent = java.util.Calendar.getInstance();
        sent.add(java.util.Calendar.DAY_OF_MONTH, -3);
        sent.set(java.util.Calendar.HOUR_OF_DAY, 15);
        ChimeEndpoints.putNotification(account, 3, null, "New lead", "Sam Lead was assigned to you", "{\"leadId\":952}")
                .put("updateTime", sent.getTimeInMillis());
        TerminalIAcitvity page = openInbox();

        // The inbox opens on its notifications tab.
        ListView notifications = page.findViewById(R.id.notification_lv);
        int headers = notifications.getHeaderViewsCount();
        TestApp.waitFor(() -> notifications.getAdapter() != null
                && notifications.getAdapter().getCount() > headers + notifications.getFooterViewsCount());
        ListAdapter adapter = notifications.getAdapter();
        assertEquals(1, adapter.getCount() - headers - notifications.getFooterViewsCount());
        View row = shownRow(notifications, headers);
        java.util.List<String> texts = TestApp.texts(row);
        assertTrue(texts.toString(), texts.containsAll(java.util.List.of("Sam Lead", " $400K - $600K  Austin")));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("[A-Z][a-z]+ 03:\\d\\d PM")));
        assertEquals(View.VISIBLE, row.findViewById(R.id.lead_role_buyer_img).getVisibility());
        // The tab's name shows whole, on one line.
        TextView tab = page.findViewById(R.id.tab_notification);
        TestApp.drawAtPhoneSize(page.getWindow().getDecorView());
        assertTrue(tab.getLayout().getLineCount() == 1 && tab.getLayout().getEllipsisCount(0) == 0);
        TestApp.press(row);
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(LeadTabFragment.class.getName(), opened.getStringExtra("the_show_fragment"));
    }

    /**
     * A tapped notification opens what its type names: 11 claims the alert's lead (it becomes the
     * agent's) and opens it, 12 the same once the agent confirms, 24 the e-mail's opens, 36 a new lead from a caller's number, 37 the
     * chat with the lead, 4 the People tab's new leads, 27 the door knocks' list, 29 the lead, 30 the
     * People tab's leads assigned to the agent.
     */
    @Test
    public void notificationTypesRouteToTheirPages() {
        BackendServer.Account mia = backend.addAccount(1002, account.teamId, "mia@meltavex.test", account.passwordMd5, "Mia", "Member");
        java.util.Map<String, Object> lead = new java.util.LinkedHashMap<>();
        lead.put("leadId", 981L);
        lead.put("firstName", "Olga");
        server.PeopleEndpoints.putLead(mia, lead);
        java.util.Map<String, Object> other = new java.util.LinkedHashMap<>();
        other.put("leadId", 982L);
        other.put("firstName", "Paul");
        server.PeopleEndpoints.putLead(mia, other);
        ChimeEndpoints.putNotification(account, 12, null, "Lead alert", "Paul can be claimed", "{\"leadId\":982}");
        ChimeEndpoints.putNotification(account, 11, null, "Lead alert", "Olga needs an agent", "{\"leadId\":981}");
        ChimeEndpoints.putNotification(account, 24, null, "Email opened", "Rita opened your e-mail", "{\"leadId\":952,\"queryId\":\"q1\",\"subject\":\"Re: 12 Oak St\"}");
        ChimeEndpoints.putNotification(account, 36, null, "Missed call", "4155550188 called", "{\"phoneNumber\":\"4155550188\"}");
        ChimeEndpoints.putNotification(account, 37, null, "Chat", "Rita wrote", "{\"nimAccid\":\"lead952\",\"leadFullName\":\"Rita Hall\"}");
        ChimeEndpoints.putNotification(account, 4, null, "New leads", "You have new leads", "{}");
        ChimeEndpoints.putNotification(account, 27, null, "Door knock", "A door knock was logged", "{}");
        ChimeEndpoints.putNotification(account, 29, null, "Lead", "Rita is back", "{\"leadId\":952}");
        ChimeEndpoints.putNotification(account, 30, null, "Assigned", "Leads were assigned to you", "{}");
        TerminalIAcitvity page = openInbox();
        ListView list = page.findViewById(R.id.notification_lv);
        TestApp.waitFor(() -> rows(list) == 9);
        java.util.Map<Integer, Intent> opened = new java.util.HashMap<>();
        for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + rows(list); i++) {
            int type = ((com.meltavex.estate.android.chime.communicationTab.notification.NotificationItem) list.getAdapter().getItem(i)).typeId;
            while (shadowOf(page).getNextStartedActivity() != null) {
                // Earlier starts (the page's own permission request) are not this tap's.
            }
            TestApp.press(shownRow(list, i));
            if (type == 12) {
                // Claiming asks first.
                TestApp.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                        && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
                TestApp.press(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok));
            }
            TestApp.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null
                    && shadowOf(page).peekNextStartedActivity().getComponent() != null);
            opened.put(type, shadowOf(page).getNextStartedActivity());
        }

        Intent claimed = opened.get(11);
        assertEquals(LeadTabFragment.class.getName(), claimed.getStringExtra("the_show_fragment"));
        assertEquals(981L, claimed.getBundleExtra("the_fragment_args").getLong("lead_id"));
        assertEquals("RR", claimed.getBundleExtra("the_fragment_args").getString("lead_from"));
        assertTrue(server.LeadDetailEndpoints.leads(account).containsKey(981L));
        assertEquals(account.userId, ((java.util.Map<?, ?>) server.LeadDetailEndpoints.leads(account).get(981L).get("lead")).get("assignedId"));
        assertEquals(982L, opened.get(12).getBundleExtra("the_fragment_args").getLong("lead_id"));
        assertTrue(server.LeadDetailEndpoints.leads(account).containsKey(982L));
        assertEquals(com.meltavex.estate.android.email.EmailSubjectCoverageFragment.class.getName(), opened.get(24).getStringExtra("the_show_fragment"));
        assertEquals(com.meltavex.estate.android.people.ui.AddLeadFragment.class.getName(), opened.get(36).getStringExtra("the_show_fragment"));
        assertEquals(com.meltavex.estate.android.desktop.NewDesktopActivity.class.getName(), opened.get(37).getComponent().getClassName());
        assertEquals(3, opened.get(37).getIntExtra("extra_show_tab_type", 0));
        assertEquals(-3L, opened.get(4).getBundleExtra("extra_sub_fragment_data").getLong("stage_id"));
        assertEquals(com.meltavex.estate.android.doorknock.DoorKnockTabFragment.class.getName(), opened.get(27).getStringExtra("the_show_fragment"));
        assertFalse(opened.get(27).getBundleExtra("the_fragment_args").getBoolean("toggleMap"));
        assertEquals(LeadTabFragment.class.getName(), opened.get(29).getStringExtra("the_show_fragment"));
        assertEquals(952L, opened.get(29).getBundleExtra("the_fragment_args").getLong("lead_id"));
        assertEquals(account.userId, opened.get(30).getBundleExtra("extra_sub_fragment_data").getLong("assign_lead_id"));
    }

    /** The inbox, as the home tab's Inbox button opens it (on its notifications tab); its Communication tab lists the e-mail activity news. */
    @Test
    public void inboxCommunicationTabListsEmailNews() {
        ChimeEndpoints.putNews(account, 1, 951, "Rita Hall",
                "{\"queryId\":\"q1\",\"subject\":\"Re: 12 Oak St\",\"snippet\":\"Can we see it Friday?\"}");
        TerminalIAcitvity page = openInbox();
        assertEquals(CommunicationTabFragment.class.getName(), page.getIntent().getStringExtra("the_show_fragment"));

        TestApp.press(page.findViewById(R.id.tab_communication));
        TestApp.frame(page);
        RecyclerView news = page.findViewById(R.id.communication_lv);
        TestApp.waitFor(() -> row(news, R.id.lead_name) != null);
        View newsRow = row(news, R.id.lead_name);
        assertNotNull(newsRow);
        assertEquals("Rita Hall", ((TextView) newsRow.findViewById(R.id.lead_name)).getText().toString());
        assertEquals("Re: 12 Oak St: Can we see it Friday?", ((TextView) newsRow.findViewById(R.id.email_content)).getText().toString());
    }

    /** The Communication tab, a row deleted by a long press: scrolled to its end, the next page holds nothing and the rows shown stay. */
    @Test
    public void communicationRowsStayWhenTheNextPageIsEmpty() {
        for (int i = 0; i < 21; i++) {
            ChimeEndpoints.putNews(account, 1, 951 + i, "Lead " + i,
                    "{\"queryId\":\"q" + i + "\",\"subject\":\"Offer " + i + "\",\"snippet\":\"Hello\"}");
        }
        TerminalIAcitvity page = openInbox();
        TestApp.press(page.findViewById(R.id.tab_communication));
        TestApp.frame(page);
        RecyclerView news = page.findViewById(R.id.communication_lv);
        TestApp.waitFor(() -> news.getAdapter().getItemCount() == 20);
        View row = row(news, R.id.communication_list_layout).findViewById(R.id.communication_list_layout);
        TestApp.shownOnScreen(row);
        row.performLongClick();
        TestApp.press(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        TestApp.waitFor(() -> news.getAdapter().getItemCount() == 19);

        // Scrolled to its end, as a finger leaves it.
        news.scrollToPosition(news.getLayoutManager().getItemCount() - 1);
        TestApp.drawAtPhoneSize(page.getWindow().getDecorView());
        news.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertTrue("loads more", TestApp.field(news, "isLoadingData"));
        TestApp.waitFor(() -> !(Boolean) TestApp.field(news, "isLoadingData"));
        TestApp.settle();
        assertEquals(19, news.getAdapter().getItemCount());
    }

    /** The Communication tab paged on to its second page of three, then Dismiss all confirmed: the news of both pages go, the rest show. */
    @Test
    public void communicationDismissAllTakesEveryLoadedPage() {
        for (int i = 0; i < 45; i++) {
            ChimeEndpoints.putNews(account, 1, 951 + i, "Lead " + i, "{\"queryId\":\"q" + i + "\",\"subject\":\"Offer " + i + "\"}");
        }
        // A notification turns the title bar's delete button on.
        ChimeEndpoints.putNotification(account, 3, null, "New lead", "Sam Lead was assigned to you", "{}");
        TerminalIAcitvity page = openInbox();
        TestApp.press(page.findViewById(R.id.tab_communication));
        TestApp.frame(page);
        RecyclerView news = page.findViewById(R.id.communication_lv);
        TestApp.waitFor(() -> news.getAdapter().getItemCount() == 20);
        news.scrollToPosition(news.getLayoutManager().getItemCount() - 1);
        TestApp.drawAtPhoneSize(page.getWindow().getDecorView());
        news.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        TestApp.waitFor(() -> news.getAdapter().getItemCount() == 40);
        TestApp.settle();
        TestApp.press(TestApp.<View>field(page.getCurrentFragment(), "deleteButton"));
        TestApp.press(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        TestApp.waitFor(() -> news.getAdapter().getItemCount() != 40);
        assertEquals(5, ((java.util.List<?>) account.data.get("news")).size());
        assertEquals(5, news.getAdapter().getItemCount());
    }

    /** The Communication tab, a row long-pressed and its delete confirmed: that row goes, the other stays. */
    @Test
    public void communicationLongPressDeletesThePressedRow() {
        ChimeEndpoints.putNews(account, 1, 951, "Rita Hall", "{\"queryId\":\"q1\",\"subject\":\"Offer\"}");
        ChimeEndpoints.putNews(account, 1, 952, "Sam Lead", "{\"queryId\":\"q2\",\"subject\":\"Tour\"}");
        TerminalIAcitvity page = openInbox();
        TestApp.press(page.findViewById(R.id.tab_communication));
        TestApp.frame(page);
        RecyclerView news = page.findViewById(R.id.communication_lv);
        TestApp.waitFor(() -> news.getAdapter().getItemCount() == 2);
        TestApp.drawAtPhoneSize(page.getWindow().getDecorView());
        View row = (View) TestApp.findText(news, "Rita Hall").getParent();
        while (row.getId() != R.id.communication_list_layout) {
            row = (View) row.getParent();
        }
        TestApp.shownOnScreen(row);
        row.performLongClick();
        TestApp.press(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        TestApp.waitFor(() -> news.getAdapter().getItemCount() == 1);
        assertEquals("Sam Lead", ((CommunicationAdapter) news.getAdapter()).getItem(0).fromName);
    }

    /** The title bar's clear button of a notification page (its delete icon). */
    private static View clearButton(View view) {
        if (view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null
                && shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId() == R.drawable.selector_nitification_right_delete) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = clearButton(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Rows of a notification page's list, without its header and footer rows. */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * A notification page of one category (opened from the inbox's header row): lists the
     * category's notifications; Clear, confirmed, clears them on the server and on the page.
     */
    private void categoryPageListsAndClears(String category, Runnable start, int listId, String content, java.util.function.Consumer<View> rowCheck) {
        ChimeEndpoints.putNotification(account, 3, category, category, null, content);
        Application app = RuntimeEnvironment.getApplication();
        start.run();
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.frame(page);
        ListView list = page.findViewById(listId);
        TestApp.waitFor(() -> rows(list) > 0);
        assertEquals(1, rows(list));
        rowCheck.accept(shownRow(list, list.getHeaderViewsCount()));

        // Clear turns on once the page has shown the rows (a runnable of its own, after the list's).
        TestApp.waitFor(() -> clearButton(page.getWindow().getDecorView()).isEnabled());
        TestApp.press(TestApp.showsWord(clearButton(page.getWindow().getDecorView())));
        TestApp.press(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        TestApp.waitFor(() -> rows(list) == 0);
        assertEquals(0, rows(list));
        assertTrue(ChimeEndpoints.notificationsOf(account).isEmpty());
    }

    /** The inbox's header row of the category, its count clear of its latest time, tapped as a finger does. */
    private static void fromInbox(String category) {
        TerminalIAcitvity inbox = openInbox();
        View root = inbox.getWindow().getDecorView();
        TestApp.waitFor(() -> TestApp.findText(root, "1") != null && TestApp.findText(root, category) != null);
        TestApp.settle();
        TestApp.drawAtPhoneSize(root);
        View header = (View) TestApp.findText(root, category).getParent();
        android.graphics.Rect time = new android.graphics.Rect(), count = new android.graphics.Rect();
        header.findViewById(R.id.notification_time).getGlobalVisibleRect(time);
        header.findViewById(R.id.notification_item_count).getGlobalVisibleRect(count);
        assertFalse("count " + count + " over time " + time, android.graphics.Rect.intersects(time, count));
        TestApp.tap(inbox, category);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void taskRemindersListAndClearAll() {
        categoryPageListsAndClears("Task-Reminder", () -> fromInbox("Task-Reminder"),
                R.id.notification_task_reminder_lv, "{\"leadId\":953,\"leadName\":\"Call Rita\"}", row -> {
                    // Laid out as the inbox's rows: the title 16dp in from the edge, on the line of the time it came.
                    View title = row.findViewById(R.id.lead_title);
                    int[] at = new int[2], time = new int[2];
                    title.getLocationInWindow(at);
                    row.findViewById(R.id.notification_update_time).getLocationInWindow(time);
                    assertTrue(at[0] >= 48 && Math.abs(at[1] - time[1]) < title.getHeight());
                });
    }

    /** A task reminder due on the 22nd names the day as "22nd". */
    @Test
    public void taskReminderDueOnThe22ndReads22nd() {
        java.util.Calendar due = java.util.Calendar.getInstance();
        due.set(2024, java.util.Calendar.MARCH, 22, 12, 5, 0);
        ChimeEndpoints.putNotification(account, 20, "Task-Reminder", "Task-Reminder", null,
                "{\"leadId\":953,\"leadName\":\"Call Rita\",\"taskTime\":" + due.getTimeInMillis() + "}");
        fromInbox("Task-Reminder");
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        TestApp.frame(page);
        ListView list = page.findViewById(R.id.notification_task_reminder_lv);
        TestApp.waitFor(() -> rows(list) > 0);
        TextView time = shownRow(list, list.getHeaderViewsCount()).findViewById(R.id.notification_time);
        assertEquals("Mar 22nd @ 12:05 PM", time.getText().toString());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void opportunitiesListAndClearAll() {
        server.PeopleEndpoints.putLead(account, new java.util.HashMap<>(java.util.Map.of("leadId", 953L, "firstName", "Rita", "lastName", "Hall")));
        categoryPageListsAndClears("Opportunities", () -> fromInbox("Opportunities"),
                R.id.notification_opportunities_lv, "{\"leadId\":953,\"tag\":\"Hot lead\",\"behavior\":\"Viewed this home 3 times\",\"description\":\"12 Oak St, Austin, TX 78701\"}", row -> {
                    // Laid out as the inbox's rows: the lead's name 16dp in from the edge, on the line of the time it came.
                    TextView name = row.findViewById(R.id.lead_name);
                    assertEquals("Rita Hall", name.getText().toString());
                    int[] at = new int[2], time = new int[2];
                    name.getLocationInWindow(at);
                    row.findViewById(R.id.lead_time).getLocationInWindow(time);
                    assertTrue(at[0] >= 48 && Math.abs(at[1] - time[1]) < name.getHeight());
                });
    }
}
