/*
 * Connects a DialerUpgradeDialog to its inflated view. The constructor looks up each required view
 * by id, assigns it to the dialog's package-private fields and wires the upgrade button to
 * onViewClicked. unbind reverses this and works only once; a second call throws
 * IllegalStateException.
 */
package com.meltavex.estate.android.setting;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;

public class DialerUpgradeDialog_ViewBinding implements Unbinder {
    private DialerUpgradeDialog target;

    /**
     * Held so unbind can remove the click listener it installed.
     */
    private View upgradeBtnView;

    @UiThread
    public DialerUpgradeDialog_ViewBinding(DialerUpgradeDialog target, View source) {
        this.target = target;

        target.upgradeIv = Utils.findRequiredViewAsType(source,
                R.id.upgrade_iv, "field 'upgradeIv'", ImageView.class);
        target.upgradeTv = Utils.findRequiredViewAsType(source,
                R.id.upgrade_tv, "field 'upgradeTv'", TextView.class);
        View view;
        // The description string becomes part of the error raised when the id is missing from the
        // layout.
        view = Utils.findRequiredView(source, R.id.upgrade_btn, "field 'upgradeBtn' and method 'onViewClicked'");
        target.upgradeBtn = Utils.castView(view, R.id.upgrade_btn,"field 'upgradeBtn'", Button.class);
        upgradeBtnView = view;
        // DebouncingOnClickListener drops repeat clicks that arrive before the first one has been
        // handled, so a double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.assignLl = Utils.findRequiredViewAsType(source,
                R.id.assign_ll, "field 'assignLl'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DialerUpgradeDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target marks the binding as released, which is what the check above tests on
        // the next call.
        this.target = null;

        target.upgradeIv = null;
        target.upgradeTv = null;
        target.upgradeBtn = null;
        target.assignLl = null;

        upgradeBtnView.setOnClickListener(null);
        upgradeBtnView = null;
    }
}
