/*
 * Feeds a RecyclerView one flat list of a lead's to-dos in five blocks: request rows, appointment
 * rows, one appointment footer row, task rows and one task footer row. setData fills the visible
 * lists from a LeadTodosInfo and keeps only the leading upcoming appointments and unfinished tasks
 * unless told to show all; it also stores the full lists and counts and loads colors and strings.
 * getItemViewType maps positions onto the blocks, onCreateViewHolder inflates a holder per type,
 * and onBindViewHolder fills that holder and calls bindItemClicks to attach listeners. A checkbox
 * tap sends a finish request, posts a count event on the bus and flips the item's flag, while a
 * footer tap appends the rest of the full list.
 */
package com.meltavex.estate.android.people.lead.detail.adapter;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.appointment.AppointmentItem;
import com.meltavex.estate.android.people.lead.detail.model.LeadTodosInfo;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.transaction.task.TaskInfo;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.webview.BaseWebViewFragment;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;

/**
 * 待办事项列表（请求、约会、任务）的适配器
 */

public class ToDosRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each getItemCount call rewrites this with the row count. It is static, so every adapter
     * instance shares the value and it holds the count from whichever call ran last.
     */
    public static int totalItemCount;
    BaseActivity activity;
    BaseFragment fragment;
    /**
     * Visible appointments: the first upcomingCount entries of allAppointments, or all of them.
     * showMoreAppointments appends the remainder, so this list stays a prefix of allAppointments.
     */
    ArrayList<AppointmentItem> appointments;
    /**
     * Visible tasks, kept as a prefix of allTasks in the same way, cut at unfinishedTaskCount.
     */
    ArrayList<TaskInfo> tasks;
    /**
     * These hold the very list references passed to setData, not copies, so removeAppointment and
     * removeTask also change the LeadTodosInfo lists. They are null until setData runs, and the
     * footers read them only when overdueApptCount or finishedTaskCount is above zero, which also
     * needs setData.
     */
    private ArrayList<AppointmentItem> allAppointments;
    private ArrayList<TaskInfo> allTasks;

    /**
     * Request rows are always shown in full; unlike appointments and tasks they have no hidden
     * tail.
     */
    private ArrayList<AppointmentItem> requestItems;
    private ArrayList<AppointmentItem> allRequests;
    /**
     * This and the colors, drawables and texts below are filled by loadResources from setData.
     * Until then they are zero or null.
     */
    private int darkTextColor;
    private int grayColor;
    private int overdueColor;
    private int linkColor;
    private Drawable checkboxDrawable;
    private Drawable planDrawable;
    private String emptyText;
    private String emptyApptText;
    private String emptyRequestText;
    /**
     * Plural footer text, formatted once with overdueApptCount; the next field is the singular
     * form.
     */
    private String loadOverdueApptsText;
    private String loadOverdueApptText;
    private String noDeadlineText;
    /**
     * Plural finished-task footer text, formatted once with finishedTaskCount; the next field is
     * the singular form.
     */
    private String loadFinishedTasksText;
    private String loadFinishedTaskText;

    private int overdueApptCount = 0;// 过期的约会个数
    private int displayedApptCount = 0;// 显示的正常约会个数
    private int displayedTaskCount = 0;// 显示的未完成任务个数
    private int finishedTaskCount = 0;// 已完成的任务个数
    /**
     * Scratch index written by both onBindViewHolder and bindItemClicks. A read that follows a
     * bindItemClicks call may see the value that method wrote.
     */
    private int currentIndex = 0;
    private int unusedCountH = 0;
    private int unusedCountI = 0;
    /**
     * Set to true when a footer link is tapped, and nothing in the adapter resets either flag.
     */
    public boolean finishedTasksExpanded = false;
    public boolean overdueApptsExpanded = false;

    /**
     * Row and request taps call this without a null check, so setOnItemClickListener must run
     * before the user can tap a row.
     */
    private OnItemClickListener itemClickListener;

    /**
     * 点击事件
     */
    public interface OnItemClickListener {
        void onAppointmentClick(View view, AppointmentItem item);

        void onTaskClick(View view, TaskInfo info);

        void onRequestClick(View view, AppointmentItem dataItem);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The lists start empty, so before setData getItemCount returns 2: just the two footer rows,
     * each showing its empty-state layout.
     */
    public ToDosRecyclerAdapter(BaseActivity activity, BaseFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        if (requestItems == null) {
            requestItems = new ArrayList<>();
        }
        if (appointments == null) {
            appointments = new ArrayList<>();
        }

        if (tasks == null) {
            tasks = new ArrayList<>();
        }
    }

    /**
     * 配置需要的资源
     */
    private void loadResources() {
        grayColor = ContextCompat.getColor(activity, R.color.common_color_a0a3af);
        darkTextColor = ContextCompat.getColor(activity, R.color.common_color_515666);
        overdueColor = ContextCompat.getColor(activity, R.color.common_color_e92c3c);
        linkColor = ContextCompat.getColor(activity, R.color.common_color_2492Fc);
        planDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_smart_plan_selector);
        checkboxDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_smart_checkbox_selector);
        // Strings come from the application context, while colors and drawables above come from
        // the activity.
        emptyText = EstateApplication.getContext().getString(R.string.todos_null);
        emptyApptText = EstateApplication.getContext().getString(R.string.todos_appt_null);
        emptyRequestText = EstateApplication.getContext().getString(R.string.todos_request_null);
        loadOverdueApptsText = EstateApplication.getContext().getString(R.string.todo_overdue_appts_load,
                overdueApptCount);
        loadOverdueApptText = EstateApplication.getContext().getString(R.string.todo_overdue_appt_load);
        noDeadlineText = EstateApplication.getContext().getString(R.string.task_no_dead_line_day);
        loadFinishedTasksText = EstateApplication.getContext().getString(R.string.todo_finished_tasks_load,
                finishedTaskCount);
        loadFinishedTaskText = EstateApplication.getContext().getString(R.string.todo_finished_task_load);
    }

    @Override
    public int getItemCount() {
        // requests、约会、任务的数量，加上两个load more项
        return totalItemCount = requestItems.size() + appointments.size() + tasks.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < requestItems.size()) {
            return TYPE_REQUEST;
        } else if (position < requestItems.size() + appointments.size()) {
            return TYPE_APPOINTMENT;
        } else if (position == requestItems.size() + appointments.size()) {
            return TYPE_LOADMORE_APPT;
        } else if (position < requestItems.size() + appointments.size() + 1 + tasks.size()) {
            return TYPE_TASK;
        } else
            return TYPE_LOAD_TASK;

    }

    /**
     * Derives a position by taking two off the holder's layout position, resolves the type and
     * list index again from it, and wires checkbox and row listeners for appointment, task and
     * request rows. Footer types match no case, so nothing is attached to them.
     */
    protected void bindItemClicks(final RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition() - 2;
        int type = getItemViewType(position);

        switch (type) {
            case TYPE_APPOINTMENT:
                // The appointment index skips the request block.
                currentIndex = position - requestItems.size();
                ViewHoldlerAppt appointmentHolder = (ViewHoldlerAppt) holder;
                final AppointmentItem appointment = appointments.get(currentIndex);
                // Final copies are captured because currentIndex is shared and changes on later
                // binds while this listener lives on.
                final int index = currentIndex;
                appointmentHolder.checkBox.setClickable(true);
                appointmentHolder.checkBox.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The loading view is shown only if it is not already visible, and
                        // handleResult hides it on every outcome.
                        if (!fragment.isLoadingVisible())
                            fragment.showLoadingView();
                        INetResponse checkAppt = new INetResponse() {
                            @Override
                            public void handleResult(final INetRequest request, JsonValue result) {
                                fragment.hideLoadingView();
                                // The event is chosen from the flag before it flips: completing an
                                // unfinished item posts the down event, and reopening a finished
                                // one posts the up event.
                                if (Methods.noError((JsonObject) result)) {

                                    // 通知detailtab 顶边任务数量信息
                                    if (!appointment.finishFlag)// 当前任务未完成
                                    {
                                        // 通知复选框的未完成数量减1
                                        BusProvider.getInstance().post("to_do_num_local_down");
                                    } else {//当前任务已完成
                                        // 通知复选框未完成数量+1
                                        BusProvider.getInstance().post("to_do_num_local_up");
                                    }
                                    // runOnUiThread moves the flag flip, list write and refresh
                                    // onto the UI thread. That matters if handleResult arrives on
                                    // another thread.
                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            appointment.finishFlag = !appointment.finishFlag;
                                            appointments.set(index, appointment);
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                            }

                        };
                        // Asks for the opposite of the current flag. The local flag changes only
                        // after a response without error, so on failure the data keeps the old
                        // state, while the tapped checkbox may look toggled until the row is bound
                        // again.
                        ServiceProvider.finishAppointment(checkAppt, appointment.id, !appointment.finishFlag);

                    }

                });
                holder.itemView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Row taps hand the appointment to the listener and log two analytics
                        // events.
                        itemClickListener.onAppointmentClick(v, appointment);
                        GaProvider.trackEventWithLabel("Lead Details_To-dos", "Appointment", "Click Appointments");
                        GaProvider.logFirebaseEvent("Leaddetail_tab", "Detail_todo_appt");
                    }
                });
                break;
            case TYPE_TASK:
                // The task index skips the requests, the appointments and the one appointment
                // footer row.
                currentIndex = position - requestItems.size() - appointments.size() - 1;
                ViewHolderTask taskHolder = (ViewHolderTask) holder;
                final TaskInfo info = tasks.get(currentIndex);
                final int indexTask = currentIndex;
                // Finished tasks of type 1 cannot be unchecked; every other task toggles both
                // ways.
                if (info.type == 1 && info.finishFlag)
                    taskHolder.checkBox.setClickable(false);
                else {
                    taskHolder.checkBox.setClickable(true);
                    taskHolder.checkBox.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!fragment.isLoadingVisible())
                                fragment.showLoadingView();
                            INetResponse response = new INetResponse() {

                                @Override
                                public void handleResult(INetRequest request, JsonValue result) {
                                    fragment.hideLoadingView();
                                    if (Methods.noError((JsonObject) result)) {

                                        // 通知detailtab 顶边任务数量信息
                                        if (!info.finishFlag)// 当前任务未完成
                                        {
                                            // 通知复选框的未完成数量减1
                                            BusProvider.getInstance().post("to_do_num_local_down");

                                        } else// 当前任务已完成
                                        {
                                            // 通知复选框未完成数量+1
                                            BusProvider.getInstance().post("to_do_num_local_up");
                                        }
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                info.finishFlag = !info.finishFlag;
                                                tasks.set(indexTask, info);
                                                notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                            };
                            // Same flow as appointments but through finishLeadTask. The analytics
                            // event is logged on each tap, before the response arrives.
                            ServiceProvider.finishLeadTask(response, info.id, !info.finishFlag);
                            GaProvider.trackEventWithLabel("Lead Details_To-dos", "Tasks", "Complete Tasks");
                        }
                    });
                }
                holder.itemView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        itemClickListener.onTaskClick(v, info);
                        GaProvider.logFirebaseEvent("Leaddetail_tab", "Detail_todo_task_click");
                    }
                });
                break;
            case TYPE_REQUEST:
                // Requests start at position zero, so the position is the list index.
                currentIndex = position;
                ViewHolderRequest requestHolder = (ViewHolderRequest) holder;
                final AppointmentItem requestItem = requestItems.get(currentIndex);
                    // Only the more icon is wired for requests; the row itself gets no listener
                    // here.
                    requestHolder.moreTagImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           itemClickListener.onRequestClick(v,requestItem);
                        }
                    });

                break;

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_APPOINTMENT:
                ViewHoldlerAppt viewholderappointment = (ViewHoldlerAppt) holder;
                // Index into appointments, skipping the request block, as in getItemViewType.
                currentIndex = position - requestItems.size();
                AppointmentItem appointment = appointments.get(currentIndex);
                bindItemClicks(viewholderappointment);
                // 如果是第一个约会显示Header，否则隐藏Header
                if (position == requestItems.size()) {
                    viewholderappointment.headerText.setVisibility(View.VISIBLE);
                } else {
                    viewholderappointment.headerText.setVisibility(View.GONE);
                }
                // 设置约会地点
                if (!TextUtils.isEmpty(appointment.address)) {
                    viewholderappointment.apptLocText.setText(appointment.address);
                } else
                    viewholderappointment.apptLocText.setText(emptyText);
                // 设置约会时间
                if (Methods.isToday(appointment.startTime)) {
                    // Today's appointments read "Today, " plus the time; other days use the
                    // month-day format with the flags true and false.
                    viewholderappointment.apptTimeText.setText("Today, " + Methods.formatTime(appointment.startTime));
                } else
                    viewholderappointment.apptTimeText.setText(DateFormat.formatMonthDayOptional(appointment.startTime,
                            true, false));
                // 设置参与者
                if (!TextUtils.isEmpty(appointment.mAssignName)) {
                    viewholderappointment.apptPeopleText.setText(appointment.mAssignName);
                } else {
                    viewholderappointment.apptPeopleText.setText(emptyText);
                }
                // 如果描述为空，显示默认替代语
                if (!TextUtils.isEmpty(appointment.desc)) {
                    if (currentIndex >= displayedApptCount) {
                        viewholderappointment.apptNameText.setTextColor(grayColor);
                    } else {
                        viewholderappointment.apptNameText.setTextColor(darkTextColor);
                    }
                    viewholderappointment.apptNameText.setText(appointment.desc);
                } else {
                    viewholderappointment.apptNameText.setText(emptyApptText);
                }

                if (appointment.finishFlag) {
                    viewholderappointment.checkBox.setChecked(true);
                    viewholderappointment.apptNameText.setTextColor(grayColor);
                } else {
                    viewholderappointment.checkBox.setChecked(false);
                    viewholderappointment.apptNameText.setTextColor(darkTextColor);
                }
                // A fresh drawable is fetched on each bind and given bounds from its minimum size,
                // because setCompoundDrawables draws with the bounds it is handed, not the
                // intrinsic size.
                Drawable checkboxSelector = ContextCompat.getDrawable(activity,
                        R.drawable.ic_task_checked_selector);
                checkboxSelector.setBounds(0, 0, checkboxSelector.getMinimumWidth(),
                        checkboxSelector.getMinimumHeight());
                viewholderappointment.checkBox.setCompoundDrawables(null, null, checkboxSelector, null);
                break;
            case TYPE_LOADMORE_APPT:
                final ViewHolderApptMore holderApptMore = (ViewHolderApptMore) holder;
                // The appointment footer shows the empty-state layout whenever no appointment row
                // is visible.
                if (appointments.size() == 0) {
                    holderApptMore.noApptLayout.setVisibility(View.VISIBLE);
                } else {
                    holderApptMore.noApptLayout.setVisibility(View.GONE);

                }
                if (overdueApptCount > 0) // 显示当前过期的约会个数
                {
                    // When every appointment is visible, the link is collapsed to a 0 by 0 size
                    // instead of being hidden. The else branch restores visibility, full width and
                    // wrapped height, since a recycled footer may still carry the collapsed
                    // params.
                    if (allAppointments.size() == appointments.size()) {// 当前已显示所有约会
                        // 隐藏load more文本和分割线
                        LayoutParams params = new LayoutParams(0,
                                0);
                        holderApptMore.loadMoreText.setLayoutParams(params);
                        holderApptMore.divider.setVisibility(View.GONE);
                    } else {
                        holderApptMore.loadMoreText.setVisibility(View.VISIBLE);
                        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);
                        holderApptMore.loadMoreText.setLayoutParams(params);
                    }
                    // More than one overdue appointment uses the counted plural text, e.g. 3;
                    // exactly one uses the singular.
                    if (overdueApptCount > 1) {
                        holderApptMore.loadMoreText.setText(loadOverdueApptsText);
                    } else
                        holderApptMore.loadMoreText.setText(loadOverdueApptText);
                    // 点击后显示全部约会
                    holderApptMore.loadMoreText.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // showMoreAppointments refreshes the whole list, and the link is then
                            // collapsed on this holder directly so it vanishes right away.
                            showMoreAppointments();
                            LayoutParams params = new LayoutParams(
                                    0,
                                    0);
                            holderApptMore.loadMoreText.setLayoutParams(params);
                            holderApptMore.divider.setVisibility(View.GONE);
                            overdueApptsExpanded = true;

                        }
                    });
                } else {
                    // With no overdue appointments there is nothing more to load, so both link and
                    // divider are hidden.
                    holderApptMore.loadMoreText.setVisibility(View.GONE);
                    holderApptMore.divider.setVisibility(View.GONE);
                }
                break;
            case TYPE_LOAD_TASK:
                final ViewHolderTaskMore holderTaskMore = (ViewHolderTaskMore) holder;
                // The task footer shows its empty-state layout when no task row is visible.
                if (tasks.size() == 0) {
                    holderTaskMore.noTaskLayout.setVisibility(View.VISIBLE);
                } else {
                    holderTaskMore.noTaskLayout.setVisibility(View.GONE);

                }
                if (finishedTaskCount > 0) // 显示当前完成的任务个数
                {
                    // Same collapse and restore as the appointment footer, keyed on all tasks
                    // being visible.
                    if (tasks.size() == allTasks.size()) {// 当前已显示所有任务
                        // 隐藏load view
                        LayoutParams params = new LayoutParams(0, 0);
                        holderTaskMore.loadMoreText.setLayoutParams(params);
                        holderTaskMore.divider.setVisibility(View.GONE);
                    } else {
                        holderTaskMore.loadMoreText.setVisibility(View.VISIBLE);
                        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);
                        holderTaskMore.loadMoreText.setLayoutParams(params);

                    }

                    // More than one finished task uses the counted plural text; exactly one uses
                    // the singular.
                    if (finishedTaskCount > 1) {
                        holderTaskMore.loadMoreText.setText(loadFinishedTasksText);
                    } else
                        holderTaskMore.loadMoreText.setText(loadFinishedTaskText);
                    // 点击后显示全部任务
                    holderTaskMore.loadMoreText.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Besides collapsing the link to 0 by 0, this tap also sets it GONE,
                            // unlike the appointment footer.
                            showMoreTasks();
                            holderTaskMore.loadMoreText.setVisibility(View.GONE);
                            LayoutParams params = new LayoutParams(
                                    0,
                                    0);
                            holderTaskMore.loadMoreText.setLayoutParams(params);
                            holderTaskMore.divider.setVisibility(View.GONE);
                            finishedTasksExpanded = true;
                        }
                    });
                } else {// 隐藏load more的布局文件
                    // With no finished tasks, both link and divider are hidden.
                    holderTaskMore.loadMoreText.setVisibility(View.GONE);
                    holderTaskMore.divider.setVisibility(View.GONE);

                }
                break;
            case TYPE_TASK:
                final ViewHolderTask viewholdTask = (ViewHolderTask) holder;
                // Task index as in getItemViewType: requests, appointments and the one footer row
                // come first.
                currentIndex = position - requestItems.size() - appointments.size() - 1;
                bindItemClicks(viewholdTask);
                TaskInfo task = tasks.get(currentIndex);
                // A deadline of zero or less counts as no deadline and shows noDeadlineText.
                if (task.deadline > 0) {
                    String deadline;
                    if (Methods.isToday(task.deadline)) {
                        // All-day tasks drop the clock time: today gives " - Today", and other
                        // days format without the time.
                        if (task.allDay) {
                            deadline = " - Today";
                        } else {
                            deadline = " - Today, " + Methods.formatTime(task.deadline);
                        }
                    } else {
                        deadline = " - "
                                + DateFormat.formatMonthDayOptional(task.deadline, !task.allDay, false);
                    }
                    // Two spans split the text: the first two characters, " -", stay gray and the
                    // rest gets the overdue color. For example, " - Today, 9:00" is red from index
                    // 2 to its end.
                    if (task.overdueFlag && !task.finishFlag) {// 如果当前任务过期并且未完成,日期显示为红色
                        SpannableStringBuilder deadlineBuilder = new SpannableStringBuilder(deadline);
                        deadlineBuilder.setSpan(new ForegroundColorSpan(grayColor), 0, 2,
                                SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
                        deadlineBuilder.setSpan(new ForegroundColorSpan(overdueColor), 2, deadline.length(),
                                SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
                        viewholdTask.taskTimeText.setText(deadlineBuilder);
                    } else {
                        // Setting a plain string replaces any spans left on a recycled view from
                        // an overdue bind.
                        viewholdTask.taskTimeText.setTextColor(grayColor);
                        viewholdTask.taskTimeText.setText(deadline);
                    }

                } else {
                    viewholdTask.taskTimeText.setTextColor(grayColor);
                    viewholdTask.taskTimeText.setText(noDeadlineText);
                }
                // 设置负责人文本
                if (TextUtils.isEmpty(task.assignToName)) {
                    // Same placeholder text as emptyText, read here through the activity's
                    // resources.
                    viewholdTask.personText.setText(activity.getResources().getString(R.string.todos_null));
                } else
                    viewholdTask.personText.setText(task.assignToName);
                String taskName;
                if (!TextUtils.isEmpty(task.content)) {
                    taskName = task.content;
                } else
                    taskName = getTaskWayText(task.way);
                if (task.finishFlag) {
                    viewholdTask.checkBox.setChecked(true);
                    viewholdTask.taskNameText.setTextColor(grayColor);
                } else {
                    viewholdTask.checkBox.setChecked(false);
                    viewholdTask.taskNameText.setTextColor(darkTextColor);
                }
                viewholdTask.taskNameText.setText(taskName);
                Drawable drawable = ContextCompat.getDrawable(activity,
                        R.drawable.ic_task_checked_selector);
                // Type 1 tasks use a different checkbox icon when finished, the shared
                // checkboxDrawable from loadResources, and also get the plan icon beside the name.
                // Every drawable has its bounds set before use.
                if (task.type == 1) {// 智能任务的check_box具有不同的图标
                    if (task.finishFlag) {// 已完成智能任务
                        checkboxDrawable.setBounds(0, 0, checkboxDrawable.getMinimumWidth(),
                                checkboxDrawable.getMinimumHeight());
                        viewholdTask.checkBox.setCompoundDrawables(null, null, checkboxDrawable, null);
                    } else {// 未完成的智能任务
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                        viewholdTask.checkBox.setCompoundDrawables(null, null, drawable, null);
                    }
                    planDrawable.setBounds(0, 0, planDrawable.getMinimumWidth(),
                            planDrawable.getMinimumHeight());
                    viewholdTask.taskNameText.setCompoundDrawables(null, null, planDrawable, null);
                } else {// 非智能任务
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    viewholdTask.checkBox.setCompoundDrawables(null, null, drawable, null);
                    // Clears any plan icon a recycled holder still shows from a type 1 task.
                    viewholdTask.taskNameText.setCompoundDrawables(null, null, null, null);
                }
                // The task header shows only on the first task row, one position past the
                // appointment footer.
                if (position == requestItems.size() + appointments.size() + 1) {
                    viewholdTask.headerText.setVisibility(View.VISIBLE);
                } else {
                    viewholdTask.headerText.setVisibility(View.GONE);
                }
                break;
            case TYPE_REQUEST:
                final ViewHolderRequest viewholderRequest = (ViewHolderRequest) holder;
                currentIndex = position;
                final AppointmentItem requestItem = requestItems.get(currentIndex);
                bindItemClicks(viewholderRequest);
                // 设置request_title的显示
                if (position == 0) {
                    viewholderRequest.requestTitleText.setVisibility(View.VISIBLE);

                } else {
                    viewholderRequest.requestTitleText.setVisibility(View.GONE);
                }
                // 设置requests的内容
                if (!TextUtils.isEmpty(requestItem.desc)) {
                    viewholderRequest.messageText.setText(requestItem.desc);
                } else {
                    viewholderRequest.messageText.setText(emptyRequestText);

                }
                // 设置Request的地点
                if (!TextUtils.isEmpty(requestItem.address)) {
                    // An address with a link is drawn in the link color and opens it in a web view
                    // with an empty title. The click checks the link again before opening.
                    if (!TextUtils.isEmpty(requestItem.link)) {
                        viewholderRequest.addressText.setTextColor(linkColor);
                        viewholderRequest.addressText.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                if (!TextUtils.isEmpty(requestItem.link)) {
                                    BaseWebViewFragment.openTitledUrlWithMode(activity, "",
                                            requestItem.link, true);
                                }
                            }
                        });
                    } else {
                        // Removing the listener matters because holders are reused: otherwise a
                        // row without a link could keep opening an earlier request's link.
                        viewholderRequest.addressText.setTextColor(grayColor);
                        viewholderRequest.addressText.setOnClickListener(null);
                    }
                    viewholderRequest.addressText.setText(requestItem.address);
                } else {
                    viewholderRequest.addressText.setTextColor(grayColor);
                    viewholderRequest.addressText.setOnClickListener(null);
                    viewholderRequest.addressText.setText(emptyText);
                }


                break;
        }

    }

    /**
     * 根据任务way获取显示的任务内容
     *
     * @param way 任务类型
     * @return 任务内容
     */
    public String getTaskWayText(int way) {
        String taskWayText;
        switch (way) {
            case 1:
                taskWayText = EstateApplication.getContext().getString(R.string.todos_task_call_null);
                break;
            case 2:
                taskWayText = EstateApplication.getContext().getString(R.string.todos_task_email_null);
                break;
            case 3:
                taskWayText = EstateApplication.getContext().getString(R.string.todos_task_reminder_null);
                break;
            case 4:
                taskWayText = EstateApplication.getContext().getString(R.string.todos_task_text_null);
                break;
            case 5:
                taskWayText = EstateApplication.getContext().getString(R.string.todos_task_auto_email_null);
                break;
            case 6:
                taskWayText = EstateApplication.getContext().getString(R.string.todos_task_auto_text_null);
                break;
            default:
                taskWayText = EstateApplication.getContext().getString(R.string.todos_task_other_null);
                break;
        }
        return taskWayText;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each of the five type constants has a case, and any other view type returns null. The
        // view variable declared in the first case serves the later cases too, since the switch
        // body is one scope.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_REQUEST:
                View view = LayoutInflater.from(activity).inflate(R.layout.to_dos_list_item_request,
                        parent, false);
                holder = new ViewHolderRequest(view);

                break;
            case TYPE_APPOINTMENT:
                view = LayoutInflater.from(activity).inflate(R.layout.to_dos_list_appointment,
                        parent, false);
                holder = new ViewHoldlerAppt(view);
                break;
            case TYPE_LOAD_TASK:
                view = LayoutInflater.from(activity).inflate(R.layout.to_dos_list_item_more_task,
                        parent, false);
                holder = new ViewHolderTaskMore(view);
                break;
            case TYPE_TASK:
                view = LayoutInflater.from(activity).inflate(R.layout.to_dos_list_item_task,
                        parent, false);
                holder = new ViewHolderTask(view);
                break;

            case TYPE_LOADMORE_APPT:
                view = LayoutInflater.from(activity).inflate(R.layout.to_dos_list_item_more_appt,
                        parent, false);
                holder = new ViewHolderApptMore(view);
                break;
        }
        return holder;
    }

    /**
     * 显示剩余的全部约会
     */
    public void showMoreAppointments() {
        // Appends entries from the current visible size onward, which relies on the visible list
        // being a prefix of allAppointments. When both sizes match nothing is added, but the list
        // still refreshes.
        for (int i = appointments.size(); i < allAppointments.size(); i++) {
            if (i < allAppointments.size()) {
                appointments.add(allAppointments.get(i));
            }
        }
        notifyDataSetChanged();
    }

    public void showMoreTasks() {
        // Same prefix rule as showMoreAppointments, applied to tasks and allTasks.
        for (int i = tasks.size(); i < allTasks.size(); i++) {
            if (i < allTasks.size())
                tasks.add(allTasks.get(i));
        }
        notifyDataSetChanged();
    }

    /**
     * Removed from both lists so the size check in the appointment load-more row and the start
     * index of showMoreAppointments stay aligned.
     */
    public void removeAppointment(AppointmentItem appointment) {
        appointments.remove(appointment);
        allAppointments.remove(appointment);
        notifyDataSetChanged();
    }

    public void removeRequest(AppointmentItem requestItem) {
        // Only the visible request list changes; allRequests still holds the item.
        requestItems.remove(requestItem);
        notifyDataSetChanged();
    }

    /**
     * Removes the task from both lists, so the task footer's size check and the start index of
     * showMoreTasks stay aligned, as with appointments.
     */
    public void removeTask(TaskInfo task) {
        tasks.remove(task);
        allTasks.remove(task);
        notifyDataSetChanged();
    }


    /**
     * Rebuilds the three visible lists from scratch on each call. When showAllAppt or showAllTask
     * is false, only the leading upcomingCount appointments or unfinishedTaskCount tasks are
     * copied; a count above the list size makes get throw IndexOutOfBoundsException. For example,
     * with 5 appointments, upcomingCount 2 and overdueCount above zero, 2 rows show and the footer
     * link stays visible because 2 is not 5.
     */
    public void setData(LeadTodosInfo todosInfo, boolean showAllAppt, boolean showAllTask) {

        if (requestItems.size() > 0) {
            requestItems.clear();
        }
        if (todosInfo.showingRequests != null) {
            requestItems.addAll(todosInfo.showingRequests);
        }
        if (appointments.size() > 0) {
            appointments.clear();
        }
        if (todosInfo.appointments != null) {
            if (showAllAppt) {
                appointments.addAll(todosInfo.appointments);
            } else {
                // Copying stops at upcomingCount, so the list must hold its upcoming appointments
                // first.
                for (int i = 0; i < todosInfo.upcomingCount; i++) {
                    appointments.add(todosInfo.appointments.get(i));
                }
            }
        }
        if (tasks.size() > 0) {
            tasks.clear();

        }
        if (todosInfo.tasks != null) {
            if (showAllTask) {
                tasks.addAll(todosInfo.tasks);
            } else {
                for (int i = 0; i < todosInfo.unfinishedTaskCount; i++) {
                    tasks.add(todosInfo.tasks.get(i));
                }
            }
        }
        // These full lists are kept by reference for showMore and the footer size checks.
        this.allRequests = todosInfo.showingRequests;
        this.allAppointments = todosInfo.appointments;
        this.allTasks = todosInfo.tasks;
        overdueApptCount = todosInfo.overdueCount;
        displayedApptCount = todosInfo.upcomingCount;
        displayedTaskCount = todosInfo.unfinishedTaskCount;
        finishedTaskCount = todosInfo.finishedTaskCount;
        // loadResources runs after the counts are assigned so the plural footer texts carry the
        // new numbers.
        loadResources();
        notifyDataSetChanged();
    }

    /**
     * Looks up the appointment row's views once per inflated view, for onBindViewHolder to fill on
     * every bind.
     */
    class ViewHoldlerAppt extends RecyclerView.ViewHolder {
        TextView headerText;// 约会的header，如果为第一个显示，其余隐藏
        TextView apptNameText;// 约会的名字
        TextView apptTimeText;// 约会的日期
        TextView apptLocText;// 约会的地点
        TextView apptPeopleText;// 约会的参与者
        CheckBox checkBox;// 约会的复选框

        public ViewHoldlerAppt(View view) {
            super(view);
            headerText = (TextView) view.findViewById(R.id.tv_header);
            apptNameText = (TextView) view.findViewById(R.id.tv_appt_name);
            apptTimeText = (TextView) view.findViewById(R.id.tv_appt_time);
            apptLocText = (TextView) view.findViewById(R.id.tv_appt_loc);
            apptPeopleText = (TextView) view.findViewById(R.id.tv_appt_peo);
            checkBox = (CheckBox) view.findViewById(R.id.cb_appointment_check);
        }


    }

    /**
     * Holds the appointment footer's views: the load-more link, the empty-state layout and the
     * divider.
     */
    class ViewHolderApptMore extends RecyclerView.ViewHolder {
        TextView loadMoreText;// Load more的文本
        LinearLayout loadPastApptLayout;
        LinearLayout noApptLayout;// 暂无约会
        View divider;

        public ViewHolderApptMore(View view) {
            super(view);
            loadMoreText = (TextView) view.findViewById(R.id.tv_load_more);
            noApptLayout = (LinearLayout) view.findViewById(R.id.ll_no_appt);
            loadPastApptLayout = (LinearLayout) view.findViewById(R.id.load_past_aapt);
            divider = (View) view.findViewById(R.id.line2);
        }


    }

    /**
     * Holds a request row's views. messageText and addressText are filled on bind, and the more
     * icon gets the request click listener.
     */
    class ViewHolderRequest extends RecyclerView.ViewHolder {
        TextView messageText;// 请求的内容
        TextView requestTitleText;// 显示的Requests,只显示一次

        TextView addressText;// 显示地址内容
        ImageView moreTagImage;

        public ViewHolderRequest(View view) {
            super(view);
            messageText = (TextView) view.findViewById(R.id.tv_message);
            requestTitleText = (TextView) view.findViewById(R.id.tv_title_request);
            addressText = (TextView) view.findViewById(R.id.tv_address);
            moreTagImage = (ImageView) view.findViewById(R.id.more_tag);
        }

    }


    /**
     * Holds a task row's views, filled on each bind and wired by bindItemClicks.
     */
    class ViewHolderTask extends RecyclerView.ViewHolder {
        TextView headerText;// task的Header
        TextView taskNameText;// task的名字
        CheckBox checkBox;// task的复选框
        TextView taskTimeText;// task的日期
        LinearLayout taskLayout;// 任务列表项的布局
        TextView personText;// 任务的负责人

        public ViewHolderTask(View view) {
            super(view);
            headerText = (TextView) view.findViewById(R.id.tv_header);
            taskNameText = (TextView) view.findViewById(R.id.tv_task_name);
            checkBox = (CheckBox) view.findViewById(R.id.cb_task_check);
            taskTimeText = (TextView) view.findViewById(R.id.tv_task_time);
            taskLayout = (LinearLayout) view.findViewById(R.id.ll_task);
            personText = (TextView) view.findViewById(R.id.tv_task_per);
        }


    }

    /**
     * Holds the task footer's views, laid out like the appointment footer.
     */
    class ViewHolderTaskMore extends RecyclerView.ViewHolder {
        TextView loadMoreText;// Load more的文本
        LinearLayout noTaskLayout;// 暂无任务
        View divider;

        public ViewHolderTaskMore(View view) {
            super(view);
            loadMoreText = (TextView) view.findViewById(R.id.tv_load_more);
            noTaskLayout = (LinearLayout) view.findViewById(R.id.ll_no_task);
            divider = (View) view.findViewById(R.id.line2);
        }


    }
    /**
     * getItemViewType returns these values. Their numbers differ from the row order, which runs
     * request, appointment, appointment footer, task, task footer.
     */
    public static final int TYPE_REQUEST = 2;
    public static final int TYPE_APPOINTMENT = 0;
    public static final int TYPE_TASK = 3;
    public static final int TYPE_LOADMORE_APPT = 1;
    public static final int TYPE_LOAD_TASK = 4;
}
