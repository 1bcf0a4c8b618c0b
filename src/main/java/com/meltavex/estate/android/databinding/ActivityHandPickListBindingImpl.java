/*
 * Generated binding that copies two ObservableField<String> values of a HandPickListFragment.User
 * into tvTitle and tvUsername. setUser and changes in either field set bits in mDirtyFlags and
 * request a rebind. executeBindings later takes and clears those bits under the lock and updates
 * only the views whose bits are set. The field listeners are re-registered whenever their values
 * are recomputed, so swapping the User moves them to the new object's fields.
 */
package com.meltavex.estate.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.meltavex.estate.android.R;

public class ActivityHandPickListBindingImpl extends ActivityHandPickListBinding {
  @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    @Nullable
    private static final SparseIntArray idToIndex = new SparseIntArray();
    static {
        // Only views with an id and no binding expression are listed here, at slots 3 to 6. Slots
        // 0 to 2 hold the root and the two bound text views.
        idToIndex.put(R.id.ll_title_bar, 3);
        idToIndex.put(R.id.iv_back, 4);
        idToIndex.put(R.id.fl_root, 5);
        idToIndex.put(R.id.hand_pick_list, 6);
    }
    @NonNull
        private final android.widget.RelativeLayout mboundView0;

    public ActivityHandPickListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the size of the bindings array, one slot per mapped view (indices 0 to 6).
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, INCLUDES, idToIndex));
    }
    private ActivityHandPickListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 reserves one listener slot per observable field: slot 0 for the field shown in
        // tvUsername and slot 1 for the title field, matching updateRegistration in
        // executeBindings.
        super(bindingComponent, root, 2
            , (android.widget.FrameLayout) bindings[5]
            , (com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView) bindings[6]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvTitle.setTag(null);
        this.tvUsername.setTag(null);
        setRootTag(root);
        // Starts with only the rebind-all bit, so the first executeBindings sets both text views
        // even when no User is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs, because 0x8 alone already enters every update path
                // in executeBindings.
                mDirtyFlags = 0x8L;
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 24 is the only variable id this layout accepts. Any other id leaves the binding
        // untouched and returns false.
        if (24 == variableId) {
            setUser((com.meltavex.estate.android.people.lead.timeline.detail.HandPickListFragment.User) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setUser(@Nullable com.meltavex.estate.android.people.lead.timeline.detail.HandPickListFragment.User User) {
        this.mUser = User;
        synchronized(this) {
            // Bit 0x4 is in both masks 0xd and 0xe, so a new User refreshes both texts and
            // re-registers both field listeners.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 is the User's sendButtonText
        // field and 1 is its title field.
        switch (localFieldId) {
            case 0 :
                return onChangeUserName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeUserTitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeUserName(androidx.databinding.ObservableField<java.lang.String> userName, int fieldId) {
        // Only fieldId 0 marks the view dirty. Returning true makes ViewDataBinding schedule a
        // rebind, and false skips it.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeUserTitle(androidx.databinding.ObservableField<java.lang.String> userTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and resetting under the lock means a change that arrives during this pass
            // sets fresh bits for the next rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.meltavex.estate.android.people.lead.timeline.detail.HandPickListFragment.User user = mUser;
        java.lang.String userName = null;
        java.lang.String userTitle = null;

        if ((dirtyFlags & 0xfL) != 0) {
                // 0xd is 0x8|0x4|0x1 (rebind all, a new User, or a sendButtonText change), and 0xe
                // is 0x8|0x4|0x2. For example, a title-only change gives dirty 0x2, which skips
                // this block but enters the 0xe block.
                if ((dirtyFlags & 0xdL) != 0) {
                    androidx.databinding.ObservableField<java.lang.String> userNameField = null;
                    if (user != null) {
                        userNameField = user.sendButtonText;
                    }
                    // Called even when user is null, so the previous User's field stops being
                    // observed; userName then stays null and tvUsername is cleared.
                    updateRegistration(0, userNameField);
                    if (userNameField != null) {
                        userName = userNameField.get();
                    }
                }
                if ((dirtyFlags & 0xeL) != 0) {
                    androidx.databinding.ObservableField<java.lang.String> userTitleField = null;
                    if (user != null) {
                        userTitleField = user.title;
                    }
                    updateRegistration(1, userTitleField);
                    if (userTitleField != null) {
                        userTitle = userTitleField.get();
                    }
                }
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // tvTitle gets the title field, while tvUsername gets sendButtonText.
            TextViewBindingAdapter.setText(this.tvTitle, userTitle);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            TextViewBindingAdapter.setText(this.tvUsername, userName);
        }
    }
    // dirty flags: 0x1 user.userName, 0x2 user.title, 0x4 user, 0x8 rebind all
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
