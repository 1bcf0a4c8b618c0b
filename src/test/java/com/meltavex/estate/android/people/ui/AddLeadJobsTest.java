package com.meltavex.estate.android.people.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.chime.ShowingRequestsJobsTest;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import server.BackendServer;
import server.PeopleEndpoints;

@RunWith(RobolectricTestRunner.class)
public class AddLeadJobsTest {
    BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signIn();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The add-lead page as the desktop opens it for an "addLead" link, its sources loaded. */
    public static TerminalIAcitvity openAddLead() {
        Application app = RuntimeEnvironment.getApplication();
        AddLeadFragment.startWithPhone(app, 0L, "", "5551234567", 2, -1L);
        Intent started = shadowOf(app).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<TerminalIAcitvity> controller =
                Robolectric.buildActivity(TerminalIAcitvity.class, started);
        // The page builds its rows on the app activity, which the desktop (always beneath it) registers.
        com.meltavex.estate.android.service.VarComponent.setAppActivity(controller.get());
        TerminalIAcitvity page = controller.setup().get();
        TestApp.frame(page);
        // A lead in a stage needs its source: Save waits for the account's sources.
        TestApp.waitFor(() -> ((TextView) page.findViewById(R.id.add_source_text)).length() > 0);
        return page;
    }

    /** The contacts page started for the result, drawn until it lists the phone's contacts. */
    private static TerminalIAcitvity contactsPage(Intent started) {
        TerminalIAcitvity contacts = Robolectric.buildActivity(TerminalIAcitvity.class, started).setup().get();
        for (int i = 0; i < 3; i++) {
            TestApp.frame(contacts);
        }
        androidx.recyclerview.widget.RecyclerView list = contacts.findViewById(R.id.contact_rv);
        TestApp.waitFor(() -> PeopleJobsTest.contactRow(list, "Fay Fox") != null);
        return contacts;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void addLeadSavesTheNewLeadOnTheServer() {
        TerminalIAcitvity page = openAddLead();
        ((EditText) page.findViewById(R.id.add_first_name_text)).setText("Ada");
        ((EditText) page.findViewById(R.id.add_last_name_text)).setText("Lovelace");
        TestApp.press(page.findViewById(R.id.add_email_tv));
        EditText email = page.findViewById(R.id.add_emails_ll).findViewById(R.id.edtTxt_lead_edit_content);
        email.setText("lena.buyer@lead.test");
        // The whole address shows in its field, between Remove and Primary.
        TestApp.drawAtPhoneSize(page.getWindow().getDecorView());
        assertTrue(email.getPaint().measureText("lena.buyer@lead.test") <= email.getWidth() - email.getTotalPaddingLeft() - email.getTotalPaddingRight());
        TestApp.idle();
        TextView save = findSave(page.getWindow().getDecorView());
        assertTrue(save.isEnabled());
        TestApp.press(save);
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        TestApp.waitFor(() -> page.isFinishing());
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Map<String, Object> lead = null;
        for (Map<String, Object> stored : PeopleEndpoints.leads(account).values()) {
            @SuppressWarnings("unchecked")
            Map<String, Object> l = (Map<String, Object>) stored.get("lead");
            if ("Ada".equals(l.get("firstName"))) {
                lead = l;
            }
        }
        assertEquals("Lovelace", lead.get("lastName"));
        // The form's Type (Buyer, LeadTypeEnum 2).
        assertEquals("2", String.valueOf(lead.get("leadListingType")));
        // The new lead's page shows the phone and the e-mail the form sent.
        TerminalIAcitvity leadPage = com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest.openLead(((Number) lead.get("leadId")).longValue());
        assertNotNull(TestApp.findText(leadPage.getWindow().getDecorView(), "lena.buyer@lead.test"));
        assertNotNull(TestApp.findText(leadPage.getWindow().getDecorView(), "555-123-4567"));
        // It shows the form's Source (the first, Sphere).
        assertEquals("Sphere", ((TextView) leadPage.findViewById(R.id.lead_detail_main_fragment_source_content_tv)).getText().toString());
        // It is assigned to the agent who added it.
        assertNotNull(TestApp.findText(leadPage.findViewById(R.id.assigned_ll), "Alex Agent"));
    }

    /** A lead added in a chosen group: its page names the group and shows the day it was registered. */
    @Test
    public void addedLeadsPageShowsItsGroupAndRegistrationDay() {
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        com.meltavex.estate.android.people.group.PeopleChooseGroupItem group = new com.meltavex.estate.android.people.group.PeopleChooseGroupItem();
        group.groupId = PeopleEndpoints.putGroup(account, "Open house guests");
        group.groupName = "Open house guests";
        TerminalIAcitvity page = openAddLead();
        ((EditText) page.findViewById(R.id.add_first_name_text)).setText("Ada");
        TestApp.press(page.findViewById(R.id.add_group_layout));
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(3, pick.requestCode);
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("choose_group_list", new java.util.ArrayList<>(java.util.List.of(group))));
        TestApp.press(findSave(page.getWindow().getDecorView()));
        TestApp.waitFor(page::isFinishing);
        long leadId = PeopleEndpoints.leads(account).keySet().iterator().next();
        TerminalIAcitvity lead = com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest.openLead(leadId);
        String today = new java.text.SimpleDateFormat("MMM d, yyyy", java.util.Locale.US).format(new java.util.Date());
        String registered = ((TextView) lead.findViewById(R.id.lead_detail_main_fragment_initial_date_content_tv)).getText().toString();
        assertTrue(registered, registered.startsWith(today));
        TextView groups = lead.findViewById(R.id.lead_detail_main_fragment_group_content_tv);
        TestApp.waitFor(() -> "Open house guests".contentEquals(groups.getText()));
        assertEquals("Open house guests", groups.getText().toString());
    }

    /** Assign to a teammate: the lead's page names her, and Members with new leads lists it under her. */
    @Test
    public void addLeadAssignedToATeammateIsHers() {
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        backend.addAccount(1002, account.teamId, "bo@meltavex.test", account.passwordMd5, "Bo", "Partner");
        TerminalIAcitvity page = openAddLead();
        ((EditText) page.findViewById(R.id.add_first_name_text)).setText("Ada");
        TestApp.press(page.findViewById(R.id.add_assign_to_layout));
        TestApp.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        TestApp.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Bo Partner");
        TestApp.press(findSave(page.getWindow().getDecorView()));
        TestApp.waitFor(page::isFinishing);
        long leadId = PeopleEndpoints.leads(account).keySet().iterator().next();
        TerminalIAcitvity lead = com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest.openLead(leadId);
        assertNotNull(TestApp.findText(lead.findViewById(R.id.assigned_ll), "Bo Partner"));

        com.meltavex.estate.android.chime.memebrNewlead.MemberNewleadFragment.launch(RuntimeEnvironment.getApplication());
        TerminalIAcitvity members = Robolectric.buildActivity(TerminalIAcitvity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        TestApp.frame(members);
        TestApp.waitFor(() -> TestApp.findText(members.getWindow().getDecorView(), "Bo Partner") != null);
        TestApp.tap(members, "Bo Partner");
        TerminalIAcitvity bos = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(members).getNextStartedActivity()).setup().get();
        TestApp.frame(bos);
        android.widget.ListAdapter list = ((android.widget.HeaderViewListAdapter) ((android.widget.ListView) bos.findViewById(R.id.list_view_newlead)).getAdapter()).getWrappedAdapter();
        TestApp.waitFor(() -> list.getCount() > 0);
        assertEquals(leadId, ((com.meltavex.estate.android.people.model.LeadListInfo) list.getItem(0)).leadId);
    }

    /**
     * A door-knock record's Convert to Lead (request 9): the add-lead page opens filled from the
     * partial lead; Save adds the lead with the partial lead's id, and the record page, given the
     * result, closes.
     */
    @Test
    public void convertingADoorKnockRecordAddsItAsALead() throws Exception {
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        long id = server.DialerEndpoints.addDoorKnock(backend, account, "12", "Market St", "San Francisco", "Not Home", 37.78, -122.42);
        server.DialerEndpoints.doorKnock(account, id).put("firstName", "Ada");
        server.DialerEndpoints.doorKnock(account, id).put("lastName", "Byron");
        server.DialerEndpoints.doorKnock(account, id).put("source", 2L);
        server.DialerEndpoints.doorKnock(account, id).put("sourceName", "Open House");
        Application app = RuntimeEnvironment.getApplication();
        // The door-knock list, whose rows open their record.
        com.meltavex.estate.android.doorknock.DoorKnockTabFragment.open(app, false);
        TerminalIAcitvity list = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        com.meltavex.estate.android.service.VarComponent.setAppActivity(list);
        TestApp.idle();
        com.meltavex.estate.android.doorknock.DoorKnockDetailFragment.startEdit(list, id);
        TerminalIAcitvity record = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TestApp.frame(record);
        EditText first = record.findViewById(R.id.add_first_name_text);
        TestApp.waitFor(() -> "Ada".contentEquals(first.getText()));

        TestApp.press(record.findViewById(R.id.door_knock_convert_btn));
        // (The record page asked for other screens as it opened: the first started for a result
        // that shows the add-lead page is the conversion.)
        org.robolectric.shadows.ShadowActivity.IntentForResult[] convertHolder = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        TestApp.waitFor(() -> {
            for (org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(record).getNextStartedActivityForResult();
                    next != null && convertHolder[0] == null; next = shadowOf(record).getNextStartedActivityForResult()) {
                convertHolder[0] = AddLeadFragment.class.getName().equals(next.intent.getStringExtra("the_show_fragment")) ? next : null;
            }
            return convertHolder[0] != null;
        });
        org.robolectric.shadows.ShadowActivity.IntentForResult convert = convertHolder[0];
        assertNotNull(convert);
        assertEquals(9, convert.requestCode);
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, convert.intent).setup().get();
        TestApp.frame(page);
        assertEquals("Ada", ((EditText) page.findViewById(R.id.add_first_name_text)).getText().toString());
        assertEquals("Byron", ((EditText) page.findViewById(R.id.add_last_name_text)).getText().toString());
        // A conversion keeps the record's source (shown once the account's sources are loaded); with it Save is on.
        TextView source = page.findViewById(R.id.add_source_text);
        TestApp.waitFor(() -> "Open House".contentEquals(source.getText()));
        assertEquals("Open House", source.getText().toString());
        TextView save = findSave(page.getWindow().getDecorView());
        assertTrue(save.isEnabled());
        TestApp.press(save);
        TestApp.waitFor(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Map<String, Object> lead = null;
        for (Map<String, Object> stored : PeopleEndpoints.leads(account).values()) {
            @SuppressWarnings("unchecked")
            Map<String, Object> l = (Map<String, Object>) stored.get("lead");
            if ("Ada".equals(l.get("firstName"))) {
                lead = l;
            }
        }
        assertEquals("Byron", lead.get("lastName"));
        assertEquals(id, ((Number) lead.get("partialLeadId")).longValue());
        assertEquals("Open House", lead.get("source"));

        shadowOf(record).receiveResult(convert.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertTrue(record.isFinishing());
    }

    /** The contact icon lists the phone's contacts; a contact's Add fills the new lead's name and phone. */
    @Test
    public void pickingAPhoneContactFillsTheNewLead() {
        Robolectric.setupContentProvider(PeopleJobsTest.ContactsStandIn.class, android.provider.ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        TerminalIAcitvity page = openAddLead();
        TestApp.press(TestApp.showsWord(page.findViewById(R.id.phone_contact_iv)));
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(5, pick.requestCode);
        TerminalIAcitvity contacts = contactsPage(pick.intent);
        androidx.recyclerview.widget.RecyclerView list = contacts.findViewById(R.id.contact_rv);
        TestApp.press(PeopleJobsTest.contactRow(list, "Evan Eld").findViewById(R.id.add_btn));
        assertTrue(contacts.isFinishing());

        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        assertEquals("Evan", ((EditText) page.findViewById(R.id.add_first_name_text)).getText().toString());
        assertEquals("Eld", ((EditText) page.findViewById(R.id.add_last_name_text)).getText().toString());
        android.view.ViewGroup phones = page.findViewById(R.id.add_phones_ll);
        assertEquals(1, phones.getChildCount());
        assertEquals("5550102", ((com.meltavex.estate.android.people.lead.detail.edit.LeadEditEmailPhone) phones.getChildAt(0)).getContent().replace("-", ""));
    }

    /** Import from Contacts opens the import setup (source, group); its Next lists the phone's contacts for them. */
    @Test
    public void importSetupHandsItsSourceAndGroupToTheContactList() {
        long group = PeopleEndpoints.putGroup(backend.accounts.get(TestApp.ACCOUNT), "Open house guests");
        Robolectric.setupContentProvider(PeopleJobsTest.ContactsStandIn.class, android.provider.ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        TerminalIAcitvity page = openAddLead();
        TestApp.press(page.findViewById(R.id.import_contact_tv));
        TerminalIAcitvity setup = Robolectric.buildActivity(TerminalIAcitvity.class,
                PeopleJobsTest.startedPage(page, com.meltavex.estate.android.people.ui.detail.ImportContactFragment.class)).setup().get();
        TestApp.frame(setup);
        TestApp.waitFor(() -> ((TextView) setup.findViewById(R.id.source_tv)).length() > 0);
        assertEquals("Sphere", ((TextView) setup.findViewById(R.id.source_tv)).getText().toString());
        TestApp.press(setup.findViewById(R.id.group_ll));
        org.robolectric.shadows.ShadowActivity.IntentForResult groupPick = shadowOf(setup).getNextStartedActivityForResult();
        TerminalIAcitvity groups = Robolectric.buildActivity(TerminalIAcitvity.class, groupPick.intent).setup().get();
        android.widget.ListView list = groups.findViewById(R.id.people_choose_group_list);
        TestApp.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        TestApp.press(TestApp.findText(groups.getWindow().getDecorView(), "Done"));
        shadowOf(setup).receiveResult(groupPick.intent, Activity.RESULT_OK, shadowOf(groups).getResultIntent());
        assertEquals("Open house guests", ((TextView) setup.findViewById(R.id.group_tv)).getText().toString());

        TestApp.press(TestApp.findText(setup.getWindow().getDecorView(), setup.getString(R.string.next)));
        Intent next = PeopleJobsTest.startedPage(setup, PhoneContactFragment.class);
        android.os.Bundle args = next.getBundleExtra("the_fragment_args");
        assertEquals(1L, args.getLong("source_type"));
        assertEquals(String.valueOf(group), args.getString("group_type"));
        assertTrue(!args.getBoolean("single_select"));
        contactsPage(next);
    }

    /** Without the team's import feature, Import from Contacts offers the upgrade and opens no import. */
    @Test
    public void importFromContactsWithoutTheTeamsFeatureOffersTheUpgrade() {
        server.StartEndpoints.resourceAuths(backend.accounts.get(TestApp.ACCOUNT)).put("APP_IMPORT_FROM_CONTACTS", false);
        // Signed in afresh (the team's features are read at sign-in), the saved ones dropped first.
        com.meltavex.estate.android.di.ModuleProvider.getInstance().getTeamRepo().clear().blockingAwait();
        TestApp.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        TerminalIAcitvity page = openAddLead();
        TestApp.press(page.findViewById(R.id.import_contact_tv));
        TestApp.idle();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.meltavex.estate.android.view.UpgradeEmptyDialog);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    public static TextView findSave(View view) {
        if (view instanceof TextView && "Save".contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findSave(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
