/*
 * Connects the task-and-appointment fragment to its layout: the constructor finds each view by id
 * in the given root view and stores it in the matching fragment field. unbind clears those fields
 * again and can run only once for each binding.
 */
package com.meltavex.estate.android.chime;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.view.HListView;
import com.meltavex.estate.android.widget.calendarview.calendar.CalendarView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class TasksAndApptsFragment_ViewBinding implements Unbinder {
  private TasksAndApptsFragment target;

  @UiThread
  public TasksAndApptsFragment_ViewBinding(TasksAndApptsFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the quoted field when the id is missing from
    // source or the view has another type, so the layout must contain every id bound here.
    target.scrollCalendar = Utils.findRequiredViewAsType(source, R.id.scroll_calendar, "field 'scrollCalendar'", HListView.class);
    target.scrollCalendarFiltersLl = Utils.findRequiredViewAsType(source, R.id.scroll_calendar_filters_ll, "field 'scrollCalendarFiltersLl'", LinearLayout.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.taskListView = Utils.findRequiredViewAsType(source, R.id.task_list_view, "field 'taskListView'", RecyclerView.class);
    target.calDayNames = Utils.findRequiredViewAsType(source, R.id.cal_day_names, "field 'calDayNames'", LinearLayout.class);
    target.calendarView = Utils.findRequiredViewAsType(source, R.id.calendar_view, "field 'calendarView'", CalendarView.class);
    target.calendarViewContainer = Utils.findRequiredViewAsType(source, R.id.calendar_view_container, "field 'calendarViewContainer'", LinearLayout.class);
    target.calendarViewFiltersFloatingViewLl = Utils.findRequiredViewAsType(source, R.id.calendar_view_filters_floating_view_ll, "field 'calendarViewFiltersFloatingViewLl'", LinearLayout.class);
    target.floatView = Utils.findRequiredView(source, R.id.float_view, "field 'floatView'");
    target.llNum = Utils.findRequiredViewAsType(source, R.id.ll_num, "field 'llNum'", LinearLayout.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TasksAndApptsFragment target = this.target;
    // A second unbind throws, because target is cleared below on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field means the fragment no longer holds views from a layout that has been
    // torn down.
    target.scrollCalendar = null;
    target.scrollCalendarFiltersLl = null;
    target.refreshLayout = null;
    target.taskListView = null;
    target.calDayNames = null;
    target.calendarView = null;
    target.calendarViewContainer = null;
    target.calendarViewFiltersFloatingViewLl = null;
    target.floatView = null;
    target.llNum = null;
    target.mEmptyView = null;
  }
}
