/*
 * Holds the view handles for the lender upgrade empty-state layout. Each is a public final
 * reference set once by the constructor from views the subclass maps. The layout has no variables,
 * so this class exposes no setters.
 */
package com.meltavex.estate.android.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class UpgradeEmptyLenderViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView emptyPicIv;

  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView bottomText;

  @NonNull
  public final Button requestButton;

  /**
   * _localFieldCount tells the base class how many observable fields to track.
   * UpgradeEmptyLenderViewBindingImpl passes 0 because it observes nothing.
   */
  protected UpgradeEmptyLenderViewBinding(Object _bindingComponent, View _root, int _localFieldCount
      , ImageView emptyPicIv
      , LinearLayout emptyLayout
      , TextView titleText
      , TextView bottomText
      , Button requestButton
      ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyPicIv = emptyPicIv;
    this.emptyLayout = emptyLayout;
    this.titleText = titleText;
    this.bottomText = bottomText;
    this.requestButton = requestButton;
  }
}
