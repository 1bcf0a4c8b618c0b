package com.meltavex.estate.uikit.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Collections;
import java.util.List;

import server.BackendServer;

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
        backend.stop();
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Runs the main thread until the wanted text shows (or 10 s have passed). */
    static List<String> textsOnceShown(View view, String wanted) throws InterruptedException {
        List<String> shown = texts(view);
        for (int i = 0; i < 100 && !shown.contains(wanted); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 4000);
            shown = texts(view);
        }
        return shown;
    }

    private Activity openChatWithLead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SessionHelper.startP2PChat(app, LEAD, "Ann Lee", ChatSessionEnum.AGENT_TO_LEAD.ordinal());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no chat was started", intent);
        Activity chat = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        TestApp.idle();
        return chat;
    }

    @Test
    public void oneToOneChatSendsTextAndKeepsIt() throws Exception {
        Activity chat = openChatWithLead();
        EditText input = chat.findViewById(R.id.editTextMessage);
        input.setText("Are you free Saturday?");
        chat.findViewById(R.id.send_btn).performClick();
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

    @Test
    public void openChatShowsAnIncomingMessageWithoutCountingItUnread() throws Exception {
        Activity chat = openChatWithLead();
        IMMessage incoming = MessageBuilder.createTextMessage(LEAD, SessionTypeEnum.P2P, "Saturday works for me");
        incoming.setFromAccount(LEAD);
        NIMClient.getService(MsgService.class).saveMessageToLocal(incoming, true);
        List<String> shown = textsOnceShown(chat.getWindow().getDecorView(), "Saturday works for me");
        assertTrue(shown.toString(), shown.contains("Saturday works for me"));
        assertEquals(0, NIMClient.getService(MsgService.class).getTotalUnreadCount());
    }

    @Test
    public void teamChatSendsTextToTheTeam() throws Exception {
        HashMap<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, "Open house crew");
        fields.put(TeamFieldEnum.Extension, "{\"chatType\":" + ChatSessionEnum.AGENTS_GROUP.ordinal() + "}");
        final String[] teamId = new String[1];
        NIMClient.getService(TeamService.class).createTeam(fields, TeamTypeEnum.Normal, "", Arrays.asList("agent77"))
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
        Application app = RuntimeEnvironment.getApplication();
        SessionHelper.startTeamChat(app, teamId[0], ChatSessionEnum.AGENTS_GROUP.ordinal());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no team chat was started", intent);
        Activity chat = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        TestApp.idle();
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText("Meet at 10");
        chat.findViewById(R.id.send_btn).performClick();
        TestApp.idle();
        MsgService store = NIMClient.getService(MsgService.class);
        RecentContact recent = store.queryRecentContact(teamId[0], SessionTypeEnum.Team);
        assertNotNull("nothing was sent to the team", recent);
        IMMessage last = store.queryMessageListByUuidBlock(Collections.singletonList(recent.getRecentMessageId())).get(0);
        assertEquals("Meet at 10", last.getContent());
        assertEquals(SessionTypeEnum.Team, last.getSessionType());
    }
}
