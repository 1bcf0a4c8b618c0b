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
import java.util.function.BooleanSupplier;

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

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            TestApp.idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        TestApp.idle();
    }

    /** The desktop on its People tab, as a tap on the tab bar opens it. */
    private PeopleFragment openPeopleTab() {
        NewDesktopActivity desktop = Robolectric.buildActivity(NewDesktopActivity.class,
                new Intent(app, NewDesktopActivity.class)).setup().get();
        TestApp.idle();
        desktop.selectTab(1, null);
        TestApp.idle();
        PeopleFragment people = (PeopleFragment) desktop.getCurrentFragment();
        waitFor(() -> tabs(people).getTabCount() == 6);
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

    @Test
    public void peopleTabShowsStagesWithCountsAndEachStagesLeads() {
        PeopleFragment people = openPeopleTab();
        TabLayout tabs = tabs(people);
        assertEquals("All3", text(tabs, 0));
        assertEquals("Active2", text(tabs, 2));

        LeadListFragment all = page(people, 0);
        waitFor(() -> all.leadList.size() == 3);
        assertEquals(List.of(701L, 702L, 703L), ids(all));

        ViewPager pager = people.rootView.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        LeadListFragment active = page(people, 2);
        waitFor(() -> active.leadList.size() == 2);
        assertEquals(List.of(702L, 703L), ids(active));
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

        clickable(desktop.getWindow().getDecorView(), R.id.filter_iv).performClick();
        Intent started = started(desktop, PeopleFilterActivity.class);
        PeopleFilterActivity filter = Robolectric.buildActivity(PeopleFilterActivity.class, started).setup().get();
        // As the platform does once the screen's enter animation has run: the drawer opens and loads.
        filter.onEnterAnimationComplete();
        ViewGroup saved = filter.findViewById(R.id.save_filter_fl);
        waitFor(() -> saved.getChildCount() > 0);
        assertEquals(1, saved.getChildCount());
        TextView chip = saved.getChildAt(0).findViewById(R.id.tag_tv);
        assertEquals("Hot ones", chip.getText().toString());

        chip.performClick();
        filter.findViewById(R.id.filter_Apply_tv).performClick();
        TestApp.idle();
        LeadListFragment all = page(people, 0);
        waitFor(() -> all.leadList.size() == 1);
        assertEquals(List.of(703L), ids(all));
        assertEquals(hotId, all.filterInfo.id);
        waitFor(() -> "Active1".equals(text(tabs(people), 2)));
        assertEquals("Active1", text(tabs(people), 2));
    }

    /** The chat's lead picker (new chat, Leads section): the leads A to Z; a tap opens a chat with the lead. */
    @Test
    public void chatLeadPickerOpensAChatWithThePickedLead() {
        for (Map<String, Object> stored : PeopleEndpoints.leads(account).values()) {
            @SuppressWarnings("unchecked")
            Map<String, Object> lead = (Map<String, Object>) stored.get("lead");
            lead.put("nimAccid", "lead" + lead.get("leadId"));
        }
        LeadListSelectFragment.start(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LeadListSelectFragment.class.getName(), started.getStringExtra("the_show_fragment"));
        com.meltavex.estate.android.ui.newui.TerminalIAcitvity page = Robolectric.buildActivity(
                com.meltavex.estate.android.ui.newui.TerminalIAcitvity.class, started).setup().get();
        // The page stack ends its slide-in over a few drawn frames; the picker loads once it has.
        for (int i = 0; i < 3; i++) {
            com.meltavex.estate.android.chime.ShowingRequestsJobsTest.frame(page);
        }
        androidx.recyclerview.widget.RecyclerView list = page.findViewById(R.id.lead_rv);
        waitFor(() -> nameRow(list, "Bob Seller") != null);
        View row = nameRow(list, "Bob Seller");
        assertNotNull(row);

        row.performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertNotNull(chat);
        assertEquals(com.meltavex.estate.uikit.session.activity.P2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("lead702", chat.getBundleExtra("the_fragment_args").getString("account"));
        assertTrue(page.isFinishing());
    }

    /** The laid-out row of the list whose name reads the text. */
    private static View nameRow(androidx.recyclerview.widget.RecyclerView list, String name) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_name);
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
