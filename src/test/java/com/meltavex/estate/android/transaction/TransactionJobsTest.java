package com.meltavex.estate.android.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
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
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    BackendServer.Account account() {
        return backend.accounts.get(TestApp.ACCOUNT);
    }

    /** Builds the activity that the last launch started. */
    static Activity started(Application app) {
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

    /** Runs the main looper and waits (real time, for the network threads) until the condition holds. */
    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            TestApp.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Texts of the TextViews shown under a view, after laying it out at a phone's size. */
    static List<String> texts(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    static boolean shows(Activity activity, String text) {
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    /** The TextView showing exactly this text, or null. */
    static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row showing this text, as a finger does: the nearest clickable view around it. */
    static void tap(Activity activity, String text) {
        texts(activity.getWindow().getDecorView());
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        while (!view.hasOnClickListeners()) {
            assertTrue("nothing to tap around " + text, view.getParent() instanceof View);
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static BaseFragment fragment(Activity activity) {
        return ((BaseActivity) activity).getCurrentFragment();
    }

    Map<String, Object> newTransaction(String name) {
        return TransactionEndpoints.putTransaction(account(), name, 450000, 0);
    }

    static long id(Map<String, Object> trans) {
        return ((Number) TransactionEndpoints.fields(trans).get("transactionId")).longValue();
    }

    @Test
    public void listsTransactionsFromMoreMenu() {
        TransactionEndpoints.putTransaction(account(), "12 Oak Street", 450000, 0);
        TerminalIAcitvity.launchPage(app, TransactionListFragment.class, null);
        Activity list = started(app);
        await("the transaction row", () -> shows(list, "12 Oak Street"));
    }

    /** Opens a transaction's page from its row in the list and taps the given tab. */
    Activity openPage(String name, int tab) {
        TerminalIAcitvity.launchPage(app, TransactionListFragment.class, null);
        Activity list = started(app);
        await("the transaction row", () -> shows(list, name));
        tap(list, name);
        Activity page = started(app);
        ((ViewGroup) page.findViewById(R.id.navig_tab)).getChildAt(tab).performClick();
        TestApp.idle();
        assertEquals(tab, ((androidx.viewpager.widget.ViewPager) page.findViewById(R.id.view_pager)).getCurrentItem());
        return page;
    }

    @Test
    public void opensTransactionPageFromItsRow() {
        Map<String, Object> trans = newTransaction("7 Elm Road");
        TerminalIAcitvity.launchPage(app, TransactionListFragment.class, null);
        Activity list = started(app);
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
        addressPage.createTitleView(first, null).performClick();
        Activity second = started(app);
        ((EditTextAutoAddChar) second.findViewById(R.id.dollar_view)).setText("320000");
        fragment(second).createTitleView(second, null).performClick();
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
    }

    @Test
    public void documentsTabShowsDocumentsBySection() {
        Map<String, Object> trans = newTransaction("9 Birch Court");
        TransactionEndpoints.putDocument(trans, "Purchase Agreement.pdf", TransactionEndpoints.SECTION_UNASSIGNED);
        Activity page = openPage("9 Birch Court", 0);
        await("the document row", () -> shows(page, "Purchase Agreement.pdf"));
        assertTrue(shows(page, "Unassigned"));
    }

    @Test
    public void tasksTabShowsTasksByDueGroup() {
        Map<String, Object> trans = newTransaction("4 Cedar Way");
        TransactionEndpoints.putTask(trans, "Order inspection", 1);
        Activity page = openPage("4 Cedar Way", 1);
        await("the task row", () -> shows(page, "Order inspection"));
    }

    @Test
    public void membersTabShowsMembers() {
        Map<String, Object> trans = newTransaction("5 Maple Drive");
        Activity page = openPage("5 Maple Drive", 2);
        await("the creator as member", () -> shows(page, "Alex Agent"));
    }
}
