/*
 * Generated binding that turns a HandPickItemInfo and a HandPickListAdapter.Presenter into one
 * row's texts, check state, status visibility and click handling. setItem, setPresenter and each
 * observed item property set their own bit in mDirtyFlags and request a rebind. executeBindings
 * takes the bits under the lock and recomputes only the values whose mask includes a set bit. The
 * item is observed through listener slot 0, so its property changes arrive in onChangeItem. Card
 * and check box clicks go through two callbacks that read the current presenter and item when
 * fired.
 */
package com.meltavex.estate.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class HandPickListItemBindingImpl extends HandPickListItemBinding implements com.meltavex.estate.android.generated.callback.OnClickListener.Listener {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
   @Nullable
   private static final SparseIntArray idToIndex = new SparseIntArray();
   static {
       // Only the background layout has an id and no binding expression. Slots 0 to 7 are the
       // bound views: card 0, status text 1, check box 2, name text 3, count 4, address 5, title
       // 6, price 7.
       idToIndex.put(com.meltavex.estate.android.R.id.rl_background_picture, 8);
   }
   /**
    * Name text at slot 3. It has no id, so this field is the only way to reach it.
    */
   @NonNull
    private final android.widget.TextView mboundView3;
   /**
    * Built once in the constructor and attached only on a full rebind; each routes to onViewClick
    * with its own source id.
    */
   @Nullable
    private final android.view.View.OnClickListener mCallback2;
   @Nullable
    private final android.view.View.OnClickListener mCallback3;

    public HandPickListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 slots, indices 0 to 8, the last being the background layout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, INCLUDES, idToIndex));
    }
    private HandPickListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A single listener slot, used for the item itself; its properties are told apart by
        // fieldId rather than by slot.
        super(bindingComponent, root, 1
            , (androidx.cardview.widget.CardView) bindings[0]
            , (android.widget.TextView) bindings[1]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.CheckBox) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            );
        this.cvContent.setTag(null);
        this.hand_pick_pendingOrSent.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.handpick_checkBox.setTag(null);
        this.handpick_address.setTag(null);
        this.handpick_count.setTag(null);
        this.handpick_price.setTag(null);
        this.handpick_title.setTag(null);
        setRootTag(root);
        // Must be assigned before the first executeBindings, which attaches them under bit 0x400.
        mCallback2 = new com.meltavex.estate.android.generated.callback.OnClickListener(this, 1);
        mCallback3 = new com.meltavex.estate.android.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x400 alone enters every mask in executeBindings, so the first pass sets every
                // view and attaches both click listeners.
                mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 13 is the presenter and 24 the item; any other id returns false and changes nothing.
        if (13 == variableId) {
            setPresenter((com.meltavex.estate.android.people.lead.timeline.adapter.HandPickListAdapter.Presenter) variable);
        }
        else if (24 == variableId) {
            setItem((com.meltavex.estate.android.people.lead.timeline.HandPickItemInfo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPresenter(@Nullable com.meltavex.estate.android.people.lead.timeline.adapter.HandPickListAdapter.Presenter Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            // Bit 0x2 is only in the amount and price masks (0x503, 0x603), the two values built
            // through presenter.formatNumber.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    public void setItem(@Nullable com.meltavex.estate.android.people.lead.timeline.HandPickItemInfo Item) {
        // Registering before storing moves the change listener from the previous item to this one;
        // passing null drops the old listener.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized(this) {
            // Bit 0x1 is in every property mask, so a new item recomputes all values.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is registered, so any other localFieldId is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeItem((com.meltavex.estate.android.people.lead.timeline.HandPickItemInfo) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItem(com.meltavex.estate.android.people.lead.timeline.HandPickItemInfo Item, int fieldId) {
        // Maps each item property id to its own dirty bit. Going by the masks in executeBindings:
        // 8→0x4 and 7→0x8 feed the status label, 4→0x10 the check state, 5→0x20 the name, 2→0x40
        // the count, 1→0x80 the address, 18→0x100 the title amount, and 15→0x200 the price.
        // fieldId 0 sets 0x1 like a new item and refreshes everything. Unknown ids return false
        // and trigger no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 8) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 5) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 2) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 1) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 15) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copied and reset under the lock, so changes during this pass set bits for the next
            // one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.meltavex.estate.android.people.lead.timeline.adapter.HandPickListAdapter.Presenter presenter = mPresenter;
        com.meltavex.estate.android.people.lead.timeline.HandPickItemInfo item = mItem;
        // Each value keeps its default unless its mask matches. The setter calls below test the
        // same masks, so a default is never written to a view whose bits are clear.
        java.lang.String sentOrViewedText = null;
        int sentOrViewedVisibility = 0;
        java.lang.String nameText = null;
        boolean isChecked = false;
        java.lang.String addressText = null;
        java.lang.String countText = null;
        java.lang.String priceText = null;
        java.lang.String amountText = null;

        // 0x7ff covers all eleven bits, 0x1 through 0x400.
        if ((dirtyFlags & 0x7ffL) != 0) {
            // Amount goes into handpick_title. 0x503 = 0x400|0x100|0x2|0x1: full rebind, amount
            // property, presenter or item. With a null item the amount is 0, not -1, so it still
            // goes to the presenter.
            if ((dirtyFlags & 0x503L) != 0) {
                int amount = 0;
                if (item != null) {
                    amount = item.getAmount();
                }
                // Only -1 shows the blank character string; 0 and other negatives are formatted by
                // the presenter. Without a presenter amountText stays null and the title is
                // cleared.
                if (amount == -1) {
                    amountText = handpick_title.getResources().getString(com.meltavex.estate.android.R.string.blank_character);
                }
                else {
                    java.lang.StringBuffer amountBuffer = null;
                    if (presenter != null) {
                        amountBuffer = presenter.formatNumber(amount);
                    }
                    // the presenter hands the digits back reversed
                    if (amountBuffer != null) {
                        amountText = amountBuffer.reverse().toString();
                    }
                }
            }
            if ((dirtyFlags & 0x421L) != 0) {
                java.lang.String name = null;
                if (item != null) {
                    name = item.getName();
                }
                // A null name shows the blank character string rather than clearing the view.
                nameText = ((name) == (null)) ? (mboundView3.getResources().getString(com.meltavex.estate.android.R.string.blank_character)) : (name);
            }
            if ((dirtyFlags & 0x481L) != 0) {
                java.lang.String address = null;
                if (item != null) {
                    address = item.getAddress();
                }
                addressText = ((address) == (null)) ? (handpick_address.getResources().getString(com.meltavex.estate.android.R.string.blank_character)) : (address);
            }
            // With no item the check box ends up unchecked.
            if ((dirtyFlags & 0x411L) != 0) {
                if (item != null) {
                    isChecked = item.isChecked();
                }
            }
            // Same rules as the amount, under bit 0x200 instead of 0x100: -1 shows the blank
            // character, and a missing presenter clears the view.
            if ((dirtyFlags & 0x603L) != 0) {
                int price = 0;
                if (item != null) {
                    price = item.getPrice();
                }
                if (price == -1) {
                    priceText = handpick_price.getResources().getString(com.meltavex.estate.android.R.string.blank_character);
                }
                else {
                    java.lang.StringBuffer priceBuffer = null;
                    if (presenter != null) {
                        priceBuffer = presenter.formatNumber(price);
                    }
                    // appended before reversing, so the currency sign ends up in front
                    if (priceBuffer != null) {
                        priceBuffer.append(handpick_price.getResources().getString(com.meltavex.estate.android.R.string.dollar_character));
                        priceText = priceBuffer.reverse().toString();
                    }
                }
            }
            if ((dirtyFlags & 0x441L) != 0) {
                int count = 0;
                if (item != null) {
                    count = item.getCount();
                }
                // Unlike amount and price, any negative count shows the blank character; for
                // example, -3 gives blank, 0 gives "0" and 12 gives "12".
                countText = ((count) >= (0)) ? (String.valueOf(count)) : (handpick_count.getResources().getString(com.meltavex.estate.android.R.string.blank_character));
            }
            // 0x40d = 0x400|0x8|0x4|0x1. Visibility depends on both sent and viewed, but the text
            // depends only on sent, so a viewed-only change (0x8) recomputes visibility while the
            // 0x405 test skips the text.
            if ((dirtyFlags & 0x40dL) != 0) {
                boolean isSent = false;
                if (item != null) {
                    isSent = item.isSent();
                }
                if ((dirtyFlags & 0x405L) != 0) {
                    sentOrViewedText = hand_pick_pendingOrSent.getResources().getString(isSent ? com.meltavex.estate.android.R.string.hand_pick_sent : com.meltavex.estate.android.R.string.hand_pick_viewed);
                }
                // Sent takes precedence: a sent row is visible whatever viewed says, and otherwise
                // viewed chooses VISIBLE or GONE. With no item both are false and the label is
                // GONE.
                if (isSent) {
                    sentOrViewedVisibility = View.VISIBLE;
                }
                else {
                    boolean isViewed = false;
                    if (item != null) {
                        isViewed = item.isViewed();
                    }
                    sentOrViewedVisibility = isViewed ? View.VISIBLE : View.GONE;
                }
            }
        }
        // The listeners never change, so they are attached only on a full rebind. Because
        // onViewClick reads the presenter and item at click time, later setItem calls need no
        // re-wiring.
        if ((dirtyFlags & 0x400L) != 0) {
            this.cvContent.setOnClickListener(mCallback2);
            this.handpick_checkBox.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0x40dL) != 0) {
            this.hand_pick_pendingOrSent.setVisibility(sentOrViewedVisibility);
        }
        if ((dirtyFlags & 0x405L) != 0) {
            TextViewBindingAdapter.setText(this.hand_pick_pendingOrSent, sentOrViewedText);
        }
        if ((dirtyFlags & 0x421L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView3, nameText);
        }
        if ((dirtyFlags & 0x411L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.handpick_checkBox, isChecked);
        }
        if ((dirtyFlags & 0x481L) != 0) {
            TextViewBindingAdapter.setText(this.handpick_address, addressText);
        }
        if ((dirtyFlags & 0x441L) != 0) {
            TextViewBindingAdapter.setText(this.handpick_count, countText);
        }
        if ((dirtyFlags & 0x603L) != 0) {
            TextViewBindingAdapter.setText(this.handpick_price, priceText);
        }
        if ((dirtyFlags & 0x503L) != 0) {
            TextViewBindingAdapter.setText(this.handpick_title, amountText);
        }
    }
    // source 1: card clicked, source 2: check box clicked
    @Override
    public final void onViewClick(int sourceId , android.view.View callbackArg_0) {
        // Reads the fields at click time. A null presenter turns both clicks into no-ops, while a
        // null item is passed on as it is.
        com.meltavex.estate.android.people.lead.timeline.adapter.HandPickListAdapter.Presenter presenter = mPresenter;
        com.meltavex.estate.android.people.lead.timeline.HandPickItemInfo item = mItem;
        boolean presenterJavaLangObjectNull = (presenter) != (null);
        if (sourceId == 1) {
            if (presenterJavaLangObjectNull) {
                presenter.onItemClick(item);
            }
        }
        else if (sourceId == 2) {
            if (presenterJavaLangObjectNull) {
                presenter.onCheckClick(item);
            }
        }
    }
    // dirty flags: 0x1 item, 0x2 presenter, 0x4..0x200 item properties, 0x400 rebind all
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
