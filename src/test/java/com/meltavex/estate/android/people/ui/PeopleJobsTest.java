package com.meltavex.estate.android.people.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.android.people.filter.PeopleFilterActivity;
import com.meltavex.estate.android.people.leadlist.LeadListFragment;
import com.meltavex.estate.android.people.model.LeadListInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;
import server.PeopleEndpoints;

@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {
    BackendServer backend;
    BackendServer.Account account;
    Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signIn();
        app = RuntimeEnvironment.getApplication();
        account = backend.accounts.get(TestApp.ACCOUNT);
        putLead(701, "Ann", "Buyer", 1, "", 3000);
        putLead(702, "Bob", "Seller", 2, "", 2000);
        putLead(703, "Cy", "Hot", 2, "5", 1000);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void putLead(long id, String first, String last, long stageId, String tagIds, long assignTime) {
        Map<String, Object> lead = new LinkedHashMap<>();
        lead.put("leadId", id);
        lead.put("firstName", first);
        lead.put("lastName", last);
        lead.put("stageId", stageId);
        lead.put("tagIds", tagIds);
        lead.put("assignTime", assignTime);
        lead.put("lastTouch", 0L);
        PeopleEndpoints.putLead(account, lead);
    }

    /** The desktop on its People tab, as a tap on the tab bar opens it. */
    private PeopleFragment openPeopleTab() {
        NewDesktopActivity desktop = Robolectric.buildActivity(NewDesktopActivity.class,
                new Intent(app, NewDesktopActivity.class)).setup().get();
        TestApp.idle();
        desktop.selectTab(1, null);
        TestApp.idle();
        PeopleFragment people = (PeopleFragment) desktop.getCurrentFragment();
        TestApp.waitFor(() -> tabs(people).getTabCount() == 6);
        return people;
    }

    private static TabLayout tabs(PeopleFragment people) {
        return people.rootView.findViewById(R.id.sliding_tabs);
    }

    private static LeadListFragment page(PeopleFragment people, int index) {
        ViewPager pager = people.rootView.findViewById(R.id.viewpager);
        return (LeadListFragment) ((PeopleFragmentAdapter) pager.getAdapter()).getItem(index);
    }

    private static List<Long> ids(LeadListFragment page) {
        List<Long> ids = new ArrayList<>();
        for (LeadListInfo lead : page.leadList) {
            ids.add(lead.leadId);
        }
        return ids;
    }

    /**
     * What the activity thread runs when an activity's enter animation ends (Activity.dispatchEnterAnimationComplete):
     * the filter drawer starts sliding in. A person taps once it has slid in: the screen draws (the slide moves on
     * each frame) until the drawer reports itself open.
     */
    static void enterAnimationComplete(Activity activity) {
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(activity, "dispatchEnterAnimationComplete");
        androidx.drawerlayout.widget.DrawerLayout drawer = activity.findViewById(R.id.root_dl);
        assertTrue("the drawer never opened", TestApp.waitFor(() -> {
            TestApp.drawAtPhoneSize(activity.getWindow().getDecorView());
            return drawer.isDrawerOpen(activity.findViewById(R.id.menu_rl));
        }));
    }

    @Test
    public void peopleTabShowsStagesWithCountsAndEachStagesLeads() {
        PeopleEndpoints.leads(account).get(702L).put("leadScore", Map.of("score", 85, "increment", 3));
        PeopleFragment people = openPeopleTab();
        TabLayout tabs = tabs(people);
        assertEquals("All3", text(tabs, 0));
        assertEquals("Active2", text(tabs, 2));

        LeadListFragment all = page(people, 0);
        TestApp.waitFor(() -> all.leadList.size() == 3);
        assertEquals(List.of(701L, 702L, 703L), ids(all));
        // Each row names its lead's stage (its stageId's name; the stage was never changed), its score and its agent.
        TestApp.drawAtPhoneSize(people.rootView.getRootView());
        String rows = TestApp.texts(all.rootView).toString();
        assertTrue(rows, rows.contains("Pipeline: New") && rows.contains("Pipeline: Active") && rows.contains("85"));
        assertNotNull(TestApp.findText(people.rootView, "Alex Agent"));

        ViewPager pager = people.rootView.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        LeadListFragment active = page(people, 2);
        TestApp.waitFor(() -> active.leadList.size() == 2);
        assertEquals(List.of(702L, 703L), ids(active));
    }

    /** Stages that come back in another order, as many as before, move each stage's list with its tab. */
    @Test
    @SuppressWarnings("unchecked")
    public void reorderedStagesKeepEachListUnderItsTab() {
        PeopleFragment people = openPeopleTab();
        List<Map<String, Object>> stages = (List<Map<String, Object>>) account.data.get("stages");
        stages.add(1, stages.remove(0));
        // Pulled down, the All list asks for the stages again: Active now comes first.
        page(people, 0).onRefresh();
        TestApp.waitFor(() -> text(tabs(people), 1).startsWith("Active"));
        assertEquals("Active2", text(tabs(people), 1));
        TestApp.waitFor(() -> ids(page(people, 1)).size() == 2);
        assertEquals(List.of(702L, 703L), ids(page(people, 1)));
    }

    /** The page started from the activity for the fragment (TerminalIAcitvity.launchPage's Intent). */
    static Intent startedPage(Activity activity, Class<?> fragment) {
        Intent found = null;
        for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null;
                intent = shadowOf(activity).getNextStartedActivity()) {
            if (fragment.getName().equals(intent.getStringExtra("the_show_fragment"))) {
                found = intent;
            }
        }
        assertNotNull(found);
        return found;
    }

    /** The title bar's search and add and the door-knock button open their screens, for the shown stage. */
    @Test
    public void peopleTabButtonsOpenSearchAddLeadAndDoorKnock() {
        PeopleFragment people = openPeopleTab();
        Activity desktop = people.getHostActivity();
        View decor = desktop.getWindow().getDecorView();
        ((ViewPager) people.rootView.findViewById(R.id.viewpager)).setCurrentItem(2);
        TestApp.press(TestApp.showsWord(clickable(decor, R.id.search_iv)));
        assertEquals(2L, started(desktop, com.meltavex.estate.android.people.leadlist.LeadSearchActivity.class).getLongExtra("stage_id", -1));
        TestApp.press(TestApp.showsWord(clickable(decor, R.id.add_iv)));
        assertEquals(2L, startedPage(desktop, AddLeadFragment.class).getBundleExtra("the_fragment_args").getLong("group_id"));
        TestApp.press(clickable(decor, R.id.btn_door_knock));
        startedPage(desktop, com.meltavex.estate.android.doorknock.DoorKnockTabFragment.class);
    }

    /** The title's group picker lists All Leads and the account's groups; picking one narrows the People lists to its leads, All Leads shows all again. */
    @Test
    public void groupPickerNarrowsThePeopleListsToTheGroup() {
        long buyers = PeopleEndpoints.putGroup(account, "Buyers");
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> groups = (List<Map<String, Object>>) PeopleEndpoints.leads(account).get(702L).get("groupList");
        groups.add(new LinkedHashMap<>(Map.of("id", buyers)));
        PeopleFragment people = openPeopleTab();
        View title = org.robolectric.util.ReflectionHelpers.getField(people, "titleLayout");
        TestApp.press(title);
        TestApp.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof PeopleGroupDialog);
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView list = picker.findViewById(R.id.dialog_list);
        assertEquals(2, list.getAdapter().getCount());
        // A group without a reminder tells none.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.reminder_tv).getVisibility());

        list.performItemClick(null, 1, 1);
        LeadListFragment all = page(people, 0);
        TestApp.waitFor(() -> all.leadList.size() == 1);
        assertEquals(List.of(702L), ids(all));
        assertEquals("Buyers", ((TextView) title.findViewById(R.id.title_tv)).getText().toString());
        // The title bar's progress, shown while the list reloaded, is gone once it has.
        assertTrue(!people.isProgressVisible());

        TestApp.press(title);
        TestApp.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != picker);
        ((android.widget.ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(null, 0, 0);
        TestApp.waitFor(() -> all.leadList.size() == 3);
        assertEquals(List.of(701L, 702L, 703L), ids(all));
    }

    /** A tap on the title whose group list fails to load leaves the title to be tapped again. */
    @Test
    public void groupPickerTitleTapsAgainAfterTheGroupsFailToLoad() {
        backend.route("api/user/group/app/list/simple", request -> {
            throw new BackendServer.ApiError(500, "Groups are down.");
        });
        PeopleFragment people = openPeopleTab();
        View title = org.robolectric.util.ReflectionHelpers.getField(people, "titleLayout");
        TestApp.press(title);
        assertTrue("the title stays disabled", TestApp.waitFor(title::isEnabled, 5));
    }

    /** The sort popup marks the lists' sort (assign time); A-Z reorders the People lists by name, Last Touch by the latest touch. */
    @Test
    @SuppressWarnings("unchecked")
    public void sortPopupReordersThePeopleLists() {
        putLead(704, "Abe", "Zed", 1, "", 500);
        ((Map<String, Object>) PeopleEndpoints.leads(account).get(703L).get("lead")).put("lastTouch", 5000L);
        PeopleFragment people = openPeopleTab();
        LeadListFragment all = page(people, 0);
        TestApp.waitFor(() -> all.leadList.size() == 4);
        assertEquals(List.of(701L, 702L, 703L, 704L), ids(all));
        TestApp.press(clickable(people.getHostActivity().getWindow().getDecorView(), R.id.sort_iv));
        android.widget.PopupWindow popup = org.robolectric.util.ReflectionHelpers.getField(people, "sortPopup");
        assertTrue(popup.isShowing());
        androidx.recyclerview.widget.RecyclerView sorts = popup.getContentView().findViewById(R.id.sort_rv);
        sorts.measure(0, 0);
        sorts.layout(0, 0, 1000, 3000);
        int selected = app.getColor(R.color.common_color_2492Fc);
        assertEquals(selected, TestApp.findText(sorts, "Assign Time").getCurrentTextColor());

        TestApp.press(((View) TestApp.findText(sorts, "A-Z").getParent()));
        TestApp.waitFor(() -> ids(all).equals(List.of(704L, 701L, 702L, 703L)));
        assertEquals(List.of(704L, 701L, 702L, 703L), ids(all));
        assertTrue(!popup.isShowing());
        TestApp.press(clickable(people.getHostActivity().getWindow().getDecorView(), R.id.sort_iv));
        sorts.layout(0, 0, 1000, 3000);
        TestApp.press(((View) TestApp.findText(sorts, "Last Touch").getParent()));
        TestApp.waitFor(() -> ids(all).get(0) == 703L);
        assertEquals(703L, (long) ids(all).get(0));
    }

    /** A stage's list loads 20 leads a page and the next page at its end; pulled down, it loads afresh. */
    @Test
    public void leadListLoadsTheNextPageAndRefreshes() {
        for (int i = 0; i < 22; i++) {
            putLead(900 + i, "Page" + i, "Lead", 1, "", 100 + i);
        }
        PeopleFragment people = openPeopleTab();
        LeadListFragment all = page(people, 0);
        // The All list built for the one-stage tab list (before the stages come) caches the first
        // page; the list the stages rebuild shows that cached page (no more pages), then loads it
        // from the server, which refills the list on its network thread: wait for that load, which
        // ends saying more pages follow.
        TestApp.waitFor(() -> all.leadList.size() == 20 && org.robolectric.util.ReflectionHelpers.<Boolean>getField(all, "hasMore"));
        assertEquals(20, all.leadList.size());
        // As the list does scrolled to its end, then pulled down.
        all.onLoadMore();
        TestApp.waitFor(() -> all.leadList.size() == 25);
        assertEquals(25, all.leadList.size());
        putLead(950, "Newest", "Lead", 1, "", 9000);
        all.onRefresh();
        // The refresh empties the list and refills it lead by lead: wait for the whole page.
        TestApp.waitFor(() -> all.leadList.size() == 20 && all.leadList.get(0).leadId == 950);
        assertEquals(950L, all.leadList.get(0).leadId);
        assertEquals(20, all.leadList.size());
    }

    /** The clickable text view that reads the text, shown or not. */
    static View clickableText(View root, String text) {
        if (root instanceof TextView && root.isClickable() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = clickableText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The clickable view with the id (the desktop's title bar holds several views of one id). */
    static View clickable(View root, int id) {
        if (root.getId() == id && root.isClickable()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = clickable(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The last Intent the activity started for the given screen. */
    static Intent started(Activity activity, Class<?> screen) {
        Intent found = null;
        for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null;
                intent = shadowOf(activity).getNextStartedActivity()) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        assertNotNull(found);
        return found;
    }

    private static String text(TabLayout tabs, int index) {
        return ((TextView) tabs.getTabAt(index).getCustomView()).getText().toString().replaceAll("\\s", "");
    }

    /** The filter drawer lists the saved filters; choosing one and Apply narrows the People lists to it. */
    @Test
    public void filterDrawerAppliesASavedFilterToThePeopleLists() {
        Map<String, Object> hot = new LinkedHashMap<>();
        hot.put("name", "Hot ones");
        hot.put("filterType", 1);
        hot.put("tags", List.of(5L));
        long hotId = ((Number) PeopleEndpoints.putFilter(account, hot).get("id")).longValue();
        PeopleFragment people = openPeopleTab();
        Activity desktop = people.getHostActivity();

        TestApp.press(clickable(desktop.getWindow().getDecorView(), R.id.filter_iv));
        Intent started = started(desktop, PeopleFilterActivity.class);
        PeopleFilterActivity filter = Robolectric.buildActivity(PeopleFilterActivity.class, started).setup().get();
        // As the platform does once the screen's enter animation has run (the activity thread's
        // enter-animation-complete message; Robolectric sends none): the drawer opens and loads.
        enterAnimationComplete(filter);
        ViewGroup saved = filter.findViewById(R.id.save_filter_fl);
        TestApp.waitFor(() -> saved.getChildCount() > 0);
        assertEquals(1, saved.getChildCount());
        TextView chip = saved.getChildAt(0).findViewById(R.id.tag_tv);
        assertEquals("Hot ones", chip.getText().toString());

        TestApp.press(chip);
        TestApp.press(filter.findViewById(R.id.filter_Apply_tv));
        TestApp.idle();
        LeadListFragment all = page(people, 0);
        TestApp.waitFor(() -> all.leadList.size() == 1);
        assertEquals(List.of(703L), ids(all));
        assertEquals(hotId, all.filterInfo.id);
        TestApp.waitFor(() -> "Active1".equals(text(tabs(people), 2)));
        assertEquals("Active1", text(tabs(people), 2));
    }

    /** A saved filter with Emailed: turning Emailed off drops the saved filter, whose Emailed stays for its next choice. */
    @Test
    public void filterDrawerContactTabOffDropsTheSavedFilter() {
        Map<String, Object> emailed = new LinkedHashMap<>();
        emailed.put("name", "Emailed");
        emailed.put("filterType", 1);
        emailed.put("touchType", List.of(2L));
        PeopleEndpoints.putFilter(account, emailed);
        PeopleFragment people = openPeopleTab();
        Activity desktop = people.getHostActivity();
        TestApp.press(clickable(desktop.getWindow().getDecorView(), R.id.filter_iv));
        PeopleFilterActivity filter = Robolectric.buildActivity(PeopleFilterActivity.class, started(desktop, PeopleFilterActivity.class)).setup().get();
        enterAnimationComplete(filter);
        ViewGroup saved = filter.findViewById(R.id.save_filter_fl);
        TestApp.waitFor(() -> saved.getChildCount() > 0);
        TextView chip = saved.getChildAt(0).findViewById(R.id.tag_tv);
        View emailedTab = filter.findViewById(R.id.tv_emailed);
        TestApp.press(chip);
        assertTrue(emailedTab.isSelected());

        TestApp.press(emailedTab);
        assertTrue("the saved filter is still chosen", !chip.isSelected());
        TestApp.press(chip);
        assertTrue(emailedTab.isSelected());
    }

    /** The drawer's Type choices: Seller and Apply narrow the People lists to the sellers. */
    @Test
    public void filterDrawerTypeNarrowsThePeopleLists() {
        @SuppressWarnings("unchecked")
        Map<String, Object> bob = (Map<String, Object>) PeopleEndpoints.leads(account).get(702L).get("lead");
        bob.put("leadListingType", 1);
        listedWith(R.id.lead_type, "Seller", List.of(702L));
    }

    /** The drawer's Exclude tags: Hot chosen and Apply leave the Hot lead out of the People lists. */
    @Test
    public void filterDrawerExcludeTagLeavesItsLeadsOut() {
        Map<String, Object> tag = new LinkedHashMap<>();
        tag.put("id", 5L);
        tag.put("tagName", "Hot");
        server.LeadDetailEndpoints.tags(account).add(tag);
        listedWith(R.id.exclude_tags, "Hot", List.of(701L, 702L));
    }

    /** The drawer's Score: 81-100 and Apply narrow the People lists to the lead scored 85. */
    @Test
    public void filterDrawerScoreNarrowsThePeopleLists() {
        PeopleEndpoints.leads(account).get(702L).put("leadScore", Map.of("score", 85, "increment", 3));
        listedWith(R.id.filter_score, "81-100", List.of(702L));
    }

    /** The drawer's Listing alert: With Property Alert and Apply narrow the People lists to the lead with an alert. */
    @Test
    public void filterDrawerWithAlertNarrowsThePeopleLists() throws Exception {
        PeopleEndpoints.putAlert(account, 702L, List.of());
        listedWith(R.id.filter_listing_alert, "With Property Alert", List.of(702L));
    }

    /** The drawer's Listing alert: Unsubscribed and Apply narrow the People lists to the lead who unsubscribed from alert e-mails. */
    @Test
    public void filterDrawerUnsubscribedNarrowsThePeopleLists() {
        PeopleEndpoints.leads(account).get(702L).put("states", new LinkedHashMap<>(Map.of("alertState", 0)));
        listedAfter(filter -> {
            TestApp.press(filter.findViewById(R.id.filter_listing_alert).findViewById(R.id.expand_ll));
            TestApp.press((View) TestApp.findText(filter.findViewById(R.id.filter_listing_alert), "Unsubscribed").getParent());
        }, List.of(702L));
    }

    /** The drawer's Contact info: With phone and Apply narrow the People lists to the lead with a phone. */
    @Test
    @SuppressWarnings("unchecked")
    public void filterDrawerWithPhoneNarrowsThePeopleLists() {
        Map<String, Object> phone = new LinkedHashMap<>();
        phone.put("phone", "5550102");
        ((List<Map<String, Object>>) PeopleEndpoints.leads(account).get(702L).get("phoneList")).add(phone);
        listedWith(R.id.filter_contact_info, "With phone", List.of(702L));
    }

    /** The drawer's Registered: Today and Apply leave out the lead registered three days ago. */
    @Test
    @SuppressWarnings("unchecked")
    public void filterDrawerRegisteredTodayNarrowsThePeopleLists() {
        ((Map<String, Object>) PeopleEndpoints.leads(account).get(701L).get("lead")).put("createTime", System.currentTimeMillis() - 3 * 86_400_000L);
        listedWith(R.id.filter_reg_date, "Today", List.of(702L, 703L));
    }

    /** The drawer's Last touched: To 5 (days ago) and Apply narrow the People lists to the lead touched yesterday. */
    @Test
    @SuppressWarnings("unchecked")
    public void filterDrawerLastTouchedDaysNarrowsThePeopleLists() {
        long day = 86_400_000L;
        ((Map<String, Object>) PeopleEndpoints.leads(account).get(701L).get("lead")).put("lastTouch", System.currentTimeMillis() - 10 * day);
        ((Map<String, Object>) PeopleEndpoints.leads(account).get(702L).get("lead")).put("lastTouch", System.currentTimeMillis() - day);
        listedAfter(filter -> {
            android.widget.EditText to = filter.findViewById(R.id.touch_max_et);
            TestApp.press(to);
            to.setText("5");
        }, List.of(702L));
    }

    /** The People tab's All list lists the leads once the filter drawer's section has the choice chosen and Apply is pressed. */
    private void listedWith(int section, String choice, List<Long> leads) {
        listedAfter(filter -> {
            ViewGroup choices = filter.findViewById(section).findViewById(R.id.tag_float_lv);
            TestApp.waitFor(() -> TestApp.findText(choices, choice) != null);
            TestApp.press((View) TestApp.findText(choices, choice).getParent());
        }, leads);
    }

    /** The People tab's All list lists the leads once the filter drawer is set as choose sets it and Apply is pressed. */
    private void listedAfter(java.util.function.Consumer<PeopleFilterActivity> choose, List<Long> leads) {
        PeopleFragment people = openPeopleTab();
        Activity desktop = people.getHostActivity();
        TestApp.press(clickable(desktop.getWindow().getDecorView(), R.id.filter_iv));
        PeopleFilterActivity filter = Robolectric.buildActivity(PeopleFilterActivity.class, started(desktop, PeopleFilterActivity.class)).setup().get();
        enterAnimationComplete(filter);
        choose.accept(filter);
        TestApp.press(filter.findViewById(R.id.filter_Apply_tv));
        LeadListFragment all = page(people, 0);
        TestApp.waitFor(() -> ids(all).equals(leads));
        assertEquals(leads, ids(all));
    }

    /** The drawer's Smart plan choices name the account's plans: one chosen and Apply narrows the People lists to its leads. */
    @Test
    public void filterDrawerSmartPlanNarrowsThePeopleLists() {
        server.LeadMoreEndpoints.putSmartPlan(account, 702L, "New buyer follow-up", "Intro email");
        PeopleFragment people = openPeopleTab();
        Activity desktop = people.getHostActivity();
        TestApp.press(clickable(desktop.getWindow().getDecorView(), R.id.filter_iv));
        PeopleFilterActivity filter = Robolectric.buildActivity(PeopleFilterActivity.class, started(desktop, PeopleFilterActivity.class)).setup().get();
        enterAnimationComplete(filter);
        ViewGroup plans = filter.findViewById(R.id.filter_smart_plan).findViewById(R.id.tag_float_lv);
        TestApp.waitFor(() -> TestApp.findText(plans, "New buyer follow-up") != null);
        // The section shows its first row of choices; its arrow shows the rest.
        TestApp.press(filter.findViewById(R.id.filter_smart_plan).findViewById(R.id.expand_ll));
        TestApp.press((View) TestApp.findText(plans, "New buyer follow-up").getParent());
        TestApp.press(filter.findViewById(R.id.filter_Apply_tv));
        LeadListFragment all = page(people, 0);
        TestApp.waitFor(() -> all.leadList.size() == 1);
        assertEquals(List.of(702L), ids(all));
    }

    /** A team leader's drawer lists the team's agents under the role Agent; one chosen and Apply narrows the People lists to that agent's leads. */
    @Test
    public void filterDrawerRoleAgentNarrowsThePeopleListsToTheAgentsLeads() {
        BackendServer.Account mia = backend.addAccount(1002, account.teamId, "mia@meltavex.test", account.passwordMd5, "Mia", "Member");
        Map<String, Object> lead = new LinkedHashMap<>();
        lead.put("leadId", 704L);
        lead.put("firstName", "Dee");
        PeopleEndpoints.putLead(mia, lead);
        // Permissions are read at sign-in.
        account.data.put("permissions", new ArrayList<>(List.of("ACCESS_ALL_TEAM_LEADS")));
        TestApp.signIn();
        PeopleFragment people = openPeopleTab();
        Activity desktop = people.getHostActivity();
        TestApp.press(clickable(desktop.getWindow().getDecorView(), R.id.filter_iv));
        PeopleFilterActivity filter = Robolectric.buildActivity(PeopleFilterActivity.class, started(desktop, PeopleFilterActivity.class)).setup().get();
        enterAnimationComplete(filter);
        ViewGroup roles = filter.findViewById(R.id.filter_role_assign_to);
        TestApp.waitFor(() -> TestApp.findText(roles, "Mia Member") != null);
        assertNotNull(TestApp.findText(roles, "Agent"));
        assertNotNull(TestApp.findText(roles, "Alex Agent"));
        TestApp.press((View) TestApp.findText(roles, "Mia Member").getParent());
        TestApp.press(filter.findViewById(R.id.filter_Apply_tv));
        LeadListFragment all = page(people, 0);
        TestApp.waitFor(() -> ids(all).equals(List.of(704L)));
        assertEquals(List.of(704L), ids(all));
    }

    /** The chat's lead picker (new chat, Leads section): the leads A to Z; a tap opens a chat with the lead. */
    @Test
    public void chatLeadPickerOpensAChatWithThePickedLead() {
        LeadListSelectFragment.start(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LeadListSelectFragment.class.getName(), started.getStringExtra("the_show_fragment"));
        com.meltavex.estate.android.ui.newui.TerminalIAcitvity page = Robolectric.buildActivity(
                com.meltavex.estate.android.ui.newui.TerminalIAcitvity.class, started).setup().get();
        // The page stack ends its slide-in over a few drawn frames; the picker loads once it has.
        for (int i = 0; i < 3; i++) {
            TestApp.frame(page);
        }
        androidx.recyclerview.widget.RecyclerView list = page.findViewById(R.id.lead_rv);
        TestApp.waitFor(() -> nameRow(list, "Bob Seller") != null);
        View row = nameRow(list, "Bob Seller");
        assertNotNull(row);

        TestApp.press(row);
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertNotNull(chat);
        assertEquals(com.meltavex.estate.uikit.session.activity.P2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("lead702", chat.getBundleExtra("the_fragment_args").getString("account"));
        assertTrue(page.isFinishing());
    }

    /** The laid-out row of the list whose name reads the text. */
    private static View nameRow(androidx.recyclerview.widget.RecyclerView list, String name) {
        TestApp.drawAtPhoneSize(list.getRootView());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_name);
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** In the drawer a chosen tag and smart plan state are saved as a named filter (stored, listed as a chip); the chip's delete removes it. */
    @Test
    public void filterDrawerSavesAndDeletesAFilter() {
        Map<String, Object> tag = new LinkedHashMap<>();
        tag.put("id", 5L);
        tag.put("tagName", "Hot");
        server.LeadDetailEndpoints.tags(account).add(tag);
        PeopleFragment people = openPeopleTab();
        Activity desktop = people.getHostActivity();
        TestApp.press(clickable(desktop.getWindow().getDecorView(), R.id.filter_iv));
        PeopleFilterActivity filter = Robolectric.buildActivity(PeopleFilterActivity.class, started(desktop, PeopleFilterActivity.class)).setup().get();
        enterAnimationComplete(filter);
        ViewGroup tags = filter.findViewById(R.id.filter_tags).findViewById(R.id.tag_float_lv);
        TestApp.waitFor(() -> tags.getChildCount() > 0);
        assertEquals("Hot", ((TextView) tags.getChildAt(0).findViewById(R.id.tag_tv)).getText().toString());
        TestApp.press(tags.getChildAt(0));
        ViewGroup plans = filter.findViewById(R.id.filter_smart_plan).findViewById(R.id.tag_float_lv);
        TestApp.press((View) TestApp.findText(plans, "Active Smart Plan").getParent());

        // The title's Save is looked up by its text.
        View saveButton = clickableText(filter.getWindow().getDecorView(), filter.getString(R.string.filter_save_title));
        assertTrue(saveButton.isEnabled());
        TestApp.press(saveButton);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.input_old_pwd_edit_text)).setText("Hot only");
        TestApp.press(dialog.findViewById(R.id.ok_button));
        TestApp.waitFor(() -> PeopleEndpoints.filters(account).size() == 1);
        assertEquals(1, PeopleEndpoints.filters(account).size());
        Map<String, Object> stored = PeopleEndpoints.filters(account).values().iterator().next();
        assertEquals("Hot only", stored.get("name"));
        assertEquals(List.of(5L), stored.get("tags"));
        assertEquals(List.of(-2L), stored.get("smartPlanIds"));
        ViewGroup saved = filter.findViewById(R.id.save_filter_fl);
        TestApp.waitFor(() -> saved.getChildCount() == 1);
        View chip = saved.getChildAt(0);
        assertEquals("Hot only", ((TextView) chip.findViewById(R.id.tag_tv)).getText().toString());

        chip.findViewById(R.id.tag_tv).performLongClick();
        TestApp.press(TestApp.showsWord(chip.findViewById(R.id.delete_iv)));
        TestApp.waitFor(() -> PeopleEndpoints.filters(account).isEmpty());
        assertTrue(PeopleEndpoints.filters(account).isEmpty());
        TestApp.waitFor(() -> saved.getChildCount() == 0);
        assertEquals(0, saved.getChildCount());
    }

    /** The device's contacts (ContactsContract.Data rows: a name and a phone each), as the contacts app would hold them. */
    public static class ContactsStandIn extends android.content.ContentProvider {
        static final String[][] CONTACTS = {{"1", "Dana Diaz", "555-0101"}, {"2", "Evan Eld", "555-0102"}, {"3", "Fay Fox", "555-0103"}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            for (String[] contact : CONTACTS) {
                for (String[] row : new String[][]{{"vnd.android.cursor.item/name", contact[1], null},
                        {"vnd.android.cursor.item/phone_v2", contact[2], "2"}}) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        switch (projection[i]) {
                            case "contact_id": values[i] = contact[0]; break;
                            case "display_name": case "sort_key": values[i] = contact[1]; break;
                            case "mimetype": values[i] = row[0]; break;
                            case "data_version": values[i] = 1; break;
                            case "data1": values[i] = row[1]; break;
                            case "data2": values[i] = row[2]; break;
                            default: values[i] = null;
                        }
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The contact row of the list whose name reads the text. */
    static View contactRow(androidx.recyclerview.widget.RecyclerView list, String name) {
        TestApp.drawAtPhoneSize(list.getRootView());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.name_tv);
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Import setup's Next: the phone's contacts are listed; two chosen and Done become leads in the chosen group. */
    @Test
    public void importingPhoneContactsAddsThemAsLeads() {
        Robolectric.setupContentProvider(ContactsStandIn.class, android.provider.ContactsContract.AUTHORITY);
        long group = PeopleEndpoints.putGroup(account, "Open house guests");
        java.util.List<Intent> imported = new ArrayList<>();
        app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                imported.add(intent);
            }
        }, new android.content.IntentFilter("import_batch_contact_success_action"), android.content.Context.RECEIVER_NOT_EXPORTED);
        // The arguments ImportContactFragment's Next passes.
        android.os.Bundle args = new android.os.Bundle();
        args.putBoolean("privacy_type", true);
        args.putInt("lead_type", 1);
        args.putLong("source_type", 0L);
        args.putString("group_type", String.valueOf(group));
        PhoneContactFragment.launch(app, false, 1, args);
        com.meltavex.estate.android.ui.newui.TerminalIAcitvity page = Robolectric.buildActivity(
                com.meltavex.estate.android.ui.newui.TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 3; i++) {
            TestApp.frame(page);
        }
        androidx.recyclerview.widget.RecyclerView list = page.findViewById(R.id.contact_rv);
        TestApp.waitFor(() -> contactRow(list, "Fay Fox") != null);
        TestApp.press(contactRow(list, "Dana Diaz").findViewById(R.id.content_rl));
        TestApp.press(contactRow(list, "Fay Fox").findViewById(R.id.content_rl));
        java.util.ArrayList<View> done = new java.util.ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(done, page.getString(R.string.done) + "(2)", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, done.size());
        int before = PeopleEndpoints.leads(account).size();
        TestApp.press(done.get(0));
        TestApp.waitFor(page::isFinishing);
        assertTrue(page.isFinishing());
        assertEquals(1, imported.size());
        assertEquals(before + 2, PeopleEndpoints.leads(account).size());
        List<String> names = new ArrayList<>();
        for (Map<String, Object> stored : PeopleEndpoints.leads(account).values()) {
            @SuppressWarnings("unchecked")
            Map<String, Object> lead = (Map<String, Object>) stored.get("lead");
            if (((List<?>) stored.get("groupList")).size() == 1) {
                names.add(lead.get("firstName") + " " + lead.get("lastName") + " " + ((Map<?, ?>) ((List<?>) stored.get("phoneList")).get(0)).get("phone")
                        + " stage " + lead.get("stageId"));
            }
        }
        java.util.Collections.sort(names);
        // In the first stage (New), as the All tab counts them.
        assertEquals(List.of("Dana Diaz 5550101 stage 1", "Fay Fox 5550103 stage 1"), names);
    }
}
