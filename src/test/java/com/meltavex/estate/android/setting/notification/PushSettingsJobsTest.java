package com.meltavex.estate.android.setting.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.view.View;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.view.SlipButton;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;
import server.MoreEndpoints;

@RunWith(RobolectricTestRunner.class)
public class PushSettingsJobsTest {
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

    /** Settings -> Notifications shows the server's switches; switching one on stores it at the backend and in the settings. */
    @Test
    public void pushSettingsShowAndSwitch() throws Exception {
        MoreEndpoints.pushPermissions(backend.accounts.get(TestApp.ACCOUNT)).put("New Email", false);
        TerminalIAcitvity settings = openNotifications();

        SlipButton newEmail = settings.findViewById(R.id.new_email_switch);
        TestApp.waitFor(() -> !SettingManager.getInstance().isNewEmail());
        assertFalse(SettingManager.getInstance().isNewEmail());
        TestApp.tap(newEmail);
        TestApp.settle();
        TestApp.waitFor(() -> SettingManager.getInstance().isNewEmail());
        assertEquals(Boolean.TRUE, MoreEndpoints.pushPermissions(backend.accounts.get(TestApp.ACCOUNT)).get("New Email"));
        assertTrue(SettingManager.getInstance().isNewEmail());
    }

    /** A finger that lands on a switch and then scrolls the page (its gesture cancelled) leaves the switch and the backend as they were. */
    @Test
    public void cancelledTouchOnSwitchChangesNothing() throws Exception {
        MoreEndpoints.pushPermissions(backend.accounts.get(TestApp.ACCOUNT)).put("New Email", true);
        TerminalIAcitvity settings = openNotifications();
        SlipButton newEmail = settings.findViewById(R.id.new_email_switch);
        TestApp.waitFor(newEmail::isChecked);
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_CANCEL}) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, 5, 5, 0);
            newEmail.dispatchTouchEvent(event);
            event.recycle();
        }
        TestApp.settle();
        assertTrue(newEmail.isChecked());
        assertEquals(Boolean.TRUE, MoreEndpoints.pushPermissions(backend.accounts.get(TestApp.ACCOUNT)).get("New Email"));
        assertTrue(SettingManager.getInstance().isNewEmail());
    }

    /** Allow Push switched off also silences chats: a lead's message then puts nothing in the status bar. */
    @Test
    public void allowPushOffSilencesChatMessages() throws Exception {
        TerminalIAcitvity settings = openNotifications();
        TestApp.waitFor(() -> ((SlipButton) settings.findViewById(R.id.allow_push_switch)).isChecked());
        TestApp.tap(settings.findViewById(R.id.allow_push_switch));
        TestApp.waitFor(() -> !SettingManager.getInstance().isAllNotification());
        IMMessage incoming = MessageBuilder.createTextMessage("lead9302", SessionTypeEnum.P2P, "Hello?");
        incoming.setFromAccount("lead9302");
        NIMClient.getService(MsgService.class).saveMessageToLocal(incoming, true);
        // The chat's status-bar notifications are the SDK's, under its tag.
        assertFalse(java.util.Arrays.stream(app.getSystemService(NotificationManager.class).getActiveNotifications())
                .anyMatch(n -> "nim_message".equals(n.getTag())));
    }

    /** An opportunity type's switch (the account's types by group, below the push switches): switched off, the backend keeps it and the page shows it off when opened again. */
    @Test
    @SuppressWarnings("unchecked")
    public void opportunitySwitchStoredAndShownAgain() throws Exception {
        TerminalIAcitvity settings = openNotifications();
        TestApp.tap(opportunitySwitch(settings, "Saved a listing"));
        java.util.function.Supplier<Object> stored = () -> ((java.util.List<java.util.Map<String, Object>>) MoreEndpoints
                .opportunityPush(backend.accounts.get(TestApp.ACCOUNT)).get(0).get("detailItem")).get(1).get("pushFlag");
        TestApp.waitFor(() -> Boolean.FALSE.equals(stored.get()));
        assertEquals(Boolean.FALSE, stored.get());
        settings.onBackPressed();
        TestApp.frames(settings);
        TestApp.press(settings.findViewById(R.id.notification_text));
        TestApp.frames(settings);
        assertFalse(opportunitySwitch(settings, "Saved a listing").isChecked());
    }

    /** An opportunity type's switch turned off, the server agreeing: its row bound again (scrolled away and back) still shows it off. */
    @Test
    @SuppressWarnings("unchecked")
    public void opportunitySwitchStaysOffWhenItsRowIsBoundAgain() throws Exception {
        TerminalIAcitvity settings = openNotifications();
        TestApp.tap(opportunitySwitch(settings, "Saved a listing"));
        TestApp.waitFor(() -> Boolean.FALSE.equals(((java.util.List<java.util.Map<String, Object>>) MoreEndpoints
                .opportunityPush(backend.accounts.get(TestApp.ACCOUNT)).get(0).get("detailItem")).get(1).get("pushFlag")));
        TestApp.settle();
        ((androidx.recyclerview.widget.RecyclerView) settings.findViewById(R.id.task_opportunity_lv)).getAdapter().notifyDataSetChanged();
        assertFalse(opportunitySwitch(settings, "Saved a listing").isChecked());
    }

    /** The switch on the row that shows this opportunity type, once the page lists it. */
    private static SlipButton opportunitySwitch(TerminalIAcitvity page, String type) {
        View root = page.getWindow().getDecorView();
        TestApp.await("a row showing " + type, () -> {
            TestApp.drawAtPhoneSize(root);
            return TestApp.findText(root, type) != null;
        });
        return ((View) TestApp.findText(root, type).getParent()).findViewById(R.id.notification_setting_item_switch);
    }

    /** Signs in and opens Settings -> Notifications from the desktop's drawer. */
    private TerminalIAcitvity openNotifications() {
        NewDesktopActivity desktop = TestApp.openDesktop();
        TestApp.pressDrawerRow(desktop, R.id.more_setting_settings);
        TerminalIAcitvity settings = Robolectric.buildActivity(TerminalIAcitvity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.frames(settings);
        // The notification page opens on the settings page's own stack.
        TestApp.press(settings.findViewById(R.id.notification_text));
        TestApp.frames(settings);
        return settings;
    }
}
