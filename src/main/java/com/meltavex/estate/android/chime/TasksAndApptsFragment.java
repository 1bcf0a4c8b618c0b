package com.meltavex.estate.android.chime;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.appointment.EditAppointmentFragment;
import com.meltavex.estate.android.task.EditLeadTaskFragment;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.view.HListView;
import com.meltavex.estate.android.widget.calendarview.calendar.CalendarView;
import com.meltavex.estate.android.widget.calendarview.CalendarManager;
import com.meltavex.estate.android.widget.calendarview.models.DayItem;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tasks and appointments calendar (from the Chime cards TasksView and AppointmentsView): a strip of
 * days (the overdue cell, then today and the next two weeks) above the day's list. Each row's menu
 * (TaskApptEventRender) finishes, postpones, deletes, calls, texts, chats or edits; "+" adds a task
 * or an appointment (TaskAndApptsAddPop).
 */
public class TasksAndApptsFragment extends BaseFragment {

    public static final int TYPE_APPOINTMENTS = 0;
    public static final int TYPE_TASKS = 1;
    private static final int DAYS_SHOWN = 14;
    private static final int PAGE_SIZE = 50;

    HListView scrollCalendar;
    LinearLayout scrollCalendarFiltersLl;
    SmartRefreshLayout refreshLayout;
    RecyclerView taskListView;
    LinearLayout calDayNames;
    CalendarView calendarView;
    LinearLayout calendarViewContainer;
    LinearLayout calendarViewFiltersFloatingViewLl;
    View floatView;
    LinearLayout llNum;
    View mEmptyView;

    private int listType = TYPE_TASKS;
    private final Set<Integer> selectedTypes = new HashSet<>();
    private TaskAndApptAdapter adapter;
    private CalendarDayAdapter dayAdapter;
    private TasksAndApptsFragment_ViewBinding binding;
    private final Calendar selectedDay = Calendar.getInstance();

    public static void launch(Context context, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("list_type", type);
        TerminalIAcitvity.launchPage(context, TasksAndApptsFragment.class, bundle);
    }

    @Override
    public void onEnterCreated(Bundle savedInstance) {
        super.onEnterCreated(savedInstance);
        listType = arguments != null ? arguments.getInt("list_type", TYPE_TASKS) : TYPE_TASKS;
        selectedTypes.clear();
        if (listType == TYPE_APPOINTMENTS) {
            selectedTypes.add(TaskApptEnum.APPT.value);
        } else {
            selectedTypes.add(TaskApptEnum.CALL.value);
            selectedTypes.add(TaskApptEnum.EMAIL.value);
            selectedTypes.add(TaskApptEnum.TEXT.value);
            selectedTypes.add(TaskApptEnum.OTHER.value);
        }
    }

    @Override
    public String getPageTitle() {
        return getHostResources().getString(listType == TYPE_APPOINTMENTS ? R.string.appointment_title : R.string.tasks_upper);
    }

    /** The "+" button at the title bar's right end: add a task (EditLeadTaskFragment) or an appointment (EditAppointmentFragment). */
    @Override
    public View createTitleView(Context context, ViewGroup parent) {
        View add = TitleBarUtils.createImageButton(context, R.drawable.common_add_icon);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskAndApptsAddPop pop = new TaskAndApptsAddPop(getHostActivity());
                pop.setOptionListener(new TaskAndApptsAddPop.IOnOptionClk() {
                    @Override
                    public void onAddTask() {
                        EditLeadTaskFragment.startWithTask(getHostActivity(), null, 0);
                    }

                    @Override
                    public void onAddAppointment() {
                        EditAppointmentFragment.start(getHostActivity(), null, 0, 3);
                    }
                });
                pop.showAt(0, v.getBottom());
            }
        });
        return add;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View root = inflater.inflate(R.layout.chime_tasks_appts_layout, container, false);
        binding = new TasksAndApptsFragment_ViewBinding(this, root);
        calendarViewContainer.setVisibility(View.GONE);

        adapter = new TaskAndApptAdapter();
        adapter.addRender(new TaskApptEventRender(this, adapter));
        taskListView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        taskListView.setAdapter(adapter);

        dayAdapter = new CalendarDayAdapter(getHostActivity());
        // The day cells read today and the month names from the calendar manager.
        CalendarManager.getInstance(getHostActivity()).setLocale(java.util.Locale.getDefault());
        List<DayItem> days = new ArrayList<>();
        days.add(new DayItem(new Date(0), 0, true, getHostResources().getString(R.string.chime_overdue)));
        Calendar day = Calendar.getInstance();
        TaskApptUtil.clearTimeOfDay(day);
        for (int i = 0; i < DAYS_SHOWN; i++) {
            DayItem dayItem = DayItem.fromCalendar(day);
            // As CalendarManager.addDay: the cell's week-day name is read by rank.
            dayItem.setRank(day.get(Calendar.DAY_OF_WEEK));
            days.add(dayItem);
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        dayAdapter.setDayItems(days);
        dayAdapter.setSelectedDay(days.get(1));
        dayAdapter.setClickListener(new CalendarDayAdapter.CalendarDayClick() {
            @Override
            public void onDayClick(DayItem dayItem, int position) {
                dayAdapter.setSelectedDay(dayItem);
                selectedDay.setTime(dayItem.getDate());
                loadDay();
            }
        });
        scrollCalendar.setAdapter(dayAdapter);
        TaskApptUtil.clearTimeOfDay(selectedDay);
        loadDay();
        return root;
    }

    private void loadDay() {
        showLoadingView();
        long userId = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId();
        TaskApptUtil.loadTasksAndAppts(selectedDay, userId, selectedTypes, 0, PAGE_SIZE, "TasksAndAppts",
                listType + "_" + selectedDay.getTimeInMillis(), new TaskApptUtil.OnGetTasksAndAppts() {
                    @Override
                    public void onTasksAndApptsLoaded(final List<TaskApptModel> data, int totalSize, int reminderCount, boolean hasMore, Set<Integer> types) {
                        hideLoadingView();
                        runOnUiThreadIfAttached(new Runnable() {
                            @Override
                            public void run() {
                                adapter.replaceItems(data == null ? new ArrayList<TaskApptModel>() : data);
                                updateEmptyView();
                            }
                        });
                    }
                });
    }

    private void updateEmptyView() {
        mEmptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /** Called by TaskApptUtil after a row was finished or deleted on the server. */
    public void onItemDeleted(int position) {
        if (position >= 0 && position < adapter.getItemCount()) {
            adapter.removeItem(position);
        }
        updateEmptyView();
    }

    public BaseActivity getActivity() {
        return getHostActivity();
    }

    public void runOnUiThread(Runnable runnable) {
        runOnUiThreadIfAttached(runnable);
    }

    public void showProgressBar() {
        showProgress();
    }

    public void dismissProgressBar() {
        hideProgress();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (binding != null) {
            binding.unbind();
            binding = null;
        }
    }
}
