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
        List<String> shown = ChatJobsTest.textsOnceShown(search("nin").getWindow().getDecorView(), "Nina Park");
        assertTrue(shown.toString(), shown.contains("Nina Ross"));
        assertTrue("the lead's stage shows: " + shown, shown.contains("Active"));
        assertTrue(shown.toString(), shown.contains("Nina Park"));
        assertTrue(shown.toString(), shown.contains("Nina's open house"));
        assertFalse(shown.toString(), shown.contains("Paul Stone"));
        assertFalse(shown.toString(), shown.contains("Omar Hill"));
    }

    /** Opens the drawer's search, as its search button does, and types the text. */
    private static TerminalIAcitvity search(String text) {
        Application app = RuntimeEnvironment.getApplication();
        ChatContactDrawerActivity drawer = Robolectric.buildActivity(ChatContactDrawerActivity.class,
                new Intent(app, ChatContactDrawerActivity.class)).setup().windowFocusChanged(true).get();
        TestApp.frame(drawer);
        TestApp.press(drawer.findViewById(R.id.search_iv));
        TerminalIAcitvity search = page(app);
        ((EditText) search.findViewById(R.id.edt_search_contacts)).setText(text);
        return search;
    }

    private static TerminalIAcitvity page(Application app) {
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(TerminalIAcitvity.class.getName(), page.getComponent().getClassName());
        TerminalIAcitvity shown = Robolectric.buildActivity(TerminalIAcitvity.class, page).setup().get();
        TestApp.frame(shown);
        return shown;
    }

    /** With more leads, team mates and agent groups found than the search shows, each section's "See more results" opens them all under the section's heading; a lead there opens its chat. */
    @Test
    public void drawerSearchMoreListsEveryMatch() throws Exception {
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        for (int i = 0; i < 4; i++) {
            putLead(9211L + i, "Nina", "Lead" + (char) ('A' + i));
            backend.addAccount(1211 + i, me.teamId, "nina" + i + "@meltavex.test", me.passwordMd5, "Nina", "Mate" + (char) ('A' + i));
            ChatJobsTest.createTeam("Nina Group" + (char) ('A' + i), ChatSessionEnum.AGENTS_GROUP, "agent1211");
        }
        TerminalIAcitvity search = search("nin");
        List<String> shown = ChatJobsTest.textsOnceShown(search.getWindow().getDecorView(), "Nina GroupC");
        assertEquals(shown.toString(), 9, shown.stream().filter(t -> t.startsWith("Nina ")).count());
        Application app = RuntimeEnvironment.getApplication();
        String[] headings = {"Leads", "Team members", "Team Group Chat"};
        TerminalIAcitvity leads = null;
        for (int i = 0; i < 3; i++) {
            String kind = "Nina " + new String[] {"Lead", "Mate", "Group"}[i];
            TestApp.press(moreOf(search.findViewById(R.id.rv_search_contact_list), kind));
            TerminalIAcitvity all = page(app);
            leads = i == 0 ? all : leads;
            shown = ChatJobsTest.textsOnceShown(all.getWindow().getDecorView(), kind + "D");
            assertEquals(shown.toString(), 4, shown.stream().filter(t -> t.startsWith(kind)).count());
            List<String> texts = shown;
            assertEquals(shown.toString(), headings[i], shown.get(java.util.stream.IntStream.range(0, shown.size()).filter(n -> texts.get(n).startsWith(kind)).findFirst().getAsInt() - 1));
        }
        // A lead found there opens the chat with that lead.
        TestApp.tap(leads, "Nina LeadB");
        assertEquals("lead9212", shadowOf(app).getNextStartedActivity().getBundleExtra("the_fragment_args").getString("account"));
    }

    /** A search that finds no more leads than it lists offers no "See more results" under them, though the search before offered more team members. */
    @Test
    public void drawerSearchOffersMoreOnlyWhereMoreMatched() throws Exception {
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        String[] mates = {"Zed Amos", "Zed Bond", "Zed Cole", "Zed Dunn", "Quin Eve", "Quin Fox"};
        for (int i = 0; i < mates.length; i++) {
            backend.addAccount(1241 + i, me.teamId, "mate" + i + "@meltavex.test", me.passwordMd5, mates[i].split(" ")[0], mates[i].split(" ")[1]);
        }
        putLead(9241L, "Zed", "Lead");
        putLead(9242L, "Quin", "Ash");
        putLead(9243L, "Quin", "Bay");
        TerminalIAcitvity search = search("zed");
        List<String> shown = ChatJobsTest.textsOnceShown(search.getWindow().getDecorView(), "Zed Lead");
        assertTrue(shown.toString(), shown.contains("See more results"));
        ((EditText) search.findViewById(R.id.edt_search_contacts)).setText("quin");
        shown = ChatJobsTest.textsOnceShown(search.getWindow().getDecorView(), "Quin Bay");
        assertTrue(shown.toString(), shown.contains("Quin Fox"));
        assertFalse(shown.toString(), shown.contains("See more results"));
    }

    /** The "See more results" that ends the section of names starting so, the list dragged up as a finger does until it shows. */
    private static android.view.View moreOf(androidx.recyclerview.widget.RecyclerView list, String kind) {
        for (int drags = 0; drags < 10; drags++, list.scrollBy(0, 400)) {
            TestApp.drawAtPhoneSize(list.getRootView());
            for (int i = 0; i < list.getChildCount(); i++) {
                android.view.View more = list.getChildAt(i).findViewById(R.id.tv_search_more);
                if (more != null && more.isShown() && TestApp.texts(list.getChildAt(i)).stream().anyMatch(t -> t.startsWith(kind))) {
                    return more;
                }
            }
        }
        throw new AssertionError("no See more results under " + kind);
    }
}
