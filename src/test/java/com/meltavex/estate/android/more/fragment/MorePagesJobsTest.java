package com.meltavex.estate.android.more.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.meltavex.estate.uikit.NimUIKit;
import com.meltavex.estate.uikit.session.enums.ChatSessionEnum;
import com.netease.nimlib.sdk.NIMClient;

import server.BackendServer;
import server.MoreEndpoints;

@RunWith(RobolectricTestRunner.class)
public class MorePagesJobsTest {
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

    /** The row of a list that shows the text. */
    static View rowShowing(View view, String text) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (group instanceof RecyclerView && TestApp.texts(child).contains(text)) {
                    return child;
                }
                View found = rowShowing(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static List<String> shownOnce(Activity page, String wanted) {
        TestApp.waitFor(() -> {
            View root = page.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return TestApp.texts(root).contains(wanted);
        });
        return TestApp.texts(page.getWindow().getDecorView());
    }

    /** An agent partner's account: the drawer's Agent Partner row lists the partners; a partner's page shows it and its team. */
    @Test
    public void agentPartnersListDetailAndTeam() throws Exception {
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("agentPartner", true);
        me.data.put("profile", profile);
        BackendServer.Account partner = backend.addAccount(3001, 777, "pat@partner.test", me.passwordMd5, "Pat", "Partner");
        backend.addAccount(3002, 777, "max@partner.test", me.passwordMd5, "Max", "Member");
        MoreEndpoints.addAgentPartner(me, partner, 3);
        NewDesktopActivity desktop = TestApp.openDesktop();

        View row = desktop.findViewById(R.id.tv_more_setting_agent_partner);
        assertEquals(View.VISIBLE, row.getVisibility());
        TestApp.pressDrawerRow(desktop, row.getId());
        Activity list = TestApp.nextPage();
        List<String> shown = shownOnce(list, "Pat Partner");
        assertTrue(shown.toString(), shown.contains("Pat Partner"));
        assertTrue(shown.toString(), shown.contains("3 Leads"));

        TestApp.press(rowShowing(list.getWindow().getDecorView(), "Pat Partner"));
        Activity detail = TestApp.nextPage();
        assertEquals("pat@partner.test", ((TextView) detail.findViewById(R.id.tv_email)).getText().toString());
        assertEquals("3", ((TextView) detail.findViewById(R.id.tv_assigned_lead)).getText().toString());

        TestApp.press(detail.findViewById(R.id.tv_view_team_member));
        Activity team = TestApp.nextPage();
        shown = shownOnce(team, "Max Member");
        assertTrue(shown.toString(), shown.contains("Max Member"));
        assertTrue(shown.toString(), !shown.contains("Pat Partner"));
    }

    /** With several sites, the drawer's Website row lists them; a site opens in the web page, whose share menu texts its address. */
    @Test
    public void websitesListOpenAndShareBySms() throws Exception {
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("hasSite", true);
        profile.put("siteUrl", "https://alex.homes.example/");
        List<Map<String, Object>> sites = new ArrayList<>();
        for (String[] site : new String[][]{{"0", "https://alex.homes.example/"}, {"1", "https://alex-idx.homes.example/"}}) {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("siteId", 1 + Integer.parseInt(site[0]));
            s.put("siteType", Integer.parseInt(site[0]));
            s.put("teamId", 501);
            s.put("status", 1);
            s.put("creatorUserId", 1001);
            s.put("siteUrl", site[1]);
            sites.add(s);
        }
        profile.put("siteList", sites);
        me.data.put("profile", profile);
        NewDesktopActivity desktop = TestApp.openDesktop();

        View row = desktop.findViewById(R.id.rl_more_setting_site_tv);
        assertEquals(View.VISIBLE, row.getVisibility());
        TestApp.pressDrawerRow(desktop, row.getId());
        Activity list = TestApp.nextPage();
        List<String> shown = shownOnce(list, "https://alex-idx.homes.example/");
        assertTrue(shown.toString(), shown.contains("https://alex.homes.example/"));
        assertTrue(shown.toString(), shown.contains("https://alex-idx.homes.example/"));

        TestApp.press(rowShowing(list.getWindow().getDecorView(), "https://alex-idx.homes.example/"));
        TerminalIAcitvity web = (TerminalIAcitvity) TestApp.nextPage();
        android.webkit.WebView view = web.findViewById(R.id.webview);
        assertEquals("https://alex-idx.homes.example/", shadowOf(view).getLastLoadedUrl());

        View share = com.meltavex.estate.uikit.session.ChatJobsTest.viewShowing(web.getWindow().getDecorView(),
                R.drawable.webview_third_share);
        assertNotNull("no share button", share);
        TestApp.press(TestApp.showsWord(share));
        TestApp.settle();
        TestApp.press(ShadowDialog.getLatestDialog().findViewById(R.id.third_share_menu_text_id));
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto", sms.getData().getScheme());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("https://alex-idx.homes.example/"));
    }

    /** A web page's script calls into the app through the JsBridge it was given: its "close" event, sent from the bridge's thread, closes the page. */
    @Test
    public void webPageScriptClosesItsPage() throws Exception {
        TestApp.signIn();
        com.meltavex.estate.android.webview.BaseWebViewFragment.openUrl(app, "https://app.example/h5/survey");
        Activity page = TestApp.nextPage();
        android.webkit.WebView view = page.findViewById(R.id.webview);
        assertEquals("https://app.example/h5/survey", shadowOf(view).getLastLoadedUrl());
        com.meltavex.estate.android.utils.JsBridge bridge =
                (com.meltavex.estate.android.utils.JsBridge) shadowOf(view).getJavascriptInterface("JsBridge");
        assertNotNull("no JsBridge", bridge);
        assertTrue(!page.isFinishing());
        Thread script = new Thread(() -> bridge.dispatchEvent("close"));
        script.start();
        script.join();
        TestApp.waitFor(page::isFinishing);
        assertTrue(page.isFinishing());
    }

    /** A web page's image input: the WebView asks for a file, the app opens the chooser, and the photo taken goes back to the page. */
    @Test
    public void webPageFileInputGetsThePhotoTaken() throws Exception {
        TestApp.signIn();
        com.meltavex.estate.android.webview.BaseWebViewFragment.openUrl(app, "https://app.example/h5/survey");
        Activity page = TestApp.nextPage();
        android.webkit.WebView view = page.findViewById(R.id.webview);
        android.net.Uri[][] chosen = {null};
        // As the WebView calls it for <input type="file" accept="image/*">.
        assertTrue(view.getWebChromeClient().onShowFileChooser(view, uris -> chosen[0] = uris, new android.webkit.WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        }));
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The camera took the photo (it answers with no data).
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertNotNull("no file went back to the page", chosen[0]);
        assertTrue(chosen[0][0].toString(), chosen[0][0].getPath().endsWith(".jpg"));
    }

    /** The same image input, a picture picked in a files app (a document with no file path): its content address goes back to the page. */
    @Test
    public void webPageFileInputGetsThePickedDocument() throws Exception {
        TestApp.signIn();
        com.meltavex.estate.android.webview.BaseWebViewFragment.openUrl(app, "https://app.example/h5/survey");
        Activity page = TestApp.nextPage();
        android.webkit.WebView view = page.findViewById(R.id.webview);
        android.net.Uri[][] chosen = {null};
        assertTrue(view.getWebChromeClient().onShowFileChooser(view, uris -> chosen[0] = uris, new android.webkit.WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        }));
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        android.net.Uri picked = android.net.Uri.parse("content://com.android.providers.media.documents/document/image%3A12");
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertNotNull("no file went back to the page", chosen[0]);
        assertEquals(picked, chosen[0][0]);
    }

    private Activity openWelcomeTexts() throws Exception {
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        me.data.put("virtualNumber", "+13125550100");
        NewDesktopActivity desktop = TestApp.openDesktop();
        TestApp.pressDrawerRow(desktop, R.id.rl_more_setting_virtual_number_tv);
        Activity phone = TestApp.nextPage();
        View row = phone.findViewById(R.id.auto_welcome_message_ly);
        assertEquals(View.VISIBLE, row.getVisibility());
        TestApp.press(row);
        return TestApp.nextPage();
    }

    Intent editRequest;

    private Activity fillNewWelcomeText(Activity list) throws Exception {
        View add = com.meltavex.estate.uikit.session.ChatJobsTest.viewShowing(list.getWindow().getDecorView(),
                R.drawable.add_lead_icon_selector);
        assertNotNull("no add button", add);
        TestApp.press(add);
        editRequest = shadowOf(list).peekNextStartedActivityForResult().intent;
        Activity edit = TestApp.nextPage();
        ((EditText) edit.findViewById(R.id.template_name_edit_text)).setText("Weekend hello");
        ((EditText) edit.findViewById(R.id.message_edit_text)).setText("Thanks for reaching out!");
        TestApp.idle();
        return edit;
    }

    private static View button(Activity page, String text) {
        return TestApp.findText(page.getWindow().getDecorView(), text);
    }

    /** Phone -> welcome texts: a new text is saved at the backend and listed. */
    @Test
    public void welcomeTextAddedAndListed() throws Exception {
        backend.accounts.get(TestApp.ACCOUNT).data.put("agreedVirtualNumberTerms", true);
        Activity list = openWelcomeTexts();
        Activity edit = fillNewWelcomeText(list);
        View save = button(edit, "Save");
        assertTrue(save.isEnabled());
        TestApp.press(save);
        TestApp.settle();
        List<Map<String, Object>> stored = MoreEndpoints.welcomeTexts(backend.accounts.get(TestApp.ACCOUNT));
        assertEquals(1, stored.size());
        assertEquals("Weekend hello", stored.get(0).get("smsName"));
        assertEquals(1, stored.get(0).get("status"));
        assertTrue(edit.isFinishing());

        shadowOf(list).receiveResult(editRequest, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        List<String> shown = shownOnce(list, "Weekend hello");
        assertTrue(shown.toString(), shown.contains("Weekend hello"));
    }

    /** Saving the first welcome text without signed terms opens the terms page; agreeing saves it with the terms signed. */
    @Test
    public void termsAgreedBeforeFirstWelcomeText() throws Exception {
        Activity list = openWelcomeTexts();
        Activity edit = fillNewWelcomeText(list);
        TestApp.press(button(edit, "Save"));
        TestApp.settle();
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        assertTrue(MoreEndpoints.welcomeTexts(me).isEmpty());
        TestApp.frames(edit);
        android.webkit.WebView terms = edit.findViewById(R.id.webView_virtual_number_terms_nexmo);
        assertNotNull("no terms page", terms);
        assertEquals("https://app.example/api/dialer-server/virtual-number/privacy", shadowOf(terms).getLastLoadedUrl());
        TestApp.press(edit.findViewById(R.id.virtual_number_terms_nexmo_agree));
        TestApp.settle();
        assertEquals(Boolean.TRUE, me.data.get("agreedVirtualNumberTerms"));
        assertEquals(1, MoreEndpoints.welcomeTexts(me).size());
        assertEquals("Thanks for reaching out!", MoreEndpoints.welcomeTexts(me).get(0).get("smsContent"));
    }

    /** Phone -> welcome texts: a listed text opens in its edit page, whose delete (confirmed) removes it at the backend. */
    @Test
    public void welcomeTextDeleted() throws Exception {
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        Map<String, Object> text = new java.util.concurrent.ConcurrentHashMap<>();
        text.put("id", 7001L);
        text.put("smsName", "Spring hello");
        text.put("smsContent", "Thanks for reaching out!");
        text.put("startTime", 32400000L);
        text.put("endTime", 64800000L);
        text.put("status", 1);
        MoreEndpoints.welcomeTexts(me).add(text);
        Activity list = openWelcomeTexts();
        shownOnce(list, "Spring hello");
        View row = TestApp.findText(list.getWindow().getDecorView(), "Spring hello");
        while (!(row.getParent() instanceof android.widget.AdapterView || row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        TestApp.press(row);
        Activity edit = TestApp.nextPage();
        TestApp.press(edit.findViewById(R.id.delete_tv));
        TestApp.press(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        TestApp.waitFor(edit::isFinishing);
        assertTrue(MoreEndpoints.welcomeTexts(me).isEmpty());
        assertTrue(edit.isFinishing());
    }

    /** Team info's members row lists the group's members by name, sorted. */
    @Test
    public void groupMembersListed() throws Exception {
        TestApp.signIn();
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        backend.addAccount(3077, me.teamId, "zoe@meltavex.test", me.passwordMd5, "Zoe", "Young");
        backend.addAccount(3078, me.teamId, "bea@meltavex.test", me.passwordMd5, "Bea", "Brown");
        String teamId = com.meltavex.estate.uikit.session.ChatJobsTest.createTeam("Listing crew",
                ChatSessionEnum.AGENTS_GROUP, "agent3077", "agent3078");
        NimUIKit.startTeamInfo(app, teamId);
        Activity info = TestApp.nextPage();
        TestApp.press(info.findViewById(R.id.group_member_cell));
        Activity members = TestApp.nextPage();
        List<String> shown = shownOnce(members, "Zoe Young");
        assertTrue(shown.toString(), shown.indexOf("Bea Brown") >= 0 && shown.indexOf("Bea Brown") < shown.indexOf("Zoe Young"));
    }

    /** Settings' IMAP/SMTP switch opens the mail sign-in; once linked the switch shows on, and switching it off unlinks the account at the backend. */
    @Test
    public void imapMailAccountLinkedAndUnlinked() throws Exception {
        NewDesktopActivity desktop = TestApp.openDesktop();
        TestApp.pressDrawerRow(desktop, R.id.more_setting_settings);
        org.robolectric.android.controller.ActivityController<TerminalIAcitvity> settingsController =
                Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity()).setup();
        TerminalIAcitvity settings = settingsController.get();
        TestApp.frames(settings);
        com.meltavex.estate.android.view.SlipButton imap = settings.findViewById(R.id.slip_IMAP_SMTP);
        assertTrue(!imap.isChecked());
        TestApp.tap(imap);
        Activity signIn = TestApp.nextPage();
        ViewGroup form = (ViewGroup) signIn.findViewById(R.id.security_mode_text).getParent();
        String[] values = {"alex@mail.test", "secret", "imap.mail.test", "993", "smtp.mail.test", "465"};
        int next = 0;
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof EditText) {
                ((EditText) form.getChildAt(i)).setText(values[next++]);
            }
        }
        TestApp.idle();
        View login = TestApp.field(
                ((com.meltavex.estate.android.ui.base.BaseActivity) signIn).getCurrentFragment(), "titleView");
        TestApp.press(login);
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        TestApp.waitFor(() -> me.data.get("emailBinding") != null && signIn.isFinishing());
        assertTrue(signIn.isFinishing());
        // Back on the settings page once the sign-in page has closed.
        settingsController.pause().stop().restart().start().resume();
        // The page re-reads the link on entering and again from the refreshed settings.
        TestApp.waitFor(imap::isChecked);
        TestApp.settle();
        assertTrue(imap.isChecked());

        TestApp.tap(imap);
        TestApp.waitFor(() -> me.data.get("emailBinding") == null
                && !com.meltavex.estate.android.core.SettingManager.getInstance().isImapSmtpAuthorized());
        TestApp.idle();
        assertEquals(null, me.data.get("emailBinding"));
        assertTrue(!imap.isChecked());
        assertTrue(!com.meltavex.estate.android.core.SettingManager.getInstance().isImapSmtpAuthorized());
    }

    /** Settings' linked IMAP/SMTP switch, slid by a finger that lets go while it is still on: the account stays linked. */
    @Test
    public void imapSwitchSlidButLeftOnKeepsTheAccount() throws Exception {
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        Map<String, Object> binding = new LinkedHashMap<>();
        binding.put("type", "imap");
        binding.put("email", "alex@mail.test");
        me.data.put("emailBinding", binding);
        NewDesktopActivity desktop = TestApp.openDesktop();
        TestApp.pressDrawerRow(desktop, R.id.more_setting_settings);
        Activity settings = TestApp.nextPage();
        com.meltavex.estate.android.view.SlipButton imap = settings.findViewById(R.id.slip_IMAP_SMTP);
        TestApp.waitFor(imap::isChecked);
        TestApp.shownOnScreen(imap);
        int width = TestApp.<Bitmap>field(imap, "offBackground").getWidth();
        long t = android.os.SystemClock.uptimeMillis();
        imap.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, width * 3 / 4, 2, 0));
        imap.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, width - 1, 2, 0));
        imap.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, width - 1, 2, 0));
        TestApp.settle();
        assertNotNull(me.data.get("emailBinding"));
        assertTrue(imap.isChecked());
        assertTrue(com.meltavex.estate.android.core.SettingManager.getInstance().isImapSmtpAuthorized());
    }

    /** Open houses in edit mode: a row's edit form changes the city and zip at the backend; the list shows the new address. */
    @Test
    public void openHouseEdited() throws Exception {
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        MoreEndpoints.addOpenHouse(me, "12 Elm Street", "Springfield", "IL", "62701");
        NewDesktopActivity desktop = TestApp.openDesktop();
        TestApp.pressDrawerRow(desktop, R.id.rl_more_setting_open_house_tv);
        Activity list = TestApp.nextPage();
        TestApp.press(list.findViewById(R.id.edit_iv));
        TestApp.idle();
        RecyclerView houses = list.findViewById(R.id.open_house_lv);
        TestApp.press(houses.getLayoutManager().findViewByPosition(0).findViewById(R.id.open_house_edit_iv));
        Intent request = shadowOf(list).peekNextStartedActivityForResult().intent;
        Activity edit = TestApp.nextPage();
        assertEquals("12 Elm Street", ((TextView) edit.findViewById(R.id.add_street_address_text)).getText().toString());
        ((EditText) edit.findViewById(R.id.add_zip_code_text)).setText("62704");
        View done = button(edit, "Done");
        assertTrue(done.isEnabled());
        TestApp.press(done);
        TestApp.waitFor(edit::isFinishing);
        Map<String, Object> house = MoreEndpoints.openHouses(me).get(0);
        assertEquals("Springfield", house.get("city"));
        assertEquals("62704", house.get("zipcode"));
        assertEquals("12 Elm Street", house.get("streetAddress"));

        shadowOf(list).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        TestApp.waitFor(() -> {
            View row = houses.getLayoutManager().findViewByPosition(0);
            return row != null && ((TextView) row.findViewById(R.id.open_house_item_whole_address_tx)).getText().toString().contains("62704");
        });
        View row = houses.getLayoutManager().findViewByPosition(0);
        assertTrue(((TextView) row.findViewById(R.id.open_house_item_whole_address_tx)).getText().toString().contains("62704"));
    }

    /** One mail account at a time: with Exchange linked, switching IMAP/SMTP on only asks to disconnect the other first. */
    @Test
    public void secondMailAccountAsksToDisconnectFirst() throws Exception {
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("exchange", "alex@corp.test");
        backend.accounts.get(TestApp.ACCOUNT).data.put("profile", profile);
        NewDesktopActivity desktop = TestApp.openDesktop();
        TestApp.pressDrawerRow(desktop, R.id.more_setting_settings);
        Activity settings = TestApp.nextPage();
        com.meltavex.estate.android.view.SlipButton imap = settings.findViewById(R.id.slip_IMAP_SMTP);
        TestApp.tap(imap);
        TestApp.idle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertTrue(TestApp.texts(ask.getWindow().getDecorView()).contains(app.getString(R.string.dialog_body_disconnect_other_email)));
        TestApp.press(ask.findViewById(R.id.ok));
        assertTrue(!imap.isChecked());
        assertTrue(((com.meltavex.estate.android.view.SlipButton) settings.findViewById(R.id.slip_exchange)).isChecked());
    }

    /** The PDF page opened again while its file still downloads is told when that download ends (here it fails): it stops loading. */
    @Test
    public void pdfPageReopenedWhileItsFileDownloadsStopsLoadingWhenItEnds() throws Exception {
        TestApp.signIn();
        // The downloads' one thread is busy (a slow download) until the page is open again.
        java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
        ((java.util.concurrent.ExecutorService) TestApp.field(com.meltavex.estate.android.chat.DownloadBackgroundManager.getInstance(), "executor"))
                .execute(() -> { try { busy.await(); } catch (InterruptedException e) { } });
        try {
            // A file the stand-in doesn't hold (its download answers 404).
            PdfDocViewFragment.start(app, backend.baseUrl() + "files/gone.pdf", "LAWS ON RECORDING");
            Intent open = shadowOf(app).getNextStartedActivity();
            TerminalIAcitvity first = Robolectric.buildActivity(TerminalIAcitvity.class, open).setup().get();
            TestApp.frame(first);
            first.finish();
            TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, open).setup().get();
            TestApp.frame(page);
            com.meltavex.estate.android.ui.base.fragment.BaseFragment pdf = page.getCurrentFragment();
            assertTrue(pdf.isLoadingVisible());
            busy.countDown();
            TestApp.waitFor(() -> !pdf.isLoadingVisible());
            assertTrue(!pdf.isLoadingVisible());
        } finally {
            busy.countDown();
        }
    }
}
