/*
 * Connects ChoiceOHLocationActivity to its layout by finding the search field and suggestion list
 * by id and routing clicks on the current-location row to myLocation(). unbind() clears those
 * references and the listener again.
 */
package com.meltavex.estate.android.more.fragment;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.view.EditTextWithClearButton;

public class ChoiceOHLocationActivity_ViewBinding implements Unbinder {
  private ChoiceOHLocationActivity target;

  private View currentLocationView;

  @UiThread
  public ChoiceOHLocationActivity_ViewBinding(final ChoiceOHLocationActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or has the wrong type. The quoted
    // description names the field in that error.
    target.edtSearchLocation = Utils.findRequiredViewAsType(source, R.id.edt_search_location, "field 'edtSearchLocation'", EditTextWithClearButton.class);
    target.rvSuggest = Utils.findRequiredViewAsType(source, R.id.rv_suggest, "field 'rvSuggest'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_current_location, "method 'myLocation'");
    currentLocationView = view;
    // The debouncing listener drops rapid repeat taps, so a double tap does not start two location
    // lookups.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p1) {
        target.myLocation();
      }
    });
  }

  @Override
  public void unbind() {
    ChoiceOHLocationActivity target = this.target;
    // A second unbind is rejected, because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtSearchLocation = null;
    target.rvSuggest = null;

    // Removing the listener drops the anonymous class's hold on the activity.
    currentLocationView.setOnClickListener(null);
    currentLocationView = null;
  }
}
