package com.meltavex.estate.uikit.recent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.uikit.recent.activity.ChatContactDrawerActivity;
import com.meltavex.estate.uikit.session.ChatJobsTest;
import com.meltavex.estate.uikit.session.enums.ChatSessionEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;
import server.LeadDetailEndpoints;

/** The contacts drawer's search over leads, team members and chat groups. */
@RunWith(RobolectricTestRunner.class)
public class ChatSearchJobsTest {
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

    private void putLead(long id, String first, String last) {
        Map<String, Object> lead = new HashMap<>();
        lead.put("leadId", id);
        lead.put("firstName", first);
        lead.put("lastName", last);
        lead.put("stageId", 2L);
        LeadDetailEndpoints.putLead(backend.accounts.get(TestApp.ACCOUNT), lead);
    }

    /** The drawer's search finds by name the account's leads, its team mates and its agent groups, and nothing else. */
    @Test
    public void drawerSearchFindsLeadsMembersAndGroups() throws Exception {
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        backend.addAccount(1201, me.teamId, "nina.park@meltavex.test", me.passwordMd5, "Nina", "Park");
        backend.addAccount(1202, me.teamId, "omar@meltavex.test", me.passwordMd5, "Omar", "Hill");
        putLead(9201L, "Nina", "Ross");
        putLead(9202L, "Paul", "Stone");
        ChatJobsTest.createTeam("Nina's open house", ChatSessionEnum.AGENTS_GROUP, "agent1201");
        Application app = RuntimeEnvironment.getApplication();

        ChatContactDrawerActivity drawer = Robolectric.buildActivity(ChatContactDrawerActivity.class,
                new Intent(app, ChatContactDrawerActivity.class)).setup().windowFocusChanged(true).get();
        TestApp.frame(drawer);
        TestApp.press(drawer.findViewById(R.id.search_iv));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(TerminalIAcitvity.class.getName(), page.getComponent().getClassName());
        TerminalIAcitvity search = Robolectric.buildActivity(TerminalIAcitvity.class, page).setup().get();
        TestApp.frame(search);

        ((EditText) search.findViewById(R.id.edt_search_contacts)).setText("nin");
        List<String> shown = ChatJobsTest.textsOnceShown(search.getWindow().getDecorView(), "Nina Park");
        assertTrue(shown.toString(), shown.contains("Nina Ross"));
        assertTrue("the lead's stage shows: " + shown, shown.contains("Active"));
        assertTrue(shown.toString(), shown.contains("Nina Park"));
        assertTrue(shown.toString(), shown.contains("Nina's open house"));
        assertFalse(shown.toString(), shown.contains("Paul Stone"));
        assertFalse(shown.toString(), shown.contains("Omar Hill"));
    }
}
