package com.meltavex.estate.android.people.lead.detail;

import static com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest.LEAD_ID;
import static com.meltavex.estate.android.TestApp.frame;
import static com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest.findByClass;
import static com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest.findByText;
import static com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest.openLead;
import static com.meltavex.estate.android.TestApp.waitFor;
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

/** The lead page: profile sections, duplicates and merge, assignees, the call/text/email bar, the add sheet, family members, @-mentions, pickers. */
@RunWith(RobolectricTestRunner.class)
public class LeadPageJobsTest {
    static final long OTHER_ID = 4343;
    BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signIn();
        LeadDetailJobsTest.putLead(backend);
        resetTapGuard();
    }

    /** ClickUtil keeps its last tap in a static across tests, while each test's clock restarts. */
    static void resetTapGuard() {
        try {
            java.lang.reflect.Field f = com.meltavex.estate.android.utils.ClickUtil.class.getDeclaredField("lastClickTime");
            f.setAccessible(true);
            f.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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

    /** Today as the lead pages show a registration day (e.g. Dec 18, 2026), in the given time zone. */
    static String today(String zone) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("MMM d, yyyy", java.util.Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone(zone));
        return format.format(new java.util.Date());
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
        Map<String, Object> note = new LinkedHashMap<>();
        note.put("id", 1L);
        note.put("content", new LinkedHashMap<>(Map.of("note", "Wants a yard")));
        ((List<Map<String, Object>>) stored(LEAD_ID).get("timeline")).add(note);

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
        // The Notes section shows the lead's latest note.
        TestApp.shownOnScreen(findByText(host.getWindow().getDecorView(), "Wants a yard"));
    }

    /** Opens the banner's merge options and picks the row at position. */
    static void pickMergeOption(TerminalIAcitvity host, String option) {
        TestApp.press(host.findViewById(R.id.btn_lead_merge));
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
        // Registered: the day the lead was added (the page shows it in UTC), not Jan 1, 1970.
        assertEquals(today("UTC"), ((TextView) merge.findViewById(R.id.tv_reg_date_left)).getText().toString());

        TestApp.press(merge.findViewById(R.id.btn_select_left_as_primary));
        TestApp.press(merge.findViewById(R.id.btn_merge));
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
        TestApp.press(merge.findViewById(R.id.btn_merge));
        TestApp.idle();
        assertEquals("Please select one lead as Primary first.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNotNull(stored(OTHER_ID));
        TestApp.press(merge.findViewById(R.id.btn_select_right_as_primary));
        TestApp.press(merge.findViewById(R.id.btn_merge));
        waitFor(merge::isFinishing);
        assertNull(stored(LEAD_ID));
        assertEquals(1, ((List<?>) stored(OTHER_ID).get("familyMemberList")).size());

        // Ignoring a duplicate: the pair is stored as ignored and the banner hides.
        LeadDetailJobsTest.putLead(backend);
        TerminalIAcitvity host = openLead(LEAD_ID);
        leadName(host);
        waitFor(() -> host.findViewById(R.id.ll_lead_merge).getVisibility() == View.VISIBLE);
        pickMergeOption(host, "Ignore");
        TestApp.press(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        waitFor(() -> host.findViewById(R.id.ll_lead_merge).getVisibility() == View.GONE);
        assertEquals(View.GONE, host.findViewById(R.id.ll_lead_merge).getVisibility());
        assertEquals(List.of(OTHER_ID), stored(LEAD_ID).get("ignoredSimilar"));
    }

    /** The user's default phone is the cell phone; opens the lead page and taps Text. Returns the page. */
    static TerminalIAcitvity tapText() {
        // The user chooses the cell phone as default phone, as the first-call dialog's "No" does.
        com.meltavex.estate.android.people.lead.util.VirtualNumUtil.setPhoneType(
                com.meltavex.estate.android.more.model.DefaultPhoneEnum.REAL_NUMBER.getId(),
                new com.meltavex.estate.android.people.lead.util.CallMsgInterfaceUtil.IChangeInterface() {
                    @Override
                    public void onChangeStarted() {
                    }

                    @Override
                    public void onChangeFinished() {
                    }
                });
        waitFor(() -> com.meltavex.estate.android.core.SettingManager.getInstance().getDefaultPhoneFlag() == 2);

        TerminalIAcitvity host = openLead(LEAD_ID);
        leadName(host);
        View text = host.findViewById(R.id.imageBtn_text);
        waitFor(text::isEnabled);
        TestApp.press(text);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.meltavex.estate.android.people.lead.detail.viewutil.LeadPhoneDialog);
        return host;
    }

    @Test
    public void textButtonTextsThePhonePickedInThePhoneDialog() {
        addContact(stored(LEAD_ID), "phoneList", "phone", "4155550199");
        TerminalIAcitvity host = tapText();
        Dialog phones = ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.texting_number),
                ((TextView) phones.findViewById(R.id.tv_outbound_call_num_describe)).getText().toString());
        android.widget.ExpandableListView list = phones.findViewById(R.id.dialog_list);
        assertNotNull(findByText(list.getExpandableListAdapter().getChildView(0, 0, false, null, list), "4155550199"));
        // The lead's group, then its one phone.
        list.performItemClick(null, 1, 0);
        TestApp.idle();

        Intent sms = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:4155550199", sms.getDataString());
        assertTrue(!phones.isShowing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void textingALandlineOrDncNumberIsRefused() {
        addContact(stored(LEAD_ID), "phoneList", "phone", "4155550199");
        addContact(stored(LEAD_ID), "phoneList", "phone", "4155550188");
        List<Map<String, Object>> phones = (List<Map<String, Object>>) stored(LEAD_ID).get("phoneList");
        phones.get(0).put("type", "Landline");
        phones.get(1).put("state", 4);
        TerminalIAcitvity host = tapText();
        Dialog first = ShadowDialog.getLatestDialog();
        ((android.widget.ExpandableListView) first.findViewById(R.id.dialog_list)).performItemClick(null, 1, 0);
        TestApp.idle();
        assertEquals("This number is a landline. Please select a different number to send the text to.",
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The user taps Text again and picks the other number.
        TestApp.press(host.findViewById(R.id.imageBtn_text));
        waitFor(() -> ShadowDialog.getLatestDialog() != first);
        ((android.widget.ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(null, 2, 0);
        TestApp.idle();
        assertEquals("This number is a DNC number. Please select a different number to send the text to.",
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void emailButtonOpensTemplatesForTheLeadsAddress() {
        fields(LEAD_ID).put("email", "dana@example.com");
        addContact(stored(LEAD_ID), "emailList", "email", "dana@example.com");
        TerminalIAcitvity host = openLead(LEAD_ID);
        leadName(host);
        View email = host.findViewById(R.id.imageBtn_email);
        waitFor(email::isEnabled);
        TestApp.press(email);

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(com.meltavex.estate.android.email.EmailTemplateActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(LEAD_ID, started.getLongExtra("leadId", 0));
        assertEquals(List.of("dana@example.com"), List.of(started.getStringArrayExtra("emails")));

        // Skip the templates, send a mail (the device plays the send sound): the lead's Timeline tab lists it.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
        android.app.Activity templates = Robolectric.buildActivity(com.meltavex.estate.android.email.EmailTemplateActivity.class, started).setup().get();
        frame(templates);
        // The page stands on the theme's background, not on whatever lies behind its window.
        assertEquals(255, android.graphics.Color.alpha(TestApp.colourAt(templates.getWindow().getDecorView(), 540, 1800)));
        TestApp.tap(templates, "Skip");
        TerminalIAcitvity editor = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(templates).getNextStartedActivity()).setup().get();
        frame(editor);
        ((android.widget.EditText) editor.findViewById(R.id.subject_et)).setText("Tour on Saturday");
        ((android.widget.EditText) editor.findViewById(R.id.content_et)).setText("See you at ten");
        TestApp.tap(editor, "Send");
        waitFor(editor::isFinishing);
        ((com.google.android.material.tabs.TabLayout) host.findViewById(R.id.lead_tab_item_tab_layout)).getTabAt(1).select();
        TestApp.idle();
        assertTrue(waitFor(() -> findByText(host.findViewById(R.id.time_line_full_list_rv), "Tour on Saturday") != null));
        // Tapping the subject opens the mail's page, which shows the mail.
        TestApp.tap(host.findViewById(R.id.time_line_full_list_rv), "Tour on Saturday");
        android.app.Activity page = com.meltavex.estate.android.transaction.TransactionJobsTest.started(org.robolectric.RuntimeEnvironment.getApplication());
        assertEquals(com.meltavex.estate.android.email.EmailSubjectCoverageFragment.class.getName(), page.getIntent().getStringExtra("the_show_fragment"));
        assertTrue(waitFor(() -> String.valueOf(com.meltavex.estate.android.email.EmailJobsTest.mailShown(page)).contains("See you at ten")));
    }

    @Test
    public void emailButtonOpensTemplatesForALeadWithoutAFirstName() {
        fields(LEAD_ID).put("firstName", "");
        fields(LEAD_ID).put("email", "buyer@example.com");
        addContact(stored(LEAD_ID), "emailList", "email", "buyer@example.com");
        TerminalIAcitvity host = openLead(LEAD_ID);
        leadName(host);
        View email = host.findViewById(R.id.imageBtn_email);
        waitFor(email::isEnabled);
        TestApp.press(email);

        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(com.meltavex.estate.android.email.EmailTemplateActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(List.of("buyer@example.com"), List.of(started.getStringArrayExtra("emails")));
    }

    @Test
    public void addActionSheetOpensNoteLogAndGatesDocuments() {
        TerminalIAcitvity host = openLead(LEAD_ID);
        leadName(host);
        TestApp.press(host.findViewById(R.id.imageBtn_more_action));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof LeadTabBottomMoreActionDialog);
        assertTrue(host.findViewById(R.id.imageBtn_more_action).isSelected());
        TestApp.idle();
        TestApp.press(sheet.findViewById(R.id.tv_lead_tab_bottom_note_log));

        org.robolectric.shadows.ShadowActivity.IntentForResult note = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(AddLogNoteActivity.class.getName(), note.intent.getComponent().getClassName());
        assertEquals(LEAD_ID, note.intent.getLongExtra("lead_id", 0));
        assertEquals(20, note.requestCode);
        assertTrue(!sheet.isShowing());

        // Lead documents are on for the stand-in's account: no upgrade mark, the sheet offers the sources.
        TestApp.idle();
        TestApp.press(host.findViewById(R.id.imageBtn_more_action));
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, again.findViewById(R.id.iv_bottom_doc_icon).getVisibility());
        TestApp.idle();
        TestApp.press(again.findViewById(R.id.ll_lead_tab_bottom_doc));
        Dialog sources = ShadowDialog.getLatestDialog();
        assertTrue(sources instanceof com.meltavex.estate.android.view.EstateDialog);
        ListView rows = (ListView) findByClass(sources.getWindow().getDecorView(), ListView.class, v -> true);
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("Dropbox", String.valueOf(rows.getAdapter().getItem(2)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void addsFamilyMemberFromEditProfile() {
        TerminalIAcitvity host = openLead(LEAD_ID);
        leadName(host);
        TestApp.press(host.findViewById(R.id.iv_lead_tab_more));
        ListView items = (ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, 0, 0);
        TerminalIAcitvity edit = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TestApp.idle();
        frame(edit);
        String registered = ((TextView) edit.findViewById(R.id.lead_profile_edit_fragment_regDate_tv)).getText().toString();
        assertTrue(registered, registered.startsWith(today(java.util.TimeZone.getDefault().getID())));
        TestApp.press(edit.findViewById(R.id.tv_lead_edit_add_family));
        org.robolectric.shadows.ShadowActivity.IntentForResult add = shadowOf(edit).getNextStartedActivityForResult();
        TerminalIAcitvity member = Robolectric.buildActivity(TerminalIAcitvity.class, add.intent).setup().get();
        TestApp.idle();
        frame(member);
        // The fields the page binds (its ViewBinding's ids).
        ((android.widget.EditText) member.findViewById(R.id.edtText_lead_family_member_relationship)).setText("Spouse");
        ((android.widget.EditText) member.findViewById(R.id.edtText_lead_family_member_firstName)).setText("Sam");
        ((android.widget.EditText) member.findViewById(R.id.edtText_lead_family_member_lastName)).setText("Buyer");
        TestApp.press(member.findViewById(R.id.tv_lead_family_member_edit_add_email));
        ((android.widget.EditText) member.findViewById(R.id.ll_lead_family_member_edit_emails).findViewById(R.id.edtTxt_lead_edit_content)).setText("sam@example.com");
        // The member's subscriptions page: market reports turned off.
        TestApp.press(member.findViewById(R.id.rl_lead_family_member_edit_subscription));
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(member).getNextStartedActivityForResult();
        TerminalIAcitvity subscriptions = Robolectric.buildActivity(TerminalIAcitvity.class, pick.intent).setup().get();
        TestApp.idle();
        frame(subscriptions);
        TestApp.press(subscriptions.findViewById(R.id.rl_market_report));
        TestApp.press(findByText(subscriptions.getWindow().getDecorView(), "Done"));
        shadowOf(member).callOnActivityResult(pick.requestCode, shadowOf(subscriptions).getResultCode(), shadowOf(subscriptions).getResultIntent());
        TestApp.idle();
        TestApp.press(findByText(member.getWindow().getDecorView(), "Done"));
        waitFor(member::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(member).getResultCode());
        // By its request code: Robolectric keys results by intent, and both pages' intents match.
        shadowOf(edit).callOnActivityResult(add.requestCode, shadowOf(member).getResultCode(), shadowOf(member).getResultIntent());
        TestApp.idle();
        assertNotNull(findByText(edit.getWindow().getDecorView(), "Sam Buyer"));
        TestApp.press(findByText(edit.getWindow().getDecorView(), "Save"));
        waitFor(edit::isFinishing);

        List<Map<String, Object>> members = (List<Map<String, Object>>) stored(LEAD_ID).get("familyMemberList");
        assertEquals(1, members.size());
        assertEquals("Sam", members.get(0).get("firstName"));
        assertEquals("Spouse", members.get(0).get("relation"));
        assertEquals(true, members.get(0).get("sendSmartPlanEmail"));
        assertEquals(false, members.get(0).get("sendMarketReportEmail"));
        assertEquals("sam@example.com", ((Map<?, ?>) ((List<?>) members.get(0).get("userEmailList")).get(0)).get("email"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void atMentionPickerNotifiesATeammateInANote() {
        backend.addAccount(1002, 501, "bo@meltavex.test", BackendServer.md5("pw"), "Bo", "Partner");
        backend.addAccount(1003, 501, "lee@meltavex.test", BackendServer.md5("pw"), "Lee", "Lender").data.put("lender", true);
        AddLogNoteActivity note = noteMentioning("Bo Partner", "Lee Lender");

        TestApp.press(findByText(note.getWindow().getDecorView(), note.getString(R.string.note_log_add_rightbtn_text)));
        waitFor(note::isFinishing);
        Map<String, Object> saved = LeadDetailJobsTest.timeline(backend, LEAD_ID).get(0);
        Map<String, Object> content = (Map<String, Object>) saved.get("content");
        assertEquals("1002", content.get("atUserIds"));
        assertTrue(String.valueOf(content.get("atUserNames")).contains("Bo Partner"));
    }

    /** A mention picked and then taken back with the keyboard's backspace notifies nobody. */
    @Test
    @SuppressWarnings("unchecked")
    public void aMentionDeletedAgainIsNotSentWithTheNote() {
        backend.addAccount(1002, 501, "bo@meltavex.test", BackendServer.md5("pw"), "Bo", "Partner");
        AddLogNoteActivity note = noteMentioning("Bo Partner");
        android.widget.EditText text = (android.widget.EditText) note.findViewById(R.id.note_log_add_info);
        // One backspace after the mention takes the coloured @name away whole.
        text.onCreateInputConnection(new android.view.inputmethod.EditorInfo()).deleteSurroundingText(1, 0);
        assertEquals("Please call ", text.getText().toString());

        TestApp.press(findByText(note.getWindow().getDecorView(), note.getString(R.string.note_log_add_rightbtn_text)));
        waitFor(note::isFinishing);
        Map<String, Object> content = (Map<String, Object>) LeadDetailJobsTest.timeline(backend, LEAD_ID).get(0).get("content");
        assertNull(content.get("atUserIds"));
    }

    /**
     * A new note from the notes page's add button: "Please call " typed, then "@", which opens the
     * mention list (request 1001) of the teammate to pick and the others named; the picked one's row
     * is pressed and the name comes back into the note.
     */
    private AddLogNoteActivity noteMentioning(String picked, String... alsoListed) {
        TerminalIAcitvity notes = LeadDetailJobsTest.openNotes(LEAD_ID);
        TestApp.press(findByClass(notes.getWindow().getDecorView(), android.widget.ImageView.class,
                v -> shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.common_btn_add_chat_selector));
        AddLogNoteActivity note = Robolectric.buildActivity(AddLogNoteActivity.class, shadowOf(notes).getNextStartedActivity()).setup().get();
        TestApp.idle();
        android.widget.EditText text = (android.widget.EditText) note.findViewById(R.id.note_log_add_info);
        text.setText("Please call ");
        text.setSelection(text.length());
        text.getText().append("@");
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(note).getNextStartedActivityForResult();
        assertEquals(1001, pick.requestCode);

        AtAgentOrLenderActivity picker = Robolectric.buildActivity(AtAgentOrLenderActivity.class, pick.intent).setup().get();
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) picker.findViewById(R.id.agent_lender_rv);
        waitFor(() -> list.getAdapter().getItemCount() == 1 + alsoListed.length);
        assertEquals(1 + alsoListed.length, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (String name : alsoListed) {
            assertNotNull(findByText(list, name));
        }
        View row = findByText(list, picked);
        while (row.getId() != R.id.member_rl) {
            row = (View) row.getParent();
        }
        TestApp.press(row);
        assertTrue(picker.isFinishing());
        shadowOf(note).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestApp.idle();
        assertTrue(text.getText().toString().contains(picked));
        return note;
    }

    @Test
    public void propertyTypePickerReturnsTheChosenTypes() {
        TerminalIAcitvity host = openLead(LEAD_ID);
        leadName(host);
        // As the edit page's listing section starts it, with the listing's current type.
        LeadSelectRequestTypeFragment.start(host, "Condo", 4);
        org.robolectric.shadows.ShadowActivity.IntentForResult start = shadowOf(host).getNextStartedActivityForResult();
        TerminalIAcitvity picker = Robolectric.buildActivity(TerminalIAcitvity.class, start.intent).setup().get();
        TestApp.idle();
        frame(picker);
        ListView list = picker.findViewById(R.id.people_select_request_type_listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        View condo = list.getAdapter().getView(1, null, list);
        assertEquals("Condo", ((TextView) condo.findViewById(R.id.people_select_request_type_tv)).getText().toString());
        assertTrue(((android.widget.CheckBox) condo.findViewById(R.id.chk_people_select_request_type)).isChecked());
        TestApp.tap(picker, "Land");
        TestApp.press(findByText(picker.getWindow().getDecorView(), "Done"));

        assertTrue(picker.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Condo,Land", shadowOf(picker).getResultIntent().getStringExtra("data"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reassignsTheLeadsAgentFromTheAssignDialog() {
        backend.addAccount(1002, 501, "bo@meltavex.test", BackendServer.md5("pw"), "Bo", "Partner");
        Map<String, Object> assignee = new LinkedHashMap<>();
        assignee.put("id", 601L);
        assignee.put("userId", 1001L);
        assignee.put("firstName", "Alex");
        assignee.put("lastName", "Agent");
        assignee.put("role", 1);
        assignee.put("roleDesc", "Agent");
        stored(LEAD_ID).put("leadAssigneeList", new java.util.concurrent.CopyOnWriteArrayList<>(List.of(assignee)));

        TerminalIAcitvity host = openLead(LEAD_ID);
        leadName(host);
        waitFor(() -> findByText(host.findViewById(R.id.assigned_ll), "Alex Agent") != null);
        assertNotNull(findByText(host.findViewById(R.id.assigned_ll), "Alex Agent"));
        TestApp.press(host.findViewById(R.id.lead_detail_main_fragment_assigned_rl));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.meltavex.estate.android.people.lead.detail.viewutil.AssignDialog);
        Dialog assign = ShadowDialog.getLatestDialog();
        View decor = assign.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        TextView current = (TextView) findByText(decor, "Alex Agent");
        assertTrue(current.isSelected());
        TestApp.press(findByText(decor, "Bo Partner"));
        waitFor(() -> ((Number) ((List<Map<String, Object>>) stored(LEAD_ID).get("leadAssigneeList")).get(0).get("userId")).longValue() == 1002L);

        Map<String, Object> agent = ((List<Map<String, Object>>) stored(LEAD_ID).get("leadAssigneeList")).get(0);
        assertEquals(1002L, ((Number) agent.get("userId")).longValue());
        assertEquals("Bo", agent.get("firstName"));
        // The lead lists name its new agent.
        assertEquals("Bo Partner", ((Map<String, Object>) stored(LEAD_ID).get("lead")).get("assigned"));
        assertTrue(!assign.isShowing());
        // The page reloads the lead and shows the new agent.
        waitFor(() -> findByText(host.findViewById(R.id.assigned_ll), "Bo Partner") != null);
        assertNotNull(findByText(host.findViewById(R.id.assigned_ll), "Bo Partner"));
    }

    @Test
    public void addsTheLeadToPhoneContacts() {
        addContact(stored(LEAD_ID), "phoneList", "phone", "4155550199");
        addContact(stored(LEAD_ID), "emailList", "email", "dana@example.com");
        TerminalIAcitvity host = openLead(LEAD_ID);
        leadName(host);
        TestApp.press(host.findViewById(R.id.iv_lead_tab_more));
        ListView items = (ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Add to Phone Contacts", String.valueOf(items.getAdapter().getItem(1)));
        items.performItemClick(null, 1, 1);

        Intent insert = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(android.provider.ContactsContract.Contacts.CONTENT_URI, insert.getData());
        assertEquals("Dana Buyer", insert.getStringExtra(android.provider.ContactsContract.Intents.Insert.NAME));
        assertEquals("4155550199", insert.getStringExtra(android.provider.ContactsContract.Intents.Insert.PHONE));
        assertEquals("dana@example.com", insert.getStringExtra(android.provider.ContactsContract.Intents.Insert.EMAIL));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void editsTheLeadsCustomField() {
        Map<String, Object> budget = new LinkedHashMap<>();
        budget.put("attributeId", 5L);
        budget.put("attributeName", "Budget");
        budget.put("attributeType", "text");
        budget.put("value", "400k");
        stored(LEAD_ID).put("leadCustomFieldList", new ArrayList<>(List.of(budget)));
        TerminalIAcitvity edit = LeadCallAndEditJobsTest.openEdit(openLead(LEAD_ID));
        android.widget.EditText value = edit.findViewById(R.id.tv_edit_custom_field_text_value);
        assertEquals("Budget", ((TextView) edit.findViewById(R.id.tv_edit_custom_field_attributeName)).getText().toString());
        assertEquals("400k", value.getText().toString());
        value.setText("450k");
        TestApp.press(findByText(edit.getWindow().getDecorView(), "Save"));
        waitFor(edit::isFinishing);

        Map<String, Object> saved = ((List<Map<String, Object>>) stored(LEAD_ID).get("leadCustomFieldList")).get(0);
        assertEquals("450k", saved.get("value"));
        assertEquals(5L, ((Number) saved.get("attributeId")).longValue());
    }

    @Test
    public void noteEditorGivesTheAddLeadPageItsNote() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The add-lead page, as the desktop opens it for an "addLead" link.
        com.meltavex.estate.android.people.ui.AddLeadFragment.startWithPhone(app, 0L, "", "5551234567", 2, -1L);
        org.robolectric.android.controller.ActivityController<TerminalIAcitvity> controller =
                Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity());
        com.meltavex.estate.android.service.VarComponent.setAppActivity(controller.get());
        TerminalIAcitvity page = controller.setup().get();
        frame(page);
        // As the page's note row starts the editor (that row is the add-lead page's own layout).
        AddNoteActivity.start(page, null, false, 0L, false, null, null, 8);
        org.robolectric.shadows.ShadowActivity.IntentForResult open = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(8, open.requestCode);

        AddNoteActivity note = Robolectric.buildActivity(AddNoteActivity.class, open.intent).setup().get();
        View done = findByText(note.getWindow().getDecorView(), note.getString(R.string.note_add_rightbtn_text));
        assertTrue(!done.isEnabled());
        // An "@" opens the teammates to notify: those who may see all the team's leads.
        backend.addAccount(1002, 501, "bo@meltavex.test", BackendServer.md5("pw"), "Bo", "Partner").data.put("permissions", List.of("ACCESS_ALL_TEAM_LEADS"));
        ((android.widget.EditText) note.findViewById(R.id.note_log_add_info)).getText().append("@");
        AtAgentOrLenderActivity picker = Robolectric.buildActivity(AtAgentOrLenderActivity.class, shadowOf(note).getNextStartedActivityForResult().intent).setup().get();
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) picker.findViewById(R.id.agent_lender_rv);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        frame(picker);
        assertNotNull(findByText(list, "Bo Partner"));
        ((android.widget.EditText) note.findViewById(R.id.note_log_add_info)).setText("Prefers texts");
        TestApp.press(done);
        assertTrue(note.isFinishing());
        shadowOf(page).receiveResult(open.intent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        TestApp.idle();
        assertEquals("Prefers texts", ((TextView) page.findViewById(R.id.tv_add_note)).getText().toString());
    }

    @Test
    public void noteEditorGivesThePropertyPageItsNote() {
        Map<String, Object> stored = new LinkedHashMap<>();
        stored.put("id", 501L);
        stored.put("leadId", LEAD_ID);
        stored.put("leadUserId", 7001L);
        stored.put("streetAddress", "12 Elm Street");
        stored(LEAD_ID).put("properties", new ArrayList<>(List.of(stored)));
        com.google.gson.Gson gson = new com.google.gson.Gson();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        com.meltavex.estate.android.people.lead.property.AddOrUpdatePropertyFragment.openEditPropertyFragment(app, LEAD_ID,
                gson.fromJson(gson.toJson(stored), com.meltavex.estate.android.network.entity.PropertyInfos.PropertyInfo.class));
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        frame(page);
        // As the page's note row starts the editor (that row is the property page's own layout).
        AddNoteFragment.start(page, null, false, true, 200, 145);
        org.robolectric.shadows.ShadowActivity.IntentForResult open = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(145, open.requestCode);

        TerminalIAcitvity note = Robolectric.buildActivity(TerminalIAcitvity.class, open.intent).setup().get();
        frame(note);
        ((android.widget.EditText) note.findViewById(R.id.note_log_add_info)).setText("Needs a new roof");
        TestApp.press(findByText(note.getWindow().getDecorView(), note.getString(R.string.note_add_rightbtn_text)));
        assertTrue(note.isFinishing());
        shadowOf(page).receiveResult(open.intent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        TestApp.idle();
        assertEquals("Needs a new roof", ((TextView) page.findViewById(R.id.tv_note)).getText().toString());
        TestApp.press(findByText(page.getWindow().getDecorView(), "Save"));
        waitFor(() -> "Needs a new roof".equals(stored.get("note")));
        assertEquals("Needs a new roof", stored.get("note"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void logsACallFromTheAddSheet() {
        addContact(stored(LEAD_ID), "phoneList", "phone", "4155550199");
        TerminalIAcitvity host = openLead(LEAD_ID);
        leadName(host);
        TestApp.press(host.findViewById(R.id.imageBtn_more_action));
        TestApp.idle();
        TestApp.press(ShadowDialog.getLatestDialog().findViewById(R.id.tv_lead_tab_bottom_note_log));
        AddLogNoteActivity log = Robolectric.buildActivity(AddLogNoteActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        TestApp.idle();
        TestApp.press(log.findViewById(R.id.note_log_add_optype_call));
        ListView outcomes = (ListView) findByClass(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, v -> true);
        assertEquals("No Answer", String.valueOf(outcomes.getAdapter().getItem(2)));
        outcomes.performItemClick(null, 2, 2);
        ((android.widget.EditText) log.findViewById(R.id.note_log_add_info)).setText("Left no message");
        TestApp.idle();
        TestApp.press(findByText(log.getWindow().getDecorView(), log.getString(R.string.note_log_add_rightbtn_text)));
        waitFor(log::isFinishing);

        Map<String, Object> saved = LeadDetailJobsTest.timeline(backend, LEAD_ID).get(0);
        assertEquals(25, saved.get("timelineType"));
        Map<String, Object> call = (Map<String, Object>) ((Map<String, Object>) saved.get("content")).get("activityContent");
        // The lead's phone, normalized with its country code.
        assertEquals("14155550199", call.get("callNumber"));
        assertEquals("No Answer", call.get("outcome"));
        assertEquals("Left no message", call.get("message"));
    }

    @Test
    public void aLeadDeletedOnTheServerClosesItsPage() {
        // Another user deleted the lead: the server answers its detail with "lead deleted".
        LeadDetailEndpoints.leads(account()).remove(LEAD_ID);
        TerminalIAcitvity host = openLead(LEAD_ID);
        waitFor(host::isFinishing);
        assertTrue(host.isFinishing());
        Intent update = shadowOf(host.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "action_lead_detail_info_update".equals(i.getAction())).findFirst().orElse(null);
        assertEquals("type_delete_lead", update.getStringExtra("type_name"));
    }

    @Test
    public void aLeadPondLeadGetsNoAppointmentOrTask() {
        stored(LEAD_ID).put("belongLeadPond", true);
        TerminalIAcitvity host = openLead(LEAD_ID);
        leadName(host);
        for (int row : new int[]{R.id.tv_lead_tab_bottom_appt, R.id.tv_lead_tab_bottom_task}) {
            org.robolectric.shadows.ShadowToast.reset();
            TestApp.press(host.findViewById(R.id.imageBtn_more_action));
            TestApp.idle();
            Dialog sheet = ShadowDialog.getLatestDialog();
            TestApp.press(sheet.findViewById(row));
            assertEquals(host.getString(R.string.lead_belong_lead_pond), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(host).getNextStartedActivity());
            assertTrue(!sheet.isShowing());
        }
    }
}
