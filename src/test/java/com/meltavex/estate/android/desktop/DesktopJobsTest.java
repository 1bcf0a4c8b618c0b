package com.meltavex.estate.android.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.activities.ActivitiesHomeFragment;
import com.meltavex.estate.android.chime.ChimeFragment;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.people.ui.PeopleFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import server.BackendServer;
import server.MoreEndpoints;

@RunWith(RobolectricTestRunner.class)
public class DesktopJobsTest {
    BackendServer backend;
    Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestApp.endTest();
        System.clearProperty("robolectric.validateReceiverExportFlags");
        backend.stop();
    }

    private NewDesktopActivity openDesktop(Intent intent) {
        NewDesktopActivity desktop = Robolectric.buildActivity(NewDesktopActivity.class, intent).setup().get();
        TestApp.idle();
        return desktop;
    }

    /** After sign-in the desktop shows its five tabs on Chime, the More drawer with the user, and the dialer info check; under Android 14's rule that a receiver of the app's own broadcasts says it is not exported. */
    @Test
    public void desktopShowsTabsAndDrawer() {
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        TestApp.signIn();
        NewDesktopActivity desktop = openDesktop(new Intent(app, NewDesktopActivity.class));
        assertTrue(desktop.getCurrentFragment() instanceof ChimeFragment);
        assertNotNull(desktop.moreTabFragment);
        TextView name = desktop.findViewById(R.id.iv_user_user_info_nick_name);
        assertEquals("Alex Agent", name.getText().toString());
        desktop.selectTab(1, null);
        TestApp.idle();
        assertTrue(desktop.getCurrentFragment() instanceof PeopleFragment);
    }

    /** A company-number user's Chats tab is a root of the desktop: its title bar offers no Back (tapping one stopped the app, as the desktop has no page to go back to). */
    @Test
    public void chatsTabOffersNoBack() {
        backend.accounts.get(TestApp.ACCOUNT).data.put("virtualNumber", "+13125550100");
        NewDesktopActivity desktop = TestApp.openDesktop();
        TestApp.press(desktop.findViewById(R.id.tab_item_chat));
        TestApp.frames(desktop);
        Object titleBar = org.robolectric.util.ReflectionHelpers.getField(desktop.getCurrentFragment(), "titleBar");
        View back = org.robolectric.util.ReflectionHelpers.getField(titleBar, "leftView");
        assertTrue("the Chats tab offers Back", back == null);
    }

    /** An app link for another company instance switches to it first, then opens its page. */
    @Test
    public void deepLinkSwitchesTenantThenOpensTab() throws Exception {
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        MoreEndpoints.addInstance(backend, me, 2002, 602, "Second Realty");
        TestApp.signIn();
        SettingManager.getInstance().setH5SourceUri("appweb://app.example/open?agentUserId=2002&open_type=activities");
        NewDesktopActivity desktop = openDesktop(new Intent(app, NewDesktopActivity.class));
        for (int i = 0; i < 20 && !(desktop.getCurrentFragment() instanceof ActivitiesHomeFragment); i++) {
            TestApp.settle();
        }
        assertEquals(2002, ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId());
        assertTrue(desktop.getCurrentFragment() instanceof ActivitiesHomeFragment);
        assertEquals("", SettingManager.getInstance().getH5SourceUri());
    }

    /** A notification in the foreground routes through the desktop manager to the People tab with its arguments. */
    @Test
    public void notificationOpensTabWithArgs() {
        TestApp.signIn();
        NewDesktopActivity desktop = openDesktop(new Intent(app, NewDesktopActivity.class));
        Bundle args = new Bundle();
        args.putLong("assign_lead_id", 7L);
        DesktopActivityManager.getInstance().openTabWithArgs(desktop, args);
        Intent routed = shadowOf(app).getNextStartedActivity();
        assertEquals(NewDesktopActivity.class.getName(), routed.getComponent().getClassName());
        NewDesktopActivity second = openDesktop(routed);
        assertTrue(second.getCurrentFragment() instanceof PeopleFragment);
        assertEquals(7L, second.getCurrentFragment().arguments.getLong("assign_lead_id"));
    }

    /** When the survey is due, the desktop asks for a score; the choice is stored and the comment step follows. */
    @Test
    public void npsSurveyStoresScore() throws Exception {
        backend.accounts.get(TestApp.ACCOUNT).data.put("npsDue", true);
        TestApp.signIn();
        openDesktop(new Intent(app, NewDesktopActivity.class));
        TestApp.settle();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof NpsFirstDialog);
        assertTrue(first.isShowing());
        TestApp.showsWord(first.findViewById(R.id.ic_close_btn));
        TestApp.press(first.findViewById(R.id.ll_very_likely));
        TestApp.settle();
        assertEquals(10, backend.accounts.get(TestApp.ACCOUNT).data.get("npsScore"));
        assertFalse(first.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof NpsThirdDialog);
    }

    /** A new-lead count change, as the new-leads list announces it, updates the launcher badge with the sum of the unread counts. */
    @Test
    public void launcherBadgeShowsUnreadSum() throws Exception {
        TestApp.signIn();
        NewDesktopActivity desktop = openDesktop(new Intent(app, NewDesktopActivity.class));
        // The Home tab's new-leads card stores its own count once it loads; the counts are set after it.
        TestApp.waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(sent -> "com.meltavex.estate.android.update.newlead.count".equals(sent.getAction())));
        SettingManager.getInstance().setChatUnreadCount(2);
        SettingManager.getInstance().setCommuUnreadCount(1);
        SettingManager.getInstance().setNewLeadUnreadCount(4);
        desktop.sendBroadcast(new Intent("com.meltavex.estate.android.update.newlead.count"));
        TestApp.settle();
        Intent badge = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
                badge = sent;
            }
        }
        assertNotNull(badge);
        assertEquals(7, badge.getIntExtra("badge_count", -1));
        assertEquals(app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
    }

    /** A chat message not yet read marks the desktop's Chat tab (an account with a texting number has it). */
    @Test
    public void unreadChatMarksTheChatTab() throws Exception {
        backend.accounts.get(TestApp.ACCOUNT).data.put("virtualNumber", "+13125550100");
        TestApp.signIn();
        com.netease.nimlib.sdk.msg.model.IMMessage incoming = com.netease.nimlib.sdk.msg.MessageBuilder.createTextMessage(
                "lead9101", com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P, "Can we see it tomorrow?");
        incoming.setFromAccount("lead9101");
        com.netease.nimlib.sdk.NIMClient.getService(com.netease.nimlib.sdk.msg.MsgService.class).saveMessageToLocal(incoming, true);
        NewDesktopActivity desktop = openDesktop(new Intent(app, NewDesktopActivity.class));
        TestApp.frames(desktop);
        View chatTab = (View) TestApp.findText(desktop.getWindow().getDecorView(), "Chat").getParent();
        TestApp.shownOnScreen(chatTab.findViewById(R.id.text_tab_mark));
    }

    /** Without a signed-in user the desktop closes at once; a link of another host is dropped (and cleared) without leaving Chime. */
    @Test
    public void desktopGuardsAndDropsForeignLinks() throws Exception {
        NewDesktopActivity signedOut = Robolectric.buildActivity(NewDesktopActivity.class,
                new Intent(app, NewDesktopActivity.class)).create().get();
        assertTrue(signedOut.isFinishing());

        TestApp.signIn();
        SettingManager.getInstance().setH5SourceUri("appweb://example.org/open?open_type=activities");
        NewDesktopActivity desktop = openDesktop(new Intent(app, NewDesktopActivity.class));
        TestApp.settle();
        assertTrue(desktop.getCurrentFragment() instanceof ChimeFragment);
        assertEquals("", SettingManager.getInstance().getH5SourceUri());
    }

    /** Opening the desktop schedules the 3-hourly log upload alarm for the app's own upload receiver, once. */
    @Test
    public void desktopSchedulesLogUploadAlarm() throws Exception {
        TestApp.signIn();
        openDesktop(new Intent(app, NewDesktopActivity.class));
        openDesktop(new Intent(app, NewDesktopActivity.class));
        android.app.AlarmManager am = (android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        int uploads = 0;
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if ("com.meltavex.estate.android.action_upload_log".equals(fired.getAction())) {
                uploads++;
                assertEquals(java.util.concurrent.TimeUnit.HOURS.toMillis(3), alarm.getIntervalMs());
                assertEquals(1, app.getPackageManager().queryBroadcastReceivers(fired, 0).size());
                assertTrue("Android 12+ refuses a PendingIntent without its mutability", shadowOf(alarm.operation).isImmutable());
            }
        }
        assertEquals(1, uploads);
    }

    /** Signing out stops the log upload and call sync alarms; signing in again and opening the desktop sets both again. */
    @Test
    public void alarmsReturnAfterSigningInAgain() throws Exception {
        TestApp.signIn();
        openDesktop(new Intent(app, NewDesktopActivity.class));
        ModuleProvider.getInstance().getLoginRepo().signOut().blockingAwait();
        TestApp.signIn();
        openDesktop(new Intent(app, NewDesktopActivity.class));
        android.app.AlarmManager am = (android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        java.util.List<String> actions = new java.util.ArrayList<>();
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        assertTrue(actions.toString(), actions.contains("com.meltavex.estate.android.action_upload_log")
                && actions.contains("com.meltavex.estate.android.action_alarm_trigger_sync"));
    }

    /** A message that arrives outside its chat is notified in the status bar; a tap opens the chat entrance (TransActivity), which brings the chat up over the desktop. */
    @Test
    public void chatNotificationOpensTheChat() throws Exception {
        backend.accounts.get(TestApp.ACCOUNT).data.put("virtualNumber", "+13125550100");
        TestApp.signIn();
        openDesktop(new Intent(app, NewDesktopActivity.class));
        TestApp.settle();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the desktop started on its own
        }
        // A lead the backend holds: the IM server knows its chat account's profile.
        server.LeadDetailEndpoints.putLead(backend.accounts.get(TestApp.ACCOUNT), java.util.Map.of("leadId", 9301L, "firstName", "Ann", "lastName", "Lee"));
        IMMessage incoming = MessageBuilder.createTextMessage("lead9301", SessionTypeEnum.P2P, "Is the house still available?");
        incoming.setFromAccount("lead9301");
        NIMClient.getService(MsgService.class).saveMessageToLocal(incoming, true);

        android.app.Notification shown = chatNotification("lead9301");
        assertNotNull("no chat notification", shown);
        assertEquals("Is the house still available?", shadowOf(shown).getContentText().toString());
        assertEquals("Ann Lee", shadowOf(shown).getContentTitle().toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(TransActivity.class.getName(), tap.getComponent().getClassName());

        TransActivity entrance = Robolectric.buildActivity(TransActivity.class, tap).setup().get();
        assertTrue(entrance.isFinishing());
        Intent desktopIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(NewDesktopActivity.class.getName(), desktopIntent.getComponent().getClassName());
        openDesktop(desktopIntent);
        TestApp.settle();
        Intent chatIntent = shadowOf(app).getNextStartedActivity();
        assertNotNull("the chat was not opened", chatIntent);
        android.app.Activity chat = Robolectric.buildActivity(
                Class.forName(chatIntent.getComponent().getClassName()).asSubclass(android.app.Activity.class), chatIntent)
                .setup().get();
        TestApp.frames(chat);
        java.util.List<String> texts = com.meltavex.estate.uikit.session.ChatJobsTest.textsOnceShown(
                chat.getWindow().getDecorView(), "Is the house still available?");
        assertTrue(texts.toString(), texts.contains("Is the house still available?"));
    }

    /**
     * Without a personal or company number, the chat entrance opens the number guide (once) instead of the chat;
     * a second tap while the guide shows (the tap pauses it, as a new activity does) opens no second copy.
     */
    @Test
    public void chatNotificationWithoutNumberOpensGuideOnce() throws Exception {
        TestApp.signIn();
        openDesktop(new Intent(app, NewDesktopActivity.class));
        TestApp.settle();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the desktop started on its own
        }
        NIMClient.getService(UserService.class).saveUserInfo(new NimUserInfo("lead9302", "Ben Ortiz", "", null));
        IMMessage incoming = MessageBuilder.createTextMessage("lead9302", SessionTypeEnum.P2P, "Hello?");
        incoming.setFromAccount("lead9302");
        NIMClient.getService(MsgService.class).saveMessageToLocal(incoming, true);
        Intent tap = shadowOf(chatNotification("lead9302").contentIntent).getSavedIntent();

        Robolectric.buildActivity(TransActivity.class, tap).setup();
        java.util.List<String> opened = new java.util.ArrayList<>();
        Intent next, next0 = null;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            opened.add(String.valueOf(next.getStringExtra("the_show_fragment")));
            next0 = next;
        }
        assertEquals(java.util.Collections.singletonList(VirtualNumberGuideFragment.class.getName()), opened);

        org.robolectric.android.controller.ActivityController<com.meltavex.estate.android.ui.newui.TerminalIAcitvity> guide =
                Robolectric.buildActivity(com.meltavex.estate.android.ui.newui.TerminalIAcitvity.class, next0).setup();
        guide.pause();
        Robolectric.buildActivity(TransActivity.class, tap).setup();
        Intent again = shadowOf(app).getNextStartedActivity();
        guide.stop().destroy();
        assertEquals("a second guide was opened", null, again);
    }

    /**
     * A push tapped after the app has ended: the notification the app's push code posted restarts it through Splash,
     * which opens the desktop; the desktop then opens the push's page (an operate push: its link in the in-app web page).
     */
    @Test
    public void pushTappedInBackgroundOpensItsPageThroughSplash() throws Exception {
        TestApp.signIn();
        Intent message = new Intent(com.google.firebase.messaging.FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        message.putExtra("userId", String.valueOf(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()));
        message.putExtra("pushtype", "8");
        message.putExtra("content", "Spring listings are in");
        message.putExtra("redirectUrl", "https://app.example/promo/spring");
        Robolectric.buildService(com.meltavex.estate.android.fcm.FcmMessageService.class, message).create().startCommand(0, 1);
        android.app.NotificationManager nm = app.getSystemService(android.app.NotificationManager.class);
        android.app.Notification shown = null;
        for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
            if (n.contentIntent != null && "Spring listings are in".equals(String.valueOf(shadowOf(n).getContentText()))) {
                shown = n;
            }
        }
        assertNotNull("the push was not notified", shown);

        // The process has ended since: a new one has no desktop in the foreground.
        java.lang.reflect.Field manager = DesktopActivityManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        shown.contentIntent.send();
        TestApp.idle();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(com.meltavex.estate.android.splash.SplashActivity.class.getName(), splash.getComponent().getClassName());
        Robolectric.buildActivity(com.meltavex.estate.android.splash.SplashActivity.class, splash).setup();
        TestApp.idle();
        Intent desktop = shadowOf(app).getNextStartedActivity();
        assertEquals(NewDesktopActivity.class.getName(), desktop.getComponent().getClassName());
        openDesktop(desktop);
        Intent page = null;
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if (com.meltavex.estate.android.webview.InnerWebViewFragment.class.getName().equals(next.getStringExtra("the_show_fragment"))) {
                page = next;
            }
        }
        assertNotNull("the push's page was not opened", page);
        android.app.Activity web = Robolectric.buildActivity(com.meltavex.estate.android.ui.newui.TerminalIAcitvity.class, page).setup().get();
        TestApp.frame(web);
        android.webkit.WebView view = web.findViewById(R.id.webview);
        assertEquals("https://app.example/promo/spring", shadowOf(view).getLastLoadedUrl());
        // The in-app web page's own setting: pinch zoom (the base web page has it off).
        assertTrue(view.getSettings().getBuiltInZoomControls());
    }

    /** The dialog the desktop showed: OK signs out at the backend and opens sign-in. */
    private void okSignsOut(String title) {
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(TestApp.texts(dialog.getWindow().getDecorView()).toString(),
                TestApp.texts(dialog.getWindow().getDecorView()).contains(title));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the desktop started on its own
        }
        TestApp.press(dialog.findViewById(R.id.ok));
        TestApp.waitFor(() -> backend.sessions.isEmpty() && !ModuleProvider.getInstance().getLoginRepo().isLoggedIn());
        assertTrue(backend.sessions.isEmpty());
        assertFalse(ModuleProvider.getInstance().getLoginRepo().isLoggedIn());
        String last = null;
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            last = next.getComponent() == null ? last : next.getComponent().getClassName();
        }
        assertEquals(com.meltavex.estate.android.login.LoginActivity.class.getName(), last);
    }

    /** The plan of an account with a company contact got smart call lists since sign-in: the desktop says so, and OK signs out to sign in again. */
    @Test
    public void dialerUpgradeDialogSignsOut() {
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        me.data.put("virtualNumber", "+13125550100");
        TestApp.signIn();
        assertFalse(SettingManager.getInstance().isDialerSmartCallEnabled());
        me.data.put("dialerFunctions", new java.util.ArrayList<>(java.util.Arrays.asList("smart_call_list")));
        openDesktop(new Intent(app, NewDesktopActivity.class));
        okSignsOut(app.getString(R.string.dialer_upgrade_up));
    }

    /** The account got a number since sign-in: the desktop says the dialer is activated, and OK signs out to sign in again. */
    @Test
    public void dialerActivatedDialogSignsOut() {
        TestApp.signIn();
        assertFalse(SettingManager.getInstance().hasCompanyContact());
        backend.accounts.get(TestApp.ACCOUNT).data.put("virtualNumber", "+13125550100");
        openDesktop(new Intent(app, NewDesktopActivity.class));
        okSignsOut(app.getString(R.string.dialer_activated));
    }

    /** The status-bar notification of the chat with that account. */
    private android.app.Notification chatNotification(String account) {
        android.app.NotificationManager nm = app.getSystemService(android.app.NotificationManager.class);
        for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
            Intent tap = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
            java.util.List<?> messages = tap == null ? null
                    : (java.util.List<?>) tap.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            if (messages != null && account.equals(((IMMessage) messages.get(0)).getSessionId())) {
                return n;
            }
        }
        return null;
    }

}
