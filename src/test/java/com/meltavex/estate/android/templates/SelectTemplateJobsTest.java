package com.meltavex.estate.android.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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

import java.util.Map;

import server.BackendServer;
import server.ChimeEndpoints;
import server.TransactionEndpoints;

@RunWith(RobolectricTestRunner.class)
public class SelectTemplateJobsTest {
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

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void applyingATemplatePutsItsTasksOnTheTransaction() {
        Map<String, Object> trans = TransactionEndpoints.putTransaction(account, "12 Oak St", 450000, 0);
        long transaction = ((Number) TransactionEndpoints.fields(trans).get("transactionId")).longValue();
        ChimeEndpoints.putTransactionTemplate(account, "Listing", 1,
                "[{\"taskName\":\"Order photos\",\"dateRule\":1,\"assignedRole\":0},{\"taskName\":\"Open house\",\"dateRule\":2,\"assignedRole\":0}]");
        // As the transaction task editor's template icon does.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putLong("transactionId", transaction);
        bundle.putString("transactionName", "12 Oak St");
        bundle.putInt("actionType", 1);
        TerminalIAcitvity.launchPage(caller, SelectTemplateFragment.class, bundle);
        Intent started = shadowOf(caller).getNextStartedActivity();
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, started).setup().get();
        ShowingRequestsJobsTest.frame(page);
        ListView list = page.findViewById(R.id.template_list);
        ShowingRequestsJobsTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        assertNotNull(findText(list.getAdapter().getView(0, null, list), "Listing"));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TextView apply = findText(page.getWindow().getDecorView(), "Apply");
        assertNotNull(apply);
        assertTrue(apply.isEnabled());
        apply.performClick();
        ShowingRequestsJobsTest.waitFor(() -> TransactionEndpoints.list(trans, "tasks").size() == 2);
        assertEquals(2, TransactionEndpoints.list(trans, "tasks").size());
        assertEquals("Order photos", TransactionEndpoints.list(trans, "tasks").get(0).get("content"));
        ShowingRequestsJobsTest.waitFor(page::isFinishing);
        assertTrue(page.isFinishing());
    }
}
