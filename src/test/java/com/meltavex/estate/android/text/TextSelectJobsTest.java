package com.meltavex.estate.android.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.text.model.TextTemplateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import server.BackendServer;
import server.ChimeEndpoints;

@RunWith(RobolectricTestRunner.class)
public class TextSelectJobsTest {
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

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            TestApp.idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        TestApp.idle();
    }

    /** As the auto-welcome message page's template button does. */
    private TextSelectActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextSelectActivity.class);
        return Robolectric.buildActivity(TextSelectActivity.class, intent).setup().get();
    }

    @Test
    public void pickingATemplateReturnsIt() {
        ChimeEndpoints.putSmsTemplate(backend.accounts.get(TestApp.ACCOUNT), "Hello", "Hi, this is Alex.");
        TextSelectActivity activity = open();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.text_list_rl);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // One template and the add footer.
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("Hello", ((TextView) row.itemView.findViewById(R.id.title_tv)).getText().toString());

        row.itemView.findViewById(R.id.item_rl).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        TextTemplateInfo picked = (TextTemplateInfo) shadowOf(activity).getResultIntent().getSerializableExtra("text_select");
        assertEquals("Hi, this is Alex.", picked.smsContent);
        assertTrue(activity.isFinishing());
    }
}
