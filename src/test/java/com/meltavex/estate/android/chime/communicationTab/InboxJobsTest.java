package com.meltavex.estate.android.chime.communicationTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import server.BackendServer;
import server.ChimeEndpoints;

@RunWith(RobolectricTestRunner.class)
public class InboxJobsTest {
    BackendServer backend;
    BackendServer.Account account;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signIn();
        account = backend.accounts.get(TestApp.ACCOUNT);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The first laid-out row of the list that holds a view with the id. */
    private static View row(RecyclerView list, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The inbox, as the home tab's Inbox button opens it (on its notifications tab); its Communication tab lists the e-mail activity news. */
    @Test
    public void inboxCommunicationTabListsEmailNews() {
        ChimeEndpoints.putNews(account, 1, 951, "Rita Hall",
                "{\"queryId\":\"q1\",\"subject\":\"Re: 12 Oak St\",\"snippet\":\"Can we see it Friday?\"}");
        Application app = RuntimeEnvironment.getApplication();
        CommunicationTabFragment.launch(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CommunicationTabFragment.class.getName(), started.getStringExtra("the_show_fragment"));
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, started).setup().get();
        TestApp.frame(page);

        page.findViewById(R.id.tab_communication).performClick();
        TestApp.frame(page);
        RecyclerView news = page.findViewById(R.id.communication_lv);
        TestApp.waitFor(() -> row(news, R.id.lead_name) != null);
        View newsRow = row(news, R.id.lead_name);
        assertNotNull(newsRow);
        assertEquals("Rita Hall", ((TextView) newsRow.findViewById(R.id.lead_name)).getText().toString());
        assertEquals("Re: 12 Oak St: Can we see it Friday?", ((TextView) newsRow.findViewById(R.id.email_content)).getText().toString());
    }
}
