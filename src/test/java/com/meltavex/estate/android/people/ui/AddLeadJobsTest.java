package com.meltavex.estate.android.people.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

import java.util.Map;

import server.BackendServer;
import server.PeopleEndpoints;

@RunWith(RobolectricTestRunner.class)
public class AddLeadJobsTest {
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

    @Test
    public void addLeadSavesTheNewLeadOnTheServer() {
        Application app = RuntimeEnvironment.getApplication();
        // As the desktop does for an "addLead" link.
        AddLeadFragment.startWithPhone(app, 0L, "", "5551234567", 2, -1L);
        Intent started = shadowOf(app).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<TerminalIAcitvity> controller =
                Robolectric.buildActivity(TerminalIAcitvity.class, started);
        // The page builds its rows on the app activity, which the desktop (always beneath it) registers.
        com.meltavex.estate.android.service.VarComponent.setAppActivity(controller.get());
        TerminalIAcitvity page = controller.setup().get();
        TestApp.frame(page);
        // A lead in a stage needs its source: Save waits for the account's sources.
        TestApp.waitFor(() -> ((TextView) page.findViewById(R.id.add_source_text)).length() > 0);
        ((EditText) page.findViewById(R.id.add_first_name_text)).setText("Ada");
        ((EditText) page.findViewById(R.id.add_last_name_text)).setText("Lovelace");
        TestApp.idle();
        TextView save = findSave(page.getWindow().getDecorView());
        assertTrue(save.isEnabled());
        save.performClick();
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        TestApp.waitFor(() -> page.isFinishing());
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Map<String, Object> lead = null;
        for (Map<String, Object> stored : PeopleEndpoints.leads(account).values()) {
            @SuppressWarnings("unchecked")
            Map<String, Object> l = (Map<String, Object>) stored.get("lead");
            if ("Ada".equals(l.get("firstName"))) {
                lead = l;
            }
        }
        assertEquals("Lovelace", lead.get("lastName"));
        assertTrue(String.valueOf(lead.get("phoneList")).contains("5551234567"));
        assertEquals("1", String.valueOf(lead.get("leadSource")));
    }

    private static TextView findSave(View view) {
        if (view instanceof TextView && "Save".contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findSave(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
