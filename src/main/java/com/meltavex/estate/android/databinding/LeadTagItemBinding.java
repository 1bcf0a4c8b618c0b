/*
 * Declares the binding for one lead-tag list row. It exposes a name view, a share view and a
 * selection checkbox as final fields. It also holds a bindable tag info object and a click
 * listener, which a concrete subclass turns into the row's view state.
 */
package com.meltavex.estate.android.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.meltavex.estate.android.people.model.LeadTagInfo;

public abstract class LeadTagItemBinding extends ViewDataBinding {

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView shareText;

    @NonNull
    public final CheckBox selectCheckBox;

    /**
     * Tag info that supplies the row's name, selection and visibility in the concrete binding.
     */
    @Bindable
    protected LeadTagInfo mInfo;

    /**
     * Click listener that the concrete binding puts on the row's root layout.
     */
    @Bindable
    protected View.OnClickListener mListener;

    protected LeadTagItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView nameText, TextView shareText, CheckBox selectCheckBox) {
        super(_bindingComponent, _root, _localFieldCount);
        this.nameText = nameText;
        this.shareText = shareText;
        this.selectCheckBox = selectCheckBox;
    }

    public abstract void setListener(@Nullable View.OnClickListener listener);

    public abstract void setInfo(@Nullable LeadTagInfo info);

}
