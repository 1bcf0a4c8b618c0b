/*
 * ButterKnife binding for EmailTemplateActivity. The constructor looks up R.id.sort_iv in the
 * given view, checks that it is an ImageView and stores it in sortIv. unbind clears that field and
 * the held activity.
 */
package com.meltavex.estate.android.email;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;

public class EmailTemplateActivity_ViewBinding implements Unbinder {

    private EmailTemplateActivity activity;

    @UiThread
    public EmailTemplateActivity_ViewBinding(EmailTemplateActivity realActivity, View view) {
        this.activity = realActivity;
        realActivity.sortIv = Utils.findRequiredViewAsType(view, R.id.sort_iv, "field 'sortIv'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EmailTemplateActivity target = this.activity;
        // A second unbind finds the reference already cleared and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.activity = null;

        target.sortIv = null;
    }
}
