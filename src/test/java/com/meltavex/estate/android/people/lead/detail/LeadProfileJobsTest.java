package com.meltavex.estate.android.people.lead.detail;

import static com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest.LEAD_ID;
import static com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest.drawFrame;
import static com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest.findByClass;
import static com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest.findByText;
import static com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest.openLead;
import static com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;
import server.LeadDetailEndpoints;

/** The lead page's profile tab and what it opens: sections, duplicates and merge, family members. */
@RunWith(RobolectricTestRunner.class)
public class LeadProfileJobsTest {
    static final long OTHER_ID = 4343;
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

    BackendServer.Account account() {
        return backend.accounts.get(TestApp.ACCOUNT);
    }

    Map<String, Object> stored(long id) {
        return LeadDetailEndpoints.leads(account()).get(id);
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> fields(long id) {
        return (Map<String, Object>) stored(id).get("lead");
    }

    @SuppressWarnings("unchecked")
    static void addContact(Map<String, Object> lead, String listKey, String key, String value) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put(key, value);
        entry.put("isPrimary", true);
        entry.put("valid", true);
        ((List<Map<String, Object>>) lead.get(listKey)).add(entry);
    }

    /** A second lead, Dana Buyer again (a duplicate by name), with a phone and an email. */
    void putDuplicate() {
        Map<String, Object> other = new LinkedHashMap<>();
        other.put("leadId", OTHER_ID);
        other.put("leadUserId", 7002L);
        other.put("firstName", "Dana");
        other.put("lastName", "Buyer");
        other.put("leadListingType", 1);
        other.put("stageId", 1L);
        Map<String, Object> lead = LeadDetailEndpoints.putLead(account(), other);
        addContact(lead, "phoneList", "phone", "4155550123");
        addContact(lead, "emailList", "email", "dana.b@example.com");
    }

    static TextView leadName(TerminalIAcitvity host) {
        TextView name = host.findViewById(R.id.tv_lead_name);
        waitFor(() -> name.getText().length() > 0);
        return name;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void profileShowsDetailsAndProperties() {
        fields(LEAD_ID).put("source", "Zillow");
        fields(LEAD_ID).put("streetAddress", "5 Oak Lane");
        fields(LEAD_ID).put("city", "Austin");
        addContact(stored(LEAD_ID), "emailList", "email", "dana@example.com");
        Map<String, Object> property = new LinkedHashMap<>();
        property.put("id", 1L);
        property.put("streetAddress", "88 Lake Road");
        property.put("unit", "2");
        property.put("label", "Wish list");
        stored(LEAD_ID).put("properties", new ArrayList<>(List.of(property)));

        TerminalIAcitvity host = openLead(LEAD_ID);
        leadName(host);
        TextView source = host.findViewById(R.id.lead_detail_main_fragment_source_content_tv);
        TextView address = host.findViewById(R.id.lead_detail_address_tv);
        waitFor(() -> findByText(host.getWindow().getDecorView(), "88 Lake Road #2") != null);

        assertEquals("Zillow", source.getText().toString());
        assertEquals(View.VISIBLE, host.findViewById(R.id.lead_detail_main_fragment_source_rl).getVisibility());
        assertTrue(address.getText().toString().startsWith("5 Oak Lane"));
        assertNotNull(findByText(host.getWindow().getDecorView(), "dana@example.com"));
        assertNotNull(findByText(host.getWindow().getDecorView(), "88 Lake Road #2"));
        assertNotNull(findByText(host.getWindow().getDecorView(), "Wish list"));
        assertEquals(View.VISIBLE, host.findViewById(R.id.ll_lead_properties).getVisibility());
    }

    /** Opens the banner's merge options and picks the row at position. */
    static void pickMergeOption(TerminalIAcitvity host, String option) {
        host.findViewById(R.id.btn_lead_merge).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        ListView list = (ListView) findByClass(options.getWindow().getDecorView(), ListView.class, v -> true);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (option.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                position = i;
            }
        }
        list.performItemClick(list.getChildAt(position), position, position);
        TestApp.idle();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void duplicateBannerMergesTheTwoLeads() {
        putDuplicate();
        TerminalIAcitvity host = openLead(LEAD_ID);
        leadName(host);
        TextView banner = host.findViewById(R.id.tv_lead_duplicate);
        waitFor(() -> host.findViewById(R.id.ll_lead_merge).getVisibility() == View.VISIBLE);
        assertEquals("This lead may be a duplicate of Alex Agent’s lead, Dana Buyer", banner.getText().toString());

        pickMergeOption(host, "Merge as Duplicates");
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent started = shadowOf(host).getNextStartedActivity();
        LeadMergeActivity merge = Robolectric.buildActivity(LeadMergeActivity.class, started).setup().get();
        TextView right = (TextView) merge.findViewById(R.id.tv_email_address_right);
        waitFor(() -> "dana.b@example.com".contentEquals(right.getText()));
        assertEquals("Dana Buyer", ((TextView) merge.findViewById(R.id.tv_lead_name_left)).getText().toString());
        assertEquals("-", ((TextView) merge.findViewById(R.id.tv_email_address_left)).getText().toString());

        merge.findViewById(R.id.btn_select_left_as_primary).performClick();
        merge.findViewById(R.id.btn_merge).performClick();
        waitFor(merge::isFinishing);

        assertTrue(merge.isFinishing());
        assertNull(stored(OTHER_ID));
        List<Map<String, Object>> emails = (List<Map<String, Object>>) stored(LEAD_ID).get("emailList");
        assertEquals("dana.b@example.com", emails.get(0).get("email"));
        Intent merged = shadowOf(merge.getApplication()).getBroadcastIntents().stream()
                .filter(i -> LeadMergeActivity.actionLeadMerged.equals(i.getAction())).findFirst().orElse(null);
        assertEquals(LEAD_ID, merged.getLongExtra("primaryLeadId", 0));
        assertEquals(OTHER_ID, merged.getLongExtra("secondLeadId", 0));
    }

    @Test
    public void mergeNeedsAPrimaryAndIgnoreHidesTheBanner() {
        putDuplicate();
        // Merge as family members: nothing is sent until one side is chosen as primary.
        // As the banner's "Merge as Family Members" starts it.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LeadMergeActivity.class)
                .putExtra("mergeMode", 1).putExtra("id1", LEAD_ID).putExtra("id2", OTHER_ID);
        LeadMergeActivity merge = Robolectric.buildActivity(LeadMergeActivity.class, intent).setup().get();
        TextView right = (TextView) merge.findViewById(R.id.tv_phone_right);
        waitFor(() -> right.getText().length() > 1);
        merge.findViewById(R.id.btn_merge).performClick();
        TestApp.idle();
        assertEquals("Please select one lead as Primary first.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNotNull(stored(OTHER_ID));
        merge.findViewById(R.id.btn_select_right_as_primary).performClick();
        merge.findViewById(R.id.btn_merge).performClick();
        waitFor(merge::isFinishing);
        assertNull(stored(LEAD_ID));
        assertEquals(1, ((List<?>) stored(OTHER_ID).get("familyMemberList")).size());

        // Ignoring a duplicate: the pair is stored as ignored and the banner hides.
        LeadDetailJobsTest.putLead(backend);
        TerminalIAcitvity host = openLead(LEAD_ID);
        leadName(host);
        waitFor(() -> host.findViewById(R.id.ll_lead_merge).getVisibility() == View.VISIBLE);
        pickMergeOption(host, "Ignore");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor(() -> host.findViewById(R.id.ll_lead_merge).getVisibility() == View.GONE);
        assertEquals(View.GONE, host.findViewById(R.id.ll_lead_merge).getVisibility());
        assertEquals(List.of(OTHER_ID), stored(LEAD_ID).get("ignoredSimilar"));
    }
}
