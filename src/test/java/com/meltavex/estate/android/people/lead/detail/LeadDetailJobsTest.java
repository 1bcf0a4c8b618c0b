package com.meltavex.estate.android.people.lead.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;
import server.LeadDetailEndpoints;

@RunWith(RobolectricTestRunner.class)
public class LeadDetailJobsTest {
    public static final long LEAD_ID = 4242;
    BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        backend.accounts.get(TestApp.ACCOUNT).data.put("permissions", new java.util.ArrayList<>(java.util.Arrays.asList("DELETE_LEAD")));
        TestApp.signIn();
        putLead(backend);
    }

    /** The stand-in's account gets lead LEAD_ID, Dana Buyer. */
    public static void putLead(BackendServer backend) {
        Map<String, Object> lead = new LinkedHashMap<>();
        lead.put("leadId", LEAD_ID);
        lead.put("leadUserId", 7001L);
        lead.put("firstName", "Dana");
        lead.put("lastName", "Buyer");
        lead.put("leadListingType", 1);
        lead.put("stageId", 1L);
        lead.put("lastTouch", 0L);
        LeadDetailEndpoints.putLead(backend.accounts.get(TestApp.ACCOUNT), lead);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Starts the lead page as the people list does and returns its host. The desktop, under which
     * the people list runs, registers itself as VarComponent's app activity; the desktop can't be
     * built here (its other tabs fail in other parts), so the host takes that place. Waits until
     * the page shows the lead (or closes, for a deleted one).
     */
    public static TerminalIAcitvity openLead(long id) {
        Application app = RuntimeEnvironment.getApplication();
        LeadTabFragment.launchWithId(app, id);
        Intent started = shadowOf(app).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<TerminalIAcitvity> controller =
                Robolectric.buildActivity(TerminalIAcitvity.class, started);
        VarComponent.setAppActivity(controller.get());
        TerminalIAcitvity host = controller.setup().get();
        TestApp.idle();
        TestApp.frame(host);
        // A person sees the page show the lead before tapping it (its actions need the loaded lead).
        TextView name = host.findViewById(R.id.tv_lead_name);
        TestApp.waitFor(() -> host.isFinishing() || name.getText().length() > 0);
        return host;
    }

    @Test
    public void opensLeadPageWithHeaderAndSixTabs() {
        TerminalIAcitvity host = openLead(LEAD_ID);
        TextView name = host.findViewById(R.id.tv_lead_name);
        TestApp.waitFor(() -> name.getText().length() > 0);
        assertEquals("Dana Buyer", name.getText().toString());
        com.google.android.material.tabs.TabLayout tabs = host.findViewById(R.id.lead_tab_item_tab_layout);
        assertEquals(6, tabs.getTabCount());
    }

    /** Opens the lead's notes page as the profile's notes section does. */
    public static TerminalIAcitvity openNotes(long id) {
        Application app = RuntimeEnvironment.getApplication();
        com.meltavex.estate.android.people.lead.note.LeadNotesFragment.openLeadNotes(app, id, null, false);
        TerminalIAcitvity host = Robolectric.buildActivity(TerminalIAcitvity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.idle();
        TestApp.frame(host);
        return host;
    }

    @Test
    public void addsNoteFromNotesPage() {
        TerminalIAcitvity notes = openNotes(LEAD_ID);
        // The title bar's add button.
        android.view.View add = findByClass(notes.getWindow().getDecorView(), android.widget.ImageView.class,
                v -> shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.common_btn_add_chat_selector);
        TestApp.press(add);
        AddLogNoteActivity page = Robolectric.buildActivity(AddLogNoteActivity.class,
                shadowOf(notes).getNextStartedActivity()).setup().get();
        TestApp.idle();
        ((android.widget.EditText) page.findViewById(R.id.note_log_add_info)).setText("Wants a yard");
        TestApp.idle();
        TestApp.press(findByText(page.getWindow().getDecorView(), page.getString(R.string.note_log_add_rightbtn_text)));
        TestApp.waitFor(page::isFinishing);

        List<Map<String, Object>> timeline = timeline(LEAD_ID);
        assertEquals(1, timeline.size());
        assertEquals("Wants a yard", ((Map<?, ?>) timeline.get(0).get("content")).get("note"));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    public static android.view.View findByClass(android.view.View root, Class<?> type, java.util.function.Predicate<android.view.View> test) {
        if (type.isInstance(root) && root.isShown() && test.test(root)) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findByClass(group.getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    List<Map<String, Object>> timeline(long leadId) {
        return timeline(backend, leadId);
    }

    /** The lead's notes and logs as the stand-in stores them. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> timeline(BackendServer backend, long leadId) {
        return (List<Map<String, Object>>) LeadDetailEndpoints.leads(backend.accounts.get(TestApp.ACCOUNT)).get(leadId).get("timeline");
    }

    public static android.view.View findByText(android.view.View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void deletesLeadFromMorePopup() {
        TerminalIAcitvity host = openLead(LEAD_ID);
        TextView name = host.findViewById(R.id.tv_lead_name);
        TestApp.waitFor(() -> name.getText().length() > 0);
        TestApp.press(TestApp.showsWord(host.findViewById(R.id.iv_lead_tab_more)));
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListView items = (android.widget.ListView) popup.getContentView();
        int delete = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if ("Delete Lead".equals(items.getAdapter().getItem(i))) {
                delete = i;
            }
        }
        items.performItemClick(null, delete, delete);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TestApp.press(confirm.findViewById(R.id.ok));
        TestApp.waitFor(host::isFinishing);

        assertEquals(null, LeadDetailEndpoints.leads(backend.accounts.get(TestApp.ACCOUNT)).get(LEAD_ID));
        assertEquals(true, host.isFinishing());
    }

    @Test
    public void changesStageFromProfile() {
        TerminalIAcitvity host = openLead(LEAD_ID);
        TextView name = host.findViewById(R.id.tv_lead_name);
        TestApp.waitFor(() -> name.getText().length() > 0);
        // The page opens on the lead's stage (stageId 1: New).
        TextView stage = host.findViewById(R.id.lead_detail_main_fragment_pipeline_content_tv);
        assertEquals("New", stage.getText().toString());
        TestApp.press(host.findViewById(R.id.lead_detail_main_fragment_pipeline_rl));
        TestApp.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        android.app.Dialog stages = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView list = (android.widget.ListView) findByClass(stages.getWindow().getDecorView(), android.widget.ListView.class, v -> true);
        int active = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).contains("Active")) {
                active = i;
            }
        }
        list.performItemClick(list.getChildAt(active), active, active);
        TestApp.waitFor(() -> "Active".contentEquals(stage.getText()));

        assertEquals("Active", stage.getText().toString());
        Map<?, ?> stored = (Map<?, ?>) LeadDetailEndpoints.leads(backend.accounts.get(TestApp.ACCOUNT)).get(LEAD_ID).get("lead");
        assertEquals(2L, ((Number) stored.get("stageId")).longValue());
    }

    @Test
    public void editsLeadFromMorePopup() {
        TerminalIAcitvity host = openLead(LEAD_ID);
        TextView name = host.findViewById(R.id.tv_lead_name);
        TestApp.waitFor(() -> name.getText().length() > 0);
        TestApp.press(host.findViewById(R.id.iv_lead_tab_more));
        android.widget.ListView items = (android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, 0, 0);
        TerminalIAcitvity edit = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TestApp.idle();
        TestApp.frame(edit);
        ((android.widget.EditText) edit.findViewById(R.id.address_text)).setText("12 Elm Street");
        TestApp.press(findByText(edit.getWindow().getDecorView(), "Save"));
        TestApp.waitFor(edit::isFinishing);

        Map<?, ?> stored = (Map<?, ?>) LeadDetailEndpoints.leads(backend.accounts.get(TestApp.ACCOUNT)).get(LEAD_ID).get("lead");
        assertEquals("12 Elm Street", stored.get("streetAddress"));
        assertEquals("Dana", stored.get("firstName"));
    }

    /** Two groups chosen on the profile: the lead is stored in both, and its page, opened again, names them. */
    @Test
    public void choosesGroupsFromProfile() {
        java.util.ArrayList<com.meltavex.estate.android.people.group.PeopleChooseGroupItem> chosen = new java.util.ArrayList<>();
        for (String name : new String[]{"Buyers", "Sellers"}) {
            com.meltavex.estate.android.people.group.PeopleChooseGroupItem group = new com.meltavex.estate.android.people.group.PeopleChooseGroupItem();
            group.groupId = server.PeopleEndpoints.putGroup(backend.accounts.get(TestApp.ACCOUNT), name);
            group.groupName = name;
            chosen.add(group);
        }
        TerminalIAcitvity host = openLead(LEAD_ID);
        TestApp.press(host.findViewById(R.id.lead_detail_main_fragment_group_rl));
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(com.meltavex.estate.android.people.group.PeopleChooseGroupFragment.class.getName(),
                chooser.intent.getStringExtra("the_show_fragment"));
        // The chooser's answer: the two groups.
        shadowOf(host).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("choose_group_list", chosen));
        TestApp.waitFor(() -> ((List<?>) LeadDetailEndpoints.leads(backend.accounts.get(TestApp.ACCOUNT)).get(LEAD_ID).get("groupList")).size() == 2);
        TextView groups = openLead(LEAD_ID).findViewById(R.id.lead_detail_main_fragment_group_content_tv);
        TestApp.waitFor(() -> "Buyers, Sellers".contentEquals(groups.getText()));
        assertEquals("Buyers, Sellers", groups.getText().toString());
    }

    /** Virtual SMS: the helper made for a lead reads that lead's stored messages. */
    @Test
    public void virtualMessageHelperReadsItsLeadsStoredMessages() throws Exception {
        com.meltavex.estate.android.people.lead.detail.model.VirtualMsgChatInfo stored = new com.meltavex.estate.android.people.lead.detail.model.VirtualMsgChatInfo();
        stored.roomId = LEAD_ID;
        stored.createTime = 1000L;
        stored.localId = "local-1";
        ((com.meltavex.estate.deprecate.dao.VirtualMessageDao) com.meltavex.estate.deprecate.dao.DAOFactory.getInstance()
                .getDAO(com.meltavex.estate.deprecate.dao.DAOFactory.DAOTYPE.VIRTUALMESSAGE)).insertVSMS(stored, RuntimeEnvironment.getApplication());
        assertEquals(1000L, new com.meltavex.estate.android.people.lead.detail.virtualsms.VirtualMsgUtils(LEAD_ID).getCreateTimeBoundary(true));
    }

    /** Virtual SMS: tapping the status icon of a message that failed to send sends it again. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void failedVirtualMessageIconSendsItAgain() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        List<String> calls = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.meltavex.estate.android.people.lead.detail.virtualsms.VirtualMsgUtils.CallBack callBack =
                (com.meltavex.estate.android.people.lead.detail.virtualsms.VirtualMsgUtils.CallBack) java.lang.reflect.Proxy.newProxyInstance(
                        getClass().getClassLoader(), new Class<?>[]{com.meltavex.estate.android.people.lead.detail.virtualsms.VirtualMsgUtils.CallBack.class},
                        (proxy, method, args) -> { calls.add(method.getName()); return null; });
        TextView input = new TextView(activity);
        com.meltavex.estate.android.people.lead.detail.adapter.VirtualMsgChatCursorAdapter adapter =
                new com.meltavex.estate.android.people.lead.detail.adapter.VirtualMsgChatCursorAdapter(activity,
                        new com.meltavex.estate.android.people.lead.detail.virtualsms.VirtualMsgUtils(LEAD_ID), callBack, input) {};
        android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{"_id", "id", "room_id", "to_user_id", "to_user_name",
                "from_user_id", "from_user_name", "sms_content", "create_time", "send_status", "local_id", "lead_user_id"});
        // Sent by the agent (1) to the lead (7001); status 3: the send failed.
        cursor.addRow(new Object[]{1, 1, LEAD_ID, 7001, "Dana", 1, "Me", "Hello", 1000, 3, "local-1", 7001});
        adapter.swapCursor(cursor);
        android.view.View row = adapter.getView(0, null, new android.widget.FrameLayout(activity));
        row.findViewById(R.id.send_status_iv).performClick();
        assertEquals("onStart", calls.get(0));
    }
}
