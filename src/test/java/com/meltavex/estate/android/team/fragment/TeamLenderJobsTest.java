package com.meltavex.estate.android.team.fragment;

import static com.meltavex.estate.android.TestApp.await;
import static com.meltavex.estate.android.TestApp.field;
import static com.meltavex.estate.android.transaction.TransactionJobsTest.fragment;
import static com.meltavex.estate.android.transaction.TransactionJobsTest.shows;
import static com.meltavex.estate.android.transaction.TransactionJobsTest.started;
import static com.meltavex.estate.android.TestApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.team.fragment.TeamAddMemberFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import server.BackendServer;
import server.TransactionEndpoints;

@RunWith(RobolectricTestRunner.class)
public class TeamLenderJobsTest {
    BackendServer backend;
    Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        backend.addAccount(1002, 501, "bea@meltavex.test", BackendServer.md5("x"), "Bea", "Broker");
        TestApp.signIn();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    BackendServer.Account me() {
        return backend.accounts.get(TestApp.ACCOUNT);
    }

    Activity openTeam() {
        TestApp.pressDrawerRow(TestApp.openDesktop(), R.id.rl_more_setting_team_tv);
        return started(app);
    }

    @Test
    public void teamTabListsTeamMembers() {
        // The agent's own row counts the leads assigned to the agent, the untouched ones as new.
        server.PeopleEndpoints.putLead(me(), Map.of("leadId", 9101L, "firstName", "Nia", "lastName", "New"));
        server.PeopleEndpoints.putLead(me(), Map.of("leadId", 9102L, "firstName", "Tom", "lastName", "Touched", "lastTouch", 1L));
        Activity page = openTeam();
        await("the team member row", () -> shows(page, "Bea Broker"));
        await("the agent's lead counts", () -> shows(page, "1 new lead") && shows(page, "2 total leads"));
    }

    /** A member's page, whose Chat opens the chat with the member when both have a texting number. */
    @Test
    public void teamMemberRowOpensDetailWhichOpensChat() {
        me().data.put("virtualNumber", "+13125550100");
        backend.accounts.get("bea@meltavex.test").data.put("virtualNumber", "+13125550101");
        TestApp.signIn();
        Activity page = openTeam();
        await("the team member row", () -> shows(page, "Bea Broker"));
        tap(page, "Bea Broker");
        Activity detail = started(app);
        await("the member's e-mail", () -> shows(detail, "bea@meltavex.test"));
        TestApp.press(detail.findViewById(R.id.communication_chat_btn));
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertNotNull("no chat opened", chat);
        assertEquals("agent1002", chat.getBundleExtra("the_fragment_args").getString("account"));
    }

    /** The team's lender, given two of the agent's three leads (one untouched) on their pages, counts them. */
    @Test
    public void lenderTabListsLendersAndOpensDetail() {
        backend.addAccount(4001, 501, "lou@bank.test", BackendServer.md5("x"), "Lou", "Lender").data.put("lender", true);
        Map<String, Object> lou = Map.of("lenderUserId", 4001L);
        server.PeopleEndpoints.putLead(me(), Map.of("leadId", 9101L, "firstName", "Nia", "lastName", "New")).put("lender", lou);
        server.PeopleEndpoints.putLead(me(), Map.of("leadId", 9102L, "firstName", "Tom", "lastName", "Touched", "lastTouch", 1L)).put("lender", lou);
        server.PeopleEndpoints.putLead(me(), Map.of("leadId", 9103L, "firstName", "Ola", "lastName", "Own"));
        // The team's lender plan arrives with the team resources that sign-in fetches.
        await("the lender plan", () -> com.meltavex.estate.android.core.SettingManager.getInstance().isShowFreeLender());
        Activity page = openTeam();
        // The page is on screen before it can be tapped: its first frame ends the team tab's entry.
        await("the team member row", () -> shows(page, "Bea Broker"));
        TestApp.press(page.getWindow().getDecorView().findViewById(R.id.tab_lender));
        await("the lender row", () -> shows(page, "Lou Lender"));
        await("the lender's lead counts", () -> shows(page, "1 new lead") && shows(page, "2 total leads"));
        tap(page, "Lou Lender");
        Activity detail = started(app);
        await("the lender's e-mail", () -> shows(detail, "lou@bank.test"));
        // The e-mail button opens the editor addressed to the lender.
        TestApp.press(detail.findViewById(R.id.communication_email_btn));
        Activity editor = started(app);
        assertEquals("lou@bank.test", ((EditText) editor.findViewById(R.id.receiverTxt)).getText().toString());
    }

    /** A manager adds a team member with the permissions picked for them; the stand-in keeps the invite. */
    @Test
    public void addsTeamMemberWithChosenPermissions() {
        me().data.put("permissions", new java.util.ArrayList<>(java.util.Arrays.asList("MANAGE_TEAM")));
        TestApp.signIn();
        Activity page = openTeam();
        assertTrue(TestApp.waitFor(() -> shows(page, "Bea Broker")));
        View add = field(fragment(page), "addButton");
        assertEquals(View.VISIBLE, add.getVisibility());
        TestApp.press(add);
        assertTrue(TestApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Activity form = started(app);
        ((EditText) form.findViewById(R.id.first_name_et)).setText("Cleo");
        ((EditText) form.findViewById(R.id.last_name_et)).setText("Closer");
        ((EditText) form.findViewById(R.id.email_et)).setText("cleo@meltavex.test");
        TestApp.press(form.findViewById(R.id.role_ll));
        Intent request = shadowOf(app).peekNextStartedActivity();
        Activity choose = started(app);
        tap(choose, "Manage Team");
        tap(choose, "Delete Lead");
        tap(choose, "Done");
        assertTrue(choose.isFinishing());
        shadowOf(form).receiveResult(request, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        tap(form, "Done");
        assertTrue(TestApp.waitFor(() -> !TransactionEndpoints.invites(backend, me()).isEmpty()));
        Map<String, Object> invite = TransactionEndpoints.invites(backend, me()).get(0);
        assertEquals("cleo@meltavex.test", invite.get("email"));
        assertEquals(java.util.Arrays.asList("MANAGE_TEAM", "ADD_PRIVATE_LEAD", "EXPORT_LEAD"), invite.get("permissions"));
        assertTrue(TestApp.waitFor(form::isFinishing));
    }

    /** With every seat taken the add button leads to the upgrade dialog, not the form. */
    @Test
    public void fullTeamIsAskedToUpgrade() {
        me().data.put("permissions", new java.util.ArrayList<>(java.util.Arrays.asList("MANAGE_TEAM")));
        me().data.put("seats", 2);
        TestApp.signIn();
        Activity page = openTeam();
        assertTrue(TestApp.waitFor(() -> shows(page, "Bea Broker")));
        TestApp.press((View) field(fragment(page), "addButton"));
        assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.meltavex.estate.android.view.UpgradeEmptyDialog));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A manager's team page with Dee Dealer invited and not yet answered; returns the row around her name. */
    View pendingRow(Activity page) {
        assertTrue(TestApp.waitFor(() -> shows(page, "Dee Dealer")));
        View row = TestApp.findText(page.getWindow().getDecorView(), "Dee Dealer");
        while (row.getId() != R.id.member_rl) {
            row = (View) row.getParent();
        }
        return row;
    }

    Activity teamWithPendingInvite(Map<String, Object> invite) {
        me().data.put("permissions", new java.util.ArrayList<>(java.util.Arrays.asList("MANAGE_TEAM")));
        TestApp.signIn();
        invite.put("id", 9001L);
        invite.put("firstName", "Dee");
        invite.put("lastName", "Dealer");
        invite.put("email", "dee@meltavex.test");
        invite.put("status", 1);
        TransactionEndpoints.invites(backend, me()).add(invite);
        return openTeam();
    }

    @Test
    public void invitesPendingMemberAgain() {
        Map<String, Object> invite = new LinkedHashMap<>();
        Activity page = teamWithPendingInvite(invite);
        TestApp.press(pendingRow(page).findViewById(R.id.invite_btn));
        // The stand-in counts the mail before it answers; the toast comes with the answer.
        assertTrue(TestApp.waitFor(() -> Integer.valueOf(2).equals(invite.get("sent"))
                && org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null));
        assertEquals(1, TransactionEndpoints.invites(backend, me()).size());
        assertEquals(app.getString(R.string.team_invite_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletesPendingMemberByLongPress() {
        Activity page = teamWithPendingInvite(new LinkedHashMap<>());
        pendingRow(page).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TestApp.press(dialog.findViewById(R.id.ok));
        assertTrue(TestApp.waitFor(() -> TransactionEndpoints.invites(backend, me()).isEmpty()));
        assertTrue(TestApp.waitFor(() -> !shows(page, "Dee Dealer")));
        assertTrue(shows(page, "Bea Broker"));
    }

    /** Two invites are pending: deleting the upper one, then the one that moved up into its place, removes each from the list. */
    @Test
    public void deletesTwoPendingMembersOneAfterTheOther() {
        Map<String, Object> other = new LinkedHashMap<>();
        other.put("id", 9002L);
        other.put("firstName", "Eve");
        other.put("lastName", "Escrow");
        other.put("email", "eve@meltavex.test");
        other.put("status", 1);
        TransactionEndpoints.invites(backend, me()).add(other);
        Activity page = teamWithPendingInvite(new LinkedHashMap<>());
        assertTrue(TestApp.waitFor(() -> shows(page, "Eve Escrow")));
        View row = TestApp.findText(page.getWindow().getDecorView(), "Eve Escrow");
        while (row.getId() != R.id.member_rl) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        TestApp.press(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        assertTrue(TestApp.waitFor(() -> !shows(page, "Eve Escrow")));
        pendingRow(page).performLongClick();
        TestApp.press(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        assertTrue(TestApp.waitFor(() -> TransactionEndpoints.invites(backend, me()).isEmpty()));
        assertTrue(TestApp.waitFor(() -> !shows(page, "Dee Dealer")));
        assertTrue(shows(page, "Bea Broker"));
    }

    /** The last seat is taken while the form is open: the server refuses the add and the form asks to upgrade. */
    @Test
    public void seatTakenMeanwhileAsksToUpgrade() {
        me().data.put("permissions", new java.util.ArrayList<>(java.util.Arrays.asList("MANAGE_TEAM")));
        me().data.put("seats", 3);
        TestApp.signIn();
        Activity page = openTeam();
        assertTrue(TestApp.waitFor(() -> shows(page, "Bea Broker")));
        TestApp.press((View) field(fragment(page), "addButton"));
        assertTrue(TestApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Activity form = started(app);
        ((EditText) form.findViewById(R.id.first_name_et)).setText("Cleo");
        ((EditText) form.findViewById(R.id.last_name_et)).setText("Closer");
        ((EditText) form.findViewById(R.id.email_et)).setText("cleo@meltavex.test");
        Map<String, Object> other = new LinkedHashMap<>();
        other.put("id", 9002L);
        other.put("email", "dan@meltavex.test");
        TransactionEndpoints.invites(backend, me()).add(other);
        tap(form, "Done");
        assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.meltavex.estate.android.view.UpgradeEmptyDialog));
        assertEquals(1, TransactionEndpoints.invites(backend, me()).size());
        assertTrue(!form.isFinishing());
    }
}
