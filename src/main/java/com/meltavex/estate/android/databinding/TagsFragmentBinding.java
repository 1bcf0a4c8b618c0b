/*
 * Declares the binding for the tag list screen. It exposes a search row with an edit field and
 * icon, a recycler list, and an empty-state layout with an icon and texts as final fields. It
 * holds a bindable TagViewModel and click listener, which a concrete subclass turns into view
 * state. The constructor only stores the view references that the subclass supplies.
 */
package com.meltavex.estate.android.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.meltavex.estate.android.people.lead.tag.TagViewModel;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;

public abstract class TagsFragmentBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout emptyLayout;

    @NonNull
    public final ImageView searchEmptyIcon;

    @NonNull
    public final TextView searchEmptyText;

    @NonNull
    public final TextView searchEmptyTextView;

    @NonNull
    public final EditText searchEdit;

    @NonNull
    public final ImageView searchIcon;

    @NonNull
    public final RelativeLayout searchTagRl;

    @NonNull
    public final XRecyclerView tagXrv;

    /**
     * Model whose search keyword and filter flag drive the search row and the empty-state text in
     * the concrete binding.
     */
    @Bindable
    protected TagViewModel mModel;

    /**
     * Click listener that the concrete binding shares between the search icon and the empty-state
     * text.
     */
    @Bindable
    protected View.OnClickListener mListener;

    /**
     * The parameters come in a different order from the fields, so a subclass must pass the views
     * in this signature's order.
     */
    protected TagsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView searchIcon, TextView searchEmptyText, FrameLayout emptyLayout,
        ImageView searchEmptyIcon, TextView searchEmptyTextView, RelativeLayout searchTagRl,
        EditText searchEdit, XRecyclerView tagXrv) {
        super(_bindingComponent, _root, _localFieldCount);
        this.emptyLayout = emptyLayout;
        this.searchEmptyIcon = searchEmptyIcon;
        this.searchEmptyText = searchEmptyText;
        this.searchEmptyTextView = searchEmptyTextView;
        this.searchEdit = searchEdit;
        this.searchIcon = searchIcon;
        this.searchTagRl = searchTagRl;
        this.tagXrv = tagXrv;
    }

    public abstract void setListener(@Nullable View.OnClickListener listener);

    public abstract void setModel(@Nullable TagViewModel model);

}
