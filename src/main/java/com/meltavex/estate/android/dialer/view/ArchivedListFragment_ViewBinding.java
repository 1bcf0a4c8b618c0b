/*
 * Binds the delete button of an ArchivedListFragment and forwards its clicks to the fragment's
 * onViewClicked, ignoring rapid repeat taps through ButterKnife's debouncing listener. unbind
 * clears both the field and the listener, and it can run only once.
 */
package com.meltavex.estate.android.dialer.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;

public class ArchivedListFragment_ViewBinding implements Unbinder {
  private ArchivedListFragment target;

  private View deleteBtnView;

  @UiThread
  public ArchivedListFragment_ViewBinding(final ArchivedListFragment target, View source) {
    this.target = target;

    View view;
    // The view is required: if the layout has no delete_btn, binding fails at once with a message
    // naming both the field and the click method.
    view = Utils.findRequiredView(source, R.id.delete_btn, "field 'deleteBtn' and method 'onViewClicked'");
    target.deleteBtn = Utils.castView(view, R.id.delete_btn, "field 'deleteBtn'", TextView.class);
    deleteBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ArchivedListFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deleteBtn = null;

    // Removing the listener stops later clicks from reaching a fragment that has been released.
    deleteBtnView.setOnClickListener(null);
    deleteBtnView = null;
  }
}
