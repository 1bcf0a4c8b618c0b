package com.meltavex.estate.android.people.lead.dripmail.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

import server.BackendServer;
import server.LeadDetailEndpoints;
import server.LeadMoreEndpoints;

@RunWith(RobolectricTestRunner.class)
public class DripMailJobsTest {
    BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signIn();
        LeadDetailJobsTest.putLead(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void addsDripMailToLead() {
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        Map<String, Object> drip = LeadMoreEndpoints.putDripmail(account, "Spring buyers", 0, 3);
        TerminalIAcitvity page = openDripTab("Spring buyers");
        View root = page.getWindow().getDecorView();
        TestApp.tap(root, "Spring buyers");
        TestApp.press(LeadDetailJobsTest.findByText(root, "Done"));
        TestApp.waitFor(page::isFinishing);
        assertEquals(Collections.singletonList(drip.get("id")),
                LeadDetailEndpoints.leads(account).get(LeadDetailJobsTest.LEAD_ID).get("dripmailIds"));
    }

    /** A ticked campaign, scrolled out of sight and back, still shows ticked, as Done will start it. */
    @Test
    public void tickedDripMailStaysTickedAfterScrolling() {
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        for (int i = 1; i <= 30; i++) {
            LeadMoreEndpoints.putDripmail(account, "Campaign " + i, 0, 3);
        }
        TerminalIAcitvity page = openDripTab("Campaign 1");
        View root = page.getWindow().getDecorView();
        TestApp.tap(root, "Campaign 1");
        View row = LeadDetailJobsTest.findByText(root, "Campaign 1");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) row.getParent();
        // The person scrolls to the last campaign and back to the first.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestApp.drawAtPhoneSize(root);
        list.scrollToPosition(0);
        TestApp.drawAtPhoneSize(root);
        View name = LeadDetailJobsTest.findByText(root, "Campaign 1");
        org.junit.Assert.assertTrue(((android.widget.CheckBox) ((View) name.getParent()).findViewById(R.id.select_iv)).isChecked());
    }

    /** The lead page's drip mail tab, as its add sheet opens it (request code 18), once it lists the campaign named. */
    private static TerminalIAcitvity openDripTab(String listed) {
        TerminalIAcitvity leadPage = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        DripTabFragment.startForResult(leadPage, LeadDetailJobsTest.LEAD_ID, 18);
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(leadPage).getNextStartedActivity()).setup().get();
        TestApp.idle();
        TestApp.frame(page);
        View root = page.getWindow().getDecorView();
        // The tab's list loads when its enter animation ends, in a draw pass.
        TestApp.waitFor(() -> {
            TestApp.frame(page);
            return LeadDetailJobsTest.findByText(root, listed) != null;
        });
        return page;
    }

    /** A drip mail's view, as the drip group's mail list opens a tapped mail: the one Close it shows closes it. */
    @Test
    public void dripMailViewClosesByItsClose() {
        TerminalIAcitvity leadPage = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        com.meltavex.estate.android.people.lead.dripmail.model.DripMail mail = new com.meltavex.estate.android.people.lead.dripmail.model.DripMail();
        mail.subject = "Spring listings";
        DripMailViewDialog view = new DripMailViewDialog.Builder(leadPage).setMails(new java.util.ArrayList<>(Collections.singletonList(mail)), 0).build();
        view.show();
        org.junit.Assert.assertFalse("a Close that does nothing", view.findViewById(R.id.close_tv).isShown());
        TestApp.press(view.findViewById(R.id.close_iv));
        org.junit.Assert.assertFalse(view.isShowing());
    }

    /** Opens the lead's smart plan list as the to-dos tab's smart plan row does. */
    private static SmartPlanListActivity openPlans(TerminalIAcitvity leadPage) {
        SmartPlanListActivity.start(leadPage, LeadDetailJobsTest.LEAD_ID, 1, null);
        return Robolectric.buildActivity(SmartPlanListActivity.class, shadowOf(leadPage).getNextStartedActivity()).setup().get();
    }

    /** The plan's menu, by a long press on its row once the row shows this status. */
    private static android.widget.ListView planMenu(SmartPlanListActivity page, String status) {
        View root = page.getWindow().getDecorView();
        TestApp.waitFor(() -> TestApp.findText(root, status) != null);
        View row = TestApp.findText(root, status);
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        TestApp.shownOnScreen(row);
        row.performLongClick();
        return (android.widget.ListView) LeadDetailJobsTest.findByClass(
                org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class, v -> true);
    }

    @Test
    public void pausesAndContinuesSmartPlanFromPlanList() {
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        Map<String, Object> plan = LeadMoreEndpoints.putSmartPlan(account, LeadDetailJobsTest.LEAD_ID, "New buyer follow-up", "Intro email", "Check-in call");
        TerminalIAcitvity leadPage = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        SmartPlanListActivity plans = openPlans(leadPage);
        TestApp.tap(planMenu(plans, "Active - 0/2 completed"), "Pause");
        TestApp.waitFor(() -> TestApp.findText(plans.getWindow().getDecorView(), "Paused - 0/2 completed") != null);
        assertEquals(3, plan.get("state"));
        // Reopened, the paused plan offers Continue.
        TestApp.tap(planMenu(openPlans(leadPage), "Paused - 0/2 completed"), "Continue");
        TestApp.waitFor(() -> Integer.valueOf(1).equals(plan.get("state")));
        assertEquals(1, plan.get("state"));
    }

    @Test
    public void showsPlanStepsFromPlanList() {
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        LeadMoreEndpoints.putSmartPlan(account, LeadDetailJobsTest.LEAD_ID, "New buyer follow-up", "Intro email", "Check-in call");
        TerminalIAcitvity leadPage = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        SmartPlanListActivity.start(leadPage, LeadDetailJobsTest.LEAD_ID, 1, null);
        SmartPlanListActivity list = Robolectric.buildActivity(SmartPlanListActivity.class, shadowOf(leadPage).getNextStartedActivity()).setup().get();
        TestApp.idle();
        TestApp.waitFor(() -> LeadDetailJobsTest.findByText(list.getWindow().getDecorView(), "New buyer follow-up") != null);
        // The row tells the plan is the agent's own.
        org.junit.Assert.assertNotNull(TestApp.findText(list.getWindow().getDecorView(), "My plan"));
        TestApp.tap(list.getWindow().getDecorView(), "New buyer follow-up");
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TestApp.idle();
        View root = page.getWindow().getDecorView();
        TestApp.waitFor(() -> {
            TestApp.frame(page);
            return LeadDetailJobsTest.findByText(root, "Intro email") != null;
        });
        TestApp.frame(page);
        org.junit.Assert.assertNotNull(LeadDetailJobsTest.findByText(root, "Intro email"));
        org.junit.Assert.assertNotNull(LeadDetailJobsTest.findByText(root, "Check-in call"));
        // A step opens its view, which names the step's kind.
        TestApp.tap(root, "Intro email");
        org.junit.Assert.assertNotNull(TestApp.findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Email"));
    }

    @Test
    public void smartPlanTemplatesOfferNoApplyWithoutThePlan() {
        TerminalIAcitvity leadPage = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        // As the lead page's add sheet opens it (request code 17); the stand-in's account has no Smart Plan.
        SmartPlanTemplateFragment.launchForResult(leadPage, LeadDetailJobsTest.LEAD_ID, 1, 17);
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(leadPage).getNextStartedActivity()).setup().get();
        TestApp.frame(page);
        TestApp.settle();
        View root = page.getWindow().getDecorView();
        org.junit.Assert.assertNotNull(page.findViewById(R.id.drip_mail_lv));
        org.junit.Assert.assertNull(LeadDetailJobsTest.findByText(root, "Done"));
    }

    @Test
    // A phone-size window (1080x1920), as TestApp draws: Done stands at the title bar's right end.
    public void smartPlanTemplateTabListsTheTemplatesAndApplyingNeedsThePaidPlan() {
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        // A template of the account that runs for another lead only, and one the lead has.
        LeadMoreEndpoints.putSmartPlan(account, 1L, "Seller nurture", "Market update");
        LeadMoreEndpoints.putSmartPlan(account, LeadDetailJobsTest.LEAD_ID, "New buyer follow-up", "Intro email");
        TerminalIAcitvity leadPage = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        TestApp.press(leadPage.findViewById(R.id.imageBtn_more_action));
        TestApp.press(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_lead_tab_bottom_smart));
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(leadPage).getNextStartedActivityForResult().intent).setup().get();
        TestApp.frames(page);
        View root = page.getWindow().getDecorView();
        // The tab's list loads when its enter animation ends, in a draw pass.
        TestApp.waitFor(() -> {
            TestApp.frame(page);
            return TestApp.findText(root, "Seller nurture") != null;
        });
        // Done is off, and looks it (grey), until a template is ticked.
        android.widget.TextView done = TestApp.findText(root, "Done");
        int off = done.getCurrentTextColor();
        TestApp.tap(root, "Seller nurture");
        assertEquals(true, done.isEnabled());
        org.junit.Assert.assertNotEquals("Done looks the same off and on", off, done.getCurrentTextColor());
        TestApp.press(done);
        String refused = "Smart Plans are part of a paid plan. Upgrade to apply them.";
        TestApp.waitFor(() -> refused.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(refused, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(2, LeadMoreEndpoints.smartPlanApplications(account).size());
    }

    /** The add-lead page's Smart plans row lists the account's plans; the one ticked runs for the new lead. */
    @Test
    public void addLeadPagePicksASmartPlanForTheNewLead() {
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        LeadMoreEndpoints.putSmartPlan(account, 1L, "Seller nurture", "Market update");
        account.data.put("profile", Collections.singletonMap("smartPlanEnabled", true));
        TerminalIAcitvity addPage = com.meltavex.estate.android.people.ui.AddLeadJobsTest.openAddLead();
        ((android.widget.EditText) addPage.findViewById(R.id.add_first_name_text)).setText("Ada");
        TestApp.press(addPage.findViewById(R.id.layout_add_smart_plan));
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(addPage).getNextStartedActivityForResult();
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, started.intent).setup().get();
        View root = page.getWindow().getDecorView();
        TestApp.waitFor(() -> {
            TestApp.frame(page);
            return TestApp.findText(root, "Seller nurture") != null;
        });
        TestApp.tap(root, "Seller nurture");
        TestApp.press(TestApp.findText(root, "Done"));
        shadowOf(addPage).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        TestApp.waitFor(() -> "Seller nurture".contentEquals(((android.widget.TextView) addPage.findViewById(R.id.tv_add_smart_plan)).getText()));
        TestApp.press(com.meltavex.estate.android.people.ui.AddLeadJobsTest.findSave(addPage.getWindow().getDecorView()));
        TestApp.waitFor(addPage::isFinishing);
        assertEquals(2, LeadMoreEndpoints.smartPlanApplications(account).size());
        assertEquals("Seller nurture", LeadMoreEndpoints.smartPlanApplications(account).get(1).get("name"));
    }
}
