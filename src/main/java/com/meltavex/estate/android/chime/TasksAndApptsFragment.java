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
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.HListView;
import com.meltavex.estate.android.widget.calendarview.calendar.CalendarView;
import com.meltavex.estate.android.widget.calendarview.CalendarManager;
import com.meltavex.estate.android.widget.calendarview.models.DayItem;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.disposables.Disposable;

/**
 * Tasks and appointments calendar (from the Chime cards TasksView and AppointmentsView): a strip of
 * days (the overdue cell, then today and the next two weeks) above the day's list. Each row's menu
 * (TaskApptEventRender) finishes, postpones, deletes, calls, texts, chats or edits; "+" adds a task
 * or an appointment (TaskAndApptsAddPop). Each day cell shows its open count (countByCalendar); the
 * chosen day reloads when a task or appointment is added or changed (the editors' bus events).
 */
public class TasksAndApptsFragment extends BaseFragment {

    public static final int TYPE_APPOINTMENTS = 0;
    public static final int TYPE_TASKS = 1;
    private static final int DAYS_SHOWN = 14;
    private static final int PAGE_SIZE = 50;
    /** What the task and appointment editors and the row menu post on BusProvider after a change. */
    private static final List<String> CHANGE_EVENTS = Arrays.asList("task_appt_add_task", "task_appt_update_task",
            "task_appt_add_appt", "task_appt_update_appt");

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
    private Disposable busSubscription;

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
                        EditAppointmentFragment.start(getHostActivity(), null, 0, 5);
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
        selectDay(days.get(1));
        dayAdapter.setClickListener(new CalendarDayAdapter.CalendarDayClick() {
            @Override
            public void onDayClick(DayItem dayItem, int position) {
                selectDay(dayItem);
                selectedDay.setTime(dayItem.getDate());
                loadDay();
            }
        });
        scrollCalendar.setAdapter(dayAdapter);
        TaskApptUtil.clearTimeOfDay(selectedDay);
        loadDay();
        busSubscription = BusProvider.getInstance().observe().subscribe(event -> {
            if (CHANGE_EVENTS.contains(event)) {
                runOnUiThreadIfAttached(this::loadDay);
            }
        });
        return root;
    }

    /** The cell shows as chosen (CalendarDayAdapter reads each item's selected flag). */
    private void selectDay(DayItem dayItem) {
        for (DayItem item : dayAdapter.getDayItems()) {
            item.setSelected(item == dayItem);
        }
        dayAdapter.setSelectedDay(dayItem);
        dayAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the strip's counts: the open tasks before today (the overdue cell) and of each day shown,
     * of the listed types, as countByCalendar answers them ("overdueCount", and "countList" with one
     * {startTime, count} a day from startTime on).
     */
    private void loadCounts() {
        final List<DayItem> days = dayAdapter.getDayItems();
        Calendar end = Calendar.getInstance();
        end.setTime(days.get(days.size() - 1).getDate());
        end.add(Calendar.DAY_OF_YEAR, 1);
        long userId = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId();
        ServiceProvider.countTasksByCalendar(userId, selectedTypes, days.get(1).getDate().getTime(), end.getTimeInMillis(), new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue response) {
                final JsonObject data = Methods.noError(response) ? ((JsonObject) response).getJsonObject("data") : null;
                if (data == null) {
                    return;
                }
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        days.get(0).undoneCount = (int) data.getNum("overdueCount");
                        JsonArray counts = data.getJsonArray("countList");
                        for (int i = 0; counts != null && i < counts.size() && i + 1 < days.size(); i++) {
                            days.get(i + 1).undoneCount = (int) ((JsonObject) counts.get(i)).getNum("count");
                        }
                        dayAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void loadDay() {
        showLoadingView();
        loadCounts();
        long userId = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId();
        TaskApptUtil.loadTasksAndAppts(selectedDay, userId, selectedTypes, 0, PAGE_SIZE, "TaskApptList",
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
        loadCounts();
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
        if (busSubscription != null) {
            busSubscription.dispose();
        }
        if (binding != null) {
            binding.unbind();
            binding = null;
        }
    }
}
