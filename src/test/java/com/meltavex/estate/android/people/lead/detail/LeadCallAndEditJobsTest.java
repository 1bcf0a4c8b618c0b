package com.meltavex.estate.android.people.lead.detail;

import static com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest.LEAD_ID;
import static com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest.findByText;
import static com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest.openLead;
import static com.meltavex.estate.android.people.lead.detail.LeadPageJobsTest.addContact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.more.model.DefaultPhoneEnum;
import com.meltavex.estate.android.people.lead.detail.edit.LeadEditFamilyMember;
import com.meltavex.estate.android.people.lead.detail.model.CityInfo;
import com.meltavex.estate.android.people.lead.detail.viewutil.AssignDialog;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadPhoneDialog;
import com.meltavex.estate.android.people.lead.timeline.detail.logcall.LogCallDialog;
import com.meltavex.estate.android.people.lead.util.WaitingCallDialog;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import server.BackendServer;
import server.LeadDetailEndpoints;

/** The lead page's call button (own dialer and virtual number), assign lender, family member edit/delete, the city picker. */
@RunWith(RobolectricTestRunner.class)
public class LeadCallAndEditJobsTest {
    BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Signs in with the given default phone (as the dialer settings hold it) and puts the lead with one phone. */
    void signIn(int defaultPhoneFlag) {
        account().data.put("defaultPhoneFlag", defaultPhoneFlag);
        // The user allowed the phone state permission the call flow asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        TestApp.signIn();
        LeadDetailJobsTest.putLead(backend);
        addContact(stored(LEAD_ID), "phoneList", "phone", "4155550199");
    }

    BackendServer.Account account() {
        return backend.accounts.get(TestApp.ACCOUNT);
    }

    Map<String, Object> stored(long id) {
        return LeadDetailEndpoints.leads(account()).get(id);
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> touches() {
        return (List<Map<String, Object>>) stored(LEAD_ID).get("touches");
    }

    /** Opens the lead page, waits for its header, taps Call and picks the lead's phone in the phone dialog. */
    TerminalIAcitvity callTheLead() {
        TerminalIAcitvity host = openLead(LEAD_ID);
        TextView name = host.findViewById(R.id.tv_lead_name);
        TestApp.waitFor(() -> name.getText().length() > 0);
        View call = host.findViewById(R.id.imageBtn_call);
        TestApp.waitFor(call::isEnabled);
        TestApp.press(call);
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LeadPhoneDialog);
        Dialog phones = ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.calling_number),
                ((TextView) phones.findViewById(R.id.tv_outbound_call_num_describe)).getText().toString());
        // The lead's group, then its one phone.
        ((ExpandableListView) phones.findViewById(R.id.dialog_list)).performItemClick(null, 1, 0);
        assertFalse(phones.isShowing());
        return host;
    }

    @Test
    public void callButtonDialsTheLeadsPhoneAndLogsTheCall() throws Exception {
        signIn(DefaultPhoneEnum.REAL_NUMBER.getId());
        // The device's dialer.
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(dialer);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        pm.addIntentFilterForActivity(dialer, dial);

        TerminalIAcitvity host = callTheLead();
        TestApp.idle();

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:4155550199", started.getDataString());
        assertTrue(TestApp.waitFor(() -> touches() != null));
        assertEquals("4155550199", touches().get(0).get("phone"));
        // The page asks to log the call just placed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LogCallDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void virtualNumberCallWaitsWhileTheBackendPlacesIt() {
        account().data.put("virtualNumber", "4155550100");
        signIn(DefaultPhoneEnum.VIRTUAL_NUMBER.getId());

        TerminalIAcitvity host = callTheLead();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof WaitingCallDialog);
        AnimationDrawable animation = (AnimationDrawable) ((ImageView) waiting.findViewById(R.id.wait_call_dialog_iv)).getDrawable();
        assertTrue(animation.isRunning());

        assertTrue(TestApp.waitFor(() -> !waiting.isShowing()));
        assertEquals("4155550199", touches().get(0).get("phone"));
        assertEquals("4155550100", touches().get(0).get("virtualNumber"));
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LogCallDialog);
    }

    /** A company dialer user's call is placed by the dialer server; the call's result dialog saves its outcome. */
    @Test
    public void dialerUsersCallIsPlacedByTheDialerAndItsOutcomeSaved() {
        account().data.put("profile", Map.of("useDialer", true));
        signIn(DefaultPhoneEnum.VIRTUAL_NUMBER.getId());
        callTheLead();
        assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.meltavex.estate.android.people.lead.timeline.detail.logcall.DialerCallResultDialog));
        Dialog result = ShadowDialog.getLatestDialog();
        // The call's record (From, To, times, recording) shows only for a logged call, not as empty rows here.
        assertFalse(result.findViewById(R.id.tv_dialer_from_call).isShown());
        TestApp.press(result.findViewById(R.id.dialer_outcome_talked));
        TestApp.press(findByText(result.getWindow().getDecorView(), "Save"));
        Map<String, Object> call = server.LeadMoreEndpoints.callRecords(account()).values().iterator().next();
        TestApp.waitFor(() -> call.get("outcome") != null);
        assertEquals("4155550199", call.get("leadPhoneNumber"));
        assertEquals(result.getContext().getString(R.string.dialer_outcome_talked), call.get("outcome"));
    }

    /**
     * Signs in; the lead has its agent, the agent has lenders (Lee Lender of the team); opens the
     * lead page and its assign dialog, laid out. Returns the page.
     */
    TerminalIAcitvity openAssignDialog(boolean leadRefusesLender) {
        backend.addAccount(1003, 501, "lee@meltavex.test", BackendServer.md5("pw"), "Lee", "Lender").data.put("lender", true);
        signIn(DefaultPhoneEnum.REAL_NUMBER.getId());
        Map<String, Object> assignee = new LinkedHashMap<>();
        assignee.put("id", 601L);
        assignee.put("userId", 1001L);
        assignee.put("firstName", "Alex");
        assignee.put("lastName", "Agent");
        assignee.put("role", 1);
        assignee.put("roleDesc", "Agent");
        stored(LEAD_ID).put("leadAssigneeList", new CopyOnWriteArrayList<>(List.of(assignee)));
        stored(LEAD_ID).put("agentHasLender", true);
        stored(LEAD_ID).put("canAssignLender", true);
        if (leadRefusesLender) {
            stored(LEAD_ID).put("leadRefuseLender", true);
        }

        TerminalIAcitvity host = openLead(LEAD_ID);
        View assigned = host.findViewById(R.id.assigned_ll);
        TestApp.waitFor(() -> findByText(assigned, "Alex Agent") != null);
        TestApp.press(host.findViewById(R.id.lead_detail_main_fragment_assigned_rl));
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AssignDialog);
        // The user turns to the dialog's Lender tab.
        com.google.android.material.tabs.TabLayout tabs = ShadowDialog.getLatestDialog().findViewById(R.id.title_tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (findByText(tabs.getTabAt(i).view, "Lender") != null) {
                TestApp.press(tabs.getTabAt(i).view);
            }
        }
        return host;
    }

    /** Lays the dialog out (its pager builds its pages) and returns its window's view. */
    static View layOut(Dialog dialog) {
        View decor = dialog.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        return decor;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void assignsALenderFromTheAssignDialog() {
        TerminalIAcitvity host = openAssignDialog(false);
        View assigned = host.findViewById(R.id.assigned_ll);
        Dialog assign = ShadowDialog.getLatestDialog();
        View decor = assign.getWindow().getDecorView();
        // The lender tab offers "None" (the current choice) and the team's lender.
        assertTrue(findByText(decor, "None").isSelected());
        TestApp.press(findByText(decor, "Lee Lender"));
        TestApp.waitFor(() -> stored(LEAD_ID).get("lender") != null);

        assertEquals(1003L, ((Number) ((Map<String, Object>) stored(LEAD_ID).get("lender")).get("lenderUserId")).longValue());
        assertFalse(assign.isShowing());
        TestApp.waitFor(() -> findByText(assigned, "Lee Lender") != null);
        assertNotNull(findByText(assigned, "Lee Lender"));
    }

    @Test
    public void undoesTheLeadsLenderRefusal() {
        TerminalIAcitvity host = openAssignDialog(true);
        Dialog assign = ShadowDialog.getLatestDialog();
        View decor = assign.getWindow().getDecorView();
        // The lender tab says the lead opted out instead of listing the lenders.
        View optIn = TestApp.findText(decor, host.getString(R.string.lead_lender_opt_in));
        assertNotNull(optIn);
        assertNull(findByText(decor, "Lee Lender"));
        TestApp.press(optIn);
        assertFalse(assign.isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.lead_opt_in_dialog_title), ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        TestApp.press(confirm.findViewById(R.id.ok));
        TestApp.waitFor(() -> !stored(LEAD_ID).containsKey("leadRefuseLender"));
        assertFalse(stored(LEAD_ID).containsKey("leadRefuseLender"));

        // The page reloads the lead: its assign dialog (opened again until it shows the reload) lists the lenders.
        assertTrue(TestApp.waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest instanceof AssignDialog && latest != assign && latest.isShowing()) {
                if (findByText(layOut(latest), "Lee Lender") != null) {
                    return true;
                }
                latest.dismiss();
            }
            TestApp.press(host.findViewById(R.id.lead_detail_main_fragment_assigned_rl));
            return false;
        }));
    }

    @Test
    public void scoreHeaderShowsTheScoreChangeAndOpensTheAnalysis() {
        signIn(DefaultPhoneEnum.REAL_NUMBER.getId());
        Map<String, Object> reason = new LinkedHashMap<>();
        reason.put("key", "Viewed 3 listings");
        reason.put("value", true);
        Map<String, Object> score = new LinkedHashMap<>();
        score.put("score", 72);
        score.put("increment", 5);
        score.put("scoreChangeDesc", "More site visits");
        score.put("scoreDescs", List.of(reason));
        stored(LEAD_ID).put("leadScore", score);

        TerminalIAcitvity host = openLead(LEAD_ID);
        TextView change = host.findViewById(R.id.tv_lead_tab_head_score_change);
        TestApp.waitFor(() -> change.getText().length() > 0);
        // The team's LEAD_SCORE resource is on: the header shows.
        assertEquals(View.VISIBLE, host.findViewById(R.id.ll__score_sugges_container).getVisibility());
        assertEquals("72", ((TextView) host.findViewById(R.id.tv_lead_score)).getText().toString());
        assertEquals("+5", change.getText().toString());
        assertEquals("More site visits", ((TextView) host.findViewById(R.id.tv_lead_tab_head_score_change_desc)).getText().toString());

        TestApp.press(host.findViewById(R.id.ll__score_sugges_container));
        Dialog analysis = ShadowDialog.getLatestDialog();
        assertTrue(analysis instanceof com.meltavex.estate.android.setting.LeadScoreAnalysisDialog);
        assertTrue(analysis.isShowing());
        // The score's reasons, as the dialog's list shows them.
        ListView reasons = (ListView) LeadDetailJobsTest.findByClass(analysis.getWindow().getDecorView(), ListView.class, v -> true);
        boolean listed = false;
        for (int i = 0; i < reasons.getAdapter().getCount(); i++) {
            listed |= findByText(reasons.getAdapter().getView(i, null, reasons), "Viewed 3 listings") != null;
        }
        assertTrue(listed);
    }

    @Test
    public void editPageOpensForALeadWhoseScoreSuggestionHasNoPlan() {
        signIn(DefaultPhoneEnum.REAL_NUMBER.getId());
        // A suggestion of text only, with no smart plan to add.
        stored(LEAD_ID).put("smartSuggestionList", List.of(Map.of("suggestionType", 0, "suggestionContent", Map.of("content", "Call Dana this week"))));
        TerminalIAcitvity edit = openEdit(openLead(LEAD_ID));
        assertNotNull(findByText(edit.getWindow().getDecorView(), "Dana Buyer"));
        TestApp.press(findByText(edit.getWindow().getDecorView(), "Save"));
        TestApp.waitFor(edit::isFinishing);
        assertTrue(edit.isFinishing());
    }

    /** Opens the edit page as the lead page's More popup does (its first row). */
    static TerminalIAcitvity openEdit(TerminalIAcitvity host) {
        TextView name = host.findViewById(R.id.tv_lead_name);
        TestApp.waitFor(() -> name.getText().length() > 0);
        TestApp.press(host.findViewById(R.id.iv_lead_tab_more));
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, 0, 0);
        TerminalIAcitvity edit = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TestApp.frame(edit);
        return edit;
    }

    static Map<String, Object> member(long id, String first, String relation) {
        Map<String, Object> member = new LinkedHashMap<>();
        member.put("id", id);
        member.put("firstName", first);
        member.put("lastName", "Buyer");
        member.put("relation", relation);
        return member;
    }

    /** Taps the edit page's row of a family member and starts the page it asks for. */
    static TerminalIAcitvity openMember(TerminalIAcitvity edit, String name, ShadowActivity.IntentForResult[] started) {
        View row = findByText(edit.getWindow().getDecorView(), name);
        while (!(row instanceof LeadEditFamilyMember)) {
            row = (View) row.getParent();
        }
        TestApp.press(row);
        started[0] = shadowOf(edit).getNextStartedActivityForResult();
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, started[0].intent).setup().get();
        TestApp.frame(page);
        return page;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void editsOneFamilyMemberAndDeletesAnother() {
        signIn(DefaultPhoneEnum.REAL_NUMBER.getId());
        stored(LEAD_ID).put("familyMemberList", new CopyOnWriteArrayList<>(List.of(member(71L, "Sam", "Spouse"), member(72L, "Kim", "Child"))));
        TerminalIAcitvity edit = openEdit(openLead(LEAD_ID));
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];

        TerminalIAcitvity sam = openMember(edit, "Sam Buyer", started);
        EditText first = sam.findViewById(R.id.edtText_lead_family_member_firstName);
        assertEquals("Sam", first.getText().toString());
        assertEquals("Spouse", ((EditText) sam.findViewById(R.id.edtText_lead_family_member_relationship)).getText().toString());
        first.setText("Samuel");
        TestApp.press(findByText(sam.getWindow().getDecorView(), "Done"));
        TestApp.waitFor(sam::isFinishing);
        shadowOf(edit).receiveResult(started[0].intent, shadowOf(sam).getResultCode(), shadowOf(sam).getResultIntent());
        TestApp.idle();
        assertNotNull(findByText(edit.getWindow().getDecorView(), "Samuel Buyer"));

        TerminalIAcitvity kim = openMember(edit, "Kim Buyer", started);
        TestApp.press(kim.findViewById(R.id.tv_delete_family_member));
        TestApp.press(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        assertTrue(kim.isFinishing());
        shadowOf(edit).receiveResult(started[0].intent, shadowOf(kim).getResultCode(), shadowOf(kim).getResultIntent());
        TestApp.idle();
        assertNull(findByText(edit.getWindow().getDecorView(), "Kim Buyer"));

        TestApp.press(findByText(edit.getWindow().getDecorView(), "Save"));
        TestApp.waitFor(edit::isFinishing);
        List<Map<String, Object>> members = (List<Map<String, Object>>) stored(LEAD_ID).get("familyMemberList");
        assertEquals(1, members.size());
        assertEquals(71L, ((Number) members.get(0).get("id")).longValue());
        assertEquals("Samuel", members.get(0).get("firstName"));
        assertEquals("Spouse", members.get(0).get("relation"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void phoneStateDialogMarksAFamilyMembersPhone() {
        signIn(DefaultPhoneEnum.REAL_NUMBER.getId());
        stored(LEAD_ID).put("familyMemberList", new CopyOnWriteArrayList<>(List.of(member(71L, "Sam", "Spouse"))));
        TerminalIAcitvity edit = openEdit(openLead(LEAD_ID));
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        TerminalIAcitvity sam = openMember(edit, "Sam Buyer", started);
        TestApp.press(sam.findViewById(R.id.tv_lead_family_member_edit_add_phone));
        View phone = LeadDetailJobsTest.findByClass(sam.getWindow().getDecorView(),
                com.meltavex.estate.android.people.lead.detail.edit.LeadEditPhone.class, v -> true);
        ((EditText) phone.findViewById(R.id.edtTxt_lead_edit_content)).setText("4155550142");
        TextView state = phone.findViewById(R.id.tv_state);
        TestApp.press(state);
        Dialog states = ShadowDialog.getLatestDialog();
        assertTrue(states instanceof com.meltavex.estate.android.people.lead.detail.viewutil.PhoneStateDialog);
        TestApp.idle();
        // The Landline tab, then its state "Bad #".
        TestApp.press(((com.google.android.material.tabs.TabLayout) states.findViewById(R.id.title_tab_layout)).getTabAt(1).view);
        ListView rows = (ListView) LeadDetailJobsTest.findByClass(layOut(states), ListView.class, v -> true);
        assertEquals("Bad #", String.valueOf(rows.getAdapter().getItem(2)));
        rows.performItemClick(null, 2, 2);
        assertFalse(states.isShowing());
        assertEquals("Landline|Bad #", state.getText().toString());

        TestApp.press(findByText(sam.getWindow().getDecorView(), "Done"));
        TestApp.waitFor(sam::isFinishing);
        shadowOf(edit).receiveResult(started[0].intent, shadowOf(sam).getResultCode(), shadowOf(sam).getResultIntent());
        TestApp.idle();
        TestApp.press(findByText(edit.getWindow().getDecorView(), "Save"));
        TestApp.waitFor(edit::isFinishing);
        Map<String, Object> member = ((List<Map<String, Object>>) stored(LEAD_ID).get("familyMemberList")).get(0);
        Map<String, Object> saved = ((List<Map<String, Object>>) member.get("userPhoneList")).get(0);
        assertEquals("4155550142", saved.get("phone"));
        assertEquals("Landline", saved.get("type"));
        assertEquals(1, ((Number) saved.get("state")).intValue());
    }

    static Map<String, Object> city(String name, String state) {
        Map<String, Object> city = new LinkedHashMap<>();
        city.put("cityName", name);
        city.put("stateName", state);
        city.put("zipCode", "");
        return city;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cityPickerSetsTheLeadsCity() {
        signIn(DefaultPhoneEnum.REAL_NUMBER.getId());
        LeadDetailEndpoints.cities(account()).addAll(List.of(city("Austin", "TX"), city("Aurora", "IL"), city("Boston", "MA")));
        TerminalIAcitvity edit = openEdit(openLead(LEAD_ID));

        TestApp.press(edit.findViewById(R.id.city_text));
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(6, pick.requestCode);
        TerminalIAcitvity picker = Robolectric.buildActivity(TerminalIAcitvity.class, pick.intent).setup().get();
        TestApp.frame(picker);
        ListView list = picker.findViewById(R.id.select_cities_listview);
        TestApp.waitFor(() -> cities(list).size() == 3);
        assertEquals(3, cities(list).size());
        ((EditText) picker.findViewById(R.id.search_edit_text)).setText("Au");
        TestApp.waitFor(() -> cities(list).size() == 2);
        assertEquals(List.of("Austin", "Aurora"), cities(list));

        int austin = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CityInfo && "Austin".equals(((CityInfo) item).cityName)) {
                austin = i;
            }
        }
        list.performItemClick(null, austin, list.getAdapter().getItemId(austin));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        TestApp.idle();
        assertEquals("Austin", ((TextView) edit.findViewById(R.id.city_text)).getText().toString());
        assertEquals("TX", ((TextView) edit.findViewById(R.id.state_text)).getText().toString());

        TestApp.press(findByText(edit.getWindow().getDecorView(), "Save"));
        TestApp.waitFor(edit::isFinishing);
        Map<String, Object> fields = (Map<String, Object>) stored(LEAD_ID).get("lead");
        assertEquals("Austin", fields.get("city"));
        assertEquals("TX", fields.get("state"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void locationPickerSetsTheBuyersLocations() {
        signIn(DefaultPhoneEnum.REAL_NUMBER.getId());
        ((Map<String, Object>) stored(LEAD_ID).get("lead")).put("leadListingType", com.meltavex.estate.android.people.model.LeadTypeEnum.BUYER.getId());
        stored(LEAD_ID).put("leadInquiries", new LinkedHashMap<String, Object>());
        Map<String, Object> austin = city("Austin", "TX");
        austin.put("county", "Travis");
        LeadDetailEndpoints.cities(account()).addAll(List.of(austin, city("Boston", "MA")));
        TerminalIAcitvity edit = openEdit(openLead(LEAD_ID));

        TestApp.press(edit.findViewById(R.id.lead_profile_edit_fragment_location_rl));
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(2, pick.requestCode);
        TerminalIAcitvity picker = Robolectric.buildActivity(TerminalIAcitvity.class, pick.intent).setup().get();
        TestApp.frame(picker);
        androidx.recyclerview.widget.RecyclerView list = picker.findViewById(R.id.rvi_location_list);
        ((EditText) picker.findViewById(R.id.search_edit_text)).setText("Aus");
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = findByText(list, "Austin, TX");
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        TestApp.press(row);
        ((EditText) picker.findViewById(R.id.search_edit_text)).setText("Trav");
        TestApp.waitFor(() -> findByText(list, "Travis County, TX") != null);
        // The list's heading names the kind of place it shows.
        assertEquals("County", ((TextView) picker.findViewById(R.id.tv_location_type)).getText().toString());
        list.layout(0, 0, 480, 800);
        row = findByText(list, "Travis County, TX");
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        TestApp.press(row);
        TestApp.press(findByText(picker.getWindow().getDecorView(), "Done"));
        assertTrue(picker.isFinishing());
        shadowOf(edit).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestApp.idle();
        assertEquals("Austin, Travis County", ((TextView) edit.findViewById(R.id.lead_profile_edit_fragment_location_tv)).getText().toString());
        // The buyer's timeframe, from the server's options.
        TestApp.press(edit.findViewById(R.id.rl_lead_profile_timeframe));
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.meltavex.estate.android.view.EstateDialog);
        TestApp.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "3-6");

        TestApp.press(findByText(edit.getWindow().getDecorView(), "Save"));
        TestApp.waitFor(edit::isFinishing);
        List<Map<String, Object>> locations = (List<Map<String, Object>>) ((Map<String, Object>) stored(LEAD_ID).get("leadInquiries")).get("locations");
        assertEquals(2, locations.size());
        assertEquals("Austin", locations.get(0).get("value"));
        assertEquals("county", locations.get(1).get("type"));
        assertEquals("3-6", ((Map<String, Object>) stored(LEAD_ID).get("leadInquiries")).get("timeFrame"));
    }

    /** The city names the picker's list shows, in order. */
    static List<String> cities(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CityInfo) {
                names.add(((CityInfo) item).cityName);
            }
        }
        return names;
    }

    /** The edit page works on a copy of the lead's detail; the copy keeps the lead's drip mails. */
    @Test
    public void leadDetailCopyKeepsTheDripMails() {
        com.meltavex.estate.android.people.lead.detail.model.LeadDetailInfo detail = com.meltavex.estate.android.people.lead.detail.model.LeadDetailInfo.fromJson(
                com.meltavex.estate.utils.json.JsonObject.parseObject("{\"dripmailList\":[{\"id\":5,\"subject\":\"Welcome\"}]}"));
        com.meltavex.estate.android.people.lead.detail.model.LeadDetailInfo copy = detail.clone();
        assertEquals(1, copy.dripMails.size());
        assertEquals("Welcome", copy.dripMails.get(0).getString("subject"));
    }
}
