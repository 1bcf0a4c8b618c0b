/*
 * Connects a CallHistoryFragment to its inflated layout. The constructor looks up seventeen views
 * in the source view by id and stores them in the fragment's fields. Eight of them are hooked to
 * the fragment's single onViewClicked handler through debouncing click listeners. Those eight
 * views are also kept in this object's own fields so that unbind can later detach their listeners.
 * The constructor must run before unbind, unbind may run only once, and after it all of the
 * fragment's view fields are null again.
 */
package com.meltavex.estate.android.dialer.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.view.FlowLayout;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;

/**
 * Holds the fragment being bound; unbind sets it to null and uses that null to detect a second
 * call.
 */
public class CallHistoryFragment_ViewBinding implements Unbinder
{
  private CallHistoryFragment target;

  /**
   * References to the clickable views, kept only so unbind can clear their click listeners; each
   * listener captures the fragment, so leaving one set would keep the fragment reachable from its
   * view.
   */
  private View madeCallsView;

  private View failedCallsView;

  private View missedCallsView;

  private View takenCallsView;

  private View endView;

  private View startView;

  private View filterResetView;

  private View filterApplyView;

  @UiThread
  public CallHistoryFragment_ViewBinding(final CallHistoryFragment target, View source)
  {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the quoted field when the id is absent
    // from the layout or the view is not of the given class, so a layout change fails at bind time
    // rather than showing up later as a null.
    target.dialerCallHistory = Utils.findRequiredViewAsType(source, R.id.dialer_call_history, "field 'dialerCallHistory'", XRecyclerView.class);
    target.typeTitle = Utils.findRequiredViewAsType(source, R.id.type_title, "field 'typeTitle'", TextView.class);
    // Clickable views are found first as plain Views and then cast, so one reference serves both
    // the fragment field and the listener registration; the description names the method too, so a
    // missing view is reported against both.
    view = Utils.findRequiredView(source, R.id.taken_calls, "field 'takenCalls' and method 'onViewClicked'");
    target.takenCalls = Utils.castView(view, R.id.taken_calls, "field 'takenCalls'", TextView.class);
    takenCallsView = view;
    // Every clickable view routes to the same onViewClicked, so that method must tell the views
    // apart from the view it receives; the debouncing listener drops rapid repeat clicks before
    // they reach it.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.missed_calls, "field 'missedCalls' and method 'onViewClicked'");
    target.missedCalls = Utils.castView(view, R.id.missed_calls, "field 'missedCalls'", TextView.class);
    missedCallsView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.made_calls, "field 'madeCalls' and method 'onViewClicked'");
    target.madeCalls = Utils.castView(view, R.id.made_calls, "field 'madeCalls'", TextView.class);
    madeCallsView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.failed_calls, "field 'failedCalls' and method 'onViewClicked'");
    target.failedCalls = Utils.castView(view, R.id.failed_calls, "field 'failedCalls'", TextView.class);
    failedCallsView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onViewClicked(clickedView);
      }
    });
    target.saveFilterFl = Utils.findRequiredViewAsType(source, R.id.save_filter_fl, "field 'saveFilterFl'", FlowLayout.class);
    // dividerLine is stored as a plain View, so no type is checked for it.
    target.dividerLine = Utils.findRequiredView(source, R.id.divider_line, "field 'dividerLine'");
    target.dateTitle = Utils.findRequiredViewAsType(source, R.id.date_title, "field 'dateTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.start, "field 'start' and method 'onViewClicked'");
    target.start = Utils.castView(view, R.id.start, "field 'start'", TextView.class);
    startView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.end, "field 'end' and method 'onViewClicked'");
    target.end = Utils.castView(view, R.id.end, "field 'end'", TextView.class);
    endView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onViewClicked(clickedView);
      }
    });
    target.dateChoose1 = Utils.findRequiredViewAsType(source, R.id.date_choose1, "field 'dateChoose1'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.filter_reset_tv, "field 'filterResetTv' and method 'onViewClicked'");
    target.filterResetTv = Utils.castView(view, R.id.filter_reset_tv, "field 'filterResetTv'", TextView.class);
    filterResetView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_Apply_tv, "field 'filterApplyTv' and method 'onViewClicked'");
    target.filterApplyTv = Utils.castView(view, R.id.filter_Apply_tv, "field 'filterApplyTv'", TextView.class);
    filterApplyView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onViewClicked(clickedView);
      }
    });
    target.bottomLl = Utils.findRequiredViewAsType(source, R.id.bottom_ll, "field 'bottomLl'", LinearLayout.class);
    target.rightDrawerLl = Utils.findRequiredViewAsType(source, R.id.right_drawer_ll, "field 'rightDrawerLl'", RelativeLayout.class);
    target.callHistoryFilter = Utils.findRequiredViewAsType(source, R.id.call_history_filter, "field 'callHistoryFilter'", DrawerLayout.class);
  }

  @Override
  public void unbind()
  {
    // The target is read into a local and the field cleared before anything else, so a second
    // unbind call throws IllegalStateException instead of clearing twice.
    CallHistoryFragment target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields drops its hold on the views while the fragment object itself
    // lives on.
    target.dialerCallHistory = null;
    target.typeTitle = null;
    target.takenCalls = null;
    target.missedCalls = null;
    target.madeCalls = null;
    target.failedCalls = null;
    target.saveFilterFl = null;
    target.dividerLine = null;
    target.dateTitle = null;
    target.start = null;
    target.end = null;
    target.dateChoose1 = null;
    target.filterResetTv = null;
    target.filterApplyTv = null;
    target.bottomLl = null;
    target.rightDrawerLl = null;
    target.callHistoryFilter = null;

    // Listeners are removed through the views held here because the fragment's own references were
    // just cleared; these fields are non-null only between construction and unbind.
    takenCallsView.setOnClickListener(null);
    takenCallsView = null;
    missedCallsView.setOnClickListener(null);
    missedCallsView = null;
    madeCallsView.setOnClickListener(null);
    madeCallsView = null;
    failedCallsView.setOnClickListener(null);
    failedCallsView = null;
    startView.setOnClickListener(null);
    startView = null;
    endView.setOnClickListener(null);
    endView = null;
    filterResetView.setOnClickListener(null);
    filterResetView = null;
    filterApplyView.setOnClickListener(null);
    filterApplyView = null;
  }
}
