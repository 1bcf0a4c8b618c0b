/*
 * Abstract data-binding base for one hand-pick list row. It keeps final references to the card,
 * the check box, the background layout and five text views, plus the bindable item and presenter
 * that the generated Impl turns into texts, check state, visibility and click callbacks.
 */
package com.meltavex.estate.android.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.meltavex.estate.android.people.lead.timeline.HandPickItemInfo;
import com.meltavex.estate.android.people.lead.timeline.adapter.HandPickListAdapter;

public abstract class HandPickListItemBinding extends ViewDataBinding {
  @NonNull
  public final CardView cvContent;

  @NonNull
  public final TextView hand_pick_pendingOrSent;

  @NonNull
  public final RelativeLayout rlBackgroundPicture;

  @NonNull
  public final CheckBox handpick_checkBox;

  @NonNull
  public final TextView handpick_address;

  @NonNull
  public final TextView handpick_count;

  @NonNull
  public final TextView handpick_price;

  @NonNull
  public final TextView handpick_title;

  /**
   * Current row data. The Impl registers it as an observable, so a property change marks the row
   * dirty.
   */
  @Bindable
  protected HandPickItemInfo mItem;

  /**
   * Formats the amount and price numbers and receives card and check box clicks. Without a
   * presenter, those two texts are cleared and clicks do nothing.
   */
  @Bindable
  protected HandPickListAdapter.Presenter mPresenter;

  protected HandPickListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView cvContent, TextView hand_pick_pendingOrSent, RelativeLayout rlBackgroundPicture,
      CheckBox handpick_checkBox, TextView handpick_address, TextView handpick_count,
      TextView handpick_price, TextView handpick_title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cvContent = cvContent;
    this.hand_pick_pendingOrSent = hand_pick_pendingOrSent;
    this.rlBackgroundPicture = rlBackgroundPicture;
    this.handpick_checkBox = handpick_checkBox;
    this.handpick_address = handpick_address;
    this.handpick_count = handpick_count;
    this.handpick_price = handpick_price;
    this.handpick_title = handpick_title;
  }

  /**
   * Only the presenter setter is declared here; the item setter exists only on the Impl, so code
   * holding this type can set the item only through setVariable.
   */
  public abstract void setPresenter(@Nullable HandPickListAdapter.Presenter presenter);
}
