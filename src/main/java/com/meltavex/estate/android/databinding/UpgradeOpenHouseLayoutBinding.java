/*
 * Holds the view handles for the open-house section and its presenter variable, which has the same
 * UpgradeEmptyView.Presenter type as the screen that includes it. UpgradeEmptyViewBindingImpl
 * passes its own presenter here during its binding pass, so both bindings call into one presenter.
 */
package com.meltavex.estate.android.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.meltavex.estate.android.view.UpgradeEmptyView;

public abstract class UpgradeOpenHouseLayoutBinding extends ViewDataBinding {
  @Bindable
  protected UpgradeEmptyView.Presenter mPresenter;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final FrameLayout progressBarLayout;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout rootLayout;

  protected UpgradeOpenHouseLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
      , ImageView closeImage
      , ImageView backgroundImage
      , FrameLayout progressBarLayout
      , Button actionButton
      , TextView titleText
      , LinearLayout rootLayout
      ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeImage = closeImage;
    this.backgroundImage = backgroundImage;
    this.progressBarLayout = progressBarLayout;
    this.actionButton = actionButton;
    this.titleText = titleText;
    this.rootLayout = rootLayout;
  }

  /**
   * Null is accepted, and then clicks on the close image and the action button do nothing.
   */
  public abstract void setPresenter(@Nullable UpgradeEmptyView.Presenter Presenter);
}
