/*
 * Connects the three annotated view fields of AddNoteFragment to views found by id under a given
 * root view, and clears them on unbind. The constructor does the lookups and unbind nulls the same
 * fields, so each is meant to be called once, in that order.
 */
package com.meltavex.estate.android.people.lead.detail;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.view.ClipListenableEditText;
import com.meltavex.estate.android.view.SlipButton;

public class AddNoteFragment_ViewBinding implements Unbinder {
  private AddNoteFragment target;

  @UiThread
  public AddNoteFragment_ViewBinding(AddNoteFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and names
    // the field in the message.
    target.etContent = Utils.findRequiredViewAsType(source, R.id.note_log_add_info, "field 'etContent'", ClipListenableEditText.class);
    target.sbtnSticky = Utils.findRequiredViewAsType(source, R.id.note_log_sticky_slipbutton, "field 'sbtnSticky'", SlipButton.class);
    target.layoutSticky = Utils.findRequiredViewAsType(source, R.id.layout_sticky, "field 'layoutSticky'", LinearLayout.class);
  }
  @Override
  @CallSuper
  public void unbind() {
    AddNoteFragment target = this.target;
    // A second unbind throws instead of doing nothing, because target is cleared just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etContent = null;
    target.sbtnSticky = null;
    target.layoutSticky = null;
  }
}
