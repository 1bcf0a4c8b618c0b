/*
 * Static helpers for task lists, covering both transaction tasks (type or data type 0) and lead
 * tasks (1). bindTaskItem fills a row's views from the TaskInfo at a group/child position. The two
 * menu builders return ordered swipe-menu items chosen by task kind and finish way.
 * showDueDatePickerDialog lets the user pick a date and passes it to updateTaskDueDate. That
 * method sends it to the matching ServiceProvider call and, on an error-free reply, fires one of
 * the two broadcasts defined here, so listeners can reload.
 */
package com.meltavex.estate.android.transaction.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.people.lead.detail.LeadTabFragment;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.task.ReminderEnum;
import com.meltavex.estate.android.transaction.newmember.model.MemberInfo;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.DatePickerUtil;
import com.meltavex.estate.android.view.TaskDatePickerDialog;
import com.meltavex.estate.android.widget.swipetodelete.ItemBase;
import com.meltavex.estate.android.widget.swipetodelete.menu.MenuItemDesc;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.uikit.session.enums.SendAtEnum;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.Calendar;

public class TaskUtil {

    /**
     * Broadcast with no extras, sent after a lead task's due date is updated.
     */
    public static void sendDueLeadTaskBroadcast() {
        Intent intent = new Intent();
        intent.setAction("due_lead_task_action");
        EstateApplication.getContext().sendBroadcast(intent);
    }

    /**
     * Broadcast with no extras, sent after a transaction task's due date is updated.
     */
    public static void sendUpdateTaskBroadcast() {
        Intent intent = new Intent();
        intent.setAction("update_task_action");
        EstateApplication.getContext().sendBroadcast(intent);
    }

    /**
     * @param type 0:transaction 1:lead
     */
    public static void bindTaskItem(final int groupPosition, final int childPosition, View view, ArrayList<ArrayList<ItemBase>> mainlist, int type, Context context, boolean launchFrom) {
        // The list item at this position must be a TaskInfo; any other ItemBase throws
        // ClassCastException.
        TaskInfo taskInfo = (TaskInfo) mainlist.get(groupPosition).get(childPosition);
        TextView taskContent = (TextView) view.findViewById(R.id.task_content);
        TextView taskTime = (TextView) view.findViewById(R.id.task_time);
        TextView taskType = (TextView) view.findViewById(R.id.task_type);
        TextView leadName = (TextView) view.findViewById(R.id.lead_name);
        TextView taskDeadLine = (TextView) view.findViewById(R.id.task_deadline_tv);
        TextView assignName = (TextView) view.findViewById(R.id.assign_name);
        // Only taskContent is null-checked; every other view the chosen branch touches must exist
        // in the layout.
        View divider = view.findViewById(R.id.divider);

        // Type 0 binds content, assignee, deadline and divider; type 1 binds finish way, lead name
        // and time; any other type leaves the view as it was.
        if (type == 0) {
            if (taskContent != null) {
                taskContent.setText(taskInfo.content);
            }
            String assignedName;
            // Label precedence: a positive assignedId gives "Myself" for the current user, else
            // the full name when both parts are non-empty, else the role's SVALUE. Without an
            // assignee, way 0 gives the no-assign string; any other way gives that finish way's
            // desc.
            if (taskInfo.assignedId > 0) {
                if (taskInfo.assignedId == ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()) {
                    assignedName = "Myself";
                } else if (!TextUtils.isEmpty(taskInfo.assignedFirstname)
                        && !TextUtils.isEmpty(taskInfo.assignedLastname)) {
                    assignedName = taskInfo.assignedFirstname + " " + taskInfo.assignedLastname;
                } else {
                    assignedName = MemberInfo.RoleType.getType(taskInfo.assignedRole).SVALUE;
                }
            } else if (taskInfo.way == 0) {
                assignedName = EstateApplication.getContext().getResources().getString(R.string.task_no_assign);
            } else {
                assignedName = LeadTaskFinishWay.getLeadTaskFinishWay(taskInfo.way).desc;
            }
            assignName.setText(assignedName);
            // A non-empty users string replaces whatever assignee label was just set.
            if (!TextUtils.isEmpty(taskInfo.users)) {
                assignName.setText(taskInfo.users);
            }

            // Overdue deadlines use the overdue color. The deadline shows as time of day only when
            // it is today and not overdue; otherwise it shows as month and day, so an overdue
            // deadline from this morning still shows a date.
            if (taskInfo.deadline > 0) {
                if (taskInfo.overdueFlag) {
                    taskDeadLine
                            .setTextColor(EstateApplication.getContext().getResources()
                                    .getColor(R.color.task_date_over_due));
                } else {
                    taskDeadLine
                            .setTextColor(EstateApplication.getContext().getResources()
                                    .getColor(R.color.common_color_a0a0a0));
                }

                if (Methods.isToday(taskInfo.deadline) && !taskInfo.overdueFlag) {
                    taskDeadLine.setText(Methods.formatTime(taskInfo.deadline));
                } else {
                    taskDeadLine.setText(
                            DateFormat.formatMonthDayOptional(taskInfo.deadline, true, false));
                }
            } else {
                // A deadline of zero or less counts as none and shows the no-deadline text in
                // grey.
                taskDeadLine
                        .setTextColor(EstateApplication.getContext().getResources().getColor(R.color.common_color_a0a0a0));
                taskDeadLine.setText(
                        EstateApplication.getContext().getResources().getString(R.string.task_no_dead_line_day));
            }

            // Example with groups of sizes 3 and 2: child 2 of group 0 hides the divider, while
            // child 1 of group 1 shows it, as does every non-last child.
            if (childPosition == mainlist.get(groupPosition).size() - 1) {
                if ((groupPosition == mainlist.size() - 1)) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                }
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        } else if (type == 1) {
            // The finish-way label is set only when the way maps to a LeadTaskFinishWay. With
            // launchFrom it is wrapped as "[desc] " so it reads as a prefix.
            if (LeadTaskFinishWay.getLeadTaskFinishWay(taskInfo.way) != null) {
                String finishedDesc = (launchFrom ? "[" : "") + LeadTaskFinishWay.getLeadTaskDesc(taskInfo.way) + (launchFrom ? "] " : "");
                taskType.setText(finishedDesc);
                //对于由SmartPlan生成的任务，添加特定标志对其标记
                if (TaskFromType.isSmartPlan(taskInfo.type)) {
                    Drawable icon = VarComponent.getAppActivity().getResources().getDrawable(R.drawable.selector_ic_smart_plan_task);
                    // setCompoundDrawables draws with the drawable's existing bounds, so they are
                    // set to its intrinsic size first or the icon would not show.
                    icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                    taskType.setCompoundDrawablePadding(Methods.dpToPx(5));
                    taskType.setCompoundDrawables(icon, null, null, null);
                } else {
                    // Clears any icon an earlier bind left on this same view.
                    taskType.setCompoundDrawables(null, null, null, null);
                }
            }
            if (taskContent != null) {
                if (!TextUtils.isEmpty(taskInfo.assignToName)) {
                    String flag = EstateApplication.getContext().getString(R.string.task_assign_info);
                    // The task_assign_info format receives the assignee name first and the content
                    // second.
                    taskContent.setText(String.format(flag, taskInfo.assignToName, taskInfo.content));
                } else {
                    taskContent.setText(taskInfo.content);
                }
            }
            if (launchFrom) {
                // Uses the first name alone when the last name is empty; otherwise it uses first
                // and last name joined by a space.
                String leadNameFirst = TextUtils.isEmpty(taskInfo.leadLastName) ? taskInfo.leadFirstName :
                        taskInfo.leadFirstName + " " + taskInfo.leadLastName;
                leadName.setText(leadNameFirst);
                leadName.setVisibility(View.VISIBLE);
            } else {
                leadName.setVisibility(View.GONE);
            }

            // The two launchFrom branches differ in color, so a shown lead name gets the link
            // color.
            if (launchFrom) {
                leadName.setTextColor(
                        EstateApplication.getContext().getResources().getColor(R.color.common_color_59baf8));
            } else {
                leadName.setTextColor(
                        EstateApplication.getContext().getResources().getColor(R.color.common_color_282828));
            }

            // A click opens the lead details only when launchFrom is set and leadId is positive.
            // Otherwise the listener is cleared so one set by an earlier bind does not linger.
            if (launchFrom && taskInfo.leadId > 0) {
                leadName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        LeadTabFragment.launchWithDetails(context, taskInfo.leadId, taskInfo.leadName, -1, -1L);
                    }
                });
            } else {
                leadName.setOnClickListener(null);
            }

            // Finished tasks show their finish time and hide the field when finishTime is not
            // positive. Unfinished tasks show the deadline instead.
            if (taskInfo.finishFlag) {
                if (taskInfo.finishTime > 0) {
                    taskTime.setTextColor(
                            EstateApplication.getContext().getResources().getColor(R.color.common_color_282828));
                    if (!Methods.isToday(taskInfo.finishTime)) {
                        taskTime.setText(
                                DateFormat.formatMonthDayOptional(taskInfo.finishTime, true, false));
                    } else {
                        taskTime.setText(Methods.formatTime(taskInfo.finishTime));
                    }

                    taskTime.setVisibility(View.VISIBLE);
                } else {
                    taskTime.setVisibility(View.GONE);
                }
            } else {
                if (taskInfo.deadline > 0) {
                    // An overdue deadline always shows month and day in the overdue color. A
                    // non-overdue one shows time of day if it falls today, otherwise month and
                    // day.
                    if (taskInfo.overdueFlag) {
                        taskTime.setTextColor(
                                EstateApplication.getContext().getResources().getColor(R.color.task_date_over_due));
                        taskTime.setText(DateFormat.formatMonthDayOptional(taskInfo.deadline, true, false));
                    } else {
                        taskTime.setTextColor(
                                EstateApplication.getContext().getResources().getColor(R.color.common_color_282828));
                        if (!Methods.isToday(taskInfo.deadline)) {
                            taskTime.setText(
                                    DateFormat.formatMonthDayOptional(taskInfo.deadline, true, false));
                        } else {
                            taskTime.setText(Methods.formatTime(taskInfo.deadline));
                        }
                    }
                    taskTime.setVisibility(View.VISIBLE);
                } else {
                    taskTime.setVisibility(View.GONE);
                }

            }

            // Unlike type 0, every group's last child hides its divider, including the last
            // group's.
            if (childPosition == mainlist.get(groupPosition).size() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * taskDataType 1 updates a lead task through the smart-plan call, and 0 sets a transaction
     * task's deadline. Any other value sends no request and nothing is broadcast.
     */
    public static void updateTaskDueDate(final long dueDate, final TaskInfo taskInfo, final int taskDataType) {
        INetResponse iNetResponse = new INetResponse() {

            @Override
            public void handleResult(INetRequest request, JsonValue result) {
                // Replies that are null, not objects or carry an error are ignored. Success fires
                // the broadcast that matches the data type.
                if (result != null && result instanceof JsonObject) {
                    JsonObject json = (JsonObject) result;
                    if (Methods.noError(json)) {
                        if (taskDataType == 1) {
                            sendDueLeadTaskBroadcast();
                        } else {
                            sendUpdateTaskBroadcast();
                        }
                    }
                }
            }
        };
        if (taskDataType == 1) {
            // Reminder and sendType are sent only when their enums recognise them, otherwise as 0.
            // The content, way and allDay flag are resent from taskInfo alongside the new due
            // date.
            ServiceProvider.updateSmartPlanLeadTask(iNetResponse, taskInfo.id, taskInfo.content, taskInfo.way,
                    dueDate, (ReminderEnum.isReminder(taskInfo.reminder)) ? taskInfo.reminder : 0,
                    SendAtEnum.isSendType(taskInfo.sendType) ? taskInfo.sendType : 0, -1, taskInfo.allDay);
        } else if (taskDataType == 0) {
            ServiceProvider.setTransactionTaskDeadline(iNetResponse, taskInfo.id, dueDate);
        }
    }

    /**
     * Order is Finish, Assign (taskType 0 only), DueDate, Edit, Delete: five items for type 0 and
     * four otherwise. Every item after Finish shifts by one position when Assign is absent.
     */
    public static ArrayList<MenuItemDesc> getTaskMenuItems(Context context, int taskType) {
        ArrayList<MenuItemDesc> items = new ArrayList<MenuItemDesc>();
        MenuItemDesc item = new MenuItemDesc();
        item.setTitle(context.getResources().getString(R.string.finish_action));
        item.setIcon(R.drawable.icon_task_finish_vector);
        items.add(item);
        if (taskType == 0) {
            item = new MenuItemDesc();
            item.setTitle(context.getResources().getString(R.string.assign_action));
            item.setIcon(R.drawable.task_assign_btn);
            items.add(item);
        }
        item = new MenuItemDesc();
        // This title is a literal string, unlike the other titles here, which come from resources.
        item.setTitle("DueDate");
        item.setIcon(R.drawable.task_set_date_btn);
        items.add(item);
        item = new MenuItemDesc();
        item.setTitle(context.getResources().getString(R.string.edit_action));
        item.setIcon(R.drawable.icon_task_edit_vector);
        items.add(item);
        item = new MenuItemDesc();
        item.setTitle(context.getResources().getString(R.string.delete_action));
        item.setIcon(R.drawable.icon_task_delete_vector);
        items.add(item);

        return items;
    }

    public static ArrayList<MenuItemDesc> getLeadTaskMenuItems(Context context, int finishWay, boolean showEditButton, int taskType) {
        ArrayList<MenuItemDesc> items = new ArrayList<MenuItemDesc>();
        // REMINDER tasks get just four contact actions (email, call, message, chat) and return
        // early, with no finish, edit, delay or delete items.
        if (finishWay == LeadTaskFinishWay.REMINDER.value) {
            MenuItemDesc item2 = new MenuItemDesc();
            item2.setTitle("SendEmail");
            item2.setIcon(R.drawable.icon_task_mail_vector);
            items.add(item2);
            MenuItemDesc item3 = new MenuItemDesc();
            item3.setTitle("CallAction");
            item3.setIcon(R.drawable.icon_task_call_vector);
            items.add(item3);
            MenuItemDesc item4 = new MenuItemDesc();
            item4.setTitle("SendMeaasgeAction");
            item4.setIcon(R.drawable.icon_task_message_vector);
            items.add(item4);
            MenuItemDesc digitchat = new MenuItemDesc();
            digitchat.setTitle("SendChatAction");
            digitchat.setIcon(R.drawable.follow_up_chat_icon);
            items.add(digitchat);
            return items;
        }

        // Other ways get FinishTask, one contact action, an optional edit slot, DelayTime and a
        // delete slot. For example, CALL with showEditButton on a non-smart-plan task gives
        // FinishTask, CallAction, EditTask, DelayTime, DeleteTask.
        MenuItemDesc item1 = new MenuItemDesc();
        item1.setTitle("FinishTask");
        item1.setIcon(R.drawable.icon_task_finish_vector);
        items.add(item1);
        if (finishWay == LeadTaskFinishWay.CALL.value) {
            MenuItemDesc item3 = new MenuItemDesc();
            item3.setTitle("CallAction");
            item3.setIcon(R.drawable.icon_task_call_vector);
            items.add(item3);
        } else if (finishWay == LeadTaskFinishWay.TEXT.value || finishWay == LeadTaskFinishWay.AUTOTEXT.value) {
            MenuItemDesc item4 = new MenuItemDesc();
            item4.setTitle("SendMeaasgeAction");
            item4.setIcon(R.drawable.icon_task_message_vector);
            items.add(item4);
        } else if (finishWay == LeadTaskFinishWay.EMAIL.value || finishWay == LeadTaskFinishWay.AUTOEmail.value) {
            MenuItemDesc item2 = new MenuItemDesc();
            item2.setTitle("SendEmail");
            item2.setIcon(R.drawable.icon_task_mail_vector);
            items.add(item2);
        } else {
            MenuItemDesc item2 = new MenuItemDesc();
            item2.setTitle("SendEmail");
            item2.setIcon(R.drawable.icon_task_mail_vector);
            items.add(item2);
        }
        if (showEditButton) {
            // For smart-plan tasks the edit slot holds a disabled-icon item titled
            // "smart_plan_task_delete", the same title as the delete slot below.
            if (TaskFromType.isSmartPlan(taskType)) {
                MenuItemDesc item6 = new MenuItemDesc();
                item6.setTitle("smart_plan_task_delete");
                item6.setIcon(R.drawable.task_edit_btn_disabled);
                items.add(item6);
            } else {
                MenuItemDesc item6 = new MenuItemDesc();
                item6.setTitle("EditTask");
                item6.setIcon(R.drawable.icon_task_edit_vector);
                items.add(item6);
            }
        }

        MenuItemDesc item5 = new MenuItemDesc();
        item5.setTitle("DelayTime");
        item5.setIcon(R.drawable.icon_task_delay_vector);
        items.add(item5);


        // Smart-plan tasks get a disabled delete item in place of DeleteTask.
        if (TaskFromType.isSmartPlan(taskType)) {
            MenuItemDesc item7 = new MenuItemDesc();
            item7.setTitle("smart_plan_task_delete");
            item7.setIcon(R.drawable.icon_delete_task_disabled);
            items.add(item7);
        } else {
            MenuItemDesc item7 = new MenuItemDesc();
            item7.setTitle("DeleteTask");
            item7.setIcon(R.drawable.icon_task_delete_vector);
            items.add(item7);
        }
        return items;
    }

    /**
     * 弹出截止日期选择框，确认后更新任务截止日期
     */
    public static void showDueDatePickerDialog(final Context activity, final TaskInfo taskInfo, int dataType) {

        // cal stays null when the task has no deadline, and that null is passed to the dialog
        // factory.
        Calendar cal = null;
        if (taskInfo.deadline > 0) {
            cal = Calendar.getInstance();
            cal.setTimeInMillis(taskInfo.deadline);
        }
        final TaskDatePickerDialog dialog = DatePickerUtil.createFutureTaskDatePickerDialog(activity, cal);
        // Copied to a final local so the click listener below can capture it.
        final int taskDataType = dataType;
        dialog.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = dialog.getCalendar();
                // Calendar.set(year, month, day) replaces only those three fields of the calendar
                // the dialog returns; its other fields are kept.
                c.set(dialog.getYear(), dialog.getMonth(), dialog.getDay());
                // The update is sent before dismissing. Its result arrives later through the
                // response in updateTaskDueDate, not here.
                updateTaskDueDate(c.getTimeInMillis(), taskInfo, taskDataType);
                dialog.dismiss();
            }
        });

        // The header layout is added before the first and second line texts are set on the dialog.
        dialog.addCustomView(R.layout.custom_date_view_header);

        DatePickerUtil.setFirstLineText(taskInfo.content, dialog);
        // Only transaction tasks get a second header line. Here the name is always first plus last
        // name, with no empty checks or role fallback as in bindTaskItem.
        if (taskDataType == 0) {
            String assignedName;
            if (taskInfo.assignedId > 0) {
                if (taskInfo.assignedId == ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()) {
                    assignedName = "Myself";
                } else {
                    assignedName = taskInfo.assignedFirstname + " " + taskInfo.assignedLastname;
                }
                DatePickerUtil.setSecondLineText(assignedName, dialog);
            } else {
                DatePickerUtil.setSecondLineTextRes(R.string.task_no_assign, dialog);
            }
        }
        dialog.show();
    }
}
