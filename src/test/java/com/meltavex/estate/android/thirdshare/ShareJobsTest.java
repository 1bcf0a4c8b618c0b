package com.meltavex.estate.android.thirdshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.android.thirdshare.facebook.ShareFBActivity;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.uikit.session.ChatJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    static final String SITE = "https://alex.homes.example/";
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

    /** The drawer's Website row opens the one site in the web page, whose share menu item is tapped. */
    private Intent shareBy(TerminalIAcitvity web, int menuId) {
        View share = ChatJobsTest.viewShowing(web.getWindow().getDecorView(), R.drawable.webview_third_share);
        assertNotNull("no share button", share);
        TestApp.shownOnScreen(share);
        android.graphics.Rect seen = new android.graphics.Rect();
        share.getGlobalVisibleRect(seen);
        assertTrue("Share touches the screen's edge: " + seen, seen.right < 1080);
        TestApp.press(share);
        TestApp.settle();
        ViewGroup row = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.share_viewgroup)).getChildAt(0);
        TestApp.shownOnScreen(row);
        // The channels stand centred in the sheet: as much room left of the first as right of the last.
        assertEquals(row.getChildAt(0).getLeft(), row.getWidth() - row.getChildAt(row.getChildCount() - 1).getRight());
        TestApp.press(ShadowDialog.getLatestDialog().findViewById(menuId));
        TestApp.idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** A site page is shared by system e-mail, Facebook (the share dialog on the page's link) and Twitter (a tweet of it). */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void sitePageSharedByMailFacebookAndTwitter() throws Exception {
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("hasSite", true);
        profile.put("siteUrl", SITE);
        backend.accounts.get(TestApp.ACCOUNT).data.put("profile", profile);
        TerminalIAcitvity web = openFromDrawer(R.id.rl_more_setting_site_tv);

        Intent mail = shareBy(web, R.id.third_share_menu_email_id);
        if (Intent.ACTION_CHOOSER.equals(mail.getAction())) {
            mail = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains(SITE));

        Intent facebook = shareBy(web, R.id.third_share_menu_facebook_id);
        assertEquals(ShareFBActivity.class.getName(), facebook.getComponent().getClassName());
        ShareFBActivity fb = Robolectric.buildActivity(ShareFBActivity.class, facebook).setup().get();
        Intent sharer = shadowOf(fb).getNextStartedActivity();
        assertEquals("www.facebook.com", sharer.getData().getHost());
        assertEquals(SITE, sharer.getData().getQueryParameter("u"));

        Intent tweet = shareBy(web, R.id.third_share_menu_twitter_id);
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertEquals("twitter.com", tweet.getData().getHost());
        assertTrue(tweet.getData().getQueryParameter("text"), tweet.getData().getQueryParameter("text").contains(SITE));
    }

    /** Drawer -> Refer an Agent: the page's share by text sends the agent's own referral link. */
    @Test
    public void referAnAgentTextsTheReferralLink() throws Exception {
        TerminalIAcitvity web = openFromDrawer(R.id.more_setting_refer_tv);

        String sms = shareBy(web, R.id.third_share_menu_text_id).getStringExtra("sms_body");
        Object code = backend.accounts.get(TestApp.ACCOUNT).data.get("referralCode");
        assertNotNull("no referral code asked", code);
        assertTrue(sms, sms.contains("https://ref.example/" + code));
    }

    /** Desktop's Activity tab: a listing the lead viewed opens in the web page, whose share by text goes to the lead and greets the lead. */
    @Test
    @SuppressWarnings("unchecked")
    public void leadsViewedListingTextedToTheLead() throws Exception {
        BackendServer.Account user = backend.accounts.get(TestApp.ACCOUNT);
        Map<String, Object> lead = server.PeopleEndpoints.putLead(user, new java.util.HashMap<>(Map.of("leadId", 71L, "firstName", "Lena", "lastName", "Buyer")));
        ((java.util.List<Object>) lead.get("phoneList")).add(Map.of("phone", "5550101"));
        server.StartEndpoints.addActivity(user, 71, 11, System.currentTimeMillis(), Map.of("propertyAddress", "12 Oak St", "propertyUrl", SITE + "12-oak"));
        NewDesktopActivity desktop = TestApp.openDesktop();
        TestApp.tap(desktop, "Activity");
        TestApp.frames(desktop);
        TestApp.waitFor(() -> TestApp.findText(desktop.getWindow().getDecorView(), "12 Oak St") != null);
        TestApp.tap(desktop, "12 Oak St");
        TerminalIAcitvity web = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.frame(web);
        TestApp.settle();

        Intent sms = shareBy(web, R.id.third_share_menu_text_id);
        assertEquals("smsto:5550101", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith("Hi Lena, "));
    }

    /** Signs in, presses the drawer row from the desktop; answers the web page it opens. */
    private TerminalIAcitvity openFromDrawer(int row) {
        NewDesktopActivity desktop = TestApp.openDesktop();
        TestApp.pressDrawerRow(desktop, row);
        TerminalIAcitvity web = Robolectric.buildActivity(TerminalIAcitvity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.frame(web);
        TestApp.settle();
        return web;
    }
}
