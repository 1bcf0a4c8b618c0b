package com.meltavex.estate.android.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.meltavex.estate.android.TestApp.await;
import static com.meltavex.estate.android.TestApp.field;
import static com.meltavex.estate.android.TestApp.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.TaskDatePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.BackendServer;
import server.TransactionEndpoints;

@RunWith(RobolectricTestRunner.class)
public class TransactionJobsTest {
    BackendServer backend;
    Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signIn();
        app = RuntimeEnvironment.getApplication();
        resetTapGuard();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** ClickUtil keeps its last tap in a static across tests, while each test's clock restarts. */
    public static void resetTapGuard() {
        try {
            java.lang.reflect.Field f = com.meltavex.estate.android.utils.ClickUtil.class.getDeclaredField("lastClickTime");
            f.setAccessible(true);
            f.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    BackendServer.Account account() {
        return backend.accounts.get(TestApp.ACCOUNT);
    }

    /** Builds the activity that the last launch started. */
    public static Activity started(Application app) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Texts of the TextViews shown under a view, after laying it out at a phone's size. */
    public static List<String> texts(View root) {
        TestApp.drawAtPhoneSize(root);
        return TestApp.texts(root);
    }

    public static boolean shows(Activity activity, String text) {
        TestApp.lastShown = texts(activity.getWindow().getDecorView());
        return TestApp.lastShown.contains(text);
    }

    public static BaseFragment fragment(Activity activity) {
        return ((BaseActivity) activity).getCurrentFragment();
    }

    /** Opens the transaction list as a person does: the Home tab's button opens the desktop's drawer, then its Transactions row. */
    public static Activity openList(Application app) {
        com.meltavex.estate.android.desktop.NewDesktopActivity desktop = Robolectric.buildActivity(
                com.meltavex.estate.android.desktop.NewDesktopActivity.class,
                new Intent(app, com.meltavex.estate.android.desktop.NewDesktopActivity.class)).setup().get();
        TestApp.settle();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the desktop started on opening (its permission request)
        }
        TestApp.pressDrawerRow(desktop, R.id.rl_more_setting_transactions_tv);
        return started(app);
    }

    Map<String, Object> newTransaction(String name) {
        return TransactionEndpoints.putTransaction(account(), name, 450000, 0);
    }

    static long id(Map<String, Object> trans) {
        return ((Number) TransactionEndpoints.fields(trans).get("transactionId")).longValue();
    }

    /** A task finish that the server refuses leaves the task's finish flag as it was. */
    @Test
    public void refusedTaskFinishLeavesTheTaskOpen() throws Exception {
        com.meltavex.estate.android.transaction.task.TaskInfo task = new com.meltavex.estate.android.transaction.task.TaskInfo();
        Object reply = org.robolectric.util.ReflectionHelpers.callConstructor(
                Class.forName("com.meltavex.estate.android.transaction.task.TaskFinishStatusResponse"));
        org.robolectric.util.ReflectionHelpers.setField(reply, "task", task);
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(reply, "handleResponse",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "{\"status\":{\"code\":500,\"msg\":\"Server error\"}}"),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(com.meltavex.estate.deprecate.net.INetRequest.class, null));
        assertEquals(false, task.finishFlag);
    }

    @Test
    public void listsTransactionsFromTheDrawer() {
        TransactionEndpoints.putTransaction(account(), "12 Oak Street", 450000, 0);
        Activity list = openList(app);
        await("the transaction row", () -> shows(list, "12 Oak Street"));
    }

    /** 23 transactions: the list holds the first page of 20; a finger scrolling to the list's end brings the other 3. */
    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        for (int i = 1; i <= 23; i++) {
            newTransaction(i + " Birch Lane");
        }
        Activity list = openList(app);
        android.widget.ListView view = list.findViewById(R.id.home_free_listview);
        java.util.function.IntSupplier listed = () -> TestApp.<List<?>>field(
                ((android.widget.HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter(), "transactions").size();
        await("the first page", () -> listed.getAsInt() == 20);
        view.setSelection(view.getCount() - 1);
        await("the next page", () -> listed.getAsInt() == 23);
    }

    /** Opens a transaction's page from its row in the list and taps the given tab. */
    Activity openPage(String name, int tab) {
        Activity list = openList(app);
        await("the transaction row", () -> shows(list, name));
        tap(list, name);
        Activity page = started(app);
        TestApp.press(((ViewGroup) page.findViewById(R.id.navig_tab)).getChildAt(tab));
        TestApp.idle();
        assertEquals(tab, ((androidx.viewpager.widget.ViewPager) page.findViewById(R.id.view_pager)).getCurrentItem());
        return page;
    }

    @Test
    public void opensTransactionPageFromItsRow() {
        Map<String, Object> trans = newTransaction("7 Elm Road");
        Activity list = openList(app);
        await("the transaction row", () -> shows(list, "7 Elm Road"));
        tap(list, "7 Elm Road");
        Activity page = started(app);
        assertTrue(page instanceof TransactionActivity);
        await("the page's price", () -> shows(page, "$450,000"));
        assertTrue(shows(page, "7 Elm Road"));
    }

    @Test
    public void createsTransactionInTwoSteps() {
        CreateTransFirstFragment.launch(app);
        Activity first = started(app);
        BaseFragment addressPage = fragment(first);
        ((TextView) first.findViewById(R.id.address_view)).setText("3 Pine Lane");
        TestApp.press(addressPage.createTitleView(first, null));
        Activity second = started(app);
        ((EditTextAutoAddChar) second.findViewById(R.id.dollar_view)).setText("320000");
        TestApp.press(fragment(second).createTitleView(second, null));
        await("the created transaction", () -> !TransactionEndpoints.transactions(account()).isEmpty());
        Map<String, Object> fields = TransactionEndpoints.fields(TransactionEndpoints.transactions(account()).values().iterator().next());
        assertEquals("3 Pine Lane", fields.get("name"));
        assertEquals(320000L, ((Number) fields.get("salePrice")).longValue());
        await("the new transaction's page", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && TransactionActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Activity page = started(app);
        await("the page's title", () -> shows(page, "3 Pine Lane"));
        // The address page closed: back from the new transaction does not offer to create it again.
        assertTrue("the address page still open", first.isFinishing());
    }

    @Test
    public void documentsTabShowsDocumentsBySection() {
        Map<String, Object> trans = newTransaction("9 Birch Court");
        TransactionEndpoints.putDocument(trans, "Purchase Agreement.pdf", TransactionEndpoints.SECTION_UNASSIGNED);
        Activity page = openPage("9 Birch Court", 0);
        await("the document row", () -> shows(page, "Purchase Agreement.pdf"));
        assertTrue(shows(page, "Unassigned(1)"));
        // The section's name starts right of the list's group arrow, not under it.
        TextView section = TestApp.findText(page.getWindow().getDecorView(), "Unassigned(1)");
        View list = section;
        while (!(list instanceof android.widget.ExpandableListView)) {
            list = (View) list.getParent();
        }
        assertTrue(section.getTotalPaddingLeft() >= (int) field(list, "mIndicatorRight"));
    }

    @Test
    public void documentRowOpensDetailWhichApproves() {
        Map<String, Object> trans = newTransaction("2 Aspen Row");
        TransactionEndpoints.putDocument(trans, "Survey.pdf", TransactionEndpoints.SECTION_UNASSIGNED);
        Map<String, Object> doc = TransactionEndpoints.putDocument(trans, "Inspection Report.jpg", TransactionEndpoints.SECTION_UNASSIGNED);
        doc.put("docType", "image");
        doc.put("url", backend.baseUrl() + "files/report.jpg");
        Activity page = openPage("2 Aspen Row", 0);
        await("the document row", () -> shows(page, "Inspection Report.jpg"));
        tap(page, "Inspection Report.jpg");
        Activity detail = started(app);
        await("the document's title", () -> shows(detail, "Inspection Report"));
        View approve = field(fragment(detail), "approveButton");
        TestApp.press(approve);
        await("the approval stored", () -> Boolean.TRUE.equals(doc.get("approved")));
        assertEquals(TransactionEndpoints.SECTION_APPROVED, doc.get("section"));
        // Back on the page, the approved document names who approved it.
        await("the approved section", () -> shows(page, "Approved(1)"));
        tap(page, "Approved(1)");
        await("the approver", () -> shows(page, "Alex Agent, " + Methods.formatDateUs(System.currentTimeMillis())));
    }

    static android.app.Dialog shownDialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void addsRegisteredUserAsMemberToChatWith() {
        backend.addAccount(1002, 777, "tia@title.test", BackendServer.md5("x"), "Tia", "Title");
        Map<String, Object> trans = newTransaction("6 Willow Street");
        Activity page = openPage("6 Willow Street", 2);
        await("the creator as member", () -> shows(page, "Alex Agent"));
        TestApp.press(page.findViewById(R.id.bottom_btn));
        await("the add dialog", () -> shownDialog() != null);
        tap(shownDialog().getWindow().getDecorView(), app.getString(R.string.add_from_email));
        Activity wizard = started(app);
        BaseFragment main = fragment(wizard);
        android.widget.EditText email = field(field(main, "currentFragment"), "editText");
        email.setText("tia@title.test");
        TestApp.press(wizard.findViewById(R.id.add_member_next_tv));
        await("the registered-user dialog", () -> shownDialog() != null && shownDialog().findViewById(R.id.ok) != null);
        TestApp.press(shownDialog().findViewById(R.id.ok));
        await("the new member stored", () -> TransactionEndpoints.list(trans, "members").size() == 2);
        Map<String, Object> member = TransactionEndpoints.list(trans, "members").get(1);
        assertEquals("Tia", member.get("firstName"));
        assertEquals(1002L, ((Number) member.get("memberUserId")).longValue());
        await("the wizard closing", wizard::isFinishing);
        // The new member's Chat opens the chat with the user.
        await("the new member's row", () -> shows(page, "Tia Title"));
        View row = TestApp.findText(page.getWindow().getDecorView(), "Tia Title");
        while (row.findViewById(R.id.member_list_item_member_chat_iv) == null) {
            row = (View) row.getParent();
        }
        TestApp.press(row.findViewById(R.id.member_list_item_member_chat_iv));
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertNotNull("no chat opened", chat);
        assertEquals("agent1002", chat.getBundleExtra("the_fragment_args").getString("account"));
    }

    /** The user's address added meanwhile from elsewhere: the refused add shows the server's message and leaves the wizard open. */
    @Test
    public void refusedAddOfRegisteredUserKeepsTheWizardOpen() {
        backend.addAccount(1002, 777, "tia@title.test", BackendServer.md5("x"), "Tia", "Title");
        Map<String, Object> trans = newTransaction("7 Willow Street");
        Bundle bundle = new Bundle();
        bundle.putLong("transactionId", id(trans));
        TerminalIAcitvity.launchPage(app, com.meltavex.estate.android.transaction.newmember.ui.MemberAddMemberMainFragment.class, bundle);
        Activity wizard = started(app);
        android.widget.EditText email = field(field(fragment(wizard), "currentFragment"), "editText");
        email.setText("tia@title.test");
        TestApp.press(wizard.findViewById(R.id.add_member_next_tv));
        await("the registered-user dialog", () -> shownDialog() != null && shownDialog().findViewById(R.id.ok) != null);
        addMember(trans, "Tia", "Title", "tia@title.test");
        TestApp.press(shownDialog().findViewById(R.id.ok));
        await("the refusal toast", () -> "This member is already in the transaction.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue("the wizard closed on a refused add", !wizard.isFinishing());
    }

    /** An address already in the transaction is refused before anything is added. */
    @Test
    public void memberAlreadyInTransactionIsNotAddedTwice() {
        Map<String, Object> trans = newTransaction("8 Spruce Hill");
        Bundle bundle = new Bundle();
        bundle.putLong("transactionId", id(trans));
        bundle.putString("transaction_name", "8 Spruce Hill");
        TerminalIAcitvity.launchPage(app, com.meltavex.estate.android.transaction.newmember.ui.MemberAddMemberMainFragment.class, bundle);
        Activity wizard = started(app);
        android.widget.EditText email = field(field(fragment(wizard), "currentFragment"), "editText");
        email.setText(TestApp.ACCOUNT);
        TestApp.press(wizard.findViewById(R.id.add_member_next_tv));
        await("the refusal toast", () -> app.getString(R.string.member_has_already_in_tr).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(1, TransactionEndpoints.list(trans, "members").size());
    }

    /** A new contact through the wizard's name and role pages: the member is stored under the picked role's name (the name its member row shows). */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void newContactAddedWithThePickedRole() {
        Map<String, Object> trans = newTransaction("9 Aspen Court");
        Bundle bundle = new Bundle();
        bundle.putLong("transactionId", id(trans));
        TerminalIAcitvity.launchPage(app, com.meltavex.estate.android.transaction.newmember.ui.MemberAddMemberMainFragment.class, bundle);
        Activity wizard = started(app);
        // Step 1 of 4: the progress bar is filled at its start only.
        View bar = wizard.findViewById(R.id.add_member_prograss_bar);
        assertTrue(TestApp.colourAt(bar, bar.getWidth() / 8, 1) != TestApp.colourAt(bar, bar.getWidth() * 7 / 8, 1));
        BaseFragment main = fragment(wizard);
        String[] typed = {"bo@buyer.test", "Bo", "Brown"};
        for (int page = 0; page < typed.length; page++) {
            TestApp.<android.widget.EditText>field(field(main, "currentFragment"), "editText").setText(typed[page]);
            TestApp.press(wizard.findViewById(R.id.add_member_next_tv));
            int next = page + 1;
            await("page " + next, () -> TestApp.<Integer>field(main, "currentPos") == next);
        }
        TestApp.press(TestApp.<View>field(field(main, "currentFragment"), "roleTv"));
        tap(shownDialog().getWindow().getDecorView(), "Buyer");
        TestApp.press(wizard.findViewById(R.id.add_member_next_tv));
        await("the new member stored", () -> TransactionEndpoints.list(trans, "members").size() == 2);
        assertEquals("Buyer", TransactionEndpoints.list(trans, "members").get(1).get("roleName"));
    }

    /** Taps the right-hand part (R.id.right_layout) of the document row showing this name. */
    static void tapRowRight(Activity page, String name) {
        texts(page.getWindow().getDecorView());
        View view = TestApp.findText(page.getWindow().getDecorView(), name);
        assertNotNull("no row shows " + name, view);
        while (((View) view.getParent()).findViewById(R.id.right_layout) == null) {
            view = (View) view.getParent();
        }
        TestApp.press(((View) view.getParent()).findViewById(R.id.right_layout));
    }

    Map<String, Object> addMember(Map<String, Object> trans, String first, String last, String email) {
        Map<String, Object> member = new java.util.LinkedHashMap<>();
        member.put("id", 5000L + TransactionEndpoints.list(trans, "members").size());
        member.put("memberUserId", 0L);
        member.put("firstName", first);
        member.put("lastName", last);
        member.put("email", email);
        member.put("role", 2);
        member.put("roleName", "Buyer");
        member.put("visible", true);
        TransactionEndpoints.list(trans, "members").add(member);
        return member;
    }

    /**
     * Signers picked before a DocuSign account is linked: the DocuSign sign-in opens, and once signed in the
     * pick is sent again; the document goes out for signing and the agent, one of the signers, gets its signing page.
     */
    @Test
    public void picksSignersForUnassignedDocument() {
        Map<String, Object> trans = newTransaction("1 Poplar Place");
        addMember(trans, "Bo", "Buyer", "bo@buyer.test");
        addMember(trans, "Alex", "Agent", TestApp.ACCOUNT);
        Map<String, Object> doc = TransactionEndpoints.putDocument(trans, "Disclosure.pdf", TransactionEndpoints.SECTION_UNASSIGNED);
        Activity page = openPage("1 Poplar Place", 0);
        await("the document row", () -> shows(page, "Disclosure.pdf"));
        tapRowRight(page, "Disclosure.pdf");
        Activity select = started(app);
        await("the members to pick", () -> shows(select, "Bo Buyer"));
        tap(select, "Bo Buyer");
        tap(select, "Alex Agent");
        TestApp.press((View) field(fragment(select), "okButton"));
        // The starts recorded before (the picker's own) are not the sign-in's.
        org.robolectric.shadows.ShadowActivity.IntentForResult[] started = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        await("the DocuSign sign-in", () -> {
            for (org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(select).getNextStartedActivityForResult();
                    next != null && started[0] == null; next = shadowOf(select).getNextStartedActivityForResult()) {
                started[0] = com.meltavex.estate.android.login.SignLoginFragment.class.getName().equals(next.intent.getStringExtra("the_show_fragment")) ? next : null;
            }
            return started[0] != null;
        });
        org.robolectric.shadows.ShadowActivity.IntentForResult login = started[0];
        shadowOf(app).clearNextStartedActivities();
        Activity signIn = Robolectric.buildActivity(TerminalIAcitvity.class, login.intent).setup().get();
        TestApp.frame(signIn);
        ((android.widget.EditText) signIn.findViewById(R.id.sign_login_name_text)).setText("alex@docusign.test");
        ((android.widget.EditText) signIn.findViewById(R.id.sign_login_password_text)).setText("ds-pass");
        TestApp.press(signIn.findViewById(R.id.sign_login_button));
        await("the sign-in closing", signIn::isFinishing);
        shadowOf(select).receiveResult(login.intent, shadowOf(signIn).getResultCode(), null);
        await("the signers stored", () -> doc.containsKey("signing"));
        assertEquals(TransactionEndpoints.SECTION_NEED_YOUR_SIGN, doc.get("section"));
        assertEquals(2, ((List<?>) ((Map<?, ?>) doc.get("signing")).get("user")).size());
        await("the signing page", () -> shadowOf(app).peekNextStartedActivity() != null);
        String url = started(app).getIntent().getBundleExtra("the_fragment_args").getString("url");
        assertTrue(url, new String(backend.files.get(java.net.URI.create(url).getPath())).contains("Disclosure.pdf"));
    }

    /** The agent signs a document (its detail's Sign); it then waits under Need Your Signature, and the row's Sign opens its signing page. */
    @Test
    public void documentAwaitingYourSignatureOpensItsSigningPage() {
        Map<String, Object> trans = newTransaction("2 Sorrel Street");
        account().data.put("docusignAccount", "alex@docusign.test");
        Map<String, Object> doc = TransactionEndpoints.putDocument(trans, "Lease.pdf", TransactionEndpoints.SECTION_UNASSIGNED);
        DocDetailFragment.launch(app, id(trans), "2 Sorrel Street", ((Number) doc.get("docId")).longValue(), "");
        Activity detail = started(app);
        await("the document's title", () -> shows(detail, "Lease"));
        TestApp.press(detail.findViewById(R.id.sign_btn));
        await("the signing page", () -> shadowOf(app).peekNextStartedActivity() != null);
        shadowOf(app).clearNextStartedActivities();
        Activity page = openPage("2 Sorrel Street", 0);
        await("the document to sign", () -> shows(page, "Need Your Signature(1)") && shows(page, "Lease.pdf"));
        View row = TestApp.findText(page.getWindow().getDecorView(), "Lease.pdf");
        while (((View) row.getParent()).findViewById(R.id.right_icon) == null) {
            row = (View) row.getParent();
        }
        TestApp.showsWord(((View) row.getParent()).findViewById(R.id.right_icon));
        tapRowRight(page, "Lease.pdf");
        assertEquals(doc.get("signUrl"), started(app).getIntent().getBundleExtra("the_fragment_args").getString("url"));
    }

    @Test
    public void showsSigningStatusOfDocument() {
        Map<String, Object> trans = newTransaction("3 Linden Lane");
        Map<String, Object> doc = TransactionEndpoints.putDocument(trans, "Counter Offer.pdf", TransactionEndpoints.SECTION_SIGNING);
        Map<String, Object> signer = new java.util.LinkedHashMap<>();
        signer.put("userId", 0L);
        signer.put("firstName", "Bo");
        signer.put("lastName", "Buyer");
        signer.put("roleName", "Buyer");
        Map<String, Object> signing = new java.util.LinkedHashMap<>();
        signing.put("signStatus", "signing");
        signing.put("num", 1);
        signing.put("user", java.util.Collections.singletonList(signer));
        doc.put("signing", signing);
        Activity page = openPage("3 Linden Lane", 0);
        await("the document row", () -> shows(page, "Counter Offer.pdf"));
        tapRowRight(page, "Counter Offer.pdf");
        Activity status = started(app);
        await("the signer's row", () -> shows(status, "Bo Buyer"));
        assertTrue(shows(status, "Signing"));
    }

    @Test
    public void renamesDocumentFromItsDetail() {
        Map<String, Object> trans = newTransaction("10 Walnut Way");
        Map<String, Object> doc = TransactionEndpoints.putDocument(trans, "Scan 1.jpg", TransactionEndpoints.SECTION_UNASSIGNED);
        doc.put("docType", "image");
        doc.put("url", backend.baseUrl() + "files/scan1.jpg");
        DocDetailFragment.launch(app, id(trans), "10 Walnut Way", ((Number) doc.get("docId")).longValue(), "");
        Activity detail = started(app);
        await("the document's title", () -> shows(detail, "Scan 1"));
        TestApp.press(detail.findViewById(R.id.more_btn));
        await("the more dialog", () -> shownDialog() != null);
        tap(shownDialog().getWindow().getDecorView(), "Rename");
        Activity rename = started(app);
        android.widget.EditText name = rename.findViewById(R.id.transaction_name);
        assertEquals("Scan 1", name.getText().toString());
        name.setText("Appraisal");
        TestApp.press((View) field(fragment(rename), "actionView"));
        await("the new name stored", () -> "Appraisal.jpg".equals(doc.get("docName")));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void tasksTabShowsTasksByDueGroup() {
        Map<String, Object> trans = newTransaction("4 Cedar Way");
        TransactionEndpoints.putTask(trans, "Order inspection", 1);
        Activity page = openPage("4 Cedar Way", 1);
        await("the task row", () -> shows(page, "Order inspection"));
        // The group header (expand arrow, then the title) is one grey band.
        View header = (View) TestApp.findText(page.getWindow().getDecorView(), "Today (1)").getParent().getParent();
        assertEquals(Integer.toHexString(TestApp.colourAt(header, header.getWidth() - 1, 1)), Integer.toHexString(TestApp.colourAt(header, 1, 1)));
        // The chosen tab's mark has the chosen colour; the other tabs' marks share the plain one.
        ViewGroup tabs = page.findViewById(R.id.navig_tab);
        int[] marks = new int[3];
        for (int i = 0; i < 3; i++) {
            marks[i] = TestApp.colourAt(tabs.getChildAt(i).findViewById(R.id.img_tab_icon), 1, 1);
        }
        assertTrue(marks[1] != marks[0] && marks[0] == marks[2]);
    }

    @Test
    public void finishesTaskFromItsMenu() {
        Map<String, Object> trans = newTransaction("11 Hazel Court");
        Map<String, Object> task = TransactionEndpoints.putTask(trans, "Send earnest money", 1);
        Activity page = openPage("11 Hazel Court", 1);
        await("the task row", () -> shows(page, "Send earnest money"));
        TestApp.press(taskAction(page, "Send earnest money", app.getString(R.string.finish_action)));
        await("the task finished", () -> Boolean.TRUE.equals(task.get("finishFlag")));
    }

    @Test
    public void membersTabShowsMembers() {
        Map<String, Object> trans = newTransaction("5 Maple Drive");
        Activity page = openPage("5 Maple Drive", 2);
        await("the creator as member, its owner", () -> shows(page, "Alex Agent") && shows(page, "(Owner)"));
    }

    @Test
    public void memberRowOpensMemberDetailWhichSavesEdits() {
        Map<String, Object> trans = newTransaction("14 Fir Street");
        Map<String, Object> bo = addMember(trans, "Bo", "Buyer", "bo@buyer.test");
        Activity page = openPage("14 Fir Street", 2);
        await("the member row", () -> shows(page, "Bo Buyer"));
        tap(page, "Bo Buyer");
        Activity detail = started(app);
        await("the member's e-mail", () -> "bo@buyer.test".equals(((TextView) detail.findViewById(R.id.member_detail_email_et)).getText().toString()));
        assertEquals("Bo", ((TextView) detail.findViewById(R.id.member_detail_first_name_et)).getText().toString());
        assertEquals("Buyer", ((TextView) detail.findViewById(R.id.member_detail_role_tv)).getText().toString());
        ((TextView) detail.findViewById(R.id.member_detail_company_et)).setText("Bo Homes");
        tap(detail, "Save");
        await("the edit stored", () -> "Bo Homes".equals(bo.get("company")));
        await("the detail closing", detail::isFinishing);
    }

    /** The Tasks tab's header offers the system templates; the picked one puts its tasks on the transaction. */
    @Test
    public void appliesSystemTemplateFromTasksTabHeader() {
        Map<String, Object> trans = newTransaction("31 Aspen Row");
        server.ChimeEndpoints.putTransactionTemplate(account(), "Seller side", 1, "[{\"taskName\":\"Order staging\",\"dateRule\":1,\"assignedRole\":0}]");
        Activity page = openPage("31 Aspen Row", 1);
        tap(page, app.getString(R.string.task_select_template));
        await("the templates to pick", () -> shownDialog() != null);
        tap(shownDialog().getWindow().getDecorView(), "Seller side");
        await("the template's task in the tab", () -> shows(page, "Order staging"));
        // Opened again, the tab's header names the template applied.
        Activity again = openPage("31 Aspen Row", 1);
        await("the template's name in the header", () -> shows(again, "Seller side"));
    }

    @Test
    public void addsTaskFromTasksTab() {
        Map<String, Object> trans = newTransaction("15 Larch Lane");
        Activity page = openPage("15 Larch Lane", 1);
        TestApp.press(page.findViewById(R.id.bottom_btn));
        Activity editor = started(app);
        ((TextView) editor.findViewById(R.id.task_content_edit)).setText("Book the appraiser");
        TestApp.press(TestApp.showsWord(editor.findViewById(R.id.task_finish_icon)));
        await("the task stored", () -> TransactionEndpoints.list(trans, "tasks").size() == 1);
        assertEquals("Book the appraiser", TransactionEndpoints.list(trans, "tasks").get(0).get("content"));
        await("the editor closing", editor::isFinishing);
        await("the new task in the tab", () -> shows(page, "Book the appraiser"));
    }

    @Test
    public void addsDocumentsFromTemplates() {
        Map<String, Object> trans = newTransaction("16 Rowan Road");
        TransactionEndpoints.putDocTemplate(account(), "Purchase", 1, "Offer to Purchase", "Buyer");
        TransactionEndpoints.putDocTemplate(account(), "Listing", 2, "Listing Agreement", "Seller");
        Activity page = openPage("16 Rowan Road", 0);
        TestApp.press(page.findViewById(R.id.bottom_btn));
        await("the add dialog", () -> shownDialog() != null);
        tap(shownDialog().getWindow().getDecorView(), "Template");
        Activity kinds = started(app);
        await("the template kinds", () -> shows(kinds, "Purchase"));
        tap(kinds, "Purchase");
        Activity templates = started(app);
        await("the kind's templates", () -> shows(templates, "Offer to Purchase"));
        assertTrue(!shows(templates, "Listing Agreement"));
        tap(templates, "Offer to Purchase");
        TestApp.press(templates.findViewById(R.id.buy_doc_templete_ok_btn));
        await("the document added", () -> TransactionEndpoints.list(trans, "docs").size() == 1);
        assertEquals("Offer to Purchase", TransactionEndpoints.list(trans, "docs").get(0).get("docName"));
        await("the template page closing", templates::isFinishing);
    }

    /** The page is left and come back to twice (editor opened twice): the tasks tab keeps listening for new tasks. */
    @Test
    public void tasksTabSurvivesSecondPauseAndShowsNewTask() {
        Map<String, Object> trans = newTransaction("17 Alder Court");
        Activity list = openList(app);
        await("the transaction row", () -> shows(list, "17 Alder Court"));
        tap(list, "17 Alder Court");
        Intent intent = shadowOf(app).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<TransactionActivity> controller =
                Robolectric.buildActivity(TransactionActivity.class, intent).setup();
        Activity page = controller.get();
        TestApp.press(((ViewGroup) page.findViewById(R.id.navig_tab)).getChildAt(1));
        TestApp.idle();
        controller.pause().resume();
        controller.pause();
        TestApp.press(page.findViewById(R.id.bottom_btn));
        Activity editor = started(app);
        ((TextView) editor.findViewById(R.id.task_content_edit)).setText("Call the lender");
        TestApp.press(editor.findViewById(R.id.task_finish_icon));
        await("the task stored", () -> TransactionEndpoints.list(trans, "tasks").size() == 1);
        controller.resume();
        await("the new task in the tab", () -> shows(page, "Call the lender"));
    }

    @Test
    public void editsTaskFromItsMenu() {
        Map<String, Object> trans = newTransaction("18 Sycamore Street");
        Map<String, Object> task = TransactionEndpoints.putTask(trans, "Order title search", 1);
        Activity page = openPage("18 Sycamore Street", 1);
        await("the task row", () -> shows(page, "Order title search"));
        TestApp.press(taskAction(page, "Order title search", app.getString(R.string.edit_action)));
        Activity editor = started(app);
        TextView content = editor.findViewById(R.id.task_content_edit);
        assertEquals("Order title search", content.getText().toString());
        content.setText("Order title search and insurance");
        TestApp.press(editor.findViewById(R.id.task_finish_icon));
        await("the task edited", () -> "Order title search and insurance".equals(task.get("content")));
        await("the editor closing", editor::isFinishing);
        await("the edited task in the tab", () -> shows(page, "Order title search and insurance"));
    }

    /** The detail's More menu item, as a finger taps it. */
    static void moreMenu(Activity detail, String item) {
        TestApp.press(detail.findViewById(R.id.more_btn));
        await("the more dialog", () -> shownDialog() != null);
        tap(shownDialog().getWindow().getDecorView(), item);
    }

    /** An image document of a new transaction at the address, its page opened and Replace pressed: the stored document. */
    Map<String, Object> replacingOffer(String address) {
        Map<String, Object> trans = newTransaction(address);
        Map<String, Object> doc = TransactionEndpoints.putDocument(trans, "Offer.jpg", TransactionEndpoints.SECTION_UNASSIGNED);
        doc.put("docType", "image");
        doc.put("url", backend.baseUrl() + "files/offer.jpg");
        DocDetailFragment.launch(app, id(trans), address, ((Number) doc.get("docId")).longValue(), "");
        Activity detail = started(app);
        await("the document's title", () -> shows(detail, "Offer"));
        moreMenu(detail, "Replace");
        return doc;
    }

    /** The Dropbox chooser answers, and its answer comes back to the page that asked, as the system does. */
    static void answerDropboxChooser(Activity asker) {
        Intent chooserIntent = shadowOf(asker).getNextStartedActivityForResult().intent;
        Activity chooser = Robolectric.buildActivity(com.dropbox.chooser.android.DbxActivity.class, chooserIntent).setup().get();
        shadowOf(asker).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        TestApp.idle();
    }

    @Test
    public void replacesDocumentWithDropboxFile() {
        Map<String, Object> doc = replacingOffer("20 Juniper Lane");
        Activity upload = started(app);
        com.dropbox.chooser.android.DbxActivity.setNextPick("https://dl.dropbox.test/offer-signed.pdf", "Offer signed.pdf", 2048);
        TestApp.press(upload.findViewById(R.id.dropbox_layout));
        answerDropboxChooser(upload);
        Activity rename = started(app);
        android.widget.EditText name = rename.findViewById(R.id.rename_doc);
        name.setText("Offer signed.pdf");
        TestApp.press(rename.findViewById(R.id.upload));
        await("the document replaced", () -> "https://dl.dropbox.test/offer-signed.pdf".equals(doc.get("url")));
        assertEquals("Offer signed.pdf", doc.get("docName"));
        await("the rename page closing", rename::isFinishing);
    }

    /** The upload page (no document to replace) takes a Dropbox pick to its rename page, which adds it as a new document. */
    @Test
    public void uploadPageAddsDropboxFile() {
        Map<String, Object> trans = newTransaction("22 Juniper Lane");
        Bundle args = new Bundle();
        args.putLong("transactionId", id(trans));
        TerminalIAcitvity.launchPage(app, com.meltavex.estate.android.transaction.document.UploadDocFragment.class, args);
        Activity upload = started(app);
        com.dropbox.chooser.android.DbxActivity.setNextPick("https://dl.dropbox.test/inspection.pdf", "Inspection.pdf", 2048);
        TestApp.press(upload.findViewById(R.id.dropbox_layout));
        answerDropboxChooser(upload);
        Activity rename = started(app);
        TestApp.press(rename.findViewById(R.id.upload));
        await("the document added", () -> TransactionEndpoints.list(trans, "docs").size() == 1);
        assertEquals("https://dl.dropbox.test/inspection.pdf", TransactionEndpoints.list(trans, "docs").get(0).get("url"));
    }

    /** A document replaced by a photo from the album shows that photo on its page. */
    @Test
    public void replacesDocumentWithAlbumPhoto() throws Exception {
        Map<String, Object> doc = replacingOffer("21 Juniper Lane");
        Activity upload = started(app);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestApp.press(upload.findViewById(R.id.album_layout));
        galleryPicks(upload, photo(new java.io.File(app.getExternalFilesDir(null), "offer-signed.jpg")));
        Activity publisher = started(app);
        TestApp.idle();
        TestApp.press(publisher.findViewById(R.id.input_publish_done));
        await("the photo stored", () -> String.valueOf(doc.get("url")).startsWith(backend.baseUrl() + "files/docs/"));
    }

    @Test
    public void sharesMemberWithAnotherMember() {
        Map<String, Object> trans = newTransaction("21 Chestnut Row");
        Map<String, Object> bo = addMember(trans, "Bo", "Buyer", "bo@buyer.test");
        Map<String, Object> sue = addMember(trans, "Sue", "Seller", "sue@seller.test");
        Activity page = openPage("21 Chestnut Row", 2);
        await("the member row", () -> shows(page, "Bo Buyer"));
        View row = TestApp.findText(page.getWindow().getDecorView(), "Bo Buyer");
        while (row.findViewById(R.id.member_list_item_member_share_iv) == null) {
            row = (View) row.getParent();
        }
        TestApp.press(row.findViewById(R.id.member_list_item_member_share_iv));
        Activity share = started(app);
        await("the members to share with", () -> shows(share, "Sue Seller"));
        tap(share, "Sue Seller");
        TestApp.press(share.findViewById(R.id.member_share_select_member_ok_button));
        await("the share stored", () -> TransactionEndpoints.sharedWith(bo).contains(sue.get("id")));
        assertEquals(1, TransactionEndpoints.sharedWith(bo).size());
        await("the share page closing", share::isFinishing);
    }

    @Test
    public void templatePreviewFromTaskEditorPutsItsTasksOnTheTransaction() {
        Map<String, Object> trans = newTransaction("22 Hawthorn Hill");
        server.ChimeEndpoints.putTransactionTemplate(account(), "Buyer side", 2,
                "[{\"taskName\":\"Order inspection\",\"dateRule\":1,\"assignedRole\":0},{\"taskName\":\"Book appraisal\",\"dateRule\":2,\"assignedRole\":0}]");
        Activity list = openList(app);
        await("the transaction row", () -> shows(list, "22 Hawthorn Hill"));
        tap(list, "22 Hawthorn Hill");
        org.robolectric.android.controller.ActivityController<TransactionActivity> controller =
                Robolectric.buildActivity(TransactionActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Activity page = controller.get();
        TestApp.press(((ViewGroup) page.findViewById(R.id.navig_tab)).getChildAt(1));
        TestApp.idle();
        TestApp.press(page.findViewById(R.id.bottom_btn));
        controller.pause();
        Activity editor = started(app);
        TestApp.press(editor.findViewById(R.id.select_template_icon));
        Activity templates = started(app);
        await("the template row", () -> shows(templates, "Buyer side"));
        View row = TestApp.findText(templates.getWindow().getDecorView(), "Buyer side");
        while (row.findViewById(R.id.preview_btn) == null) {
            row = (View) row.getParent();
        }
        TestApp.press(row.findViewById(R.id.preview_btn));
        Activity preview = started(app);
        await("the template's tasks", () -> shows(preview, "Order inspection (Other)") && shows(preview, "Book appraisal (Other)"));
        tap(preview, app.getString(R.string.template_use));
        await("the tasks put on the transaction", () -> TransactionEndpoints.list(trans, "tasks").size() == 2);
        await("the preview closing", preview::isFinishing);
        await("the task editor closing", editor::isFinishing);
        // Back on the transaction page.
        controller.resume();
        await("the template's tasks in the tasks tab", () -> shows(page, "Order inspection") && shows(page, "Book appraisal"));
    }

    @Test
    public void documentHistoryShowsWhatWasDoneToIt() {
        Map<String, Object> trans = newTransaction("23 Poplar Place");
        Map<String, Object> doc = TransactionEndpoints.putDocument(trans, "Deed.jpg", TransactionEndpoints.SECTION_UNASSIGNED);
        doc.put("docType", "image");
        doc.put("url", backend.baseUrl() + "files/deed.jpg");
        DocDetailFragment.launch(app, id(trans), "23 Poplar Place", ((Number) doc.get("docId")).longValue(), "");
        Activity detail = started(app);
        await("the document's title", () -> shows(detail, "Deed"));
        TestApp.press((View) field(fragment(detail), "approveButton"));
        await("the approval stored", () -> Boolean.TRUE.equals(doc.get("approved")));
        TestApp.press(detail.findViewById(R.id.more_btn));
        await("the more dialog", () -> shownDialog() != null);
        tap(shownDialog().getWindow().getDecorView(), "History");
        Activity history = started(app);
        await("the history entry", () -> shows(history, "Approved") && shows(history, "Alex Agent"));
        // The agent's role in the transaction.
        assertTrue(shows(history, "Agent"));
    }

    /** The documents tab of the page (the pager's first page). */
    static com.meltavex.estate.android.transaction.document.DocumentFragment documentsTab(Activity page) {
        try {
            java.lang.reflect.Field f = com.meltavex.estate.android.view.parallaxViewPager.ParallaxViewPagerBaseActivity.class.getDeclaredField("pagerAdapter");
            f.setAccessible(true);
            Object adapter = f.get(page);
            return (com.meltavex.estate.android.transaction.document.DocumentFragment)
                    ((com.meltavex.estate.android.view.parallaxViewPager.ParallaxFragmentPagerAdapter) adapter).getFragmentCache().getFragment(0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A page whose documents are all approved, showing the summary that offers to close it. */
    com.meltavex.estate.android.transaction.document.DocumentFragment approvedSummary(Map<String, Object> trans, String name) {
        TransactionEndpoints.putDocument(trans, "Deed.pdf", TransactionEndpoints.SECTION_APPROVED);
        com.meltavex.estate.android.transaction.document.DocumentFragment docs = documentsTab(openPage(name, 0));
        TextView count = field(docs, "docCountView");
        await("the all-approved summary", () -> "1".equals(count.getText().toString()));
        assertNotNull(((View) field(docs, "headerView")).getParent());
        return docs;
    }

    @Test
    public void closesTransactionOnceAllDocumentsAreApproved() {
        Map<String, Object> trans = newTransaction("24 Beech Bend");
        com.meltavex.estate.android.transaction.document.DocumentFragment docs = approvedSummary(trans, "24 Beech Bend");
        TestApp.press((View) field(docs, "closeButton"));
        await("the transaction closed", () -> Boolean.TRUE.equals(TransactionEndpoints.fields(trans).get("closed")));
        await("the page closing", () -> docs.getHostActivity().isFinishing());
    }

    @Test
    public void returnsFromApprovedSummaryToDocumentList() {
        Map<String, Object> trans = newTransaction("25 Olive Row");
        com.meltavex.estate.android.transaction.document.DocumentFragment docs = approvedSummary(trans, "25 Olive Row");
        TestApp.press(((View) field(docs, "headerView")).findViewById(R.id.back_to_list));
        await("the document listed", () -> shows(docs.getHostActivity(), "Deed.pdf"));
        assertEquals(Boolean.TRUE, TransactionEndpoints.fields(trans).get("docsBack"));
        assertTrue(!Boolean.TRUE.equals(TransactionEndpoints.fields(trans).get("closed")));
    }

    @Test
    public void sharesDocumentByEmailFromItsDetail() {
        Map<String, Object> trans = newTransaction("26 Laurel Lane");
        Map<String, Object> doc = TransactionEndpoints.putDocument(trans, "Survey.jpg", TransactionEndpoints.SECTION_UNASSIGNED);
        doc.put("docType", "image");
        doc.put("url", backend.baseUrl() + "files/survey.jpg");
        DocDetailFragment.launch(app, id(trans), "26 Laurel Lane", ((Number) doc.get("docId")).longValue(), "");
        Activity detail = started(app);
        await("the document's title", () -> shows(detail, "Survey"));
        TestApp.press(detail.findViewById(R.id.share_btn));
        await("the share dialog", () -> shownDialog() != null);
        View sheet = shownDialog().getWindow().getDecorView();
        TextView label = TestApp.findText(sheet, "Email");
        View icon = ((View) label.getParent()).findViewById(R.id.share_item_image);
        texts(sheet);
        // The channel's name stands centred under its icon.
        assertEquals(icon.getLeft() + icon.getWidth() / 2f, label.getLeft() + label.getLayout().getLineLeft(0) + label.getLayout().getLineWidth(0) / 2, 2f);
        tap(sheet, "Email");
        Activity share = started(app);
        ((TextView) share.findViewById(R.id.transaction_name)).setText("bo@buyer.test");
        TestApp.press((View) field(fragment(share), "actionView"));
        await("the share stored", () -> java.util.Arrays.asList("bo@buyer.test").equals(doc.get("sharedTo")));
        await("the share page closing", share::isFinishing);
    }

    /** The task row's menu action with this title (the row is tapped open first), showing its word. */
    static View taskAction(Activity page, String task, String action) {
        tap(page, task);
        TestApp.idle();
        texts(page.getWindow().getDecorView());
        View row = TestApp.findText(page.getWindow().getDecorView(), task);
        while (row.findViewById(R.id.menuLayout) == null) {
            row = (View) row.getParent();
        }
        View view = row.findViewWithTag(action);
        assertNotNull("the row's action " + action, view);
        TestApp.idle();
        return TestApp.showsWord(view);
    }

    @Test
    public void assignsTaskToMemberFromItsMenu() {
        Map<String, Object> trans = newTransaction("27 Myrtle Court");
        Map<String, Object> bo = addMember(trans, "Bo", "Buyer", "bo@buyer.test");
        Map<String, Object> task = TransactionEndpoints.putTask(trans, "Wire the deposit", 1);
        Activity page = openPage("27 Myrtle Court", 1);
        await("the task row", () -> shows(page, "Wire the deposit"));
        TestApp.press(taskAction(page, "Wire the deposit", app.getString(R.string.assign_action)));
        await("the members to assign to", () -> shownDialog() != null);
        tap(shownDialog().getWindow().getDecorView(), "Bo Buyer");
        await("the task assigned", () -> bo.get("id").equals(task.get("assignedMemberId")));
        await("the assignee on the row", () -> shows(page, "Bo Buyer"));
    }

    /** Due: the picked day is the task's deadline, and the task moves to its due group. */
    @Test
    public void setsTaskDueDateFromItsMenu() {
        Map<String, Object> trans = newTransaction("31 Linden Lane");
        Map<String, Object> task = TransactionEndpoints.putTask(trans, "Book the movers", 1);
        Activity page = openPage("31 Linden Lane", 1);
        await("the task row", () -> shows(page, "Book the movers"));
        TestApp.press(taskAction(page, "Book the movers", "DueDate"));
        TestApp.idle();
        TaskDatePickerDialog picker = (TaskDatePickerDialog) shownDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        picker.setDate(day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH), day.get(Calendar.YEAR));
        TestApp.press(picker.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE));
        await("the deadline stored", () -> task.containsKey("deadline"));
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(((Number) task.get("deadline")).longValue());
        assertEquals(day.get(Calendar.DAY_OF_YEAR), due.get(Calendar.DAY_OF_YEAR));
        await("the task in its due group", () -> shows(page, "Upcoming (1)") && shows(page, "Book the movers"));
    }

    /** In the task editor, tapping the chosen member again takes the task from it; the Tasks tab shows it. */
    @Test
    public void unassignsTaskInItsEditor() throws Exception {
        Map<String, Object> trans = newTransaction("32 Walnut Walk");
        Map<String, Object> bo = addMember(trans, "Bo", "Buyer", "bo@buyer.test");
        Map<String, Object> task = TransactionEndpoints.putTask(trans, "Wire the deposit", 1);
        TransactionEndpoints.assign(trans, task, (Long) bo.get("id"));
        Activity page = openPage("32 Walnut Walk", 1);
        await("the task row", () -> shows(page, "Bo Buyer"));
        TestApp.press(taskAction(page, "Wire the deposit", app.getString(R.string.edit_action)));
        Activity editor = started(app);
        await("the chosen member", () -> shows(editor, "Bo Buyer"));
        tap(editor, "Buyer");
        assertTrue(shows(editor, app.getString(R.string.task_assign_hint)));
        TestApp.press(editor.findViewById(R.id.task_finish_icon));
        await("the task unassigned", () -> Long.valueOf(0).equals(task.get("assignedMemberId")));
        await("the tab's row unassigned", () -> shows(page, app.getString(R.string.task_no_assign)) && !shows(page, "Bo Buyer"));
    }

    @Test
    public void deletesTaskFromItsMenu() {
        Map<String, Object> trans = newTransaction("28 Cypress Way");
        TransactionEndpoints.putTask(trans, "Cancel the lockbox", 1);
        TransactionEndpoints.putTask(trans, "Order the sign", 1);
        Activity page = openPage("28 Cypress Way", 1);
        await("the task row", () -> shows(page, "Cancel the lockbox"));
        TestApp.press(taskAction(page, "Cancel the lockbox", app.getString(R.string.delete_action)));
        await("the task deleted", () -> TransactionEndpoints.list(trans, "tasks").size() == 1);
        assertEquals("Order the sign", TransactionEndpoints.list(trans, "tasks").get(0).get("content"));
        await("the row gone", () -> !shows(page, "Cancel the lockbox") && shows(page, "Order the sign"));
    }

    @Test
    public void grantsMemberTheDocumentsFromItsDetail() {
        Map<String, Object> trans = newTransaction("29 Holly Hill");
        Map<String, Object> bo = addMember(trans, "Bo", "Buyer", "bo@buyer.test");
        Activity page = openPage("29 Holly Hill", 2);
        await("the member row", () -> shows(page, "Bo Buyer"));
        tap(page, "Bo Buyer");
        Activity detail = started(app);
        await("the member's e-mail", () -> "bo@buyer.test".equals(((TextView) detail.findViewById(R.id.member_detail_email_et)).getText().toString()));
        View docSwitch = detail.findViewById(R.id.member_detail_doc_sp);
        long now = android.os.SystemClock.uptimeMillis();
        docSwitch.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 2, 2, 0));
        docSwitch.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 2, 2, 0));
        await("the right stored", () -> Boolean.TRUE.equals(bo.get("docSwitch")));
        await("the toast", () -> app.getString(R.string.member_detail_turn_on_permission).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(!bo.containsKey("taskSwitch"));
    }

    /** The member removed meanwhile: the refused right turns the switch back off. */
    @Test
    public void refusedDocumentRightTurnsTheSwitchBack() {
        Map<String, Object> trans = newTransaction("30 Holly Hill");
        Map<String, Object> bo = addMember(trans, "Bo", "Buyer", "bo@buyer.test");
        Activity page = openPage("30 Holly Hill", 2);
        await("the member row", () -> shows(page, "Bo Buyer"));
        tap(page, "Bo Buyer");
        Activity detail = started(app);
        await("the member's e-mail", () -> "bo@buyer.test".equals(((TextView) detail.findViewById(R.id.member_detail_email_et)).getText().toString()));
        TransactionEndpoints.list(trans, "members").remove(bo);
        com.meltavex.estate.android.view.SlipButton docSwitch = detail.findViewById(R.id.member_detail_doc_sp);
        long now = android.os.SystemClock.uptimeMillis();
        docSwitch.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 2, 2, 0));
        docSwitch.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 2, 2, 0));
        assertTrue(docSwitch.isChecked());
        await("the refusal toast", () -> "This member does not exist.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        await("the switch back off", () -> !docSwitch.isChecked());
    }

    @Test
    public void addsDocumentFromDropbox() {
        Map<String, Object> trans = newTransaction("30 Elder Lane");
        Activity page = openPage("30 Elder Lane", 0);
        TestApp.press(page.findViewById(R.id.bottom_btn));
        await("the add dialog", () -> shownDialog() != null);
        com.dropbox.chooser.android.DbxActivity.setNextPick("https://dl.dropbox.test/title.pdf", "Title.pdf", 4096);
        tap(shownDialog().getWindow().getDecorView(), "Dropbox");
        answerDropboxChooser(page);
        Intent uploadIntent = shadowOf(app).peekNextStartedActivity();
        Activity upload = started(app);
        ((TextView) upload.findViewById(R.id.rename_doc)).setText("Title commitment.pdf");
        TestApp.press(upload.findViewById(R.id.upload));
        await("the document added", () -> TransactionEndpoints.list(trans, "docs").size() == 1);
        assertEquals("Title commitment.pdf", TransactionEndpoints.list(trans, "docs").get(0).get("docName"));
        assertEquals("https://dl.dropbox.test/title.pdf", TransactionEndpoints.list(trans, "docs").get(0).get("url"));
        await("the upload page closing", upload::isFinishing);
        shadowOf(page).receiveResult(uploadIntent, shadowOf(upload).getResultCode(), null);
        await("the new document listed", () -> shows(page, "Title commitment.pdf"));
    }

    /** The add dialog's Google Drive row opens the Drive picker page (its sign-in needs Play services). */
    @Test
    public void googleDriveRowOpensTheDrivePicker() {
        newTransaction("31 Elder Lane");
        Activity page = openPage("31 Elder Lane", 0);
        TestApp.press(page.findViewById(R.id.bottom_btn));
        await("the add dialog", () -> shownDialog() != null);
        tap(shownDialog().getWindow().getDecorView(), "Google Drive");
        assertEquals(com.meltavex.estate.android.transaction.document.googleDrive.GoogleDrivePickFileActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The template picker (as a task editor opens it), a long press on the template and the menu's item. */
    Activity templateMenu(String template, String item) {
        Bundle bundle = new Bundle();
        bundle.putLong("transactionId", 1);
        bundle.putString("transactionName", "12 Oak St");
        bundle.putInt("actionType", 1);
        TerminalIAcitvity.launchPage(app, com.meltavex.estate.android.templates.SelectTemplateFragment.class, bundle);
        Activity templates = started(app);
        await("the template row", () -> shows(templates, template));
        android.widget.ListView list = templates.findViewById(R.id.template_list);
        View row = TestApp.findText(list, template);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
        tap(shownDialog().getWindow().getDecorView(), item);
        return templates;
    }

    @Test
    public void duplicatesSystemTemplateFromItsMenu() {
        server.ChimeEndpoints.putTransactionTemplate(account(), "Listing", 1, "[{\"taskName\":\"Order photos\",\"dateRule\":1,\"assignedRole\":0}]");
        templateMenu("Listing", "Duplicate");
        Activity name = started(app);
        ((TextView) name.findViewById(R.id.transaction_name)).setText("My photos listing");
        TestApp.press((View) field(fragment(name), "actionView"));
        await("the copy opened to edit", () -> shadowOf(app).peekNextStartedActivity() != null);
        Activity preview = started(app);
        await("the copy's tasks", () -> shows(preview, "Order photos (Other)"));
        assertEquals(2, server.ChimeEndpoints.transactionTemplatesOf(account()).size());
    }

    @Test
    public void renamesTemplateFromItsMenu() {
        long id = server.ChimeEndpoints.putTransactionTemplate(account(), "My listing", 0, "[]");
        Activity templates = templateMenu("My listing", "Rename");
        Intent renameIntent = shadowOf(app).peekNextStartedActivity();
        Activity rename = started(app);
        android.widget.EditText name = rename.findViewById(R.id.transaction_name);
        assertEquals("My listing", name.getText().toString());
        name.setText("Buyer listing");
        TestApp.press((View) field(fragment(rename), "actionView"));
        await("the new name stored", () -> "Buyer listing".equals(server.ChimeEndpoints.transactionTemplatesOf(account()).get(id).get("templateName")));
        await("the rename page closing", rename::isFinishing);
        shadowOf(templates).receiveResult(renameIntent, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        await("the row renamed", () -> shows(templates, "Buyer listing"));
    }

    /** A JPEG photo at this path, as a camera or the device's gallery leaves one. */
    static java.io.File photo(java.io.File file) throws java.io.IOException {
        file.getParentFile().mkdirs();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Answers the gallery the page opened with this photo, as the gallery does (its arguments and the picked list). */
    static void galleryPicks(Activity page, java.io.File photo) {
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(com.meltavex.estate.android.widget.gallery.GalleryActivity.class.getName(), request.intent.getComponent().getClassName());
        ArrayList<com.meltavex.estate.android.photo.model.PhotoInfoModel> picked = new ArrayList<>();
        picked.add(new com.meltavex.estate.android.photo.model.PhotoInfoModel(501, photo.getAbsolutePath()));
        Intent result = new Intent().putExtras(request.intent.getExtras()).putParcelableArrayListExtra("photo_info_list", picked);
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, result);
        TestApp.idle();
    }

    /** The publisher the page opened for its photo: names the document and sends it. */
    void publishAs(String name, Map<String, Object> trans) {
        Activity publisher = started(app);
        assertTrue(publisher instanceof com.meltavex.estate.deprecate.publisher.InputPublisherActivity);
        TestApp.idle();
        ((TextView) publisher.findViewById(R.id.input_editor)).setText(name);
        TestApp.press(publisher.findViewById(R.id.input_publish_done));
        await("the document uploaded", () -> TransactionEndpoints.list(trans, "docs").size() == 1);
        assertEquals(name + ".jpg", TransactionEndpoints.list(trans, "docs").get(0).get("docName"));
        await("the publisher closing", publisher::isFinishing);
    }

    /** The documents tab's add dialog, with the storage and camera permissions the user granted. */
    Activity addDocumentBy(String name, String source) {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.meltavex.estate.android.utils.Methods.class, "lastClickTime", 0L);
        Activity page = openPage(name, 0);
        TestApp.press(page.findViewById(R.id.bottom_btn));
        await("the add dialog", () -> shownDialog() != null);
        tap(shownDialog().getWindow().getDecorView(), source);
        TestApp.idle();
        return page;
    }

    @Test
    public void addsDocumentFromAlbum() throws Exception {
        Map<String, Object> trans = newTransaction("32 Linden Court");
        Activity page = addDocumentBy("32 Linden Court", "Album");
        galleryPicks(page, photo(new java.io.File(app.getExternalFilesDir(null), "receipt.jpg")));
        publishAs("Deposit receipt", trans);
        // The document's page shows the uploaded photo (the placeholder has a drawable:// uri).
        await("the document row", () -> shows(page, "Deposit receipt.jpg"));
        tap(page, "Deposit receipt.jpg");
        Activity detail = started(app);
        android.widget.ImageView image = detail.findViewById(R.id.imageView);
        await("the document's title", () -> shows(detail, "Deposit receipt"));
        await("the uploaded photo", () -> image.getDrawable() instanceof com.meltavex.estate.android.widget.img.recycling.drawable.IRecyclingDrawable
                && String.valueOf(((com.meltavex.estate.android.widget.img.recycling.drawable.IRecyclingDrawable) image.getDrawable()).getUri()).startsWith(backend.baseUrl()));
    }

    @Test
    public void addsDocumentFromCamera() throws Exception {
        Map<String, Object> trans = newTransaction("33 Maple Court");
        Activity page = addDocumentBy("33 Maple Court", "Camera");
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera app writes its shot where it was told to, then answers.
        photo(new java.io.File(((android.net.Uri) camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        TestApp.idle();
        publishAs("Signed offer", trans);
    }

    @Test
    public void setsCoverPhotoOfTransaction() throws Exception {
        Map<String, Object> trans = newTransaction("34 Oak Court");
        org.robolectric.util.ReflectionHelpers.setStaticField(com.meltavex.estate.android.utils.Methods.class, "lastClickTime", 0L);
        Activity page = openPage("34 Oak Court", 0);
        TestApp.press(page.findViewById(R.id.upload_btn));
        galleryPicks(page, photo(new java.io.File(app.getExternalFilesDir(null), "front.jpg")));
        await("the cover stored", () -> !"".equals(TransactionEndpoints.fields(trans).get("coverUrl")));
        String cover = (String) TransactionEndpoints.fields(trans).get("coverUrl");
        assertTrue(cover, cover.startsWith(backend.baseUrl() + "files/chat/") && cover.endsWith("front.jpg"));
        assertTrue(backend.files.get(cover.substring(backend.baseUrl().length() - 1)).length > 0);
        await("the cover shown", () -> page.findViewById(R.id.cover).getVisibility() == View.VISIBLE);
    }

    @Test
    public void emptySourceChartLeadsToTransactionList() {
        newTransaction("35 Pine Court");
        com.meltavex.estate.android.widget.chart.piechart.PieChartFragment.startForSources(app, new ArrayList<>(), 0);
        Activity chart = started(app);
        TestApp.frame(chart);
        TestApp.press(TestApp.findText(chart.getWindow().getDecorView(), "Go to Transactions"));
        Activity list = started(app);
        await("the transaction row", () -> shows(list, "35 Pine Court"));
    }

    @Test
    public void assignsSignersFromDocumentDetail() {
        Map<String, Object> trans = newTransaction("36 Rowan Court");
        addMember(trans, "Bo", "Buyer", "bo@buyer.test");
        // An account with DocuSign linked: the signers are asked to sign.
        account().data.put("docusignAccount", "alex@docusign.test");
        Map<String, Object> doc = TransactionEndpoints.putDocument(trans, "Addendum.jpg", TransactionEndpoints.SECTION_UNASSIGNED);
        doc.put("docType", "image");
        doc.put("url", backend.baseUrl() + "files/addendum.jpg");
        DocDetailFragment.launch(app, id(trans), "36 Rowan Court", ((Number) doc.get("docId")).longValue(), "");
        Activity detail = started(app);
        await("the document's title", () -> shows(detail, "Addendum"));
        View addSigner = detail.findViewById(R.id.add_signer_btn);
        assertEquals(View.VISIBLE, addSigner.getVisibility());
        TestApp.press(addSigner);
        Activity select = started(app);
        await("the members to pick", () -> shows(select, "Bo Buyer"));
        tap(select, "Bo Buyer");
        TestApp.press((View) field(fragment(select), "okButton"));
        await("the signers stored", () -> doc.containsKey("signing"));
        assertEquals("bo@buyer.test", ((Map<?, ?>) ((List<?>) ((Map<?, ?>) doc.get("signing")).get("user")).get(0)).get("email"));
    }
}
