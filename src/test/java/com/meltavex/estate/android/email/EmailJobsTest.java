package com.meltavex.estate.android.email;

import static com.meltavex.estate.android.TestApp.await;
import static com.meltavex.estate.android.transaction.TransactionJobsTest.shows;
import static com.meltavex.estate.android.transaction.TransactionJobsTest.started;
import static com.meltavex.estate.android.TestApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.transaction.TransactionJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import server.BackendServer;
import server.TransactionEndpoints;

@RunWith(RobolectricTestRunner.class)
public class EmailJobsTest {
    BackendServer backend;
    Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        backend.addAccount(1002, 501, "bea@meltavex.test", BackendServer.md5("x"), "Bea", "Broker");
        TestApp.signIn();
        app = RuntimeEnvironment.getApplication();
        // The device plays the send sound: every sound is a short one here.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
        // The tap guard's last tap, from an earlier test's clock (each test's clock restarts).
        TransactionJobsTest.resetTapGuard();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    List<Map<String, Object>> sent() {
        return TransactionEndpoints.sentEmails(backend.accounts.get(TestApp.ACCOUNT));
    }

    /** The e-mail button of a team member's page opens the editor addressed to the member. */
    Activity composeToTeamMember() {
        TestApp.pressDrawerRow(TestApp.openDesktop(), R.id.rl_more_setting_team_tv);
        Activity team = started(app);
        await("the team member row", () -> shows(team, "Bea Broker"));
        tap(team, "Bea Broker");
        Activity detail = started(app);
        await("the member's e-mail", () -> shows(detail, "bea@meltavex.test"));
        TestApp.press(detail.findViewById(R.id.communication_email_btn));
        Activity editor = started(app);
        TestApp.idle();
        return editor;
    }

    static View sendButton(Activity editor) {
        try {
            java.lang.reflect.Field field = EmailEditFragment.class.getDeclaredField("sendButton");
            field.setAccessible(true);
            return (View) field.get(((BaseActivity) editor).getCurrentFragment());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void composesAndSendsFromTeamMemberPage() {
        Activity editor = composeToTeamMember();
        assertEquals("bea@meltavex.test", ((EditText) editor.findViewById(R.id.receiverTxt)).getText().toString());
        ((EditText) editor.findViewById(R.id.subject_et)).setText("Closing on Friday");
        ((EditText) editor.findViewById(R.id.content_et)).setText("Keys at noon.");
        TestApp.press(sendButton(editor));
        await("the sent mail", () -> !sent().isEmpty());
        Map<String, Object> mail = sent().get(0);
        assertEquals("bea@meltavex.test", mail.get("toAddress"));
        assertEquals("Closing on Friday", mail.get("subject"));
        assertTrue(String.valueOf(mail.get("content")).contains("Keys at noon."));
        await("the editor closing", editor::isFinishing);
    }

    /**
     * Cc and Bcc as a person fills them, two addresses each typed on the phone's keyboard (its comma
     * and semicolon come as text): each field folds into its address line once left, and the mail carries all.
     */
    @Test
    public void sendsCcAndBcc() {
        Activity editor = composeToTeamMember();
        TestApp.press(editor.findViewById(R.id.show_cc_bcc_btn));
        EditText cc = editor.findViewById(R.id.email_edit_text);
        TestApp.press(cc);
        cc.requestFocus();
        type(cc, "june.park@buyer.test,", " omar.lender@bank.test");
        EditText subject = editor.findViewById(R.id.subject_et);
        subject.requestFocus();
        TestApp.idle();
        assertEquals("june.park@buyer.test,omar.lender@bank.test", ((android.widget.TextView) editor.findViewById(R.id.tv_cc_email_address)).getText().toString());
        TestApp.press(editor.findViewById(R.id.ll_bcc_email_hidden));
        type(editor.findViewById(R.id.email_edit_text_bcc), "dave@example.com; erin@example.com");
        subject.requestFocus();
        TestApp.idle();
        assertEquals("dave@example.com,erin@example.com", ((android.widget.TextView) editor.findViewById(R.id.tv_bcc_email_address)).getText().toString());
        subject.setText("Closing on Friday");
        TestApp.press(sendButton(editor));
        await("the sent mail", () -> !sent().isEmpty());
        Map<String, Object> mail = sent().get(0);
        assertEquals("bea@meltavex.test", mail.get("toAddress"));
        assertEquals("june.park@buyer.test,omar.lender@bank.test", mail.get("cc"));
        assertEquals("dave@example.com,erin@example.com", mail.get("bcc"));
    }

    /** Text as the phone's keyboard sends it, through the field's input connection. */
    static void type(EditText field, String... pieces) {
        android.view.inputmethod.InputConnection keyboard = field.onCreateInputConnection(new android.view.inputmethod.EditorInfo());
        for (String piece : pieces) {
            keyboard.commitText(piece, 1);
        }
        TestApp.idle();
    }

    /** A lead document's Share: the editor's body links the document, and the mail sent carries the link. */
    @Test
    public void sharesLeadDocumentByEmail() {
        com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest.putLead(backend);
        Activity page = com.meltavex.estate.android.people.lead.document.LeadDocumentsJobsTest.openPreview("https://files.test/offer.pdf", "offer.pdf");
        TestApp.press(page.findViewById(R.id.lead_detail_doc_bottom_share));
        Activity editor = started(app);
        EditText body = editor.findViewById(R.id.content_et);
        await("the document in the body", () -> body.getText().toString().contains("offer.pdf"));
        ((EditText) editor.findViewById(R.id.receiverTxt)).setText("carol@example.com");
        TestApp.press(sendButton(editor));
        await("the sent mail", () -> !sent().isEmpty());
        assertTrue(String.valueOf(sent().get(0).get("content")).contains("https://files.test/offer.pdf"));
    }

    /** An address that is not one stops the send in the app: nothing reaches the server. */
    @Test
    public void invalidAddressIsNotSent() {
        Activity editor = composeToTeamMember();
        ((EditText) editor.findViewById(R.id.receiverTxt)).setText("bea-at-nowhere");
        ((EditText) editor.findViewById(R.id.subject_et)).setText("Hello");
        ((EditText) editor.findViewById(R.id.content_et)).setText("Body");
        TestApp.press(sendButton(editor));
        TestApp.idle();
        assertTrue(sent().isEmpty());
        assertTrue(!editor.isFinishing());
    }

    Activity openExchangeSignIn() {
        LoginWithExchangeFragment.start(app);
        return started(app);
    }

    @Test
    public void signsInToExchange() {
        Activity page = openExchangeSignIn();
        ((EditText) page.findViewById(R.id.edt_exchange_email)).setText("alex@corp.test");
        ((EditText) page.findViewById(R.id.edt_exchange_password)).setText("secret");
        ((EditText) page.findViewById(R.id.edt_exchange_server)).setText("https://mail.corp.test/EWS/Exchange.asmx");
        View login = TestApp.field(((BaseActivity) page).getCurrentFragment(), "loginButton");
        TestApp.idle();
        TestApp.press(login);
        await("the account bound", () -> backend.accounts.get(TestApp.ACCOUNT).data.get("emailBinding") != null);
        Map<?, ?> binding = (Map<?, ?>) backend.accounts.get(TestApp.ACCOUNT).data.get("emailBinding");
        assertEquals("alex@corp.test", binding.get("email"));
        await("the address kept in the settings",
                () -> "alex@corp.test".equals(com.meltavex.estate.android.core.SettingManager.getInstance().getExchangeAccount()));
    }

    /** The IMAP/SMTP form as the user fills it, top to bottom: address, password, IMAP host and port, SMTP host and port. */
    @Test
    public void signsInWithImapSmtp() {
        LoginWithImapSmtpFragment.start(app);
        Activity page = started(app);
        android.view.ViewGroup form = (android.view.ViewGroup) page.findViewById(R.id.security_mode_text).getParent();
        String[] values = {"alex@mail.test", "secret", "imap.mail.test", "993", "smtp.mail.test", "465"};
        int next = 0;
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof EditText) {
                ((EditText) form.getChildAt(i)).setText(values[next++]);
            }
        }
        assertEquals(values.length, next);
        View login = TestApp.field(((BaseActivity) page).getCurrentFragment(), "titleView");
        assertTrue(login.isEnabled());
        TestApp.idle();
        TestApp.press(login);
        await("the account bound", () -> backend.accounts.get(TestApp.ACCOUNT).data.get("emailBinding") != null);
        Map<?, ?> binding = (Map<?, ?>) backend.accounts.get(TestApp.ACCOUNT).data.get("emailBinding");
        assertEquals("alex@mail.test", binding.get("email"));
        assertEquals("imap.mail.test", binding.get("imapHost"));
        assertEquals(993, binding.get("imapPort"));
        assertEquals("smtp.mail.test", binding.get("smtpHost"));
        assertEquals(465, binding.get("smtpPort"));
        await("the page closing", page::isFinishing);
    }

    /** The account chooser as the drip tab builds it (no account yet, a blank mail): Exchange leads to its sign-in. */
    @Test
    public void chooseAccountLeadsToExchangeSignIn() {
        com.meltavex.estate.android.ui.newui.TerminalIAcitvity.launchPage(app, com.meltavex.estate.android.transaction.TransactionListFragment.class, null);
        Activity host = started(app);
        ChooseEmailDialog dialog = new ChooseEmailDialog.Builder(host).setAccounts(null, null, null)
                .setTemplate(-1, null, null).build();
        dialog.show();
        TestApp.idle();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.connect_your_gmail),
                ((android.widget.TextView) dialog.findViewById(R.id.choose_email_dialog_gmail_tv)).getText().toString());
        TestApp.press(dialog.findViewById(R.id.tv_choose_email_exchange));
        Activity page = started(app);
        assertTrue(((BaseActivity) page).getCurrentFragment() instanceof LoginWithExchangeFragment);
        assertTrue(!dialog.isShowing());
    }

    /** The mail body the thread page's open row shows (after a drawn frame), or null. */
    public static String mailShown(Activity page) {
        TransactionJobsTest.texts(page.getWindow().getDecorView());
        android.webkit.WebView body = page.findViewById(R.id.mail_webview);
        if (body == null || org.robolectric.Shadows.shadowOf(body).getLastLoadDataWithBaseURL() == null) {
            return null;
        }
        return org.robolectric.Shadows.shadowOf(body).getLastLoadDataWithBaseURL().data;
    }

    /** Opens the lead's mail threads, then the "Inspection times" thread, and waits for its mail. */
    private Activity openInspectionThread() {
        LeadEmailCoverageFragment.start(app, 880, "Lena Lead", 3, 1);
        Activity threads = started(app);
        await("the thread row", () -> shows(threads, "Inspection times"));
        tap(threads, "Inspection times");
        Activity thread = started(app);
        await("the thread's mail", () -> mailShown(thread) != null);
        return thread;
    }

    @Test
    public void threadRowOpensItsMails() {
        for (String subject : new String[] {"Offer on Oak Street", "Inspection times"}) {
            Map<String, Object> mail = new java.util.LinkedHashMap<>();
            mail.put("id", (long) sent().size() + 1);
            mail.put("from", TestApp.ACCOUNT);
            mail.put("toAddress", "lena@lead.test");
            mail.put("toLeadIds", "880");
            mail.put("subject", subject);
            mail.put("content", "<p>About " + subject + "</p>");
            mail.put("sendTime", System.currentTimeMillis());
            sent().add(mail);
        }
        Activity thread = openInspectionThread();
        String html = mailShown(thread);
        assertTrue(html, html.contains("About Inspection times"));
        // The title bar names the thread.
        assertTrue(shows(thread, "Inspection times"));
        // Forward shows its word (a placeholder wider than high), not a bare square.
        android.widget.ImageView forward = thread.findViewById(R.id.email_forward_iv);
        TestApp.shownOnScreen(forward);
        assertTrue(forward.getDrawable().getIntrinsicWidth() > forward.getDrawable().getIntrinsicHeight());
        // So does the mail's More (its menu).
        android.widget.ImageView more = (android.widget.ImageView) ((android.view.ViewGroup) thread.findViewById(R.id.more_iv)).getChildAt(0);
        TestApp.shownOnScreen(more);
        assertTrue(more.getDrawable().getIntrinsicWidth() > more.getDrawable().getIntrinsicHeight());
        assertTrue(html, !html.contains("Oak Street"));
        // The newest thread has no previous one; Next opens the lead's older thread.
        assertTrue(!thread.findViewById(R.id.email_preview_right_up_iv).isEnabled());
        TestApp.press(thread.findViewById(R.id.email_preview_right_down_iv));
        await("the older thread's mail", () -> mailShown(thread) != null && mailShown(thread).contains("About Offer on Oak Street"));
    }

    /** A mail with no Cc: its More menu offers Reply and Forward, and Forward hands the mail to a mail app. */
    @Test
    public void moreMenuForwardForwardsTheMail() {
        Map<String, Object> mail = new java.util.LinkedHashMap<>();
        mail.put("id", 1L);
        mail.put("from", TestApp.ACCOUNT);
        mail.put("toAddress", "lena@lead.test");
        mail.put("toLeadIds", "880");
        mail.put("subject", "Inspection times");
        mail.put("content", "<p>About Inspection times</p>");
        mail.put("sendTime", System.currentTimeMillis());
        sent().add(mail);
        Activity thread = openInspectionThread();
        TestApp.press(thread.findViewById(R.id.more_iv));
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        tap(menu.getWindow().getDecorView(), "Forward");
        android.content.Intent forward = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CHOOSER, forward.getAction());
        android.content.Intent mailApp = forward.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("Inspection times ", mailApp.getStringExtra(android.content.Intent.EXTRA_SUBJECT));
    }

    /** An open mail's details that arrive after its row was scrolled off and reused for another mail stay off that row. */
    @Test
    public void lateMailDetailsStayOffTheRowNowShowingAnotherMail() {
        Map<String, Object> mail = new java.util.LinkedHashMap<>(Map.of("id", 1L, "from", TestApp.ACCOUNT, "toAddress", "lena@lead.test",
                "toLeadIds", "880", "subject", "Inspection times", "content", "<p>About Inspection times</p>", "sendTime", System.currentTimeMillis()));
        sent().add(mail);
        Activity thread = openInspectionThread();
        EmailSubjectCoverageAdapter adapter = new EmailSubjectCoverageAdapter((BaseActivity) thread,
                TestApp.field(((BaseActivity) thread).getCurrentFragment(), "publisherView"), 880);
        com.meltavex.estate.android.people.model.Email opened = new com.meltavex.estate.android.people.model.Email();
        opened.queryId = "1";
        opened.open = true;
        List<com.meltavex.estate.android.people.model.Email> mails = new java.util.ArrayList<>(List.of(opened));
        for (String snippet : new String[] {"Keys at noon", "Running late"}) {
            mails.add(new com.meltavex.estate.android.people.model.Email());
            mails.get(mails.size() - 1).snippet = snippet;
        }
        adapter.replaceEmails(mails);
        // The page's list, one row high (after its header): the open mail's row asks for its details, then a fling
        // reuses that row for the third mail.
        com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView list = new com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView(thread);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(thread));
        list.setItemViewCacheSize(0);
        list.setAdapter(adapter);
        list.setLoadingMoreEnabled(false);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 10);
        EmailSubjectCoverageAdapter.ViewHolder row = (EmailSubjectCoverageAdapter.ViewHolder) list.findViewHolderForAdapterPosition(1);
        list.scrollBy(0, 100000);
        assertTrue(row == list.findViewHolderForAdapterPosition(3));
        await("the open mail's details", () -> adapter.emails.get(0) != opened);
        TestApp.idle();
        assertEquals("Running late", row.toView.getText().toString());
    }

    /** With no server entered and none to be found, the page stays and leads the user to the server field. */
    @Test
    public void exchangeWithoutServerAsksForIt() {
        Activity page = openExchangeSignIn();
        ((EditText) page.findViewById(R.id.edt_exchange_email)).setText("alex@unknown.test");
        ((EditText) page.findViewById(R.id.edt_exchange_password)).setText("secret");
        View login = TestApp.field(((BaseActivity) page).getCurrentFragment(), "loginButton");
        TestApp.idle();
        TestApp.press(login);
        await("the server dialog", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!page.isFinishing());
        assertEquals(null, backend.accounts.get(TestApp.ACCOUNT).data.get("emailBinding"));
    }

    @Test
    public void listsLeadEmailThreads() {
        for (String subject : new String[] {"Offer on Oak Street", "Offer on Oak Street", "Inspection times"}) {
            Map<String, Object> mail = new java.util.LinkedHashMap<>();
            mail.put("id", (long) sent().size() + 1);
            mail.put("from", TestApp.ACCOUNT);
            mail.put("toAddress", "lena@lead.test");
            mail.put("toLeadIds", "880");
            mail.put("subject", subject);
            mail.put("content", "<p>About " + subject + "</p>");
            mail.put("sendTime", System.currentTimeMillis());
            sent().add(mail);
        }
        LeadEmailCoverageFragment.start(app, 880, "Lena Lead", 3, 1);
        Activity threads = started(app);
        await("both threads", () -> shows(threads, "Offer on Oak Street") && shows(threads, "Inspection times"));
        assertTrue(shows(threads, "2"));
    }

    /** A template picked for a lead: the mail opens filled in for the lead, to its primary address, and Send sends it. */
    @Test
    public void picksTemplateBeforeWritingToLead() throws Exception {
        Map<String, Object> lena = new java.util.LinkedHashMap<>();
        lena.put("leadId", 880L);
        lena.put("firstName", "Lena");
        lena.put("lastName", "Lead");
        lena.put("email", "lena@lead.test");
        Map<String, Object> lead = server.LeadDetailEndpoints.putLead(backend.accounts.get(TestApp.ACCOUNT), lena);
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> emails = (List<Map<String, Object>>) lead.get("emailList");
        emails.add(new java.util.LinkedHashMap<>(Map.of("email", "lena@lead.test")));
        String[][] templates = {{"Welcome buyer", "0"}, {"Open house follow-up", "1"}};
        for (String[] t : templates) {
            Map<String, Object> template = new java.util.LinkedHashMap<>();
            template.put("id", (long) TransactionEndpoints.emailTemplates(backend.accounts.get(TestApp.ACCOUNT)).size() + 1);
            template.put("name", t[0]);
            template.put("subject", t[0] + ", {first_name}");
            template.put("body", "<p>Hello {first_name}</p>");
            template.put("access", t[1]);
            TransactionEndpoints.emailTemplates(backend.accounts.get(TestApp.ACCOUNT)).add(template);
        }
        // As a person goes: the desktop's People tab, the lead's row, its page's e-mail button.
        com.meltavex.estate.android.desktop.NewDesktopActivity desktop = TestApp.openDesktop();
        TestApp.press(desktop.findViewById(R.id.tab_item_people));
        await("the lead's row", () -> shows(desktop, "Lena Lead"));
        tap(desktop, "Lena Lead");
        Activity leadPage = TestApp.nextPage();
        await("the lead's page", () -> shows(leadPage, "Lena Lead"));
        TestApp.press(leadPage.findViewById(R.id.imageBtn_email));
        Activity picker = TestApp.nextPage();
        assertTrue(picker instanceof EmailTemplateActivity);
        await("a template row", () -> shows(picker, "Welcome buyer"));
        tap(picker, "Welcome buyer");
        Activity editor = TestApp.nextPage();
        EditText subject = editor.findViewById(R.id.subject_et);
        await("the template filled in", () -> "Welcome buyer, Lena".contentEquals(subject.getText()));
        assertTrue(((EditText) editor.findViewById(R.id.content_et)).getText().toString().contains("Hello Lena"));
        // The whole address: the To field has room for it.
        await("the lead's address", () -> "lena@lead.test".contentEquals(((EditText) editor.findViewById(R.id.receiverTxt)).getText()));
        TestApp.press(sendButton(editor));
        await("the sent mail", () -> !sent().isEmpty());
        assertEquals("lena@lead.test", sent().get(0).get("toAddress"));
        assertEquals("Welcome buyer, Lena", sent().get(0).get("subject"));
    }

    /** A mail to a lead offers the account's own address and its linked mail account as senders; the one picked sends it. */
    @Test
    @SuppressWarnings("unchecked")
    public void fromRowOffersOwnAndLinkedAddresses() {
        Map<String, Object> lena = new java.util.LinkedHashMap<>(Map.of("leadId", 880L, "firstName", "Lena"));
        ((List<Object>) server.LeadDetailEndpoints.putLead(backend.accounts.get(TestApp.ACCOUNT), lena).get("emailList")).add(Map.of("email", "lena@lead.test"));
        backend.accounts.get(TestApp.ACCOUNT).data.put("emailBinding", Map.of("type", "exchange", "email", "alex@corp.test"));
        EmailEditFragment.start(app, new String[] {"880"}, new String[] {"lena@lead.test"}, "", "", null, false);
        Activity editor = started(app);
        android.widget.TextView from = editor.findViewById(R.id.tv_from_email);
        await("the sender", () -> from.isShown() && "Alex Agent (agent@meltavex.test)".contentEquals(from.getText()));
        await("the lead's address", () -> ((EditText) editor.findViewById(R.id.receiverTxt)).getText().toString().endsWith("@lead.test"));
        TestApp.press(editor.findViewById(R.id.ll_edit_mail_from_email));
        View choices = org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow().getContentView();
        tap(choices, "alex@corp.test");
        assertEquals("Alex Agent (alex@corp.test)", from.getText().toString());
        ((EditText) editor.findViewById(R.id.subject_et)).setText("Hello");
        TestApp.press(sendButton(editor));
        await("the sent mail", () -> !sent().isEmpty());
        assertEquals("alex@corp.test", sent().get(0).get("from"));
    }

    /** The To chooser names the lead over its addresses (clear of the list's arrow); ticking the lead's other address adds it to the mail. */
    @Test
    @SuppressWarnings("unchecked")
    public void toChooserAddsLeadsOtherAddress() {
        Map<String, Object> lena = new java.util.LinkedHashMap<>(Map.of("leadId", 880L, "firstName", "Lena", "lastName", "Lead"));
        List<Object> emails = (List<Object>) server.LeadDetailEndpoints.putLead(backend.accounts.get(TestApp.ACCOUNT), lena).get("emailList");
        emails.add(Map.of("email", "lena@lead.test"));
        emails.add(Map.of("email", "lena.work@office.test"));
        EmailEditFragment.start(app, new String[] {"880"}, new String[] {"lena@lead.test"}, "", "", null, false);
        Activity editor = started(app);
        EditText to = editor.findViewById(R.id.receiverTxt);
        await("the lead's address", () -> to.getText().toString().endsWith("@lead.test"));
        TestApp.press(to);
        View choices = org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow().getContentView();
        TransactionJobsTest.texts(choices);
        View list = choices.findViewById(R.id.lv_from_email);
        int[] name = new int[2];
        int[] origin = new int[2];
        TestApp.findText(choices, "Lena Lead").getLocationInWindow(name);
        list.getLocationInWindow(origin);
        assertTrue(name[0] - origin[0] >= (int) TestApp.field(list, "mIndicatorRight"));
        tap(choices, "lena.work@office.test");
        ((EditText) editor.findViewById(R.id.subject_et)).setText("Offer");
        TestApp.press(sendButton(editor));
        await("the sent mail", () -> !sent().isEmpty());
        assertTrue(String.valueOf(sent().get(0).get("toAddress")).contains("lena.work@office.test"));
    }

    /** Opens the create-own-address page from the mail accounts page's Chime row, for an account without one. */
    Activity openCreateOwnAddress() {
        backend.accounts.get(TestApp.ACCOUNT).data.put("chimeEmail", "");
        TestApp.pressDrawerRow(TestApp.openDesktop(), R.id.rl_more_setting_email_tv);
        Activity accounts = started(app);
        TestApp.frame(accounts);
        TestApp.press(accounts.findViewById(R.id.chime_mail_ly));
        Activity page = started(app);
        TestApp.frame(page);
        return page;
    }

    /** The own address is the typed name at the Chime domain; once created it is the account's and the settings'. */
    @Test
    public void createsOwnAddress() {
        Activity page = openCreateOwnAddress();
        ((EditText) page.findViewById(R.id.create_chime_email_et)).setText("alex.agent");
        TestApp.press(page.findViewById(R.id.create_chime_email_btn));
        assertTrue(TestApp.waitFor(page::isFinishing));
        assertEquals("alex.agent@chime.com", backend.accounts.get(TestApp.ACCOUNT).data.get("chimeEmail"));
        assertEquals("alex.agent@chime.com", com.meltavex.estate.android.core.SettingManager.getInstance().getChimeMail());
    }

    /** An address another account holds is refused and nothing is created. */
    @Test
    public void takenOwnAddressIsRefused() {
        backend.addAccount(1003, 501, "bea@meltavex.test", BackendServer.md5("x"), "Bea", "Broker").data.put("chimeEmail", "bea@chime.com");
        Activity page = openCreateOwnAddress();
        ((EditText) page.findViewById(R.id.create_chime_email_et)).setText("bea");
        TestApp.press(page.findViewById(R.id.create_chime_email_btn));
        assertTrue(TestApp.waitFor(() -> app.getString(R.string.email_create_exist_tip).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertEquals("", backend.accounts.get(TestApp.ACCOUNT).data.get("chimeEmail"));
        assertTrue(!page.isFinishing());
    }
}
