/*
 * Wires the report fragment's views: the constructor finds the two RecyclerViews, the archive
 * button and the rating bar by id and routes clicks on the button to onViewClicked. The source
 * view must contain all four ids. unbind clears these fields and the click listener again.
 */
package com.meltavex.estate.android.dialer.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.timeline.detail.logcall.MyRatingBar;

public class CallListReportFragment_ViewBinding implements Unbinder {
  private CallListReportFragment target;

  /**
   * Kept so that unbind can detach the click listener it installed.
   */
  private View archiveButtonView;

  @UiThread
  public CallListReportFragment_ViewBinding(final CallListReportFragment target, View source) {
    this.target = target;

    View view;
    target.infoRv = Utils.findRequiredViewAsType(source, R.id.info_rv, "field 'infoRv'", RecyclerView.class);
    target.reportRv = Utils.findRequiredViewAsType(source, R.id.report_rv, "field 'reportRv'", RecyclerView.class);
    // A single lookup serves both the field and the click handler, and the description names both
    // for the error message.
    view = Utils.findRequiredView(source, R.id.archive_button, "field 'archiveButton' and method 'onViewClicked'");
    target.archiveButton = Utils.castView(view, R.id.archive_button, "field 'archiveButton'", TextView.class);
    archiveButtonView = view;
    // ButterKnife's debouncing listener drops repeat clicks that arrive in quick succession, so
    // one burst of taps starts only one save.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.dialerCallListReportQuality = Utils.findRequiredViewAsType(source, R.id.dialer_call_list_report_quality, "field 'dialerCallListReportQuality'", MyRatingBar.class);
  }

  /**
   * Clearing target first makes a second unbind return at once.
   */
  @Override
  public void unbind() {
    CallListReportFragment target = this.target;
    if (target == null) {
      return;
    }
    this.target = null;

    target.infoRv = null;
    target.reportRv = null;
    target.archiveButton = null;
    target.dialerCallListReportQuality = null;

    // Removing the listener drops the anonymous class's reference to the fragment.
    archiveButtonView.setOnClickListener(null);
    archiveButtonView = null;
  }

}
