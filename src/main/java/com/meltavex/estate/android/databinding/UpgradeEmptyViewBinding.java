/*
 * Holds the view handles for the upgrade empty-state screen, plus the presenter variable that the
 * implementation keeps and passes on to the embedded open-house section. openHouseLayout is a
 * nested binding for an included layout rather than a plain view, so that section's views are
 * reached through its own fields. Every handle is public final and set once in the constructor.
 * Only the presenter changes afterwards, through setPresenter.
 */
package com.meltavex.estate.android.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.meltavex.estate.android.view.UpgradeEmptyView;

public abstract class UpgradeEmptyViewBinding extends ViewDataBinding {
  @Bindable
  protected UpgradeEmptyView.Presenter mPresenter;

  @NonNull
  public final LinearLayout detailsLayout;

  @NonNull
  public final ImageView emptyPicIv;

  @NonNull
  public final FrameLayout upgradeBtnLayout;

  @NonNull
  public final ScrollView emptyScroll;

  @NonNull
  public final FrameLayout progressBarLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView bottomText;

  @NonNull
  public final LinearLayout defaultLayout;

  @NonNull
  public final UpgradeOpenHouseLayoutBinding openHouseLayout;

  @NonNull
  public final Button requestButton;

  protected UpgradeEmptyViewBinding(Object _bindingComponent, View _root, int _localFieldCount
      , LinearLayout detailsLayout
      , ImageView emptyPicIv
      , FrameLayout upgradeBtnLayout
      , ScrollView emptyScroll
      , FrameLayout progressBarLayout
      , TextView titleText
      , TextView bottomText
      , LinearLayout defaultLayout
      , UpgradeOpenHouseLayoutBinding openHouseLayout
      , Button requestButton
      ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailsLayout = detailsLayout;
    this.emptyPicIv = emptyPicIv;
    this.upgradeBtnLayout = upgradeBtnLayout;
    this.emptyScroll = emptyScroll;
    this.progressBarLayout = progressBarLayout;
    this.titleText = titleText;
    this.bottomText = bottomText;
    this.defaultLayout = defaultLayout;
    this.openHouseLayout = openHouseLayout;
    this.requestButton = requestButton;
  }

  /**
   * UpgradeEmptyViewBindingImpl stores the presenter, marks it dirty and schedules a rebind. Null
   * is accepted, and then a request-button click does nothing.
   */
  public abstract void setPresenter(@Nullable UpgradeEmptyView.Presenter Presenter);
}
