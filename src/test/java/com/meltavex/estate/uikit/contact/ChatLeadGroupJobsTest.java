package com.meltavex.estate.uikit.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.im.team.TeamCreateHelper;
import com.meltavex.estate.uikit.contact.fragment.ChooseGroupTextLeadFragment;
import com.meltavex.estate.uikit.recent.activity.ChatContactDrawerActivity;
import com.meltavex.estate.uikit.session.ChatJobsTest;
import com.meltavex.estate.uikit.session.enums.ChatSessionEnum;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;
import server.PeopleEndpoints;

/** The lead mass texts: the list of lead groups, choosing leads and creating a group, renaming one. */
@RunWith(RobolectricTestRunner.class)
public class ChatLeadGroupJobsTest {
    BackendServer backend;
    Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        app = RuntimeEnvironment.getApplication();
        // A texting number gives the desktop its Chats tab.
        backend.accounts.get(TestApp.ACCOUNT).data.put("virtualNumber", "+13125550100");
        TestApp.signIn();
    }

    @After
    public void tearDown() {
        // Runs the frame an open chat still has queued, which would otherwise run in the next test's start.
        TestApp.idle();
        backend.stop();
    }

    private void lead(long id, String first, String last, String phone) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("leadId", id);
        fields.put("firstName", first);
        fields.put("lastName", last);
        fields.put("phone", phone);
        fields.put("nimAccid", "lead" + id);
        PeopleEndpoints.putLead(backend.accounts.get(TestApp.ACCOUNT), fields);
    }

    /** Chats tab -> contacts drawer -> add menu -> group text: the lead picker, its leads shown. */
    private Activity openLeadPicker(String shownText) throws Exception {
        NewDesktopActivity desktop = ChatJobsTest.chatsTab(backend);
        TestApp.press(ChatJobsTest.viewShowing(desktop.getWindow().getDecorView(), R.drawable.chat_add_btn_seletor));
        ChatContactDrawerActivity drawer = Robolectric.buildActivity(ChatContactDrawerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        TestApp.frames(drawer);
        TestApp.press(ChatJobsTest.viewShowing(drawer.getWindow().getDecorView(), R.drawable.chat_add_btn_seletor));
        TestApp.press(ShadowDialog.getLatestDialog().findViewById(R.id.option_group_text));
        Activity picker = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.frames(picker);
        List<String> shown = ChatJobsTest.textsOnceShown(picker.getWindow().getDecorView(), shownText);
        assertTrue(shown.toString(), shown.contains(shownText));
        return picker;
    }

    /** A finger's tap on the middle of the view (down and up there), as the screen delivers it. */
    private static void tap(Activity page, View view) {
        TestApp.shownOnScreen(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = page.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestApp.idle();
    }

    /** Taps the check box of the lead's row in the picker. */
    private static void tapLead(Activity picker, String name) throws Exception {
        TestApp.idle();
        View row = ChatJobsTest.rowIn(picker.getWindow().getDecorView(), name);
        assertNotNull("no row for " + name, row);
        tap(picker, row.findViewById(R.id.check_box));
    }

    /** Lead mass text's picker lists the leads; the two whose boxes are ticked make a group under the typed name: the server keeps their lead ids, the chat team holds them, and its chat opens. */
    @Test
    public void chooseLeadsAndCreateGroup() throws Exception {
        lead(801, "Ann", "Lee", "3125550181");
        lead(802, "Bob", "Ray", "3125550182");
        Activity picker = openLeadPicker("Bob Ray");
        tapLead(picker, "Ann Lee");
        tapLead(picker, "Bob Ray");
        TextView done = TestApp.field(((BaseActivity) picker).getCurrentFragment(), "doneButton");
        assertTrue("Done stays off", done.isEnabled());
        assertEquals(app.getString(R.string.done_num, 2), done.getText().toString());
        TestApp.press(done);

        Activity create = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.frames(create);
        ((EditText) create.findViewById(R.id.discussion_name)).setText("North shore buyers");
        TextView createDone = TestApp.field(((BaseActivity) create).getCurrentFragment(), "doneButton");
        TestApp.press(createDone);
        TestApp.waitFor(() -> team("North shore buyers") != null);

        Team team = team("North shore buyers");
        assertNotNull("no team was created", team);
        assertTrue(TeamCreateHelper.isAgentToLeads(team));
        assertTrue(team.getMemberAccounts().toString(), team.getMemberAccounts().containsAll(Arrays.asList("lead801", "lead802")));
        @SuppressWarnings("unchecked")
        Map<Long, String> groups = (Map<Long, String>) backend.accounts.get(TestApp.ACCOUNT).data.get("chatGroups");
        String leadIds = groups.get(TeamCreateHelper.getChatGroupId(team));
        assertEquals(Arrays.asList("801", "802"), Arrays.stream(leadIds.split(",")).sorted().collect(java.util.stream.Collectors.toList()));
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertNotNull("the group's chat was not opened", chat);
        assertEquals(team.getId(), chat.getBundleExtra("the_fragment_args").getString("account"));
    }

    /** A lead ticked, a page more loaded, then unticked in the list: the next page loaded shows it unticked. */
    @Test
    public void untickedLeadStaysUntickedOnLaterPages() throws Exception {
        lead(801, "Ann", "Lee", "3125550181");
        for (int i = 0; i < 40; i++) {
            lead(810 + i, "Zed", "Row" + (10 + i), "31255502" + (10 + i));
        }
        Activity picker = openLeadPicker("Ann Lee");
        ChooseGroupTextLeadFragment chooser = (ChooseGroupTextLeadFragment) ((BaseActivity) picker).getCurrentFragment();
        List<?> leads = TestApp.field(chooser, "leadList");
        tapLead(picker, "Ann Lee");
        chooser.onLoadMore();
        assertTrue(TestApp.waitFor(() -> leads.size() == 40));
        tapLead(picker, "Ann Lee");
        chooser.onLoadMore();
        assertTrue(TestApp.waitFor(() -> leads.size() == 41));
        TestApp.frames(picker);
        CheckBox box = ChatJobsTest.rowIn(picker.getWindow().getDecorView(), "Ann Lee").findViewById(R.id.check_box);
        assertFalse("the unticked lead shows ticked", box.isChecked());
    }

    /** A lead whose number is marked DNC Contact can't be ticked for a mass text. */
    @Test
    @SuppressWarnings("unchecked")
    public void dncContactLeadCannotBeTicked() throws Exception {
        lead(801, "Ann", "Lee", "3125550181");
        ((Map<String, Object>) PeopleEndpoints.leads(backend.accounts.get(TestApp.ACCOUNT)).get(801L).get("lead")).put("phoneState", 5);
        Activity picker = openLeadPicker("Ann Lee");
        tapLead(picker, "Ann Lee");
        CheckBox box = ChatJobsTest.rowIn(picker.getWindow().getDecorView(), "Ann Lee").findViewById(R.id.check_box);
        assertFalse("the DNC contact was ticked", box.isChecked());
    }

    /** With a lead group made, the picker's mass-text header opens the list of lead groups (agent groups are not in it); a tap opens the group's chat. */
    @Test
    public void leadGroupListOpensGroupChat() throws Exception {
        lead(801, "Ann", "Lee", "3125550181");
        String leadTeam = ChatJobsTest.createTeam("Lake view buyers", ChatSessionEnum.AGENT_TO_LEADS, "lead801");
        ChatJobsTest.createTeam("Open house crew", ChatSessionEnum.AGENTS_GROUP, "agent77");
        Activity picker = openLeadPicker("Ann Lee");
        View header = picker.findViewById(R.id.lead_header);
        assertEquals(View.VISIBLE, header.getVisibility());
        tap(picker, TestApp.findText(picker.getWindow().getDecorView(), app.getString(R.string.chat_choose_mass_text)));

        Activity list = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.frames(list);
        List<String> shown = ChatJobsTest.textsOnceShown(list.getWindow().getDecorView(), "Lake view buyers");
        assertTrue(shown.toString(), shown.contains("Lake view buyers"));
        assertTrue(shown.toString(), !shown.contains("Open house crew"));
        TestApp.press(ChatJobsTest.rowIn(list.getWindow().getDecorView(), "Lake view buyers"));
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertNotNull("the group's chat was not opened", chat);
        assertEquals(leadTeam, chat.getBundleExtra("the_fragment_args").getString("account"));
    }

    /** The lead group's chat (listed on the Chats tab once a lead replied there) -> its detail button: the group's info page. */
    private Activity openGroupInfo(String teamId) throws Exception {
        ChatJobsTest.arrives(teamId, SessionTypeEnum.Team, "lead801", "Thanks, see you there");
        Activity chat = ChatJobsTest.openFromChatsTab(backend, NIMClient.getService(TeamService.class).queryTeamBlock(teamId).getName());
        TestApp.press(ChatJobsTest.viewShowing(chat.getWindow().getDecorView(), R.drawable.chat_detail_selector));
        Activity info = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.frames(info);
        return info;
    }

    /** Taps a tile of the info page's member grid (Add, Subtract) and builds the page it opens for a result. */
    private static Activity fromTile(Activity info, String tile) throws Exception {
        TestApp.press(((View) TestApp.findText(info.findViewById(R.id.team_members_grid_view), tile).getParent()).findViewById(R.id.imageViewHeader));
        Activity page = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
        TestApp.frames(page);
        return page;
    }

    /** Hands a page's result back to the info page that opened it. */
    private static void back(Activity info, Activity page) {
        assertTrue(page.isFinishing());
        shadowOf(info).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        TestApp.idle();
    }

    /** A lead group's info -> Add -> the lead picker: the lead picked joins the group's chat team and the server's lead
     * group; Subtract -> a member ticked leaves both, and its tile goes. */
    @Test
    public void leadGroupMembersJoinAndLeave() throws Exception {
        lead(801, "Ann", "Lee", "3125550181");
        lead(802, "Bob", "Ray", "3125550182");
        Map<Long, String> groups = new java.util.concurrent.ConcurrentHashMap<>(Map.of(7L, "801"));
        backend.accounts.get(TestApp.ACCOUNT).data.put("chatGroups", groups);
        String teamId = ChatJobsTest.createTeam("Open house leads", ChatSessionEnum.AGENT_TO_LEADS, "lead801");
        NIMClient.getService(TeamService.class).updateTeam(teamId, TeamFieldEnum.Extension, "{\"chatType\":4,\"chatGroupId\":7}");
        Activity info = openGroupInfo(teamId);

        Activity picker = fromTile(info, "Add");
        ChatJobsTest.textsOnceShown(picker.getWindow().getDecorView(), "Bob Ray");
        tapLead(picker, "Bob Ray");
        TestApp.press(TestApp.field(((BaseActivity) picker).getCurrentFragment(), "doneButton"));
        back(info, picker);
        TestApp.await("Bob joined the lead group", () -> "801,802".equals(groups.get(7L)));
        assertTrue(NIMClient.getService(TeamService.class).queryTeamBlock(teamId).getMemberAccounts().contains("lead802"));

        Activity remove = fromTile(info, "Subtract");
        ChatJobsTest.textsOnceShown(remove.getWindow().getDecorView(), "Ann Lee");
        TestApp.press(ChatJobsTest.rowIn(remove.getWindow().getDecorView(), "Ann Lee"));
        TestApp.press(TestApp.field(((BaseActivity) remove).getCurrentFragment(), "doneButton"));
        back(info, remove);
        TestApp.await("Ann left the lead group", () -> "802".equals(groups.get(7L)));
        assertFalse(NIMClient.getService(TeamService.class).queryTeamBlock(teamId).getMemberAccounts().contains("lead801"));
        TestApp.drawAtPhoneSize(info.getWindow().getDecorView());
        assertFalse("Ann's tile stays", TestApp.texts(info.findViewById(R.id.team_members_grid_view)).contains("Ann Lee"));
    }

    /** A lead group that keeps its lead ids in its chat team (no server lead group) -> Subtract -> two leads ticked:
     * exactly their ids leave the team's stored list. */
    @Test
    public void leadGroupMembersLeaveTeamLeadIds() throws Exception {
        lead(15, "Ann", "Lee", "3125550181");
        lead(5, "Bob", "Ray", "3125550182");
        lead(7, "Cal", "Fox", "3125550183");
        lead(801, "Dee", "Kim", "3125550184");
        String teamId = ChatJobsTest.createTeam("Open house leads", ChatSessionEnum.AGENT_TO_LEADS, "lead15", "lead5", "lead7", "lead801");
        NIMClient.getService(TeamService.class).updateTeam(teamId, TeamFieldEnum.Extension, "{\"chatType\":4,\"leadIds\":\"15,5,7,801\"}");
        Activity info = openGroupInfo(teamId);

        Activity remove = fromTile(info, "Subtract");
        ChatJobsTest.textsOnceShown(remove.getWindow().getDecorView(), "Cal Fox");
        TestApp.press(ChatJobsTest.rowIn(remove.getWindow().getDecorView(), "Bob Ray"));
        TestApp.press(ChatJobsTest.rowIn(remove.getWindow().getDecorView(), "Cal Fox"));
        TestApp.press(TestApp.field(((BaseActivity) remove).getCurrentFragment(), "doneButton"));
        back(info, remove);
        String extension = NIMClient.getService(TeamService.class).queryTeamBlock(teamId).getExtension();
        assertEquals("15,801", ((com.meltavex.estate.utils.json.JsonObject) com.meltavex.estate.utils.json.JsonParser.parse(extension)).getString("leadIds"));
    }

    /** A lead group's info -> its name -> the lead group name page: the typed name becomes the group's and the info shows it. */
    @Test
    public void renameLeadGroup() throws Exception {
        String teamId = ChatJobsTest.createTeam("Open house leads", ChatSessionEnum.AGENT_TO_LEADS, "lead801", "lead802");
        Activity info = openGroupInfo(teamId);
        TestApp.press(info.findViewById(R.id.settings_item_name));

        Intent renameIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        Activity rename = Robolectric.buildActivity(TerminalIAcitvity.class, renameIntent).setup().get();
        TestApp.frames(rename);
        EditText name = rename.findViewById(R.id.discussion_name);
        assertEquals("Open house leads", name.getText().toString());
        name.setText("Fall sellers");
        TextView done = TestApp.field(((BaseActivity) rename).getCurrentFragment(), "doneButton");
        TestApp.press(done);
        TestApp.idle();

        assertEquals("Fall sellers", NIMClient.getService(TeamService.class).queryTeamBlock(teamId).getName());
        assertTrue(rename.isFinishing());
        TestApp.frames(info);
        View nameCell = info.findViewById(R.id.settings_item_name);
        assertEquals("Fall sellers", ((TextView) nameCell.findViewById(R.id.item_detail)).getText().toString());
    }

    private static Team team(String name) {
        for (Team t : NIMClient.getService(TeamService.class).queryTeamListByTypeBlock(TeamTypeEnum.Normal)) {
            if (name.equals(t.getName())) {
                return t;
            }
        }
        return null;
    }
}
