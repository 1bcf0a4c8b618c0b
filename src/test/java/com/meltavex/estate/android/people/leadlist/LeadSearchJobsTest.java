package com.meltavex.estate.android.people.leadlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.people.lead.detail.LeadTabFragment;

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
public class LeadSearchJobsTest {
    BackendServer backend;
    BackendServer.Account account;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signIn();
        account = backend.accounts.get(TestApp.ACCOUNT);
        putLead(501, "John", "Carter", "john@mail.test", 1000);
        putLead(502, "Johanna", "Miles", "jo@mail.test", 3000);
        putLead(503, "Peter", "Stone", "peter@mail.test", 2000);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void putLead(long id, String first, String last, String email, long lastTouch) {
        Map<String, Object> lead = new LinkedHashMap<>();
        lead.put("leadId", id);
        lead.put("firstName", first);
        lead.put("lastName", last);
        lead.put("email", email);
        lead.put("stage", "New");
        lead.put("lastTouch", lastTouch);
        PeopleEndpoints.putLead(account, lead);
    }

    /** As PeopleFragment's search button does through LeadSearchActivity.start / startWithAnim. */
    private LeadSearchActivity open(int actionType) {
        Bundle bundle = new Bundle();
        bundle.putLong("stage_id", 0);
        bundle.putInt("action_type", actionType);
        bundle.putBoolean("has_anim", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeadSearchActivity.class);
        intent.putExtras(bundle);
        return Robolectric.buildActivity(LeadSearchActivity.class, intent).setup().get();
    }

    @Test
    public void searchListsMatchingLeadsNewestFirstAndOpensTheLead() {
        LeadSearchActivity activity = open(0);
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("jo");
        TestApp.waitFor(() -> activity.adapter.getCount() > 0);

        assertEquals(2, activity.adapter.getCount());
        ListView list = activity.findViewById(R.id.search_result_lv);
        View first = activity.adapter.getView(0, null, list);
        assertEquals("Johanna Miles", ((TextView) first.findViewById(R.id.name_tv)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.search_lead_empty_view).getVisibility());

        TestApp.tap(activity, "Johanna Miles");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LeadTabFragment.class.getName(), started.getStringExtra("the_show_fragment"));
    }

    @Test
    public void searchWithoutMatchShowsTheEmptyView() {
        LeadSearchActivity activity = open(0);
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("zzz");
        TestApp.waitFor(() -> activity.findViewById(R.id.search_lead_empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_lead_empty_view).getVisibility());
        assertEquals(0, activity.adapter.getCount());
    }

    @Test
    public void pickModeHandsTheLeadBackByBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> received = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("choose_a_lead_in_search_list"), Context.RECEIVER_NOT_EXPORTED);
        LeadSearchActivity activity = open(1);
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("peter");
        TestApp.waitFor(() -> activity.adapter.getCount() > 0);

        TestApp.tap(activity, "Peter Stone");
        assertEquals(1, received.size());
        assertEquals(503, ((com.meltavex.estate.android.people.model.LeadListInfo) received.get(0).getSerializableExtra("choose_lead")).leadId);
        assertTrue(activity.isFinishing());
    }

    /** A row shows a 10-digit phone as 415-555-0123, however its dashes are stored. */
    @Test
    public void rowsShowTenDigitPhonesInOneForm() {
        Map<String, Object> lead = new LinkedHashMap<>();
        lead.put("leadId", 504L);
        lead.put("firstName", "Tess");
        lead.put("lastName", "Dial");
        lead.put("phone", "41555-50123");
        PeopleEndpoints.putLead(account, lead);
        LeadSearchActivity activity = open(0);
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("tess");
        TestApp.waitFor(() -> activity.adapter.getCount() > 0);
        View row = activity.adapter.getView(0, null, activity.findViewById(R.id.search_result_lv));
        assertEquals("415-555-0123", ((TextView) row.findViewById(R.id.tel_tv)).getText().toString());
    }

    /** A lead the app added (its phones and e-mails in its lists) is found by its e-mail; its row shows them. */
    @Test
    @SuppressWarnings("unchecked")
    public void aLeadAddedInTheAppIsFoundByItsEmail() {
        Map<String, Object> lead = new LinkedHashMap<>();
        lead.put("leadId", 505L);
        lead.put("firstName", "Ada");
        lead.put("lastName", "Byron");
        Map<String, Object> stored = PeopleEndpoints.putLead(account, lead);
        ((List<Object>) stored.get("emailList")).add(Map.of("email", "ada@work.test"));
        ((List<Object>) stored.get("phoneList")).add(Map.of("phone", "4155550188"));
        LeadSearchActivity activity = open(0);
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("ada@work");
        TestApp.waitFor(() -> activity.adapter.getCount() > 0);
        assertEquals(1, activity.adapter.getCount());
        View row = activity.adapter.getView(0, null, activity.findViewById(R.id.search_result_lv));
        assertEquals("ada@work.test", ((TextView) row.findViewById(R.id.email_tv)).getText().toString());
        assertEquals("415-555-0188", ((TextView) row.findViewById(R.id.tel_tv)).getText().toString());
    }

    @Test
    public void loadingMoreAppendsTheNextPage() {
        for (int i = 0; i < 26; i++) {
            putLead(1000 + i, "Anna" + i, "Page", "anna" + i + "@mail.test", 10000 + i);
        }
        LeadSearchActivity activity = open(0);
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("page");
        TestApp.waitFor(() -> activity.adapter.getCount() > 0);
        assertEquals(25, activity.adapter.getCount());

        // As the list does when scrolled to its end.
        activity.onLoadMore();
        TestApp.waitFor(() -> activity.adapter.getCount() > 25);
        assertEquals(26, activity.adapter.getCount());
        assertEquals(1000, activity.leadList.get(25).leadId);
    }
}
