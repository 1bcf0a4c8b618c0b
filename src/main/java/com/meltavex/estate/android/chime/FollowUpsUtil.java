/*
 * Turns a server "taskList" JSON into follow-up list rows, binds each row's views, builds the
 * swipe-menu entries, and sends delete, postpone and finish requests through ServiceProvider.
 * loadTasks keeps only tasks whose way passes LeadTaskFinishWay.isInFinishWay and marks each as
 * row type 3. If none remain, it adds a single type 4 placeholder, then hands the list to the
 * adapter on the UI thread. bindTaskItem later draws each row from that type. The request methods
 * show the fragment's loading view and hide it in the response callback. On success they post a
 * toast or a row change, and when the fragment is a ChimeFragment they reload the follow-ups. The
 * menu titles built here are the tags that the event render matches when a menu item is clicked.
 */
package com.meltavex.estate.android.chime;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.task.ReminderEnum;
import com.meltavex.estate.android.transaction.task.LeadTaskFinishWay;
import com.meltavex.estate.android.transaction.task.TaskFromType;
import com.meltavex.estate.android.transaction.task.TaskInfo;
import com.meltavex.estate.android.widget.swipetodelete.ItemBase;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.android.view.recyclerView.RvBaseEventRender;
import com.meltavex.estate.android.view.recyclerView.RvEventRender;
import com.meltavex.estate.android.widget.swipetodelete.menu.MenuItemDesc;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.uikit.session.enums.SendAtEnum;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and keeps no state, so each request callback works on the fragment,
 * adapter and task it captured when it was called.
 */
public class FollowUpsUtil {

    /**
     * Chooses the layout branch from the itemBaseType of the entry at position. A null or empty
     * list does nothing, and a type other than 3 or 4 leaves the views untouched. The views are
     * looked up the same way for both types; the switch only sets their content and visibility.
     */
    public static void bindTaskItem(int position, View itemView, List<TaskInfo> list) {
        if (list != null && list.size() > 0) {
            // position must be a valid index into list; it is not checked here.
            int type = list.get(position).itemBaseType;
            ImageView fTypeImg = itemView.findViewById(R.id.type_img);
            View lineAboveIcon = itemView.findViewById(R.id.task_content_line);
            ImageView smartImg = itemView.findViewById(R.id.smart_img);
            View lineBelowIcon = itemView.findViewById(R.id.task_info_line);
            TextView fTimeTv = itemView.findViewById(R.id.task_time_tv);
            TextView taskDesc = itemView.findViewById(R.id.task_object_name_tv);
            TextView taskMsg = itemView.findViewById(R.id.task_content);
            TextView emptyDesc = itemView.findViewById(R.id.chime_follow_ups_empty_tv);
            switch (type) {
                // task row
                case 3:
                    TaskInfo task = list.get(position);
                    lineBelowIcon.setVisibility(View.VISIBLE);
                    lineAboveIcon.setVisibility(View.VISIBLE);
                    // With no last name only the first name is used, so "Ann" with an empty last
                    // name gives "Ann", while "Ann" and "Lee" give "Ann Lee".
                    String name = "";
                    if (TextUtils.isEmpty(task.leadLastName)) {
                        name = task.leadFirstName;
                    } else {
                        name = task.leadFirstName + " " + task.leadLastName;
                    }
                    // The combined name fills the to_lead_name format string.
                    taskDesc.setText(itemView.getContext().getResources().getString(R.string.to_lead_name, name));
                    // A placeholder binding shows this text and hides both lines, so a task
                    // binding hides it again and makes the lines visible. This keeps a view last
                    // bound as a placeholder correct as a task.
                    emptyDesc.setVisibility(View.GONE);
                    // A positive deadline is labelled "Today", and timed tasks add the formatted
                    // time and a time mark. A zero or negative deadline clears both the text and
                    // the icon.
                    if (task.deadline > 0) {
                        if (task.allDay) {
                            fTimeTv.setText("Today");
                            fTimeTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        } else {
                            // Timed tasks also get a time-mark icon on the left with 2dp of
                            // padding. Both all-day and no-deadline rows clear it.
                            fTimeTv.setText("Today, " + Methods.formatTime(task.deadline));
                            fTimeTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_task_time_mark, 0, 0, 0);
                            fTimeTv.setCompoundDrawablePadding(DensityUtil.dp2px(2f));
                        }
                    } else {
                        fTimeTv.setText("");
                        fTimeTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    // Tasks with no content show a per-way default message from getEmptyText
                    // instead of a blank line.
                    if (TextUtils.isEmpty(task.content)) {
                        taskMsg.setText(getEmptyText(task.way));
                    } else {
                        taskMsg.setText(task.content);
                    }
                    // Set in both branches so the smart-plan badge never lingers on a row that is
                    // not a smart-plan task.
                    if (TaskFromType.isSmartPlan(task.type)) {
                        smartImg.setVisibility(View.VISIBLE);
                    } else {
                        smartImg.setVisibility(View.GONE);
                    }
                    // The icon is picked by matching way against TaskApptEnum values. A way that
                    // matches none of the four leaves whatever image the view already had.
                    if (task.way == TaskApptEnum.TEXT.value) {
                        fTypeImg.setImageResource(R.drawable.icon_task_message_fill_circle_vector);
                    } else if (task.way == TaskApptEnum.CALL.value) {
                        fTypeImg.setImageResource(R.drawable.icon_task_type_call_vector);
                    } else if (task.way == TaskApptEnum.EMAIL.value) {
                        fTypeImg.setImageResource(R.drawable.icon_task_type_mail_vector);
                    } else if (task.way == TaskApptEnum.OTHER.value) {
                        fTypeImg.setImageResource(R.drawable.icon_task_type_other_vector);
                    }
                    // Both row types set a white background explicitly.
                    itemView.setBackgroundColor(Color.parseColor("#ffffff"));
                    break;
                // empty placeholder
                case 4:
                    // The placeholder shows only the follow_ups_empty_task text, and both
                    // connector lines are hidden.
                    emptyDesc.setVisibility(View.VISIBLE);
                    lineAboveIcon.setVisibility(View.GONE);
                    lineBelowIcon.setVisibility(View.GONE);
                    emptyDesc.setText(itemView.getResources().getString(R.string.follow_ups_empty_task));
                    itemView.setBackgroundColor(Color.parseColor("#ffffff"));
                    break;
            }
        }
    }

    /**
     * delete task
     */
    public static void deleteTask(int position, FollowupsTaskAdapter taskAdapter, BaseFragment fragment) {
        // The task is read from the adapter before the request, and only its id is sent.
        final TaskInfo info = (TaskInfo) taskAdapter.getItem(position);
        fragment.showLoadingView();
        // The loading view is hidden on every response. The toast and reload depend on
        // Methods.noError, and a failure shows only the fail toast.
        ServiceProvider.deleteLeadTask(new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue res) {
                fragment.hideLoadingView();
                if (Methods.noError(res)) {
                    fragment.runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            Methods.showToast(R.string.follow_ups_delete_success_toast, false);
                            // Only a ChimeFragment host reloads its list with loadFollowUps(true);
                            // other hosts just get the toast.
                            if (fragment instanceof ChimeFragment) {
                                ((ChimeFragment) fragment).loadFollowUps(true);
                            }
                        }
                    });
                } else {
                    fragment.runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            Methods.showToast(R.string.follow_ups_delete_fail_toast, false);
                        }
                    });
                }
            }
        }, info.id);
    }

    /**
     * post pone task
     */
    public static void postponeTask(int position, FollowupsTaskAdapter taskAdapter, BaseFragment fragment) {
        // The order of these labels must match the cases in onItemClick, because the clicked index
        // selects the duration.
        final String[] items = new String[]{
                "1 day later",
                "3 days later",
                "7 days later",
                "30 days later"
        };
        EstateDialog.Builder builder = new EstateDialog.Builder(fragment.getHostActivity());
        // The task is taken from the adapter when the dialog is built, so the chosen delay applies
        // to the row that was swiped, not one looked up after the click.
        final TaskInfo task = (TaskInfo) taskAdapter.getItem(position);
        builder.setItems(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picks the delay in milliseconds from the clicked index. An index outside 0 to 3
                // leaves it at 0. The inner position parameter is the dialog row and shadows the
                // list position.
                long duration = 0;
                switch (position) {
                    case 0:
                        duration = 1000L * 60 * 60 * 24;
                        break;
                    case 1:
                        duration = 1000L * 60 * 60 * 24 * 3;
                        break;
                    case 2:
                        duration = 1000L * 60 * 60 * 24 * 7;
                        break;
                    case 3:
                        // The 1000L literal keeps the product in long arithmetic. Thirty days is
                        // 2,592,000,000 ms, which would overflow an int, whose maximum is
                        // 2,147,483,647.
                        duration = 1000L * 60 * 60 * 24 * 30;
                        break;
                }
                // The delay is added to the task's current deadline, not to the current time. For
                // example, "3 days later" adds 259,200,000 ms to the deadline.
                long timeStamp = duration + task.deadline;
                fragment.showLoadingView();
                INetResponse iNetResponse = new INetResponse() {
                    @Override
                    public void handleResult(INetRequest request, JsonValue res) {
                        fragment.hideLoadingView();
                        if (Methods.noError(res)) {
                            fragment.runOnUiThreadIfAttached(new Runnable() {
                                @Override
                                public void run() {
                                    Methods.showToast(R.string.follow_ups_postpone_success_toast, false);
                                    if (fragment instanceof ChimeFragment) {
                                        ((ChimeFragment) fragment).loadFollowUps(true);
                                    }
                                }
                            });
                        } else {
                            fragment.runOnUiThreadIfAttached(new Runnable() {
                                @Override
                                public void run() {
                                    Methods.showToast(R.string.follow_ups_postpone_fail_toast, false);
                                }
                            });
                        }
                    }
                };
                // The reminder is sent only if ReminderEnum.isReminder accepts it, otherwise
                // NO_REMINDER's value is used. Likewise sendType is sent only if
                // SendAtEnum.isSendType accepts it, otherwise 0. allDay is passed through
                // unchanged.
                ServiceProvider.updateSmartPlanLeadTask(
                        iNetResponse,
                        task.id, null, 0, timeStamp, ReminderEnum.isReminder(task.reminder) ?
                                task.reminder : ReminderEnum.NO_REMINDER.value, SendAtEnum.isSendType(task.sendType) ? task.sendType : 0, -1,task.allDay);
            }
        }).create().show();
    }

    /**
     * finish task
     */
    public static void finishTask(final TaskInfo fTaskInfo, int position, FollowupsTaskAdapter taskAdapter, BaseFragment fragment) {
        // Unlike delete and postpone, this method has no branch for an error response; only the
        // loading view is hidden.
        fragment.showLoadingView();
        ServiceProvider.finishLeadTask(new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue res) {
                fragment.hideLoadingView();
                if (Methods.noError(res)) {
                    // finishFlag is set on the same TaskInfo object the adapter holds, before the
                    // row change is posted.
                    fTaskInfo.finishFlag = true;
                    fragment.runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            // The task's row, wherever it stands now, is marked deleted only if
                            // the adapter still has a render for this task. The list is then
                            // reloaded on a ChimeFragment.
                            RvEventRender rvEventRender = taskAdapter.findRender(fTaskInfo);
                            if (rvEventRender != null) {
                                ((RvBaseEventRender) rvEventRender).markItemDeleted(fTaskInfo);
                            }
                            if (fragment instanceof ChimeFragment) {
                                ((ChimeFragment) fragment).loadFollowUps(true);
                            }
                        }
                    });
                }
            }
        }, fTaskInfo.id, true);
    }

    /**
     * finish smartPlan task
     */
    public static void finishSmartPlanTask(final TaskInfo info, int position, FollowupsTaskAdapter adapter, BaseFragment fragment) {
        // Follows the same flow as finishTask, but calls finishSmartTask with just the task id.
        fragment.showLoadingView();
        ServiceProvider.finishSmartTask(new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue res) {
                fragment.hideLoadingView();
                if (Methods.noError(res)) {
                    info.finishFlag = true;
                    fragment.runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            RvEventRender rvEventRender = adapter.findRender(info);
                            if (rvEventRender != null) {
                                ((RvBaseEventRender) rvEventRender).markItemDeleted(info);
                            }
                            if (fragment instanceof ChimeFragment) {
                                ((ChimeFragment) fragment).loadFollowUps(true);
                            }
                        }
                    });
                }
            }
        }, info.id);
    }

    /**
     * Builds the menu in a fixed order. The finish entry comes first, then at most one contact
     * action chosen by the finish way, then the delay entry, and finally a delete entry. The
     * titles are the tags that FollowupsEventRender.onMenuClick compares. For example, a CALL task
     * that is not from a smart plan gives FinishTask, CallAction, DelayTime, DeleteTask.
     */
    public static ArrayList<MenuItemDesc> buildMenuItems(int type, int tasktype) {
        ArrayList<MenuItemDesc> items = new ArrayList<>();
        MenuItemDesc finishDesc = new MenuItemDesc();
        finishDesc.setTitle("FinishTask");
        finishDesc.setIcon(R.drawable.icon_task_finish_vector);
        items.add(finishDesc);
        // Ways that match none of the three branches get no contact action, which gives a
        // three-item menu.
        if (type == LeadTaskFinishWay.CALL.value) {
            MenuItemDesc callDesc = new MenuItemDesc();
            callDesc.setTitle("CallAction");
            callDesc.setIcon(R.drawable.icon_task_call_vector);
            items.add(callDesc);
        } else if (type == LeadTaskFinishWay.EMAIL.value || type == LeadTaskFinishWay.UNASSIGNED.value || type == LeadTaskFinishWay.AUTOEmail.value) {
            MenuItemDesc emailDesc = new MenuItemDesc();
            emailDesc.setTitle("SendEmail");
            emailDesc.setIcon(R.drawable.icon_task_mail_vector);
            items.add(emailDesc);
        } else if (type == LeadTaskFinishWay.TEXT.value || type == LeadTaskFinishWay.AUTOTEXT.value) {
            MenuItemDesc emailDesc = new MenuItemDesc();
            emailDesc.setTitle("SendMeaasgeAction");
            emailDesc.setIcon(R.drawable.icon_task_message_vector);
            items.add(emailDesc);
        }
        // Every task gets the delay entry, whatever its way or type.
        MenuItemDesc laterDesc = new MenuItemDesc();
        laterDesc.setTitle("DelayTime");
        laterDesc.setIcon(R.drawable.icon_task_delay_vector);
        items.add(laterDesc);

        // Smart-plan tasks get a delete entry titled smart_plan_task_delete with a
        // disabled-looking icon. onMenuClick has no branch for that tag, so tapping it starts no
        // action there.
        if (TaskFromType.isSmartPlan(tasktype)) {
            MenuItemDesc deleteDesc = new MenuItemDesc();
            deleteDesc.setTitle("smart_plan_task_delete");
            deleteDesc.setIcon(R.drawable.icon_delete_task_disabled);
            items.add(deleteDesc);
        } else {
            MenuItemDesc deleteDesc = new MenuItemDesc();
            deleteDesc.setTitle("DeleteTask");
            deleteDesc.setIcon(R.drawable.icon_task_delete_vector);
            items.add(deleteDesc);
        }
        return items;
    }

    public static String getEmptyText(int way) {
        int toastRes = R.string.todos_task_other_null;
        switch (way) {
            case 1:
                toastRes = R.string.todos_task_call_null;
                break;
            case 2:
                toastRes = R.string.todos_task_email_null;
                break;
            case -1:
                toastRes = R.string.todos_task_other_null;
                break;
            case 3:
                toastRes = R.string.todos_task_reminder_null;
                break;
            case 4:
                toastRes = R.string.todos_task_text_null;
                break;
            case 5:
                toastRes = R.string.todos_task_auto_email_null;
                break;
            case 6:
                toastRes = R.string.todos_task_auto_text_null;
                break;
        }
        // The string is resolved through the application context, so this works without a view or
        // activity.
        return EstateApplication.getContext().getString(toastRes);
    }

    /**
     * load All Tasks
     */
    public static void loadTasks(final BaseFragment fragment, final FollowupsTaskAdapter taskAdapter, JsonObject rootJson) {
        // followUps is final so the UI-thread runnable below can capture it.
        final ArrayList<ItemBase> followUps = new ArrayList<>();
        if (rootJson != null && rootJson.containsKey("taskList")) {
            JsonArray jsonArray = rootJson.getJsonArray("taskList");
            // Uses a new Gson instance on each call to parse the array into TaskApptModel objects.
            Gson gson = new Gson();
            List<TaskApptModel> fTaskApptModel = TaskApptModel.parseList(gson, jsonArray);
            // A null parse result is treated as an empty list, so the placeholder is used below.
            if (fTaskApptModel != null) {
                for (TaskApptModel model : fTaskApptModel) {
                    TaskInfo info = model.toTaskInfo();
                    // Tasks whose way is not a known finish way are dropped here and never shown.
                    if (!LeadTaskFinishWay.isInFinishWay(info.way)) {
                        continue;
                    }
                    info.itemBaseType = 3;
                    followUps.add(info);
                }
            }

        }
        // A null root, a missing taskList key, or a list where every task was filtered out all end
        // in a single placeholder row. This means the adapter never receives an empty list from
        // this method.
        if (followUps.size() == 0) {
            TaskInfo emptyTask = new TaskInfo();
            emptyTask.itemBaseType = 4;
            followUps.add(emptyTask);
        }
        // setItems runs on the host activity's UI thread, so the caller may call this from a
        // network callback.
        fragment.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                taskAdapter.setItems(followUps);
            }
        });
    }

    /**
     * show only the empty placeholder item
     */
    public static void showEmptyTasks(final BaseFragment fragment, final FollowupsTaskAdapter taskAdapter) {
        // Shows the same placeholder row that loadTasks uses when it finds no tasks, and discards
        // any rows already in the adapter.
        final ArrayList<ItemBase> followUps = new ArrayList<>();
        TaskInfo emptyTask = new TaskInfo();
        emptyTask.itemBaseType = 4;
        // Sets the placeholder's id to 0 explicitly; loadTasks leaves it at the TaskInfo default.
        emptyTask.id = 0;
        followUps.add(emptyTask);
        fragment.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                taskAdapter.setItems(followUps);
            }
        });
    }

}
