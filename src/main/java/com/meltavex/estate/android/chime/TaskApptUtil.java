/*
 * Loads, renders and acts on the combined list of tasks and appointments. loadTasksAndAppts turns
 * a chosen day into a millisecond range, requests one page from the server, parses it into
 * TaskApptModel items and hands the result to an OnGetTasksAndAppts callback, caching the first
 * page. bindTaskItem fills one list row from a model, choosing icon, text, lead link and deadline
 * label by type. The postpone, finish and delete helpers each show the fragment's progress bar,
 * send one request and, on success, have the fragment drop the row at the given position.
 * clearTimeOfDay is the shared midnight helper behind every date range here.
 */
package com.meltavex.estate.android.chime;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.appointment.AppointmentItem;
import com.meltavex.estate.android.people.lead.detail.LeadTabFragment;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.task.ReminderEnum;
import com.meltavex.estate.android.transaction.task.TaskFromType;
import com.meltavex.estate.android.transaction.task.TaskInfo;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.android.view.recyclerView.RvBaseEventRender;
import com.meltavex.estate.android.view.recyclerView.RvEventRender;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.uikit.session.enums.SendAtEnum;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds only static helpers and declares no fields, so no state carries over between calls.
 */
public class TaskApptUtil {

    /**
     * Receives one loaded page: the parsed items (null when the page is empty or the request
     * failed), the server's total size, the reminder count, whether more pages exist, and the type
     * filter the request actually used.
     */
    interface OnGetTasksAndAppts {
        void onTasksAndApptsLoaded(List<TaskApptModel> data, int totalSize, int reminderCount, boolean hasMore, Set<Integer> selectedTypes);
    }

    /**
     * Builds the [start, end] range from cal, copies the type filter, and calls listTasks; the
     * callback fires once the server answers, with defaults when the response has an error or
     * lacks parts.
     */
    public static void loadTasksAndAppts(final Calendar cal, long assignToType, Set<Integer> selectedType, final int pageNum, int pageSize, final String namespace, final String cacheKey, final OnGetTasksAndAppts onGetTasksAndAppts) {
        Calendar start;
        Calendar end;
        // A zero time on cal means no day was picked, so the range runs from the epoch up to
        // today's midnight. Otherwise it covers the one picked day: for cal at 15 March 14:20,
        // start is 15 March 00:00 and end is 16 March 00:00, both in the device time zone.
        if (cal.getTimeInMillis() != 0) {
            start = Calendar.getInstance();
            start.setTimeInMillis(cal.getTimeInMillis());
            clearTimeOfDay(start);

            end = Calendar.getInstance();
            end.setTimeInMillis(cal.getTimeInMillis());
            // The day is added before the time is cleared; Calendar.add carries into the month and
            // year, so 31 December moves to 1 January of the next year.
            end.add(Calendar.DAY_OF_YEAR, 1);
            clearTimeOfDay(end);
        } else {
            start = Calendar.getInstance();
            start.setTime(new Date(0));

            end = Calendar.getInstance();
            clearTimeOfDay(end);
        }

        // The filter is copied so the set sent to the server and returned to the callback stays
        // the same even if the caller changes selectedType while the request is pending.
        final Set<Integer> finalSelectedType = new HashSet<>();
        finalSelectedType.addAll(selectedType);
        ServiceProvider.listTasks(assignToType, finalSelectedType, start.getTimeInMillis(), end.getTimeInMillis(), pageNum, pageSize, new INetResponse() {
            @Override
            public void handleResult(INetRequest req, JsonValue resp) {
                // These defaults reach the callback unchanged when the response has an error, has
                // no data object, or has no taskQueryResult.
                List<TaskApptModel> taskApptModelList = null;
                int totalCount = 0;

                int reminderCount = 0;
                boolean hasMore = false;

                if (Methods.noError(resp)) {
                    JsonObject data = ((JsonObject) resp).getJsonObject("data");
                    if (data != null) {
                        // The getNum results are cast to int, so any fractional part is dropped.
                        reminderCount = (int) data.getNum("reminderNum");

                        JsonObject taskQueryResult = data.getJsonObject("taskQueryResult");
                        if (taskQueryResult != null) {
                            hasMore = taskQueryResult.getBool("hasMore");
                            totalCount = (int) taskQueryResult.getNum("totalSize");

                            JsonArray jsonArray = taskQueryResult.getJsonArray("taskList");
                            if (jsonArray != null && jsonArray.size() > 0) {
                                // The list is parsed only when taskList holds at least one entry;
                                // an empty array leaves taskApptModelList null rather than empty.
                                taskApptModelList = TaskApptModel.parseList(new Gson(), jsonArray);
                            }
                        }

                        // Only page 0 is cached, and the whole raw response is stored under
                        // namespace and cacheKey. It is saved only when the response had no error
                        // and carried a data object.
                        if (pageNum == 0) {
                            JsonCache.saveJsonById(namespace, cacheKey, resp);
                        }
                    }
                }

                // Called on every response, including failures, so the caller can always end its
                // loading state.
                onGetTasksAndAppts.onTasksAndApptsLoaded(taskApptModelList, totalCount, reminderCount, hasMore, finalSelectedType);
            }
        });

    }

    /**
     * Any type other than APPT and SHOWING_REQUEST counts as a task, so a showing request is
     * neither a task nor an appointment under these two checks.
     */
    public static boolean isTaskType(int taskType) {
        return taskType != TaskApptEnum.APPT.value && taskType != TaskApptEnum.SHOWING_REQUEST.value;
    }

    /**
     * Only APPT counts here; SHOWING_REQUEST returns false.
     */
    public static boolean isAppointmentType(int taskType) {
        return taskType == TaskApptEnum.APPT.value;
    }

    public static void bindTaskItem(int position, View convertView, List<TaskApptModel> taskApptModelList) {
        // Returns without touching the view when the list is null or empty or position is -1 or
        // out of range. A null model at a valid position also leaves the view as it was.
        if (taskApptModelList == null || taskApptModelList.size() <= 0 || position == -1 || position >= taskApptModelList.size()) {
            return;
        }

        // One span object is created per bind and applied to only one string, so it is never
        // shared between rows.
        final ForegroundColorSpan mSpan = new ForegroundColorSpan(EstateApplication.getContext().getResources()
                .getColor(R.color.common_color_2492Fc));

        ImageView typeImg = convertView.findViewById(R.id.type_img);
        View taskContentLine = convertView.findViewById(R.id.task_content_line);
        View taskInfoLine = convertView.findViewById(R.id.task_info_line);
        ImageView smartImg = convertView.findViewById(R.id.smart_img);

        final TextView timeTv = convertView.findViewById(R.id.task_time_tv);
        final TextView objectNameTv = convertView.findViewById(R.id.task_object_name_tv);
        TextView contentTv = convertView.findViewById(R.id.task_content);
        final TextView locationTv = convertView.findViewById(R.id.task_location_tv);

        final TaskApptModel model = taskApptModelList.get(position);
        if (model != null) {
            String description;
            // The TaskInfo is needed only for its way code, which picks the default text when a
            // task has no description.
            final TaskInfo task = model.toTaskInfo();
            if (isTaskType(model.taskType)) {
                description = model.description;
                // Only a null description falls back to the default text; a whitespace-only
                // description is trimmed and shown as an empty string.
                contentTv.setText((description == null ? getDefaultTaskText(task.way) : description.trim()));

                // isSmartPlan is passed the origin value minus one.
                if (TaskFromType.isSmartPlan(model.taskOrigin - 1)) {
                    smartImg.setVisibility(View.VISIBLE);
                } else {
                    smartImg.setVisibility(View.GONE);
                }

                // Only TEXT, CALL, EMAIL and OTHER set an icon; any other task type leaves typeImg
                // as it is.
                if (model.taskType == TaskApptEnum.TEXT.value) {
                    typeImg.setImageResource(R.drawable.icon_task_message_fill_circle_vector);
                } else if (model.taskType == TaskApptEnum.CALL.value) {
                    typeImg.setImageResource(R.drawable.icon_task_type_call_vector);
                } else if (model.taskType == TaskApptEnum.EMAIL.value) {
                    typeImg.setImageResource(R.drawable.icon_task_type_mail_vector);
                } else if (model.taskType == TaskApptEnum.OTHER.value) {
                    typeImg.setImageResource(R.drawable.icon_task_type_other_vector);
                }

                String toLeadName = convertView.getContext().getResources().getString(R.string.to_lead_name, model.getLeadFullName());
                // Colors just the lead's name inside the formatted sentence. For example, if the
                // resource formats to "to Ann Lee", start is 3 and the span covers indices 3 to
                // 10, so only "Ann Lee" is tinted.
                int start = toLeadName.indexOf(model.getLeadFullName());
                SpannableString msp = new SpannableString(toLeadName);
                msp.setSpan(mSpan, start, start + model.getLeadFullName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                objectNameTv.setText(msp);

                // Tasks have no location, so the row is hidden.
                locationTv.setVisibility(View.GONE);
            } else if (model.taskType == TaskApptEnum.APPT.value) {
                typeImg.setImageResource(R.drawable.selector_ic_appt);

                // Unlike tasks, appointments treat both empty and whitespace-only descriptions as
                // missing and show the empty-appointment text.
                if (TextUtils.isEmpty(model.description) || TextUtils.isEmpty(model.description.trim())) {
                    contentTv.setText(convertView.getResources().getString(R.string.empty_appointment_desc));
                } else {
                    contentTv.setText(model.description);
                }

                // Same highlighting as for tasks, using the "with" wording for appointments.
                String toLeadName = convertView.getContext().getResources().getString(R.string.with_lead_name, model.getLeadFullName());
                int start = toLeadName.indexOf(model.getLeadFullName());
                SpannableString msp = new SpannableString(toLeadName);
                msp.setSpan(mSpan, start, start + model.getLeadFullName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                objectNameTv.setText(msp);


                Drawable drawable = convertView.getResources().getDrawable(R.drawable.icon_location_vector);
                //这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                // The text starts with two spaces because the ImageSpan over index 0 draws the
                // location icon in place of the first space, and the second space separates icon
                // from text. "--" stands in when the appointment has no address.
                SpannableString ssp = new SpannableString(TextUtils.isEmpty(model.address) ? "  --" : "  " + model.address);
                ssp.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                locationTv.setText(ssp);

                locationTv.setVisibility(View.VISIBLE);
                // Hides the smart-plan icon, which is only meaningful for tasks.
                smartImg.setVisibility(View.GONE);
            }

            // The listener is set for every model type and opens the lead's detail screen with the
            // model's lead id and name, then logs an analytics event.
            objectNameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    LeadTabFragment.launchWithDetails(VarComponent.getAppActivity(), model.leadId, model.getLeadFullName(), -1, -1);
                    GaProvider.logFirebaseEvent("Chime_task", "Task_number_task/appt_lead");
                }
            });

            // The label depends on where the deadline falls. Before today's midnight or from
            // tomorrow's midnight on, it shows the month and day. Appointments always include the
            // time; tasks include it unless all-day. From today's midnight up to tomorrow's it
            // shows a "Today" label, so a deadline exactly at today's midnight counts as today. A
            // deadline of 0 or less clears the label.
            long deadline;
            // Despite its name, now holds today's midnight, and tomorrow holds the following
            // midnight; these two bounds separate past, today and future deadlines.
            Calendar now = Calendar.getInstance();
            clearTimeOfDay(now);
            Calendar tomorrow = Calendar.getInstance();
            clearTimeOfDay(tomorrow);
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
            if (model.deadline > 0) {
                if (model.deadline < now.getTimeInMillis()) {
                    if (TaskApptUtil.isAppointmentType(model.taskType)) {
                        timeTv.setText(DateFormat.formatMonthDayOptional(model.deadline, true, false));
                    } else {
                        timeTv.setText(DateFormat.formatMonthDayOptional(model.deadline, !model.allDay, false));
                    }
                } else if (model.deadline >= now.getTimeInMillis() && model.deadline < tomorrow.getTimeInMillis()) {
                    if (TaskApptUtil.isAppointmentType(model.taskType)) {
                        if (model.allDay) {
                            // An all-day appointment due today shows this fixed text instead of a
                            // time taken from its deadline.
                            timeTv.setText("Today, 8:30 AM");
                        } else {
                            deadline = model.deadline;
                            timeTv.setText("Today, " + Methods.formatTime(deadline));
                        }
                    } else {
                        if (model.allDay) {
                            timeTv.setText("Today");
                        } else {
                            deadline = model.deadline;
                            timeTv.setText("Today, " + Methods.formatTime(deadline));
                        }
                    }
                } else {
                    if (TaskApptUtil.isAppointmentType(model.taskType)) {
                        timeTv.setText(DateFormat.formatMonthDayOptional(model.deadline, true, false));
                    } else {
                        timeTv.setText(DateFormat.formatMonthDayOptional(model.deadline, !model.allDay, false));
                    }
                }
            } else {
                timeTv.setText("");
            }
        }
    }

    public static String getDefaultTaskText(int way) {
        switch (way) {
            case -1:
                return EstateApplication.getContext().getString(R.string.todos_task_other_null);

            case 1:
                return EstateApplication.getContext().getString(R.string.todos_task_call_null);

            case 2:
                return EstateApplication.getContext().getString(R.string.todos_task_email_null);

            case 3:
                return EstateApplication.getContext().getString(R.string.todos_task_reminder_null);

            case 4:
                return EstateApplication.getContext().getString(R.string.todos_task_text_null);

            case 5:
                return EstateApplication.getContext().getString(R.string.todos_task_auto_email_null);

            case 6:
                return EstateApplication.getContext().getString(R.string.todos_task_auto_text_null);

            default:
                return EstateApplication.getContext().getString(R.string.todos_task_other_null);
        }
    }


    /**
     * Offers four postpone offsets and moves either the appointment or the task by the chosen
     * amount. Both the TaskInfo and the AppointmentItem are built from the item at position before
     * the dialog opens, and isAppointment decides which one is sent.
     */
    public static void showPostponeDialog(final int position, final TaskAndApptAdapter mTaskAndApptAdapter, final TasksAndApptsFragment mTasksAndApptsFragment, final boolean isAppointment) {
        final TaskInfo taskInfo = ((TaskApptModel) mTaskAndApptAdapter.getItem(position)).toTaskInfo();
        final AppointmentItem appointmentItem = ((TaskApptModel) mTaskAndApptAdapter.getItem(position)).toAppointmentItem();
        EstateDialog.Builder builder = new EstateDialog.Builder(mTasksAndApptsFragment.getActivity());
        builder.setItems(new String[]{"1 day later", "3 days later", "7 days later", "30 days later"}, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int which, long l) {
                // addTime stays 0 only if which is outside 0 to 3.
                long addTime = 0;
                if (which == 0) {
                    // 24*60*60*1000 is 86,400,000 ms, one day.
                    addTime = 24 * 60 * 60 * 1000;
                } else if (which == 1) {
                    addTime = 3 * 24 * 60 * 60 * 1000;
                } else if (which == 2) {
                    addTime = 7 * 24 * 60 * 60 * 1000;
                } else if (which == 3) {
                    // The cast is needed here: 30 days is 2,592,000,000 ms, which exceeds the int
                    // maximum of 2,147,483,647 and would overflow before widening to long. The 1-,
                    // 3- and 7-day products fit in int.
                    addTime = (long) 30 * 24 * 60 * 60 * 1000;
                }

                // Shown before the request and dismissed in the response callback, whatever the
                // outcome.
                mTasksAndApptsFragment.showProgressBar();
                if (isAppointment) {
                    // Start and end move by the same offset, so the appointment keeps its length.
                    long startTime = appointmentItem.startTime + addTime;
                    long endTime = appointmentItem.endTime + addTime;
                    INetResponse response = new INetResponse() {
                        @Override
                        protected void handleResult(INetRequest req, JsonValue resp) {
                            // The progress bar is dismissed on the callback's thread, while the
                            // toast and list change run through runOnUiThread.
                            mTasksAndApptsFragment.dismissProgressBar();
                            if (Methods.noError(resp)) {
                                mTasksAndApptsFragment.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Methods.showToast(R.string.follow_ups_postpone_success_toast, false);
                                        // A postponed item is removed from the current list
                                        // instead of being redrawn with its new time.
                                        mTasksAndApptsFragment.onItemDeleted(position);
                                    }
                                });
                            } else {
                                mTasksAndApptsFragment.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Methods.showToast(R.string.follow_ups_postpone_fail_toast, false);
                                    }
                                });
                            }
                        }
                    };
                    // All other appointment fields are sent back unchanged from the
                    // AppointmentItem so only the times change.
                    ServiceProvider.updateAppointment(response, appointmentItem.id, appointmentItem.leadId, appointmentItem.address, appointmentItem.desc
                            , startTime, endTime, appointmentItem.isAllDay, appointmentItem.longitude, appointmentItem.latitude, appointmentItem.locationTitle
                            , appointmentItem.hasLocation, appointmentItem.reminderType, appointmentItem.timeType, appointmentItem.assignRoleType);

                } else {
                    // Only the deadline moves; the task keeps its all-day flag.
                    long deadline = taskInfo.deadline + addTime;
                    INetResponse response = new INetResponse() {
                        @Override
                        public void handleResult(INetRequest req, JsonValue resp) {
                            mTasksAndApptsFragment.dismissProgressBar();
                            if (Methods.noError(resp)) {
                                mTasksAndApptsFragment.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Methods.showToast(R.string.follow_ups_postpone_success_toast, false);
                                        mTasksAndApptsFragment.onItemDeleted(position);
                                    }
                                });
                            } else {
                                mTasksAndApptsFragment.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Methods.showToast(R.string.follow_ups_postpone_fail_toast, false);
                                    }
                                });
                            }
                        }
                    };

                    // An unrecognized reminder value is replaced with NO_REMINDER and an
                    // unrecognized send type with 0 before sending.
                    ServiceProvider.updateSmartPlanLeadTask(response, taskInfo.id,
                            null, 0, deadline, ReminderEnum.isReminder(taskInfo.reminder) ? taskInfo.reminder : ReminderEnum.NO_REMINDER.value,
                            SendAtEnum.isSendType(taskInfo.sendType) ? taskInfo.sendType : 0, -1, taskInfo.allDay);
                }
            }
        });
        // Nothing is sent until the user picks an item in the dialog.
        builder.create().show();
    }

    /**
     * Completes a task through finishSmartTask using the model's taskId. On success it marks the
     * model finished, then on the UI thread marks the row deleted in its render, if the adapter
     * finds one, before the fragment removes it. An error response only dismisses the progress
     * bar.
     */
    public static void finishTask(final TaskApptModel model, final int position, final TaskAndApptAdapter adapter, final TasksAndApptsFragment fragment) {
        fragment.showProgressBar();
        ServiceProvider.finishSmartTask(new INetResponse() {
            @Override
            public void handleResult(INetRequest req, JsonValue resp) {
                fragment.dismissProgressBar();
                if (Methods.noError(resp)) {
                    // The flag is set on the callback's thread, before the UI update is posted.
                    model.finishFlag = true;

                    fragment.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // findRender can return null for a model with no matching render, in
                            // which case only the fragment is told about the removal.
                            RvEventRender rvEventRender = adapter.findRender(model);
                            if (rvEventRender != null) {
                                ((RvBaseEventRender) rvEventRender).markItemDeleted(position);
                            }
                            fragment.onItemDeleted(position);
                        }
                    });
                }
            }
        }, model.taskId);
    }

    /**
     * Sends finishAppointment for APPT models and finishLeadTask for task types, each with the
     * model's taskId and true. Both success paths follow the same steps as finishTask: set
     * finishFlag, mark the row in its render, then remove it through the fragment.
     */
    public static void finishTaskOrAppt(final TaskApptModel model, final int position, final TaskAndApptAdapter adapter, final TasksAndApptsFragment fragment) {

        fragment.showProgressBar();
        if (isAppointmentType(model.taskType)) {
            ServiceProvider.finishAppointment(new INetResponse() {
                @Override
                public void handleResult(INetRequest req, JsonValue resp) {
                    fragment.dismissProgressBar();
                    if (Methods.noError(resp)) {
                        model.finishFlag = true;
                        fragment.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RvEventRender rvEventRender = adapter.findRender(model);
                                if (rvEventRender != null) {
                                    ((RvBaseEventRender) rvEventRender).markItemDeleted(position);
                                }
                                fragment.onItemDeleted(position);
                            }
                        });
                    }
                }
            }, model.taskId, true);
        } else if (isTaskType(model.taskType)) {
            ServiceProvider.finishLeadTask(new INetResponse() {
                @Override
                public void handleResult(INetRequest req, JsonValue resp) {
                    fragment.dismissProgressBar();
                    if (Methods.noError(resp)) {
                        model.finishFlag = true;

                        fragment.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RvEventRender rvEventRender = adapter.findRender(model);
                                if (rvEventRender != null) {
                                    ((RvBaseEventRender) rvEventRender).markItemDeleted(position);
                                }
                                fragment.onItemDeleted(position);
                            }
                        });
                    }
                }
            }, model.taskId, true);
        }
    }

    /**
     * Deletes the task at position by the id from its TaskInfo. A success toast and row removal
     * follow a clean response; a failure shows the delete-failure toast and keeps the row.
     */
    public static void deleteTask(final int position, final TaskAndApptAdapter mTaskAndApptAdapter, final TasksAndApptsFragment mTasksAndApptsFragment) {
        TaskInfo taskInfo = ((TaskApptModel) mTaskAndApptAdapter.getItem(position)).toTaskInfo();

        mTasksAndApptsFragment.showProgressBar();
        INetResponse response = new INetResponse() {
            @Override
            public void handleResult(INetRequest req, JsonValue resp) {
                mTasksAndApptsFragment.dismissProgressBar();
                if (Methods.noError(resp)) {
                    mTasksAndApptsFragment.runOnUiThread(new Runnable() {
                        public void run() {
                            Methods.showToast(R.string.follow_ups_delete_success_toast, false);
                            mTasksAndApptsFragment.onItemDeleted(position);
                        }
                    });
                } else {
                    mTasksAndApptsFragment.runOnUiThread(new Runnable() {
                        public void run() {
                            Methods.showToast(R.string.follow_ups_delete_fail_toast, false);
                        }
                    });
                }
            }
        };
        ServiceProvider.deleteLeadTask(response, taskInfo.id);
    }

    /**
     * Moves the calendar to midnight at the start of its current day in its own time zone.
     * HOUR_OF_DAY is used rather than HOUR so an afternoon time is not left at 12 PM. The date
     * fields are not changed.
     */
    public static void clearTimeOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
