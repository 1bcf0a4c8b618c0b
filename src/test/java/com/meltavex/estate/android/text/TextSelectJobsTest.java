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
        TestApp.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // One template and the add footer.
        assertEquals(2, list.getAdapter().getItemCount());
        TestApp.drawAtPhoneSize(activity.getWindow().getDecorView());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // The row's white background spans the list, not just its text.
        assertEquals(list.getWidth(), row.itemView.getWidth());
        assertEquals("Hello", ((TextView) row.itemView.findViewById(R.id.title_tv)).getText().toString());

        TestApp.press(row.itemView.findViewById(R.id.item_rl));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        TextTemplateInfo picked = (TextTemplateInfo) shadowOf(activity).getResultIntent().getSerializableExtra("text_select");
        assertEquals("Hi, this is Alex.", picked.smsContent);
        assertTrue(activity.isFinishing());
    }

    /** SMS template settings, as the virtual number page opens them: a template opens in the editor, Save stores it and the list shows it. */
    @Test
    public void settingsEditATemplateAndListItAgain() {
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        long id = ((Number) ChimeEndpoints.putSmsTemplate(account, "Hello", "Hi, this is Alex.").get("id")).longValue();
        TextTemplateActivity settings = Robolectric.buildActivity(TextTemplateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TextTemplateActivity.class)).setup().get();
        RecyclerView list = (RecyclerView) settings.findViewById(R.id.text_list_rl);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        TestApp.press(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_rl));

        org.robolectric.shadows.ShadowActivity.IntentForResult opened = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(TextTemplateEditActivity.class.getName(), opened.intent.getComponent().getClassName());
        TextTemplateEditActivity editor = Robolectric.buildActivity(TextTemplateEditActivity.class, opened.intent).setup().get();
        android.widget.EditText content = (android.widget.EditText) editor.findViewById(R.id.content_et);
        assertEquals("Hi, this is Alex.", content.getText().toString());
        content.setText("Hi, Alex here. Call me back?");
        java.util.ArrayList<android.view.View> save = new java.util.ArrayList<>();
        editor.getWindow().getDecorView().findViewsWithText(save, editor.getString(R.string.text_save_btn), android.view.View.FIND_VIEWS_WITH_TEXT);
        assertTrue(save.get(0).isEnabled());
        TestApp.press(save.get(0));
        TestApp.waitFor(editor::isFinishing);
        assertEquals("Hi, Alex here. Call me back?", ChimeEndpoints.smsTemplatesOf(account).get(id).get("smsContent"));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        shadowOf(settings).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        TestApp.waitFor(() -> "Hi, Alex here. Call me back?".equals(contentOfFirstRow(list)));
        assertEquals("Hi, Alex here. Call me back?", contentOfFirstRow(list));
    }

    private static String contentOfFirstRow(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.content_tv)).getText().toString();
    }
}
