/*
 * Fills EmailCreateChimeEmailFragment's button and text field from the inflated view by ID, and
 * nulls them on unbind. findRequiredViewAsType throws if a view is missing or has the wrong type,
 * so a layout change that breaks these IDs fails at bind time.
 */
package com.meltavex.estate.android.email;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.view.CommonBigButton;

public class EmailCreateChimeEmailFragment_ViewBinding implements Unbinder {
  private EmailCreateChimeEmailFragment target;

  @UiThread
  public EmailCreateChimeEmailFragment_ViewBinding(EmailCreateChimeEmailFragment target,
      View source) {
    this.target = target;

    target.mCreateEmailBtn = Utils.findRequiredViewAsType(source, R.id.create_chime_email_btn, "field 'mCreateEmailBtn'", CommonBigButton.class);
    target.mCreateEmailEt = Utils.findRequiredViewAsType(source, R.id.create_chime_email_et, "field 'mCreateEmailEt'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmailCreateChimeEmailFragment target = this.target;
    // target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCreateEmailBtn = null;
    target.mCreateEmailEt = null;
  }
}
