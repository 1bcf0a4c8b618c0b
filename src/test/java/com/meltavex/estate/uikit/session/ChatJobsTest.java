package com.meltavex.estate.uikit.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.android.text.TextSelectActivity;
import com.meltavex.estate.uikit.session.activity.ImgActivity;
import com.meltavex.estate.uikit.session.module.input.OperationAdapter;
import com.meltavex.estate.uikit.session.module.input.OperationMode;
import com.meltavex.estate.uikit.session.enums.ChatSessionEnum;
import com.meltavex.estate.im.session.SessionHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import server.BackendServer;
import server.ChimeEndpoints;
import server.LeadDetailEndpoints;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    static final String LEAD = "lead9001";
    BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signIn();
    }

    @After
    public void tearDown() {
        // Runs the frame an open chat still has queued, which would otherwise run in the next test's start.
        TestApp.idle();
        backend.stop();
    }

    /** Runs the main thread until the wanted text shows (or 10 s have passed). */
    public static List<String> textsOnceShown(View view, String wanted) throws InterruptedException {
        List<String> shown = TestApp.texts(view);
        for (int i = 0; i < 100 && !shown.contains(wanted); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 4000);
            shown = TestApp.texts(view);
        }
        return shown;
    }

    private Activity openChatWithLead() throws Exception {
        return openChatWithLead(LEAD);
    }

    /** A text from `from` arrives in the chat (one-to-one with `from`, or the team), as the messaging service delivers it. */
    public static void arrives(String chat, SessionTypeEnum type, String from, String text) {
        IMMessage incoming = MessageBuilder.createTextMessage(chat, type, text);
        incoming.setFromAccount(from);
        NIMClient.getService(MsgService.class).saveMessageToLocal(incoming, true);
    }

    /** Signed in, the desktop -> its Chats tab pressed (an account with a texting number has the tab). */
    public static NewDesktopActivity chatsTab(BackendServer backend) {
        backend.accounts.get(TestApp.ACCOUNT).data.putIfAbsent("virtualNumber", "+13125550100");
        NewDesktopActivity desktop = TestApp.openDesktop();
        TestApp.press(desktop.findViewById(R.id.tab_item_chat));
        TestApp.frames(desktop);
        return desktop;
    }

    /** Desktop -> Chats tab -> the recent chat's row showing the text pressed -> the chat, as a person opens it. */
    public static Activity openFromChatsTab(BackendServer backend, String rowText) throws Exception {
        View tab = chatsTab(backend).getWindow().getDecorView();
        assertTrue(rowText, textsOnceShown(tab, rowText).contains(rowText));
        TestApp.press(rowIn(tab, rowText));
        Activity chat = startedActivity(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TestApp.frames(chat);
        return chat;
    }

    private Activity openChatWithLead(String lead) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SessionHelper.startP2PChat(app, lead, "Ann Lee", ChatSessionEnum.AGENT_TO_LEAD.ordinal());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no chat was started", intent);
        Activity chat = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        TestApp.idle();
        return chat;
    }

    @Test
    public void oneToOneChatSendsTextAndKeepsIt() throws Exception {
        arrives(LEAD, SessionTypeEnum.P2P, LEAD, "Is the house on Elm open Saturday?");
        Activity chat = openFromChatsTab(backend, "Is the house on Elm open Saturday?");
        assertFalse("Send is on with nothing typed", chat.findViewById(R.id.send_btn).isEnabled());
        EditText input = chat.findViewById(R.id.editTextMessage);
        input.setText("Are you free Saturday?");
        TestApp.press(chat.findViewById(R.id.send_btn));
        TestApp.idle();
        MsgService store = NIMClient.getService(MsgService.class);
        RecentContact recent = store.queryRecentContact(LEAD, SessionTypeEnum.P2P);
        assertNotNull("nothing was sent", recent);
        IMMessage last = store.queryMessageListByUuidBlock(Collections.singletonList(recent.getRecentMessageId())).get(0);
        assertNotNull(last);
        assertEquals("Are you free Saturday?", last.getContent());
        assertEquals(MsgDirectionEnum.Out, last.getDirect());
        List<String> shown = textsOnceShown(chat.getWindow().getDecorView(), "Are you free Saturday?");
        assertTrue(shown.toString(), shown.contains("Are you free Saturday?"));
    }

    /** A text sent while the chat is signed out shows its failed mark; signed in again, a tap on the mark sends it. */
    @Test
    public void failedTextIsSentAgainFromItsMark() throws Exception {
        Activity chat = openChatWithLead();
        NIMClient.getService(com.netease.nimlib.sdk.auth.AuthService.class).logout();
        EditText input = chat.findViewById(R.id.editTextMessage);
        input.setText("Still there?");
        TestApp.press(chat.findViewById(R.id.send_btn));
        textsOnceShown(chat.getWindow().getDecorView(), "Still there?");
        View mark = TestApp.findText(chat.getWindow().getDecorView(), "Still there?");
        while (mark.findViewById(R.id.message_item_alert) == null) {
            mark = (View) mark.getParent();
        }
        mark = mark.findViewById(R.id.message_item_alert);
        com.meltavex.estate.im.IMManager.INSTANCE.talkLogin(false);
        TestApp.press(mark);
        TestApp.idle();
        RecentContact recent = NIMClient.getService(MsgService.class).queryRecentContact(LEAD, SessionTypeEnum.P2P);
        assertNotNull("the text was not sent again", recent);
        assertEquals("Still there?", recent.getContent());
        TestApp.frames(chat);
        assertEquals(View.GONE, mark.getVisibility());
    }

    @Test
    public void openChatShowsAnIncomingMessageWithoutCountingItUnread() throws Exception {
        Activity chat = openChatWithLead();
        arrives(LEAD, SessionTypeEnum.P2P, LEAD, "Saturday works for me");
        List<String> shown = textsOnceShown(chat.getWindow().getDecorView(), "Saturday works for me");
        assertTrue(shown.toString(), shown.contains("Saturday works for me"));
        assertEquals(0, NIMClient.getService(MsgService.class).queryRecentContact(LEAD, SessionTypeEnum.P2P).getUnreadCount());
    }

    /** A text the AI assistant sent for the agent (its extension holds only the assistant's status, no chatType) shows in the open chat. */
    @Test
    public void assistantTextWithoutChatTypeShows() throws Exception {
        Activity chat = openChatWithLead();
        IMMessage assistant = MessageBuilder.createTextMessage(LEAD, SessionTypeEnum.P2P, "Hi, when would you like a tour?");
        assistant.setFromAccount(NIMClient.getAccount());
        Map<String, Object> ext = new HashMap<>();
        ext.put("aiQualifyStatus", "running");
        assistant.setRemoteExtension(ext);
        NIMClient.getService(MsgService.class).saveMessageToLocal(assistant, true);
        List<String> shown = textsOnceShown(chat.getWindow().getDecorView(), "Hi, when would you like a tour?");
        assertTrue(shown.toString(), shown.contains("Hi, when would you like a tour?"));
    }

    /** Makes a team the signed-in account owns, with the given members, through the messaging service. */
    public static String createTeam(String name, ChatSessionEnum type, String... members) {
        HashMap<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, name);
        fields.put(TeamFieldEnum.Extension, "{\"chatType\":" + type.ordinal() + "}");
        final String[] teamId = new String[1];
        NIMClient.getService(TeamService.class).createTeam(fields, TeamTypeEnum.Normal, "", Arrays.asList(members))
                .setCallback(new com.netease.nimlib.sdk.RequestCallback<CreateTeamResult>() {
                    @Override
                    public void onSuccess(CreateTeamResult result) {
                        teamId[0] = result.getTeam().getId();
                    }

                    @Override
                    public void onFailed(int code) {
                    }

                    @Override
                    public void onException(Throwable e) {
                    }
                });
        TestApp.idle();
        assertNotNull(teamId[0]);
        return teamId[0];
    }

    static Activity startedActivity(Intent intent) throws Exception {
        assertNotNull("nothing was started", intent);
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        TestApp.idle();
        return activity;
    }

    private Activity openTeamChat(String teamId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SessionHelper.startTeamChat(app, teamId, ChatSessionEnum.AGENTS_GROUP.ordinal());
        return startedActivity(shadowOf(app).getNextStartedActivity());
    }

    /** The row of a list (RecyclerView or ListView) that shows the text. */
    public static View rowIn(View view, String text) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if ((group instanceof RecyclerView || group instanceof android.widget.AbsListView) && TestApp.texts(child).contains(text)) {
                    return child;
                }
                View found = rowIn(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view showing the given drawable resource. */
    public static View viewShowing(View view, int drawableId) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == drawableId) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewShowing(((ViewGroup) view).getChildAt(i), drawableId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void teamChatSendsTextToTheTeam() throws Exception {
        String teamId = createTeam("Open house crew", ChatSessionEnum.AGENTS_GROUP, "agent77");
        arrives(teamId, SessionTypeEnum.Team, "agent77", "Who hosts Sunday?");
        Activity chat = openFromChatsTab(backend, "Open house crew");
        assertFalse("Send is on with nothing typed", chat.findViewById(R.id.send_btn).isEnabled());
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText("Meet at 10");
        TestApp.press(chat.findViewById(R.id.send_btn));
        TestApp.idle();
        MsgService store = NIMClient.getService(MsgService.class);
        RecentContact recent = store.queryRecentContact(teamId, SessionTypeEnum.Team);
        assertNotNull("nothing was sent to the team", recent);
        IMMessage last = store.queryMessageListByUuidBlock(Collections.singletonList(recent.getRecentMessageId())).get(0);
        assertEquals("Meet at 10", last.getContent());
        assertEquals(SessionTypeEnum.Team, last.getSessionType());
    }

    /** The team chat's detail button opens team info with the name and members; leaving drops the team and its chat. */
    @Test
    public void teamInfoShowsTeamAndLeaves() throws Exception {
        String teamId = createTeam("Open house crew", ChatSessionEnum.AGENTS_GROUP, "agent77", "agent78");
        Activity chat = openTeamChat(teamId);
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText("Hello team");
        TestApp.press(chat.findViewById(R.id.send_btn));
        TestApp.idle();
        TestApp.frames(chat);
        View detail = viewShowing(chat.getWindow().getDecorView(), R.drawable.chat_detail_selector);
        assertNotNull("no detail button", detail);
        // Its word shows (a placeholder wider than high), not a bare square.
        assertTrue(((ImageView) detail).getDrawable().getIntrinsicWidth() > ((ImageView) detail).getDrawable().getIntrinsicHeight());
        TestApp.press(detail);
        Activity info = startedActivity(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TestApp.frames(info);
        View nameCell = info.findViewById(R.id.settings_item_name);
        assertEquals("Open house crew", ((TextView) nameCell.findViewById(R.id.item_detail)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.tv_member_numbers)).getText().toString().contains("3"));

        TestApp.press(info.findViewById(R.id.quit_team));
        TestApp.press(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        TestApp.idle();
        assertTrue(info.isFinishing());
        assertNull(NIMClient.getService(MsgService.class).queryRecentContact(teamId, SessionTypeEnum.Team));
        for (com.netease.nimlib.sdk.team.model.Team mine
                : NIMClient.getService(TeamService.class).queryTeamListByTypeBlock(TeamTypeEnum.Normal)) {
            assertTrue("still a member", !mine.getId().equals(teamId));
        }
    }

    /** The SMS-template action opens the template picker; the picked template, filled in by the server, lands in the input. */
    @Test
    public void smsTemplateActionFillsTheInput() throws Exception {
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        Map<String, Object> lead = new HashMap<>();
        lead.put("leadId", 9003L);
        lead.put("firstName", "Nina");
        lead.put("lastName", "Ross");
        LeadDetailEndpoints.putLead(me, lead);
        ChimeEndpoints.putSmsTemplate(me, "Hello", "Hi {first_name}, this is {agent_first_name}.");
        Activity chat = openChatWithLead("lead9003");
        RecyclerView operations = chat.findViewById(R.id.operation_bar_recycler);
        TestApp.frames(chat);
        List<OperationMode> modes = ((OperationAdapter) operations.getAdapter()).getData();
        int sms = -1;
        for (int i = 0; i < modes.size(); i++) {
            if (modes.get(i).getAction() == 5) {
                sms = i;
            }
        }
        assertTrue("no SMS template action", sms >= 0);
        TestApp.press(operations.findViewHolderForAdapterPosition(sms).itemView);
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(TextSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(10, picker.requestCode);

        TextSelectActivity select = (TextSelectActivity) startedActivity(picker.intent);
        RecyclerView list = (RecyclerView) select.findViewById(R.id.text_list_rl);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() > 1);
        TestApp.frames(select);
        TestApp.press(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_rl));
        shadowOf(chat).receiveResult(picker.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        EditText input = chat.findViewById(R.id.editTextMessage);
        TestApp.waitFor(() -> input.getText().length() > 0);
        assertEquals("Hi Nina, this is " + me.firstName + ".", input.getText().toString());
    }

    /** A text message carrying an image shows it in its bubble; tapping it opens the image viewer on that image. */
    @Test
    public void mmsBubbleImageOpensViewer() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "house.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String url = Uri.fromFile(png).toString();
        Activity chat = openChatWithLead("lead9002");
        IMMessage incoming = MessageBuilder.createTextMessage("lead9002", SessionTypeEnum.P2P, "Front view");
        incoming.setFromAccount("lead9002");
        Map<String, Object> ext = new HashMap<>();
        ext.put("images", url);
        incoming.setRemoteExtension(ext);
        NIMClient.getService(MsgService.class).saveMessageToLocal(incoming, true);
        textsOnceShown(chat.getWindow().getDecorView(), "Front view");
        View image = chat.findViewById(R.id.nim_message_item_mms_image);
        assertNotNull(image);
        assertEquals(View.VISIBLE, image.getVisibility());
        TestApp.press(image);
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImgActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(url, viewer.getStringExtra("url"));
        Activity shown = startedActivity(viewer);
        ImageView photo = shown.findViewById(R.id.photoView);
        TestApp.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        Bitmap loaded = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(40 * loaded.getHeight(), 30 * loaded.getWidth(), loaded.getWidth());
    }

    /** The chat's history button opens the chat menu (history, clear); clearing, once confirmed, empties the chat's history and list. */
    @Test
    public void chatMenuClearsHistory() throws Exception {
        Activity chat = openChatWithLead("lead9004");
        arrives("lead9004", SessionTypeEnum.P2P, "lead9004", "See you at noon");
        assertTrue(textsOnceShown(chat.getWindow().getDecorView(), "See you at noon").contains("See you at noon"));
        TestApp.frames(chat);
        View history = viewShowing(chat.getWindow().getDecorView(), R.drawable.nim_ic_messge_history);
        assertNotNull("no chat menu button", history);
        TestApp.press(history);
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull("no chat menu", menu);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.message_history_query), menu.getMenu().getItem(0).getTitle().toString());
        assertEquals(app.getString(R.string.message_search), menu.getMenu().getItem(1).getTitle().toString());
        assertEquals(app.getString(R.string.message_clear), menu.getMenu().getItem(2).getTitle().toString());
        TestApp.press(rowIn(menu.getMenuListView(), app.getString(R.string.message_clear)));
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        TestApp.press(confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        TestApp.idle();
        IMMessage anchor = MessageBuilder.createEmptyMessage("lead9004", SessionTypeEnum.P2P, 0);
        List<IMMessage> left = new ArrayList<>();
        NIMClient.getService(MsgService.class).queryMessageListEx(anchor,
                com.netease.nimlib.sdk.msg.model.QueryDirectionEnum.QUERY_OLD, 100, true)
                .setCallback(new com.netease.nimlib.sdk.RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> messages) {
                        left.addAll(messages);
                    }

                    @Override
                    public void onFailed(int code) {
                    }

                    @Override
                    public void onException(Throwable e) {
                    }
                });
        assertTrue(left.toString(), left.isEmpty());
        TestApp.frames(chat);
        List<String> shown = TestApp.texts(chat.getWindow().getDecorView());
        assertTrue(shown.toString(), !shown.contains("See you at noon"));
    }

    /** Team info opens only for a team the user is still in: after leaving, the detail button just says the team is invalid. */
    @Test
    public void teamInfoOnlyForOwnTeams() throws Exception {
        String teamId = createTeam("Old crew", ChatSessionEnum.AGENTS_GROUP, "agent79");
        Activity chat = openTeamChat(teamId);
        TestApp.frames(chat);
        NIMClient.getService(TeamService.class).quitTeam(teamId);
        TestApp.idle();
        TestApp.press(viewShowing(chat.getWindow().getDecorView(), R.drawable.chat_detail_selector));
        TestApp.idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.team_invalid_tip),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
