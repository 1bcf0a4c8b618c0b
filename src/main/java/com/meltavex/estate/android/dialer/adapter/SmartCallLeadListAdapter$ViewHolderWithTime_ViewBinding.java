/*
 * Attaches a SmartCallLeadListAdapter.ViewHolderWithTime to one inflated row. The constructor
 * finds each of the holder's five views by id and stores it in the matching field. unbind nulls
 * those fields again so the holder stops referencing the row, and it works only once per binding.
 */
package com.meltavex.estate.android.dialer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;

public class SmartCallLeadListAdapter$ViewHolderWithTime_ViewBinding implements Unbinder {
    private SmartCallLeadListAdapter.ViewHolderWithTime holder;

    @UiThread
    public SmartCallLeadListAdapter$ViewHolderWithTime_ViewBinding(SmartCallLeadListAdapter.ViewHolderWithTime holder,
                                                                   View view) {
        this.holder = holder;
        // findRequiredViewAsType throws when the id is missing from the row or the view has
        // another type, and the quoted field name goes into that error message.
        holder.callName = Utils.findRequiredViewAsType(view, R.id.call_name, "field 'callName'", TextView.class);
        holder.callTypeIv = Utils.findRequiredViewAsType(view, R.id.call_type_iv, "field 'callTypeIv'", ImageView.class);
        holder.callType = Utils.findRequiredViewAsType(view, R.id.call_type, "field 'callType'", TextView.class);
        holder.callTime = Utils.findRequiredViewAsType(view, R.id.call_time, "field 'callTime'", TextView.class);
        holder.topDividerLine = Utils.findRequiredView(view, R.id.top_divider_line, "field 'topDividerLine'");
    }

    @Override
    public void unbind() {
        SmartCallLeadListAdapter.ViewHolderWithTime holder = this.holder;
        if (holder == null) throw new IllegalStateException("Bindings already cleared.");
        // The stored holder is cleared before its fields, so a second unbind fails the null check
        // above and throws instead of running twice.
        this.holder = null;

        holder.callName = null;
        holder.callTypeIv = null;
        holder.callType = null;
        holder.callTime = null;
        holder.topDividerLine = null;
    }
}
