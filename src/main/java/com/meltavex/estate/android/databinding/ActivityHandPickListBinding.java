/*
 * Abstract data-binding base for the hand-pick list screen. It holds final references to six views
 * of the layout and the bindable User variable, while the generated Impl subclass supplies the
 * views and decides how the User's values reach them.
 */
package com.meltavex.estate.android.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.meltavex.estate.android.people.lead.timeline.detail.HandPickListFragment;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;

public abstract class ActivityHandPickListBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout flRoot;

  @NonNull
  public final XRecyclerView handPickList;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout llTitleBar;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvUsername;

  /**
   * The last User passed to setUser. It may be null, in which case the Impl clears both text
   * views.
   */
  @Bindable
  protected HandPickListFragment.User mUser;

  /**
   * _localFieldCount goes straight to ViewDataBinding and fixes how many observable fields the
   * subclass can register listeners on.
   */
  protected ActivityHandPickListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout flRoot, XRecyclerView handPickList, ImageView ivBack, LinearLayout llTitleBar,
      TextView tvTitle, TextView tvUsername) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flRoot = flRoot;
    this.handPickList = handPickList;
    this.ivBack = ivBack;
    this.llTitleBar = llTitleBar;
    this.tvTitle = tvTitle;
    this.tvUsername = tvUsername;
  }

  public abstract void setUser(@Nullable HandPickListFragment.User user);
}
