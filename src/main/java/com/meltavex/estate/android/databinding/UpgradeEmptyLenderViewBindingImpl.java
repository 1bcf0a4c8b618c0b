/*
 * Maps the lender empty-state layout into its view fields and does no other binding work, since
 * the layout has no variables, listeners or observed fields. Its dirty flags exist only so
 * hasPendingBindings reports true after construction or invalidateAll, until executeBindings
 * clears them.
 */
package com.meltavex.estate.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.meltavex.estate.android.R;

public class UpgradeEmptyLenderViewBindingImpl extends UpgradeEmptyLenderViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Indices 1 through 4 come from view ids. Index 0 is the root LinearLayout, which is
        // mapped without an id entry, and its tag is cleared in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.empty_pic_iv, 1);
        sViewsWithIds.put(R.id.tv_empty_title, 2);
        sViewsWithIds.put(R.id.upgrade_bottom_tv, 3);
        sViewsWithIds.put(R.id.upgrade_request_btn, 4);
    }

    public UpgradeEmptyLenderViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // An array of size 5 covers indices 0 through 4, which the casts below use.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private UpgradeEmptyLenderViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (LinearLayout) bindings[0]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (Button) bindings[4]
            );
        this.emptyLayout.setTag(null);
        setRootTag(root);
        // This leaves the flags at 0x1, so a new binding reports pending work until its first
        // executeBindings, even though that pass changes no views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
        // This layout declares no variables.
        boolean variableSet = false;
            // This is always false, for every id, so callers can tell that nothing was stored.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The method only resets the flags. There are no expressions to evaluate, so each pass
            // just clears the pending state.
            mDirtyFlags = 0;
        }
    }
    // dirty flags: 0x1 all bindings invalidated
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
