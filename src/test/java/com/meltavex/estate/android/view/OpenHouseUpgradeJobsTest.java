package com.meltavex.estate.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.databinding.UpgradeEmptyViewBinding;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;
import server.ReportEndpoints;
import server.StartEndpoints;

/** The plan-upgrade prompt's open-house variant: a team without open houses opens the More tab's Open House page. */
@RunWith(RobolectricTestRunner.class)
public class OpenHouseUpgradeJobsTest {
    BackendServer backend;
    Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void openHousePromptRequestsAndItsCloseLeavesThePage() {
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        StartEndpoints.resourceAuths(me).put("OPEN_HOUSE", false);
        TestApp.signIn();
        NewDesktopActivity desktop = Robolectric.buildActivity(NewDesktopActivity.class,
                new Intent(app, NewDesktopActivity.class)).setup().get();
        TestApp.settle();
        TestApp.pressDrawerRow(desktop, R.id.rl_more_setting_open_house_tv);
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.frame(page);

        UpgradeEmptyView prompt = ReflectionHelpers.getField(page.getCurrentFragment(), "upgradeEmptyView");
        UpgradeEmptyViewBinding binding = ReflectionHelpers.getField(prompt, "binding");
        assertEquals("the open-house prompt shows", View.VISIBLE, binding.emptyScroll.getVisibility());
        assertEquals(View.GONE, binding.defaultLayout.getVisibility());
        assertEquals(View.VISIBLE, binding.openHouseLayout.actionButton.getVisibility());

        TestApp.press(binding.openHouseLayout.actionButton);
        assertTrue(TestApp.waitFor(() -> !ReportEndpoints.salesRequests(me).isEmpty()));
        assertEquals(120, ReportEndpoints.salesRequests(me).get(0).get("type"));
        assertFalse(page.isFinishing());

        // The close mark posts "upgrade_open_house_pop" on the bus; the open-house page closes its host.
        TestApp.press(TestApp.showsWord(binding.openHouseLayout.closeImage));
        assertTrue("the page closes", TestApp.waitFor(page::isFinishing, 5));
    }
}
