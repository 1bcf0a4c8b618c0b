package com.meltavex.estate.uikit.recent;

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

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.uikit.recent.activity.ChatContactDrawerActivity;
import com.meltavex.estate.uikit.recent.fragment.RecentContactsFragment;
import com.meltavex.estate.uikit.session.ChatJobsTest;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RecentChatsJobsTest {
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

    private static void receive(String from, String name, String text) {
        NIMClient.getService(UserService.class).saveUserInfo(new NimUserInfo(from, name, "", null));
        ChatJobsTest.arrives(from, SessionTypeEnum.P2P, from, text);
    }

    private NewDesktopActivity openChatsTab() throws Exception {
        NewDesktopActivity desktop = ChatJobsTest.chatsTab(backend);
        assertTrue(String.valueOf(desktop.getCurrentFragment()), desktop.getCurrentFragment() instanceof RecentContactsFragment);
        return desktop;
    }

    /** The Chats tab lists the recent chats with their last message and unread count; a tap opens the chat and clears the count. */
    @Test
    public void chatsTabListsRecentChatsAndOpensOne() throws Exception {
        receive("lead9101", "Nora Lane", "Can we see it tomorrow?");
        receive("lead9101", "Nora Lane", "Around 5 pm?");
        receive("lead9102", "Omar Price", "Thanks!");
        NewDesktopActivity desktop = openChatsTab();
        List<String> shown = ChatJobsTest.textsOnceShown(desktop.getWindow().getDecorView(), "Around 5 pm?");
        assertTrue(shown.toString(), shown.contains("Thanks!"));
        View nora = ChatJobsTest.rowIn(desktop.getWindow().getDecorView(), "Around 5 pm?");
        assertNotNull(nora);
        assertEquals("2", ((TextView) nora.findViewById(R.id.recent_item_unread)).getText().toString());

        TestApp.press(nora);
        Intent chatIntent = shadowOf(app).getNextStartedActivity();
        Activity chat = Robolectric.buildActivity(
                Class.forName(chatIntent.getComponent().getClassName()).asSubclass(Activity.class), chatIntent).setup().get();
        shown = ChatJobsTest.textsOnceShown(chat.getWindow().getDecorView(), "Can we see it tomorrow?");
        assertTrue(shown.toString(), shown.contains("Around 5 pm?"));
        assertEquals(0, NIMClient.getService(MsgService.class).queryRecentContact("lead9101", SessionTypeEnum.P2P).getUnreadCount());
    }

    /** The Chats tab's contacts button opens the drawer of team members; a member with a number opens a one-to-one chat. */
    @Test
    public void contactsDrawerListsMembersAndStartsChat() throws Exception {
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        BackendServer.Account mate = backend.addAccount(1002, me.teamId, "jo@meltavex.test", me.passwordMd5, "Jo", "Mate");
        mate.data.put("virtualNumber", "+13125550111");
        NewDesktopActivity desktop = openChatsTab();
        View contacts = ChatJobsTest.viewShowing(desktop.getWindow().getDecorView(), R.drawable.chat_add_btn_seletor);
        assertNotNull("no contacts button", contacts);
        TestApp.press(contacts);
        Intent drawerIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatContactDrawerActivity.class.getName(), drawerIntent.getComponent().getClassName());
        // The drawer loads the members once its window has focus.
        ChatContactDrawerActivity drawer = Robolectric.buildActivity(ChatContactDrawerActivity.class, drawerIntent)
                .setup().windowFocusChanged(true).get();
        // Drawing runs the drawer's slide-in.
        TestApp.frames(drawer);
        List<String> shown = ChatJobsTest.textsOnceShown(drawer.getWindow().getDecorView(), "Jo Mate");
        assertTrue(shown.toString(), shown.contains("Jo Mate"));

        View row = ChatJobsTest.rowIn(drawer.getWindow().getDecorView(), "Jo Mate");
        TestApp.press(row);
        TestApp.frames(drawer);
        Intent chatIntent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no chat was started", chatIntent);
        assertEquals("agent1002", chatIntent.getBundleExtra("the_fragment_args").getString("account"));

        // The chat's detail button opens the team mate's page.
        Activity chat = Robolectric.buildActivity(
                Class.forName(chatIntent.getComponent().getClassName()).asSubclass(Activity.class), chatIntent).setup().get();
        TestApp.frames(chat);
        TestApp.press(ChatJobsTest.viewShowing(chat.getWindow().getDecorView(), R.drawable.chat_detail_selector));
        TestApp.idle();
        Activity member = TestApp.nextPage();
        assertEquals(com.meltavex.estate.android.team.detail.TeamDetailFragment.class,
                ((com.meltavex.estate.android.ui.base.BaseActivity) member).getCurrentFragment().getClass());
        assertTrue(ChatJobsTest.textsOnceShown(member.getWindow().getDecorView(), "Jo Mate").contains("Jo Mate"));
    }

    /** The drawer's add menu -> new chat: picking two members and naming the group creates the team with them and opens its chat. */
    @Test
    public void newGroupFromPickedMembers() throws Exception {
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        backend.addAccount(1002, me.teamId, "jo@meltavex.test", me.passwordMd5, "Jo", "Mate").data.put("virtualNumber", "+13125550111");
        backend.addAccount(1003, me.teamId, "kim@meltavex.test", me.passwordMd5, "Kim", "Lee").data.put("virtualNumber", "+13125550112");
        NewDesktopActivity desktop = openChatsTab();
        TestApp.press(TestApp.showsWord(ChatJobsTest.viewShowing(desktop.getWindow().getDecorView(), R.drawable.chat_add_btn_seletor)));
        ChatContactDrawerActivity drawer = Robolectric.buildActivity(ChatContactDrawerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        TestApp.frames(drawer);
        ChatJobsTest.textsOnceShown(drawer.getWindow().getDecorView(), "Jo Mate");
        TestApp.press(ChatJobsTest.viewShowing(drawer.getWindow().getDecorView(), R.drawable.chat_add_btn_seletor));
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no add menu", menu);
        assertTrue(menu.isShowing());
        TestApp.press(menu.findViewById(R.id.option_new_chat));

        Activity picker = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.frames(picker);
        ChatJobsTest.textsOnceShown(picker.getWindow().getDecorView(), "Kim Lee");
        TestApp.press(ChatJobsTest.rowIn(picker.getWindow().getDecorView(), "Jo Mate"));
        TestApp.press(ChatJobsTest.rowIn(picker.getWindow().getDecorView(), "Kim Lee"));
        TestApp.idle();
        View done = TestApp.field(
                ((com.meltavex.estate.android.ui.base.BaseActivity) picker).getCurrentFragment(), "doneButton");
        assertTrue(done.isEnabled());
        TestApp.press(done);

        Activity create = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.frames(create);
        ((android.widget.EditText) create.findViewById(R.id.new_group_name)).setText("Weekend showings");
        TestApp.press(create.findViewById(R.id.new_group_create));
        TestApp.frames(create);

        Team team = null;
        for (Team t : NIMClient.getService(TeamService.class).queryTeamListByTypeBlock(TeamTypeEnum.Normal)) {
            if ("Weekend showings".equals(t.getName())) {
                team = t;
            }
        }
        assertNotNull("no team was created", team);
        assertTrue(team.getMemberAccounts().toString(), team.getMemberAccounts().containsAll(
                java.util.Arrays.asList("agent1001", "agent1002", "agent1003")));
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertNotNull("the team chat was not opened", chat);
        assertEquals(team.getId(), chat.getBundleExtra("the_fragment_args").getString("account"));

        // The drawer now has a "Team groups" row, which lists the new group.
        TestApp.press(ChatJobsTest.viewShowing(desktop.getWindow().getDecorView(), R.drawable.chat_add_btn_seletor));
        drawer = Robolectric.buildActivity(ChatContactDrawerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        TestApp.frames(drawer);
        ChatJobsTest.textsOnceShown(drawer.getWindow().getDecorView(), "Team groups");
        TestApp.tap(drawer, "Team groups");
        TestApp.frames(drawer);
        List<String> groups = TestApp.texts(drawer.getWindow().getDecorView());
        // The drawer's title names the list whole (it was cut to "Team gro…" between the back and the buttons).
        TextView title = drawer.findViewById(R.id.title_tv);
        assertEquals(app.getString(R.string.title_group_list), title.getText().toString());
        assertEquals(0, title.getLayout().getEllipsisCount(title.getLineCount() - 1));
        assertTrue(groups.toString(), groups.contains("Weekend showings") && !groups.contains("Jo Mate"));
    }

    /** A team member without a texting number is listed in the drawer but can't be chatted with. */
    @Test
    public void memberWithoutNumberCannotBeChatted() throws Exception {
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        backend.addAccount(1004, me.teamId, "lu@meltavex.test", me.passwordMd5, "Lu", "Novak");
        NewDesktopActivity desktop = openChatsTab();
        TestApp.press(ChatJobsTest.viewShowing(desktop.getWindow().getDecorView(), R.drawable.chat_add_btn_seletor));
        ChatContactDrawerActivity drawer = Robolectric.buildActivity(ChatContactDrawerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        TestApp.frames(drawer);
        ChatJobsTest.textsOnceShown(drawer.getWindow().getDecorView(), "Lu Novak");
        TestApp.press(ChatJobsTest.rowIn(drawer.getWindow().getDecorView(), "Lu Novak"));
        TestApp.idle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.tip_can_not_contact_without_virtual_number),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!drawer.isFinishing());
    }
}
