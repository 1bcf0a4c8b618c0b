/*
 * Fills the five view fields of CallListStartCallFragment from the inflated layout by ID, and
 * unbind clears them again. findRequiredViewAsType fails when a view is missing or has a different
 * type, so the layout must keep these IDs and widget types.
 */
package com.meltavex.estate.android.dialer.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;

public class CallListStartCallFragment_ViewBinding implements Unbinder {
  private CallListStartCallFragment target;

  @UiThread
  public CallListStartCallFragment_ViewBinding(CallListStartCallFragment target, View source) {
    this.target = target;

    target.tvCallScript = Utils.findRequiredViewAsType(source, R.id.tv_start_call_call_script, "field 'tvCallScript'", TextView.class);
    target.tvQuestionnaire = Utils.findRequiredViewAsType(source, R.id.tv_start_call_questionnaire, "field 'tvQuestionnaire'", TextView.class);
    target.checkBoxAutoText = Utils.findRequiredViewAsType(source, R.id.check_box_auto_text_after_call, "field 'checkBoxAutoText'", CheckBox.class);
    target.tvSelectTemplate = Utils.findRequiredViewAsType(source, R.id.tv_select_template, "field 'tvSelectTemplate'", TextView.class);
    target.edtAutoText = Utils.findRequiredViewAsType(source, R.id.start_call_auto_text, "field 'edtAutoText'", EditText.class);
  }

  @Override
  public void unbind() {
    CallListStartCallFragment target = this.target;
    // A second unbind throws, because the first call clears target below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCallScript = null;
    target.tvQuestionnaire = null;
    target.checkBoxAutoText = null;
    target.tvSelectTemplate = null;
    target.edtAutoText = null;
  }
}
