/*
 * Runs one screen that either creates a task for a lead or edits an existing one, depending on
 * whether an "old_task" argument was passed. readArguments sets oldTask, leadId, fromPage and
 * type; populateFields then relies on those values when onCreateView fills the form. onViewCreated
 * attaches text watchers that decide when the title-bar save button is enabled. The deadline
 * Calendar and the picker-backed fields (reminder, sendType, finishWay, assignRole, assignName)
 * are the shared state that the dialogs write, isTaskUnchanged compares against oldTask and the
 * save handler submits. A successful save broadcasts or posts bus events and finishes the host
 * activity; the back key and the title back button both go through confirmExit.
 */
package com.meltavex.estate.android.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.people.lead.detail.model.LeadAssignModel;
import com.meltavex.estate.android.people.model.LeadListInfo;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.transaction.task.LeadTaskFinishWay;
import com.meltavex.estate.android.transaction.task.TaskInfo;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.DatePickerUtil;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.android.view.TaskDatePickerDialog;
import com.meltavex.estate.android.view.TimePickerUtil;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.uikit.lead.ChatLeadSelectFragment;
import com.meltavex.estate.uikit.session.enums.SendAtEnum;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.EnableTextWatcher;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;
import com.rey.material.app.TimePickerDialog;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * 编辑任务
 */
public class EditLeadTaskFragment extends BaseFragment  implements View.OnClickListener,TextWatcher {

    /**
     * These view references are bound in onCreateView and read directly by the listeners and
     * watchers below.
     */
    private EditText contentEdit;
    private TextView dateText;
    private TextView timeText;
    private TextView contactText;
    private TextView typeText;

    /**
     * Created in createTitleView rather than onCreateView, and starts disabled; onViewCreated
     * hands it to the watchers, so it must already exist when they are attached.
     */
    private TextView saveButton;

    /**
     * Set in populateFields, replaced by the date picker's calendar on confirm, adjusted by the
     * time picker, and submitted as getTimeInMillis().
     */
    private Calendar calendar; // 任务截至时间

    /**
     * Any value <= 0 means no lead: the contact row stays visible and required, and onChooseAssign
     * refuses to load assignees. onActivityResult overwrites it when a lead is picked.
     */
    private long leadId =-1;
    /**
     * null means create mode; this choice drives the title, the save button label, which watchers
     * are attached and which service call saves. isTaskUnchanged may write "" into its content.
     */
    private TaskInfo oldTask; // 旧的任务信息
    private LinearLayout reminderSendLayout;
    private TextView reminderText;
    private TextView sendAtText;
    /**
     * The type, send-at and reminder builders and dialogs are each built once in onCreateView and
     * reused on every click.
     */
    private EstateDialog.Builder typeDialogBuilder;
    private EstateDialog typeDialog;
    private EstateDialog.Builder sendAtDialogBuilder;
    private EstateDialog sendAtDialog;
    private EstateDialog.Builder reminderDialogBuilder;
    private EstateDialog reminderDialog;
    private TextView assignText;
    private LinearLayout assignLayout;
    /**
     * Read from "from_page", 0 when absent. 0 and 1 pick their own analytics labels; on a
     * successful create, 0 posts only "task_appt_add_task" and any other value sends the add
     * broadcast instead.
     */
    private int fromPage;

    /**
     * Opens create mode for a known lead and passes "type", which selects the page name and the
     * analytics labels.
     */
    public static void startWithLead(Context context, long leadId,int fromPage,int type) {
        Bundle args = new Bundle();
        args.putLong("lead_id", leadId);
        args.putInt("from_page", fromPage);
        args.putInt("type", type);
        TerminalIAcitvity.launchPage(context, EditLeadTaskFragment.class, args);
    }

    /**
     * With a null task, no arguments are passed at all, so the screen opens in create mode with
     * leadId still -1 and the contact row shown.
     */
    public static void startWithTask(Context context, TaskInfo oldTask,long leadId) {
        if (oldTask != null) {
            Bundle args = new Bundle();
            args.putParcelable("old_task", oldTask);
            args.putLong("lead_id", leadId);
            TerminalIAcitvity.launchPage(context, EditLeadTaskFragment.class, args);
        } else {
            TerminalIAcitvity.launchPage(context, EditLeadTaskFragment.class, null);
        }
    }

    /**
     * Passes no "type", so readArguments leaves type at 0. The caller gets RESULT_OK with
     * "task_data" on a successful create and RESULT_CANCELED on exit.
     */
    public static void startWithLeadForResult(Context context, long leadId, int requestCode,int fromPage) {
        Bundle args = new Bundle();
        args.putLong("lead_id", leadId);
        args.putInt("from_page", fromPage);
        TerminalIAcitvity.launchPageForResult(context, EditLeadTaskFragment.class, args, requestCode);
    }

    @Override
    public String getPageTitle() {
        String title = "";
        // 根据旧的任务信息判断 添加新任务 或编辑旧任务
        if (oldTask == null) {
            title = getHostResources().getString(R.string.add_task_title);
        } else {
            title = getHostResources().getString(R.string.edit_task_title);
        }
        return title;
    }

    /**
     * Create mode uses EnableTextWatcher on the required fields (content, type, and assignee
     * unless assignment is disabled). Edit mode registers this fragment, whose afterTextChanged
     * compares the form with oldTask. EnableTextWatcher.reset() is called before those watchers
     * are attached and again in onDestroyView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 根据旧的任务信息判断 添加新任务 或编辑旧任务
        if(oldTask == null){
            EnableTextWatcher.reset();
            // 添加新任务，内容、assign to、type都必填
            contentEdit.addTextChangedListener(new EnableTextWatcher(contentEdit, saveButton));
            typeText.addTextChangedListener(new EnableTextWatcher(typeText, saveButton));
            if(!ModuleProvider.getInstance().getUserRepo().getCurrentUser().isAssignDisabled()){
                assignText.addTextChangedListener(new EnableTextWatcher(assignText,saveButton));
            }
        }else{
            // 编辑已存在的任务，只监听数据是否变化，变化后才可保存
            contentEdit.addTextChangedListener(this);
            dateText.addTextChangedListener(this);
            timeText.addTextChangedListener(this);
            sendAtText.addTextChangedListener(this);
            typeText.addTextChangedListener(this);
            if(!ModuleProvider.getInstance().getUserRepo().getCurrentUser().isAssignDisabled()){
                assignText.addTextChangedListener(this);
            }
        }
        // This runs in both modes, but in edit mode populateFields hides the contact row.
        if(leadId<=0){
            // 选择联系人，添加新任务时必填
            contactText.addTextChangedListener(new EnableTextWatcher(contactText, saveButton));
        }
    }

    /**
     * Sends the title back button through the same confirmExit path as the hardware back key in
     * onKeyEvent.
     */
    @Override
    public View createLeftTitleView(Context context, ViewGroup parent) {
        View view = super.createLeftTitleView(context, parent);
        // 为返回键添加监听
        // 添加新任务，任何数据不为空均算已修改
        // 编辑旧任务，若数据无变化算未修改
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        return view;
    }

    @Override
    public View createRightTitleView(Context context, ViewGroup parent) {
        return super.createRightTitleView(context, parent);
    }

    /**
     * Create mode asks for confirmation when content, date or time text is non-empty;
     * populateFields already fills the date and time text in that mode. Edit mode asks only when
     * isTaskUnchanged reports a difference. Both exits set RESULT_CANCELED.
     */
    private void confirmExit(){
        boolean needConfirm = false;
        if(oldTask == null){
            if(contentEdit.length()>0 ||  dateText.length()>0 || timeText.length()>0){
                needConfirm = true;
            }
        }else{
            if(!isTaskUnchanged()){
                needConfirm = true;
            }
        }
        if(needConfirm){
            CommonCenterDialog commonCenterDialog = new CommonCenterDialog( getHostActivity() );
            commonCenterDialog.setTitleVisible(false);
            commonCenterDialog.setBody(getHostActivity().getResources().getString(R.string.tip_quit_edit_task));
            commonCenterDialog.setOkText(getHostActivity().getResources().getString(R.string.confirm_btn_yes));
            commonCenterDialog.setCancelText(getHostActivity().getResources().getString(R.string.confirm_btn_No));
            commonCenterDialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
                @Override
                public void onOk() {
                    getHostActivity().setResult(Activity.RESULT_CANCELED, null);
                    getHostActivity().finish();
                }
            });
            commonCenterDialog.show();
        }else {
            Methods.hideSoftInput(contentEdit);
            getHostActivity().setResult(Activity.RESULT_CANCELED, null);
            getHostActivity().finish();
        }
    }

    /**
     * The save button is built with createLeftTextButton and labelled "add" or "done" by mode. It
     * starts disabled and is enabled only by the watchers or by the reminder dialog.
     */
    @Override
    public View createTitleView(Context context, ViewGroup parent) {
        // 根据旧的任务信息判断 添加新任务 或编辑旧任务
        saveButton = TitleBarUtils.createLeftTextButton(context, null);
        if (oldTask == null) {
            saveButton.setText(R.string.add);
        } else {
            saveButton.setText(R.string.done);
        }
        saveButton.setEnabled(false);
        // 保存监听 拼接数据，调用修改或添加任务接口
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps cannot send a second request; both failure
                // branches enable it again.
                saveButton.setEnabled(false);
                if(oldTask != null){// 编辑旧任务
                    // An unchanged edit finishes without calling the service or setting a result.
                    if(isTaskUnchanged()){ // 内容未修改
                        getHostActivity().finish();
                    }else{ // 内容有修改
                        if (!isLoadingVisible()){
                            showLoadingView();
                        }
                        // Content is trimmed when sent, although isTaskUnchanged compares the
                        // untrimmed text.
                        ServiceProvider.updateSmartPlanLeadTask(new INetResponse() {
                            @Override
                            public void handleResult(INetRequest request, JsonValue response) {
                                hideLoadingView();
                                if(Methods.noError(response)){
                                    Intent updateIntent      = new Intent("update_lead_task_action");
                                    updateIntent.putExtra("task_id", oldTask.id);
                                    updateIntent.putExtra("task_content", contentEdit.getText().toString());

                                    // Both branches send reminder unchanged. task_send_to falls
                                    // back to RIGHT_NOW when either the reminder or the send type
                                    // is not a valid value, matching how populateFields normalizes
                                    // sendType.
                                    if(ReminderEnum.isReminder(reminder) && SendAtEnum.isSendType(sendType)) {
                                        updateIntent.putExtra("task_reminder", reminder);
                                        updateIntent.putExtra("task_send_to", sendType);
                                    } else {
                                        updateIntent.putExtra("task_reminder", reminder);
                                        updateIntent.putExtra("task_send_to", SendAtEnum.RIGHT_NOW.value);
                                    }
                                    // This exact millisecond check is stricter than
                                    // isTaskUnchanged's minute check. When the deadline is equal
                                    // the extra is absent, and receivers must read that as
                                    // "deadline unchanged".
                                    if (calendar.getTimeInMillis() != oldTask.deadline) {
                                        updateIntent.putExtra("task_deadline", calendar.getTimeInMillis());
                                    }
                                    updateIntent.putExtra("task_assign_role", assignRole);
                                    updateIntent.putExtra("task_assign_name", assignText.getText().toString());
                                    getHostActivity().sendBroadcast(updateIntent);
                                    BusProvider.getInstance().post("to_do_update");
                                    BusProvider.getInstance().post("task_appt_update_task");
                                    // Finishing and re-enabling are posted through
                                    // runOnUiThreadIfAttached instead of being called directly on
                                    // the host activity.
                                    runOnUiThreadIfAttached(new Runnable() {
                                        @Override
                                        public void run() {
                                            getHostActivity().finish();
                                        }
                                    });
                                }else {
                                    runOnUiThreadIfAttached(new Runnable() {
                                        @Override
                                        public void run() {
                                            saveButton.setEnabled(true);
                                        }
                                    });
                                }
                            }
                        }, oldTask.id, contentEdit.getText().toString().trim(), finishWay,
                                calendar.getTimeInMillis(), reminder, sendType, assignRole, false);
                    }
                } else {// 新建
                    // fromPage 0 and 1 have their own labels. Otherwise type 1 logs task labels
                    // and type 0 logs appointment labels; any other type (such as 2) logs nothing.
                    if(fromPage == 0){
                        GaProvider.trackEventWithLabel("Chime_Appointment", "Add Button", "Add New Task_Done");
                    }else if(fromPage == 1){
                        GaProvider.trackEventWithLabel("Lead Details Page_Add", "Task", "Save Task");
                        GaProvider.logFirebaseEvent("Leaddetail_bottom", "Detail_addtask_done");
                    }else{
                        if(type == 1){
                            GaProvider.trackEventWithLabel("Chime_Task", "Add Button", "Add New Task_Done");
                            GaProvider.logFirebaseEvent("Chime_appt","Task_number_addtask_done");
                        }else if(type == 0){
                            GaProvider.trackEventWithLabel("Chime_Task", "Add Button", "Add New Appointment_Done");
                            GaProvider.logFirebaseEvent("Chime_appt","Appt_number_addtask_done");
                        }
                    }
                    if (!isLoadingVisible()){
                        showLoadingView();
                    }
                    // Sends the current leadId, which onActivityResult updates when a contact is
                    // picked, plus the same picker-backed fields as the update call.
                    ServiceProvider.addChatLeadTask(new INetResponse() {
                        @Override
                        public void handleResult(INetRequest request, JsonValue response) {
                            hideLoadingView();
                            if (Methods.noError(response)) {
                                // fromPage 0 notifies only through the bus. Every other origin
                                // sends the "add_lead_task_action" broadcast and the
                                // "to_do_update" bus event.
                                if(fromPage == 0){
                                    BusProvider.getInstance().post("task_appt_add_task");
                                }else{
                                    Intent updateIntent      = new Intent("add_lead_task_action");
                                    getHostActivity().sendBroadcast(updateIntent);
                                    BusProvider.getInstance().post("to_do_update");
                                }
                                Methods.hideSoftInput(contentEdit);
                                finishWithResult((JsonObject) response);
                            }else{
                                runOnUiThreadIfAttached(new Runnable() {
                                    @Override
                                    public void run() {
                                        saveButton.setEnabled(true);
                                    }
                                });
                            }
                        }
                    }, leadId, contentEdit.getText().toString().trim(), finishWay,
                            calendar.getTimeInMillis(), reminder, sendType, assignRole, false);
                }
            }
        });
        return saveButton;
    }

    /**
     * On a non-null response, returns the response's "data" object as "task_data" with RESULT_OK;
     * a null response ends with RESULT_CANCELED instead.
     */
    private void finishWithResult(final JsonObject response) {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                    Intent intent = new Intent();
                    intent.putExtra("task_data", response.getJsonObject("data"));
                    getHostActivity().setResult(Activity.RESULT_OK, intent);
                    getHostActivity().finish();
                } else {
                    getHostActivity().setResult(Activity.RESULT_CANCELED, null);
                    getHostActivity().finish();
                }
            }
        });
    }

    /**
     * Depends only on the "type" argument, not on oldTask. Values 0, 1 and 2 map to the three
     * names shown; any other value returns null.
     */
    @Override
    public String getPageName() {
        String pageName = null;
        if(type == 0){
            pageName = "Chime_Appointments_TaskAppts_addtask";
        }else if(type == 1){
            pageName = "Chime_Appointments_TaskAppts_edittask";
        }else if(type == 2) {
            pageName = "Chat_detail_addtask";
        }
        return pageName;
    }

    /**
     * Any result that carries a "lead_info" extra is applied, whatever the request code. The extra
     * is the lead chosen on the selector opened from choose_contact_ll.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Serializable dataSerializable = data.getSerializableExtra("lead_info");
            if (dataSerializable != null) {
                LeadListInfo leadListInfo = (LeadListInfo) dataSerializable;
                contactText.setText(leadListInfo.userName);
                leadId = leadListInfo.leadId;
                // 每次更改lead后,assignName会变成null
                assignText.setText(null);
                assignName = null;
                assignRole = -1;
            }
        }
    }

    /**
     * Each case handles one row registered in onCreateView. Most also log analytics tagged by
     * type, where 0 means appointment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.content_ll:
                Methods.showSoftInput(contentEdit);
                break;
            // 选择任务日期
            case R.id.choose_date_ll:
                // The picker allows dates from now up to six months ahead. For example, a pick
                // today can land anywhere up to the same day six months later.
                if (calendar != null) {
                    Calendar currentTime = Calendar.getInstance();
                    Calendar maxDate  = Calendar.getInstance();
                    maxDate.add(Calendar.MONTH, 6);
                    final TaskDatePickerDialog datePicker = DatePickerUtil.createTaskDatePickerDialogInRange(
                            getHostActivity(), calendar, currentTime.getTimeInMillis(), maxDate.getTimeInMillis(), calendar.getTimeInMillis());
                    datePicker.positiveActionClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The field is replaced with the picker's calendar before the date
                            // parts are set. If any part comes back as -1, the replacement still
                            // happens but the texts and the hour are left alone.
                            EditLeadTaskFragment.this.calendar = datePicker.getCalendar();
                            int year = datePicker.getYear();
                            int month = datePicker.getMonth();
                            int day = datePicker.getDay();
                            if (year != -1 && month != -1 && day != -1) {
                                // 重新设置年月日
                                EditLeadTaskFragment.this.calendar.set(Calendar.YEAR,  year);
                                EditLeadTaskFragment.this.calendar.set(Calendar.MONTH, month);
                                EditLeadTaskFragment.this.calendar.set(Calendar.DAY_OF_MONTH, day);
                                // 时间以format格式重新显示
                                dateText.setText(DateFormat.formatDateMmDdYyyyLocale(EditLeadTaskFragment.this.calendar.getTimeInMillis()));
                                // The hour limit keeps the shifted time on the same day. At 21:59
                                // the result is 23:59; at 22:30 nothing is added.
                                if(EditLeadTaskFragment.this.calendar.get(Calendar.HOUR_OF_DAY) < 22) { // 22点之前延后两小时
                                    EditLeadTaskFragment.this.calendar.add(Calendar.HOUR_OF_DAY, 2);
                                }
                                timeText.setText(Methods.formatTime12h(EditLeadTaskFragment.this.calendar));
                            }
                            datePicker.dismiss();
                        }
                    });
                    datePicker.addCustomView(R.layout.custom_date_view_header);
                    DatePickerUtil.setFirstLineText(contentEdit.getText().toString(), datePicker);
                    datePicker.show();
                    if(type == 0){
                        GaProvider.logFirebaseEvent("Chime_appt","Appt_number_addtask_date");
                    }else{
                        GaProvider.logFirebaseEvent("Chime_task","Task_number_addtask_date");
                    }
                    GaProvider.trackEventWithLabel("Lead Details Page_Add", "Task", "Input Task Date");
                }
                break;
            // 选择任务时间
            case R.id.choose_time_ll:
                showTimePicker();
                break;
            // 跳转到联系人选择界面
            case R.id.choose_contact_ll:
                // The chosen lead comes back through onActivityResult as "lead_info".
                ChatLeadSelectFragment.launch(getHostActivity(), 0L, 11, false);
                if(type == 0){
                    GaProvider.logFirebaseEvent("Chime_appt","Appt_number_addtask_lead");
                }else{
                    GaProvider.logFirebaseEvent("Chime_appt","Task_number_addtask_lead");
                }
                break;
            case R.id.choose_type_ll:
                // The type dialog preselects nothing, even in edit mode (see initTypeDialog).
                typeDialog.show();
                GaProvider.trackEventWithLabel("Lead Details Page_Add", "Task", "Input Task Type");
                if(type == 0){
                    GaProvider.logFirebaseEvent("Chime_appt","Appt_number_addtask_type");
                }else{
                    GaProvider.logFirebaseEvent("Chime_task","Task_number_addtask_type");
                }
                break;
            case R.id.send_at_ll:
                sendAtDialog.show();
                GaProvider.trackEventWithLabel("Lead Details Page_Add", "Task", "Click Task Send At");
                break;
            case R.id.reminder_ll:
                reminderDialog.show();
                if(type == 0){
                    GaProvider.logFirebaseEvent("Chime_appt","Appt_number_addtask_reminder");
                }else{
                    GaProvider.logFirebaseEvent("Chime_task","Task_number_addtask_reminder");
                }
                break;
            case R.id.choose_assign_ll:
                onChooseAssign();
                GaProvider.trackEventWithLabel("Lead Details Page_Add", "Task", "Click Task Assign To");
                if(type == 0){
                    GaProvider.logFirebaseEvent("Chime_appt","Appt_number_addtask_assign");
                }else{
                    GaProvider.logFirebaseEvent("Chime_appt","Task_number_addtask_assign");
                }
                break;
            default:
                break;
        }
    }
    /**
     * Always false in create mode. A null oldTask.content is replaced with "" so the string
     * comparison can run.
     */
    private boolean isTaskUnchanged() {
        if (oldTask == null)
            return false;
        if (oldTask.content == null)
            oldTask.content = "";
        if (!contentEdit.getText().toString().equals(oldTask.content))
            return false;
        if (oldTask.deadline > 0) {
            // Compares whole minutes. For example, 120000 and 179999 both give 2 and count as
            // equal, while 180000 gives 3.
            if ((oldTask.deadline / 60000) != (calendar.getTimeInMillis() / 60000))
                return false;
        } else {
            // populateFields always assigns calendar, so an edited task with no stored deadline
            // always counts as changed here.
            if (calendar != null)
                return false;
        }

        //判断提醒和发送接口是否修改
        if(reminder != oldTask.reminder) {
            return false;
        }

        // The send type only counts as a change when the current reminder is an actual reminder
        // value.
        if(ReminderEnum.isReminder(reminder)&& sendType != oldTask.sendType) {
            return false;
        }
        // TextUtils.equals handles a null on either side. Both the role and the display name must
        // match.
        if(assignRole != oldTask.assignToRole || !TextUtils.equals(assignName, oldTask.assignToName)) {
            return false;
        }
        if (finishWay != oldTask.way) {
            return false;
        }
        return true;
    }


    @Override
    public void onEnterCreated(Bundle bundle) {
        super.onEnterCreated(bundle);
        readArguments();
    }

    /**
     * lead_id is read only when present, so an absent key keeps the default -1. from_page and type
     * fall back to 0 through Bundle.getInt.
     */
    private void readArguments(){
        if(arguments != null) {
            if(arguments.containsKey("old_task")){
                oldTask = (TaskInfo) arguments.getParcelable("old_task");
            }
            if(arguments.containsKey("lead_id")){
                leadId = arguments.getLong("lead_id",-1);
            }
            fromPage = arguments.getInt("from_page");
            type = arguments.getInt("type");
        }
    }

    /**
     * Create-mode defaults: the reminder is PUSH and the send type is RIGHT_NOW until a dialog
     * changes them. In that mode reminderText stays empty, so initReminderDialog preselects no
     * row.
     */
    private int sendType = SendAtEnum.RIGHT_NOW.value;
    private int reminder = ReminderEnum.PUSH.value;
    private String assignName;
    /**
     * 0 until a type is chosen in create mode. In edit mode it is copied from oldTask.way and
     * compared back in isTaskUnchanged.
     */
    private int finishWay;
    /**
     * Dialog rows map back to values through these descriptions, so a row's text must match the
     * enum description exactly.
     */
    private final String[] reminderDescs = ReminderEnum.getDescription();
    private String[] sendAtDescs = SendAtEnum.getDesc();
    /**
     * Selects the page name and the analytics labels only; it does not affect what is saved.
     */
    private int type;
    private View rootView;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resizes the window for the keyboard and asks for the keyboard to be shown;
        // onEnterVisible later hides it again.
        getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); //虚拟键盘遮挡问题
        // With a non-null container, this two-argument inflate attaches the layout to the
        // container and returns the container itself, so later lookups search it.
        rootView = inflater.inflate(R.layout.lead_task_edit_fragment, container);
        contentEdit = (EditText) rootView.findViewById(R.id.task_ev);
        dateText = (TextView) rootView.findViewById(R.id.date_tv);
        timeText = (TextView) rootView.findViewById(R.id.time_tv);
        contactText = (TextView) rootView.findViewById(R.id.contact_tv);
        typeText = (TextView) rootView.findViewById(R.id.type_tv);
        reminderSendLayout = (LinearLayout) rootView.findViewById(R.id.reminder_send_ll);
        reminderText = (TextView) rootView.findViewById(R.id.reminder_tv);
        sendAtText = (TextView) rootView.findViewById(R.id.send_at_tv);
        assignText = (TextView) rootView.findViewById(R.id.assign_tv);
        assignLayout = (LinearLayout)rootView.findViewById(R.id.choose_assign_ll);

        // Hidden by default; populateFields decides the final visibility for each mode.
        reminderSendLayout.setVisibility(View.GONE);

        if(ModuleProvider.getInstance().getUserRepo().getCurrentUser().isAssignDisabled()){
            assignLayout.setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.content_ll).setOnClickListener(this);
        rootView.findViewById(R.id.choose_date_ll).setOnClickListener(this);
        rootView.findViewById(R.id.choose_time_ll).setOnClickListener(this);
        rootView.findViewById(R.id.choose_contact_ll).setOnClickListener(this);
        rootView.findViewById(R.id.choose_type_ll).setOnClickListener(this);
        rootView.findViewById(R.id.send_at_ll).setOnClickListener(this);
        rootView.findViewById(R.id.reminder_ll).setOnClickListener(this);
        // When assignment is disabled, the row gets no click listener and is hidden, matching the
        // check above and the watcher choice in onViewCreated.
        if(!ModuleProvider.getInstance().getUserRepo().getCurrentUser().isAssignDisabled()){
            assignLayout.setOnClickListener(this);
        }else {
            assignLayout.setVisibility(View.GONE);
        }
        // The order matters: populateFields must set the send-at and reminder texts first, because
        // their dialogs preselect a row by matching that text.
        populateFields();
        initTypeDialog();
        initSendAtDialog();
        initReminderDialog();
        showLoading((ViewGroup)rootView);
        return rootView;
    }

    /**
     * Create mode starts the deadline two hours from now unless it is already 22:00 or later. For
     * example, 14:10 becomes 16:10 and 22:40 stays 22:40.
     */
    private void populateFields() {
        if (oldTask == null) {
            calendar = Calendar.getInstance();
            if (calendar.get(Calendar.HOUR_OF_DAY) < 22) {
                calendar.add(Calendar.HOUR_OF_DAY, 2);
            }
            // This split value is replaced at the end of this branch by the full formatted date.
            dateText.setText(DateFormat.formatDateMmDdYyyyLocale(calendar.getTimeInMillis()).split(" ")[0]);
            timeText.setText(Methods.formatTime12h(calendar));
            sendAtText.setText(SendAtEnum.getDescByValue(sendType));

            // The lead is already known, so the contact row and its divider are hidden.
            if(leadId>0){
                rootView.findViewById(R.id.choose_contact_ll).setVisibility(View.GONE);
                rootView.findViewById(R.id.divider_below_lead).setVisibility(View.GONE);
            }

            // In create mode the reminder/send row is shown whatever the company contact setting
            // is.
            reminderSendLayout.setVisibility(View.VISIBLE);

            dateText.setText(DateFormat.formatDateMmDdYyyyLocale(calendar.getTimeInMillis()));
        } else {
            // calendar starts at now and takes the stored deadline only when it is positive;
            // otherwise the date and time texts below show the current time.
            calendar = Calendar.getInstance();
            contentEdit.setText(oldTask.content);

            if (oldTask.deadline > 0) {
                calendar.setTimeInMillis(oldTask.deadline);
                dateText.setText(DateFormat.formatDateMmDdYyyyLocale(oldTask.deadline));
                timeText.setText(Methods.formatTime12h(calendar));
            }

            reminder = oldTask.reminder;
            reminderText.setText(ReminderEnum.getDescByValue(oldTask.reminder));
            // An unknown stored send type is shown and kept as RIGHT_NOW. isTaskUnchanged then
            // sees a difference only when a reminder is set.
            sendType = SendAtEnum.isSendType(oldTask.sendType) ? oldTask.sendType: SendAtEnum.RIGHT_NOW.value;
            sendAtText.setText(SendAtEnum.getDescByValue(sendType));

            rootView.findViewById(R.id.choose_contact_ll).setVisibility(View.GONE);
            rootView.findViewById(R.id.divider_below_lead).setVisibility(View.GONE);

            assignRole = oldTask.assignToRole;
            assignName = oldTask.assignToName;
            assignText.setText(assignName);

            finishWay = oldTask.way;
            typeText.setText(LeadTaskFinishWay.getLeadTaskDesc(finishWay));

            // Timed tasks show the reminder row only when hasCompanyContact() is true. All-day
            // tasks hide the row and leave the time text unset.
            if(!oldTask.allDay) {
                //判断公司设置
                if (!SettingManager.getInstance().hasCompanyContact()){
                    reminderSendLayout.setVisibility(View.GONE);
                }else{
                    reminderSendLayout.setVisibility(View.VISIBLE);
                }

                dateText.setText(DateFormat.formatDateMmDdYyyyLocale(calendar.getTimeInMillis()));
                timeText.setText(Methods.formatTime12h(calendar));
            }else{
                reminderSendLayout.setVisibility(View.GONE);

                dateText.setText(DateFormat.formatDateMmDdYyyyLocale(calendar.getTimeInMillis()));
            }
        }
        // Runs last so the send-at row matches whichever reminder value this method settled on.
        updateReminderVisibility();
    }

    /**
     * Dialog rows 0 to 3 map to CALL, EMAIL, TEXT and UNASSIGNED. Changing typeText fires
     * whichever watcher onViewCreated attached.
     */
    private void initTypeDialog(){
        typeDialogBuilder = new EstateDialog.Builder(getHostActivity());
        final String[] typeDatas = new String[]{LeadTaskFinishWay.CALL.desc,LeadTaskFinishWay.EMAIL.desc,LeadTaskFinishWay.TEXT.desc,LeadTaskFinishWay.UNASSIGNED.desc};
        // -1 means no row is preselected.
        typeDialogBuilder.setCheckedItems(1,new int[]{-1}); // init choice is null
        typeDialogBuilder.setItems(typeDatas,new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i){
                    case 0:
                        finishWay = LeadTaskFinishWay.CALL.value;
                        typeText.setText(typeDatas[0]);
                        break;
                    case 1:
                        finishWay = LeadTaskFinishWay.EMAIL.value;
                        typeText.setText(typeDatas[1]);
                        break;
                    case 2:
                        finishWay = LeadTaskFinishWay.TEXT.value;
                        typeText.setText(typeDatas[2]);
                        break;
                    case 3:
                        finishWay = LeadTaskFinishWay.UNASSIGNED.value;
                        typeText.setText(typeDatas[3]);
                        break;
                }

            }
        });

        typeDialog = typeDialogBuilder.create();
    }

    private void initSendAtDialog() {
        sendAtDialogBuilder = new EstateDialog.Builder(getHostActivity());

        // Preselects the row whose description equals the current send-at text, or none (-1) if
        // nothing matches.
        int sendAtPos = -1;
        for (int i = 0; i < sendAtDescs.length; i++) {
            if (sendAtText.getText().toString().equals(sendAtDescs[i])) {
                sendAtPos = i;
                break;
            }
        }
        sendAtDialogBuilder.setCheckedItems(1, new int[] { sendAtPos }); // init
        // choice is now choice
        sendAtDialogBuilder.setItems(sendAtDescs, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (sendAtDescs != null && i < sendAtDescs.length) {
                    // The description is turned back into a value, so sendType always follows the
                    // tapped row's text.
                    sendType = SendAtEnum.getValueByDesc(sendAtDescs[i]);
                    sendAtText.setText(sendAtDescs[i]);
                }
            }
        });
        sendAtDialog = sendAtDialogBuilder.create();
    }

    private void initReminderDialog() {
        reminderDialogBuilder = new EstateDialog.Builder(getHostActivity());

        int reminderTextPos = -1;
        for (int i = 0; i < reminderDescs.length; i++) {
            // Empty text never matches, so a blank reminder label preselects nothing.
            if ((!TextUtils.isEmpty(reminderText.getText().toString())) && reminderText.getText().toString().equals(reminderDescs[i])) {
                reminderTextPos = i;
                break;
            }
        }
        reminderDialogBuilder.setCheckedItems(1, new int[] { reminderTextPos }); // init
        // choice is now choice
        reminderDialogBuilder.setItems(reminderDescs, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (reminderDescs != null && i < reminderDescs.length) {
                    reminder = ReminderEnum.getValueByDesc(reminderDescs[i]);
                    // A value of 0 is shown as an empty label rather than its description.
                    if(reminder == 0){
                        reminderText.setText(null);
                    }else{
                        reminderText.setText(reminderDescs[i]);
                    }
                    // Choosing no reminder sets the send type back to the stored task's value (not
                    // normalized) or to NONE. Choosing a real reminder upgrades NONE to RIGHT_NOW,
                    // so a reminder always has a send time.
                    if(reminder == ReminderEnum.NO_REMINDER.value) {
                        if (oldTask != null) {
                            sendType = oldTask.sendType;
                        } else {
                            sendType = SendAtEnum.NONE.value;
                        }
                        sendAtText.setText(SendAtEnum.getDescByValue(sendType));
                    }else{
                        if(sendType == SendAtEnum.NONE.value){
                            sendType = SendAtEnum.RIGHT_NOW.value;
                            sendAtText.setText(SendAtEnum.getDescByValue(sendType));
                        }
                    }
                }
                updateReminderVisibility();
                // reminderText has no watcher, so the edit-mode save state is recomputed here.
                if(oldTask!=null) {
                    saveButton.setEnabled(!isTaskUnchanged());
                }
                GaProvider.trackEventWithLabel("Lead Details Page_Add", "Task", "Click Task Reminder");
            }
        });
        reminderDialog = reminderDialogBuilder.create();
    }
    /**
     * -1 means no assignee. The flag is set by the dialog's show and dismiss callbacks so that a
     * second assignee dialog is not opened over one already on screen.
     */
    private int assignRole = -1;    private boolean assignDialogShown;
    private List<LeadAssignModel> assignList = null;

    /**
     * Fetches the assignee list for the current lead on every tap before showing the picker. A
     * failed load does nothing; without a lead, a toast asks the user to choose one first.
     */
    private void onChooseAssign() {
        if(leadId>0){
            loadLeadAssignees(new IGetLeadAssignInfoResult() {
                @Override
                public void onSuccess() {
                    showAssigneePicker();
                }

                @Override
                public void onError() {
                }
            });
        }else {
            Methods.showToast(R.string.task_appointment_choose_lead_first, false);
        }
    }

    /**
     * Does nothing for an empty list. The stored name is "first last" with no role suffix, even
     * though multi-user teams see the role in the rows.
     */
    private void showAssigneePicker() {
        if (assignList != null && assignList.size() > 0) {
            String[] items = buildAssigneeNames(assignList);
            showAssigneeDialog(items, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i >= 0 && i < assignList.size()) {
                        LeadAssignModel item = assignList.get(i);
                        assignRole = item.role;
                        assignName = item.firstName+" "+item.lastName;
                        assignText.setText(assignName);
                    }
                }
            });
        }
    }

    /**
     * Preselects the row whose "first last" name and role both match the current choice. items has
     * one entry per assignList element, so the indexes line up.
     */
    private void showAssigneeDialog(final String[] items,
                                    final AdapterView.OnItemClickListener itemListener) {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                EstateDialog.Builder builder = new EstateDialog.Builder(getHostActivity());
                int firstAssignPos = -1;
                for (int i = 0; i < items.length; i++) {
                    if (assignText.getText().toString().equals(assignList.get(i).firstName+" "+assignList.get(i).lastName)
                            && assignRole == assignList.get(i).role) {
                        firstAssignPos = i;
                        break;
                    }
                }
                builder.setCheckedItems(1, new int[]{firstAssignPos});
                builder.setItems(items, itemListener);
                builder.setDialogChangeListener(new EstateDialog.Builder.IDialogChangeListener() {
                    @Override
                    public void onShow() {
                        assignDialogShown = true;
                    }

                    @Override
                    public void onDismiss() {
                        assignDialogShown = false;
                    }
                });
                // If a dialog is already showing, the new builder is dropped.
                if (!assignDialogShown) {
                    builder.create().show();
                }
            }
        });
    }
    public static interface IGetLeadAssignInfoResult {
        void onSuccess();
        void onError();
    }

    /**
     * Replaces assignList with the server's data.leadAssigneeList before calling onSuccess. With
     * leadId <= 0, neither callback runs.
     */
    private void loadLeadAssignees(final IGetLeadAssignInfoResult listener) {
        if(leadId>0) {
            showLoadingView();
            ServiceProvider.listLeadAssignees(leadId, new INetResponse() {
                @Override
                public void handleResult(INetRequest request, JsonValue response) {
                    hideLoadingView();
                    if (Methods.noError(response)) {
                        JsonObject jsonObject = ((JsonObject) response).getJsonObject("data");
                        assignList = LeadAssignModel.listFromJson(jsonObject.getJsonArray("leadAssigneeList"));
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else {
                        if (listener != null) {
                            listener.onError();
                        }
                    }
                }
            });
        }
    }

    /**
     * Single-user teams see "firstName lastName"; other teams get "firstName lastName(roleDesc)".
     * Returns null for a null or empty list.
     */
    private String[] buildAssigneeNames(List<LeadAssignModel> assignList) {
        if (assignList != null && assignList.size() > 0) {
            int assigneeCount = assignList.size();
            String[] names = new String[assigneeCount];
            for (int i = 0; i < assigneeCount; i++) {
                LeadAssignModel assignee = assignList.get(i);
                if(SettingManager.getInstance().isSingleUserTeam()){
                    names[i] = assignee.firstName+" "+assignee.lastName;
                }else{
                    names[i] = assignee.firstName+" "+assignee.lastName+"("+assignee.roleDesc+")";
                }
            }
            return names;
        }
        return null;
    }

    /**
     * The send-at row and its divider appear only when the reminder is something other than
     * NO_REMINDER.
     */
    private void updateReminderVisibility() {
        if(ReminderEnum.isNotNoReminder(reminder)) {
            rootView.findViewById(R.id.send_at_ll).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.reminder_line).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.send_at_ll).setVisibility(View.GONE);
            rootView.findViewById(R.id.reminder_line).setVisibility(View.GONE);
        }
    }

    /**
     * Back is consumed here so it goes through the same confirmation as the title back button.
     */
    @Override
    public boolean onKeyEvent(int code, KeyEvent event) {
        if (code == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        } else {
            return super.onKeyEvent(code, event);
        }
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        Methods.hideSoftInput(contentEdit);
    }

    /**
     * Required by TextWatcher; only afterTextChanged does any work.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Registered only in edit mode, for several views. s is the text of whichever view changed, so
     * a blank value in any watched field (for example a cleared assignee) disables save.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Logs on every change to any watched field while the content is non-empty, not only on
        // changes to the content itself.
        if(contentEdit.getText()!=null && !TextUtils.isEmpty(contentEdit.getText().toString())){
            GaProvider.trackEventWithLabel("Lead Details Page_Add", "Task", "Input Task");
        }
        if(s.length()>0 && !TextUtils.isEmpty(s.toString().trim())) {
            saveButton.setEnabled(!isTaskUnchanged());
        } else {
            saveButton.setEnabled(false);
        }
    }

    /**
     * Opens at the deadline's current hour and minute.
     */
    private void showTimePicker() {
        final TimePickerDialog timePicker = TimePickerUtil.createDialogAt(getHostActivity(),
                DateFormat.getHourOfDay(calendar.getTimeInMillis()),
                DateFormat.getMinuteOfHour(calendar.getTimeInMillis())
        );

        timePicker.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = timePicker.getHour();
                int minute = timePicker.getMinute();
                // Seconds and milliseconds are left as they were. isTaskUnchanged ignores them by
                // comparing whole minutes, but the exact deadline check in the save broadcast does
                // not.
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                timeText.setText(Methods.formatTime12h(calendar));
                timePicker.dismiss();
            }
        });
        timePicker.show();
        GaProvider.trackEventWithLabel("Lead Details Page_Add", "Task", "Input Task Time");
        if(type == 0){
            GaProvider.logFirebaseEvent("Chime_appt","Appt_number_addtask_time");
        }else{
            GaProvider.logFirebaseEvent("Chime_task","Task_number_addtask_time");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the reset call in onViewCreated.
        EnableTextWatcher.reset();
    }
}
