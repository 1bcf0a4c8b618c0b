/*
 * Builds the swipe menu for each task or appointment row in a recycler list and carries out the
 * action of the button the user taps. onBindMenu fills the row's menu layout through renderMenu
 * and binds the row itself through TaskApptUtil, and onItemClick opens or closes that menu.
 * onMenuClick maps an action string to finishing, emailing, calling, editing, messaging, chatting,
 * postponing or deleting. The fragment and adapter given to the constructor are shared by every
 * handler: the fragment supplies the host activity and loading view, and the adapter goes to the
 * TaskApptUtil helpers. Reminder-type tasks are marked deleted once an email is opened or a call,
 * message or chat reports back.
 */
package com.meltavex.estate.android.chime;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.email.EmailUtil;
import com.meltavex.estate.android.people.lead.appointment.EditAppointmentFragment;
import com.meltavex.estate.android.people.lead.communication.PeopleActivityUtil;
import com.meltavex.estate.android.people.lead.timeline.detail.logcall.DialerCallResultDialog;
import com.meltavex.estate.android.people.lead.timeline.detail.logcall.LogCallUtil;
import com.meltavex.estate.android.people.lead.util.CallMsgInterfaceUtil;
import com.meltavex.estate.android.people.lead.util.VirtualNumUtil;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.task.EditLeadTaskFragment;
import com.meltavex.estate.android.transaction.task.LeadTaskFinishWay;
import com.meltavex.estate.android.transaction.task.TaskFromType;
import com.meltavex.estate.android.transaction.task.TaskUtil;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.ClickUtil;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.recyclerView.RvBaseEventRender;
import com.meltavex.estate.android.widget.swipetodelete.menu.MenuItemBuilder;
import com.meltavex.estate.android.widget.swipetodelete.menu.MenuItemDesc;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.im.session.SessionHelper;
import com.meltavex.estate.uikit.common.util.log.LogUtil;
import com.meltavex.estate.uikit.session.enums.ChatSessionEnum;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class TaskApptEventRender extends RvBaseEventRender<TaskApptModel> {
    private final String logTag = TaskApptEventRender.class.getSimpleName();
    /**
     * Host screen whose activity opens dialogs and editors and whose loading view wraps the
     * appointment delete request.
     */
    private TasksAndApptsFragment fragment;
    private TaskAndApptAdapter adapter;
    /**
     * Replaced by a new dialog each time an appointment delete is requested, so only the most
     * recent dialog is held here.
     */
    private CommonCenterDialog deleteDialog;

    public TaskApptEventRender(TasksAndApptsFragment fragment, TaskAndApptAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    /**
     * Only task and appointment types get menu buttons; for any other type the layout keeps
     * whatever views it already had. The model's taskOrigin is lowered by one before it is passed,
     * the same offset onMenuClick uses with TaskFromType.
     */
    private void renderMenu(Context context, LinearLayout layout, final TaskApptModel event) {
        if (TaskApptUtil.isTaskType(event.taskType) || (TaskApptUtil.isAppointmentType(event.taskType))) {
            layout.setOrientation(LinearLayout.HORIZONTAL);
            ArrayList<MenuItemDesc> menuItems = TaskUtil.getLeadTaskMenuItems(context, event.taskType, true, event.taskOrigin - 1);
            final ArrayList<View> leftMenuViews = new ArrayList<View>();
            // One builder is reused for every item, so setDesc must come before each buildView or
            // a view would show the previous item's description.
            final MenuItemBuilder builder = new MenuItemBuilder();
            for (int i = 0; i < menuItems.size(); i++) {
                MenuItemDesc desc = menuItems.get(i);
                builder.setDesc(desc);
                leftMenuViews.add(builder.buildView(context));
            }

            // A width of 0 with weight 1 makes the buttons share the row equally, so three items
            // each take a third of it; the same params object is given to every view.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;

            // Rows are recycled, so the old buttons are removed first; without this each bind
            // would append another set of buttons.
            layout.removeAllViews();
            for (int i = 0; i < leftMenuViews.size(); i++) {
                layout.addView(leftMenuViews.get(i), params);
            }
        }
    }

    /**
     * Shows the loading view and deletes the appointment by taskId. The loading view is hidden on
     * any response, but the three bus events that ask listeners to reload appointments and to-dos
     * are posted only when the result has no error, so a failed delete leaves the list unchanged.
     */
    private void deleteAppointment(final TaskApptModel task) {
        GaProvider.trackEventWithLabel("Chime_Appointment", "Appointment List", "Delete Appointment");
        fragment.showLoadingView();
        ServiceProvider.deleteAppointment(new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue result) {
                fragment.hideLoadingView();
                if (Methods.noError(result)) {
                    BusProvider.getInstance().post("update_appointments");
                    BusProvider.getInstance().post("to_do_update");
                    BusProvider.getInstance().post("task_appt_update_appt");
                }
            }
        }, task.taskId);
    }

    @Override
    public Class<TaskApptModel> getEventClass() {
        return TaskApptModel.class;
    }

    @Override
    public void onMenuClick(final int position, final String action, final List<TaskApptModel> data) {
        LogUtil.log(logTag, "doMenuAction > ");
        final TaskApptModel task = data.get(position);
        if (action.equals("FinishTask")) {
            LogUtil.log(logTag, "Task > Finish Task");
            GaProvider.trackEventWithLabel("Chime_Task", "Task List Inside", "Click Finish");
            GaProvider.logFirebaseEvent("Chime_task", "Task_number_task/appt_check");

            // Smart-plan tasks are finished through finishTask and all other items through
            // finishTaskOrAppt; both get the same position, adapter and fragment.
            if (TaskFromType.isSmartPlan(task.taskOrigin - 1)) {
                TaskApptUtil.finishTask(data.get(position), position, adapter, fragment);
            } else {
                TaskApptUtil.finishTaskOrAppt(data.get(position), position, adapter, fragment);
            }
        } else if (action.equals("SendEmail")) {
            LogUtil.log(logTag, "Task > Send Email");
            // The primary email is wrapped in a one-element array, and the long template id is
            // narrowed to int.
            EmailUtil.openEmailEntry(fragment.getHostActivity(), task.leadId, new String[]{task.leadPrimaryEmail}, (int) task.emailTemplateId);
            // A reminder is removed from the list as soon as the email screen opens, without
            // waiting for the email to be sent.
            if (task.taskType == LeadTaskFinishWay.REMINDER.value) {
                markItemDeleted(position);
            }
            GaProvider.trackEventWithLabel("Chime_Task", "Task List Inside", "Click Email");
        } else if (action.equals("CallAction")) {
            LogUtil.log(logTag, "Task > Call");
            // The call is started only when the lead has a first name; otherwise nothing happens,
            // though the Firebase event below is still logged.
            if (!TextUtils.isEmpty(task.leadFirstName)) {
                VirtualNumUtil.checkPermissionAndCall(fragment.getHostActivity(), null, task.leadId, task.toFamilyMemberList(task.leadUserPhoneList), new CallMsgInterfaceUtil.CallInterface() {

                    @Override
                    public void onCallResult(int resultCode, String phoneNum) {
                        LogCallUtil.logCall(fragment, task.leadId, task.getLeadFullName(), phoneNum, resultCode);
                        if (task.taskType == LeadTaskFinishWay.REMINDER.value) {
                            markItemDeleted(position);
                        }
                    }

                    @Override
                    public void onCallDataResult(int requestCode, String phoneNum, JsonObject data) {
                        if (data != null) {
                            // 获取电话的recordId
                            long callRecordId = data.getNum("callRecordId");
                            String status = data.getString("status");
                            boolean callFailed = "failed".equals(status);
                            String leadName = task.leadFirstName;
                            if (!TextUtils.isEmpty(task.leadLastName)) {
                                leadName = task.leadFirstName + " " + task.leadLastName;
                            }
                            DialerCallResultDialog callResultDialog = new DialerCallResultDialog(
                                    VarComponent.getAppActivity(), false, task.leadId, leadName, callRecordId, callFailed);
                            callResultDialog.populateCallRecord();
                            callResultDialog.show();
                        }
                        if (task.taskType == LeadTaskFinishWay.REMINDER.value) {
                            markItemDeleted(position);
                        }
                    }
                });
            }
            GaProvider.logFirebaseEvent("Chime_task", "Task_number_task/appt_call");
        } else if (action.equals("EditTask")) {
            LogUtil.log(logTag, "Task > Edit Task");
            // Skips a second tap that comes too quickly, so the editor is not opened twice.
            if (ClickUtil.isFastClick()) {
                return;
            }
            // Appointments open the appointment editor and tasks the task editor, each with the
            // model converted to that editor's type; the analytics events are logged only for
            // tasks.
            if (TaskApptUtil.isAppointmentType(task.taskType)) {
                EditAppointmentFragment.startWithType(fragment.getHostActivity(),
                        task.toAppointmentItem(), task.leadId, 5, 0);
            } else if (TaskApptUtil.isTaskType(task.taskType)) {
                EditLeadTaskFragment.startWithTask(fragment.getHostActivity(), task.toTaskInfo(), task.leadId);
                GaProvider.trackEventWithLabel("Chime_Task", "Task List Inside", "Click Edit");
                GaProvider.logFirebaseEvent("Chime_task", "Task_number_task/appt_edit");
            }
        } else if (action.equals("SendMeaasgeAction")) {
            LogUtil.log(logTag, "Task > Send Msg");
            if (!TextUtils.isEmpty(task.leadFirstName)) {
                VirtualNumUtil.sendLeadMessageWithView(fragment.getHostActivity(), null, task.nimAccid,
                        task.leadId, task.leadFirstName, task.leadLastName, task.toFamilyMemberList(task.leadUserPhoneList), new CallMsgInterfaceUtil.MessageInterface() {

                            @Override
                            public void onMessageResult(int resultCode, String phone) {
                                if (task.taskType == LeadTaskFinishWay.REMINDER.value) {
                                    markItemDeleted(position);
                                }
                            }
                        });
            }
        } else if (action.equals("SendChatAction")) {
            LogUtil.log(logTag, "Task > Send Chat");
            // The chat opens only when the lead has a full name. A reminder row is removed only
            // after the chat activity record succeeds; on failure the row stays.
            if (!TextUtils.isEmpty(task.getLeadFullName())) {
                SessionHelper.startP2PChat(fragment.getHostActivity(), task.nimAccid, task.getLeadFullName(),
                        ChatSessionEnum.AGENT_TO_LEAD.ordinal());
                PeopleActivityUtil.getInstance().addChatActivity(fragment.getHostActivity(),
                        task.leadId, task.leadFirstName, new PeopleActivityUtil.IAddActivityInterface() {

                            @Override
                            public void onSuccess() {
                                if (task.taskType == LeadTaskFinishWay.REMINDER.value) {
                                    markItemDeleted(position);
                                }
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
            }
        } else if (action.equals("DelayTime")) {
            LogUtil.log(logTag, "Task > Delay Time");
            // The postpone dialog is told whether the row is an appointment, so one dialog serves
            // both kinds.
            TaskApptUtil.showPostponeDialog(position, adapter, fragment, TaskApptUtil.isAppointmentType(task.taskType));
            GaProvider.trackEventWithLabel("Chime_Task", "Task List Inside", "Click Date");
            GaProvider.logFirebaseEvent("Chime_task", "Task_number_task/appt_time");
        } else if (action.equals("DeleteTask")) {
            LogUtil.log(logTag, "Task > Delete Task");

            // Appointments need a confirming tap before deleteAppointment runs, while tasks are
            // deleted at once by position through TaskApptUtil.
            if (TaskApptUtil.isAppointmentType(task.taskType)) {
                deleteDialog = new CommonCenterDialog(fragment.getHostActivity());
                deleteDialog.setBody(fragment.getHostActivity().getString(R.string.appointment_delete_dialog_tip));
                deleteDialog.setTitleVisible(false);
                deleteDialog.setOkText(fragment.getHostActivity().getString(R.string.delete_action));
                deleteDialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
                    @Override
                    public void onOk() {
                        deleteAppointment(task);
                        GaProvider.logFirebaseEvent("Leaddetail_tab", "Detail_todo_appt_delete");
                    }
                });
                if (deleteDialog != null) {
                    deleteDialog.show();
                }
            } else {
                TaskApptUtil.deleteTask(position, adapter, fragment);
                GaProvider.trackEventWithLabel("Chime_Task", "Task List Inside", "Click Delete");
                GaProvider.logFirebaseEvent("Chime_task", "Task_number_task/appt_delete");
            }
        }
    }

    @Override
    public void onBindMenu(View v, int position, List<TaskApptModel> data) {
        TaskApptModel event = data.get(position);
        renderMenu(fragment.getHostActivity(), (LinearLayout) v.findViewById(com.meltavex.estate.android.R.id.menuLayout), event);
        TaskApptUtil.bindTaskItem(position, v, data);
    }

    @Override
    public void onItemClick(int position, List<TaskApptModel> data) {
        final TaskApptModel task = data.get(position);
        if (TaskApptUtil.isTaskType(task.taskType)) {
            GaProvider.trackEventWithLabel("Chime_Task", "Task List Inside", "Click A Task");
            toggleMenu(position);
        } else {
            GaProvider.trackEventWithLabel("Chime_Appointment", "Appointment List", "Click An Appointment");
            toggleMenu(position);
        }
    }

}
