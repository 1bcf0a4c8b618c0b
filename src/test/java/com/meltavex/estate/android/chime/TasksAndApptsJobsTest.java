package com.meltavex.estate.android.chime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.more.model.DefaultPhoneEnum;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadPhoneDialog;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.android.task.EditLeadTaskFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import server.BackendServer;
import server.ChimeEndpoints;

@RunWith(RobolectricTestRunner.class)
public class TasksAndApptsJobsTest {
    BackendServer backend;
    BackendServer.Account account;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signIn();
        account = backend.accounts.get(TestApp.ACCOUNT);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private Map<String, Object> putTask(int taskType, String desc, long deadline) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("taskType", taskType);
        fields.put("description", desc);
        fields.put("leadId", 902L);
        fields.put("leadFirstName", "Tom");
        fields.put("leadLastName", "Reed");
        fields.put("deadline", deadline);
        return ChimeEndpoints.putTask(account, fields);
    }

    private static long dayAt(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(todayAt(hour));
        c.add(Calendar.DAY_OF_YEAR, days);
        return c.getTimeInMillis();
    }

    /** The calendar strip's cell at this position (0: Overdue, 1: today, 2: tomorrow ...). */
    static View cell(Activity page, int position) {
        ViewGroup scroller = (ViewGroup) ((ViewGroup) page.findViewById(R.id.scroll_calendar)).getChildAt(0);
        return ((ViewGroup) scroller.getChildAt(0)).getChildAt(position);
    }

    static String text(View view, int id) {
        TextView text = view.findViewById(id);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    /** The page's "+" (its title bar's right view), then the option of the add dialog. */
    static TerminalIAcitvity add(TerminalIAcitvity page, int option) {
        TestApp.settle();
        View titleBar = com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest.findByClass(page.getWindow().getDecorView(),
                com.meltavex.estate.android.ui.newui.TitleBar.class, v -> TestApp.field(v, "titleBarListener") == page.getCurrentFragment());
        TestApp.press(TestApp.showsWord(TestApp.field(titleBar, "rightView")));
        TestApp.press(ShadowDialog.getLatestDialog().findViewById(option));
        TerminalIAcitvity editor = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        TestApp.frame(editor);
        return editor;
    }

    private static long todayAt(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** As the home tab's tasks card does (TasksView). */
    private TerminalIAcitvity open(int type) {
        TasksAndApptsFragment.launch(RuntimeEnvironment.getApplication(), type);
        return startedPage();
    }

    /** As a person opens it: the desktop's home tab, its tasks card (Today's Follow-ups header) or its Appointments card header. */
    private static TerminalIAcitvity fromDesktop(int type) {
        Application app = RuntimeEnvironment.getApplication();
        Activity desktop = Robolectric.buildActivity(com.meltavex.estate.android.desktop.NewDesktopActivity.class,
                new Intent(app, com.meltavex.estate.android.desktop.NewDesktopActivity.class)).setup().get();
        TestApp.idle();
        TestApp.press(type == TasksAndApptsFragment.TYPE_TASKS ? desktop.findViewById(R.id.tasks_cell)
                : desktop.findViewById(R.id.chime_appointments_view).findViewById(R.id.chime_appointment_cell));
        return startedPage();
    }

    /** The calendar page just started, drawn once. */
    private static TerminalIAcitvity startedPage() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TasksAndApptsFragment.class.getName(), started.getStringExtra("the_show_fragment"));
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, started).setup().get();
        TestApp.frame(page);
        return page;
    }

    static View row(RecyclerView list, String text) {
        // The rows where the phone's screen lays them out.
        TestApp.drawAtPhoneSize(list.getRootView());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.task_content);
            if (content != null && text.equals(content.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void todaysTasksAreListedAndFinishingOneStoresIt() {
        Map<String, Object> call = putTask(1, "Call about the offer", todayAt(23));
        putTask(7, "Showing at noon", todayAt(23));
        TerminalIAcitvity page = fromDesktop(TasksAndApptsFragment.TYPE_TASKS);
        RecyclerView list = page.findViewById(R.id.task_list_view);
        TestApp.waitFor(() -> row(list, "Call about the offer") != null);
        View row = row(list, "Call about the offer");
        assertNotNull(row);
        assertEquals("tasks only, not the appointment", 1, list.getAdapter().getItemCount());
        java.util.Calendar day = TestApp.field(page.getCurrentFragment(), "selectedDay");
        assertNotNull("the day's list is cached", com.meltavex.estate.android.utils.JsonCache.getCachedJsonById("TaskApptList",
                TasksAndApptsFragment.TYPE_TASKS + "_" + day.getTimeInMillis()));

        TestApp.press(row);
        TestApp.idle();
        row = row(list, "Call about the offer");
        ViewGroup menu = row.findViewById(R.id.menuLayout);
        assertEquals("FinishTask", menu.getChildAt(0).getTag());
        TestApp.press(menu.getChildAt(0));
        TestApp.waitFor(() -> Boolean.TRUE.equals(call.get("finishFlag")) && list.getAdapter().getItemCount() == 0);
        assertTrue(Boolean.TRUE.equals(call.get("finishFlag")));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** A task's Edit (row menu) opens the lead-task editor; a changed text saved with Done is stored. */
    @Test
    public void editingATaskFromTheListStoresTheNewText() {
        Map<String, Object> call = putTask(1, "Call about the offer", todayAt(23));
        TerminalIAcitvity page = open(TasksAndApptsFragment.TYPE_TASKS);
        RecyclerView list = page.findViewById(R.id.task_list_view);
        TestApp.waitFor(() -> row(list, "Call about the offer") != null);
        TestApp.press(row(list, "Call about the offer"));
        TestApp.idle();
        ViewGroup menu = row(list, "Call about the offer").findViewById(R.id.menuLayout);
        View edit = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            edit = "EditTask".equals(menu.getChildAt(i).getTag()) ? menu.getChildAt(i) : edit;
        }
        assertNotNull(edit);
        TestApp.press(edit);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(EditLeadTaskFragment.class.getName(), started.getStringExtra("the_show_fragment"));
        TerminalIAcitvity editor = Robolectric.buildActivity(TerminalIAcitvity.class, started).setup().get();
        TestApp.frame(editor);
        EditText content = editor.findViewById(R.id.task_ev);
        assertEquals("Call about the offer", content.getText().toString());
        content.setText("Call about the counter-offer");
        java.util.ArrayList<View> done = new java.util.ArrayList<>();
        editor.getWindow().getDecorView().findViewsWithText(done, editor.getString(R.string.done), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(done.get(0).isEnabled());
        TestApp.press(done.get(0));
        TestApp.waitFor(editor::isFinishing);
        assertTrue(editor.isFinishing());
        assertEquals("Call about the counter-offer", call.get("description"));
        TestApp.waitFor(() -> row(list, "Call about the counter-offer") != null);
        assertNotNull("the page lists the changed task", row(list, "Call about the counter-offer"));
    }

    /** Opens the row's menu (a tap on the row) and taps its action of the tag. */
    static void tapMenu(RecyclerView list, String content, String tag) {
        // The page's reloads answer first: a finger taps the row the settled screen shows.
        TestApp.settle();
        TestApp.waitFor(() -> row(list, content) != null);
        TestApp.press(row(list, content));
        TestApp.idle();
        // The screen draws again and settles (its row animation ends, the page's loads answer): the opened row's menu is bound anew before a finger reaches it.
        TestApp.drawAtPhoneSize(list.getRootView());
        TestApp.settle();
        TestApp.drawAtPhoneSize(list.getRootView());
        ViewGroup menu = row(list, content).findViewById(R.id.menuLayout);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (tag.equals(menu.getChildAt(i).getTag())) {
                TestApp.press(TestApp.showsWord(menu.getChildAt(i)));
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no " + tag + " in the menu of " + content);
    }

    /** Picks the row of the latest list dialog that reads the text. */
    static void pick(String text) {
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof EstateDialog);
        EstateDialog dialog = (EstateDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.dialogList.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(dialog.dialogList.getAdapter().getItem(i)))) {
                dialog.dialogList.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Postpone, "1 day later": the task's deadline moves a day on the server and it leaves today's list. */
    @Test
    public void postponingATaskMovesItADayLater() {
        Map<String, Object> call = putTask(1, "Call about the offer", todayAt(23));
        TerminalIAcitvity page = open(TasksAndApptsFragment.TYPE_TASKS);
        RecyclerView list = page.findViewById(R.id.task_list_view);
        tapMenu(list, "Call about the offer", "DelayTime");
        pick("1 day later");
        TestApp.waitFor(() -> ((Number) call.get("deadline")).longValue() != todayAt(23) && list.getAdapter().getItemCount() == 0);
        assertEquals(todayAt(23) + 86400000L, ((Number) call.get("deadline")).longValue());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** Delete: a task goes at once; an appointment only once its confirmation is accepted. */
    @Test
    public void deletingATaskAndAnAppointment() {
        Map<String, Object> call = putTask(1, "Call about the offer", todayAt(23));
        TerminalIAcitvity page = open(TasksAndApptsFragment.TYPE_TASKS);
        RecyclerView list = page.findViewById(R.id.task_list_view);
        tapMenu(list, "Call about the offer", "DeleteTask");
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertFalse(ChimeEndpoints.tasksOf(account).containsKey(((Number) call.get("taskId")).longValue()));
        assertEquals(0, list.getAdapter().getItemCount());

        Map<String, Object> showing = putTask(7, "Showing at noon", todayAt(23));
        TerminalIAcitvity appts = open(TasksAndApptsFragment.TYPE_APPOINTMENTS);
        RecyclerView apptList = appts.findViewById(R.id.task_list_view);
        tapMenu(apptList, "Showing at noon", "DeleteTask");
        long id = ((Number) showing.get("taskId")).longValue();
        assertTrue("asks first", ChimeEndpoints.tasksOf(account).containsKey(id));
        TestApp.press(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        TestApp.waitFor(() -> !ChimeEndpoints.tasksOf(account).containsKey(id));
        assertFalse(ChimeEndpoints.tasksOf(account).containsKey(id));
    }

    /** A task of the lead with one phone (the lead's cell phone, the account's default phone). */
    private Map<String, Object> putTaskWithPhone(int taskType, String desc) {
        Map<String, Object> phone = new LinkedHashMap<>();
        phone.put("phone", "4155550123");
        Map<String, Object> task = putTask(taskType, desc, todayAt(23));
        task.put("leadUserPhoneList", java.util.Collections.singletonList(phone));
        return task;
    }

    /** Picks the lead's one phone in the phone dialog (its group, then the phone). */
    static void pickThePhone() {
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LeadPhoneDialog && ShadowDialog.getLatestDialog().isShowing());
        ((android.widget.ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(null, 1, 0);
        TestApp.idle();
    }

    /**
     * The device has a dialer; the user allowed the phone state and chose the cell phone as default
     * phone (as the dialer settings set it).
     */
    static void useTheCellPhone(Application app) {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(dialer);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        pm.addIntentFilterForActivity(dialer, dial);
        com.meltavex.estate.android.people.lead.util.VirtualNumUtil.setPhoneType(DefaultPhoneEnum.REAL_NUMBER.getId(),
                new com.meltavex.estate.android.people.lead.util.CallMsgInterfaceUtil.IChangeInterface() {
                    @Override
                    public void onChangeStarted() {
                    }

                    @Override
                    public void onChangeFinished() {
                    }
                });
        TestApp.waitFor(() -> phoneFlag() == DefaultPhoneEnum.REAL_NUMBER.getId(), 10);
        TestApp.settle();
        assertEquals(DefaultPhoneEnum.REAL_NUMBER.getId(), phoneFlag());
    }

    private static int phoneFlag() {
        return com.meltavex.estate.android.core.SettingManager.getInstance().getDefaultPhoneFlag();
    }

    /** A call task's Call dials the lead's phone; a text task's Text opens the SMS app on it. */
    @Test
    public void callAndTextActionsReachTheLeadsPhone() {
        Application app = RuntimeEnvironment.getApplication();
        putTaskWithPhone(1, "Call about the offer");
        putTaskWithPhone(4, "Text the address");
        // The calendar opens over the desktop (its home tab's tasks card); the phone dialog is shown on the desktop.
        Robolectric.buildActivity(com.meltavex.estate.android.desktop.NewDesktopActivity.class,
                new Intent(app, com.meltavex.estate.android.desktop.NewDesktopActivity.class)).setup();
        TestApp.idle();
        useTheCellPhone(app);
        TerminalIAcitvity page = open(TasksAndApptsFragment.TYPE_TASKS);
        RecyclerView list = page.findViewById(R.id.task_list_view);

        tapMenu(list, "Call about the offer", "CallAction");
        pickThePhone();
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:4155550123", call.getDataString());

        ShadowDialog.getLatestDialog().dismiss();
        tapMenu(list, "Text the address", "SendMeaasgeAction");
        pickThePhone();
        Intent sms = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:4155550123", sms.getDataString());
    }

    /** From the home tab's follow-ups card: tapping tomorrow in the strip chooses it (its date circled) and lists its tasks instead of today's. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void tappingADayListsThatDaysTasks() {
        putTask(1, "Call about the offer", todayAt(23));
        putTask(2, "Send the comps", dayAt(1, 12));
        TerminalIAcitvity page = fromDesktop(TasksAndApptsFragment.TYPE_TASKS);
        RecyclerView list = page.findViewById(R.id.task_list_view);
        TestApp.waitFor(() -> row(list, "Call about the offer") != null);
        assertTrue(cell(page, 1).findViewById(R.id.view_day_day_label).isSelected());
        TestApp.press(cell(page, 2));
        TestApp.waitFor(() -> row(list, "Send the comps") != null);
        assertNotNull(row(list, "Send the comps"));
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(cell(page, 2).findViewById(R.id.view_day_day_label).isSelected());
        assertFalse(cell(page, 1).findViewById(R.id.view_day_day_label).isSelected());
        // The chosen day's circle shows a colour the other days don't.
        View chosen = cell(page, 2).findViewById(R.id.view_day_day_label);
        View other = cell(page, 1).findViewById(R.id.view_day_day_label);
        assertNotEquals(TestApp.colourAt(chosen, chosen.getWidth() / 2, chosen.getHeight() / 6), TestApp.colourAt(other, other.getWidth() / 2, other.getHeight() / 6));
    }

    /** From the desktop's tasks card: the strip counts each day's open tasks of the page's kind, and the Overdue cell those before today. */
    @Test
    public void theStripCountsEachDaysOpenTasks() {
        putTask(1, "Call back", dayAt(-2, 9));
        putTask(1, "Call about the offer", dayAt(1, 9));
        putTask(4, "Text the address", dayAt(1, 18));
        putTask(7, "Showing at noon", dayAt(1, 12));
        putTask(2, "Send the comps", dayAt(1, 10)).put("finishFlag", true);
        putTask(-1, "Order the sign", dayAt(3, 10));
        TerminalIAcitvity page = fromDesktop(TasksAndApptsFragment.TYPE_TASKS);
        TestApp.waitFor(() -> "2".equals(text(cell(page, 2), R.id.view_day_undone_num)));
        assertEquals("1", text(cell(page, 0), R.id.number_over_due_tv));
        assertEquals("2", text(cell(page, 2), R.id.view_day_undone_num));
        assertEquals("", text(cell(page, 3), R.id.view_day_undone_num));
        assertEquals("1", text(cell(page, 4), R.id.view_day_undone_num));
    }

    /** From the desktop's tasks card: a task added with the page's "+" (Add Task) is listed on the page once saved. */
    @Test
    public void aTaskAddedFromThePageIsListed() {
        com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest.putLead(backend);
        TerminalIAcitvity page = fromDesktop(TasksAndApptsFragment.TYPE_TASKS);
        RecyclerView list = page.findViewById(R.id.task_list_view);
        TerminalIAcitvity editor = add(page, R.id.option_add_task);
        ((EditText) editor.findViewById(R.id.task_ev)).setText("Order the sign");
        TestApp.press(editor.findViewById(R.id.choose_type_ll));
        pick("Call");
        // Add stays off until the lead and the assignee are picked: a finger's press on it is refused.
        View add = com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest.findByText(editor.getWindow().getDecorView(), editor.getString(R.string.add));
        org.junit.Assert.assertThrows(AssertionError.class, () -> TestApp.press(add));
        pickDanaBuyer(editor, R.id.choose_contact_ll);
        android.app.Dialog typePicker = ShadowDialog.getLatestDialog();
        TestApp.press(editor.findViewById(R.id.choose_assign_ll));
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != typePicker);
        pick("Alex Agent(Agent)");
        TestApp.press(com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest.findByText(
                editor.getWindow().getDecorView(), editor.getString(R.string.add)));
        TestApp.waitFor(() -> row(list, "Order the sign") != null);
        assertNotNull(row(list, "Order the sign"));
    }

    /** From the desktop's Appointments card: an appointment added with the page's "+" (for a lead picked from the lead list) is listed on the page, with its lead. */
    @Test
    public void anAppointmentAddedFromThePageIsListed() {
        com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest.putLead(backend);
        TerminalIAcitvity page = fromDesktop(TasksAndApptsFragment.TYPE_APPOINTMENTS);
        RecyclerView list = page.findViewById(R.id.task_list_view);
        TerminalIAcitvity editor = add(page, R.id.option_add_appt);
        ((EditText) editor.findViewById(R.id.title_ev)).setText("House tour");
        pickDanaBuyer(editor, R.id.lead_ev);
        TestApp.press(editor.findViewById(R.id.agent_tv));
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof EstateDialog);
        ((EstateDialog) ShadowDialog.getLatestDialog()).dialogList.performItemClick(null, 0, 0);
        View done = com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest.findByText(
                editor.getWindow().getDecorView(), editor.getString(R.string.add));
        assertTrue(done.isEnabled());
        TestApp.press(done);
        TestApp.waitFor(() -> row(list, "House tour") != null);
        assertEquals("With Dana Buyer", text(row(list, "House tour"), R.id.task_object_name_tv));
    }

    /** The editor's lead row opens the lead picker; tapping Dana Buyer there hands the lead back to the editor. */
    private static void pickDanaBuyer(TerminalIAcitvity editor, int leadRow) {
        TestApp.press(editor.findViewById(leadRow));
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        TerminalIAcitvity leads = Robolectric.buildActivity(TerminalIAcitvity.class, pick.intent).setup().get();
        TestApp.frames(leads);
        TestApp.tap(leads, "Dana Buyer");
        shadowOf(editor).receiveResult(pick.intent, shadowOf(leads).getResultCode(), shadowOf(leads).getResultIntent());
    }
}
