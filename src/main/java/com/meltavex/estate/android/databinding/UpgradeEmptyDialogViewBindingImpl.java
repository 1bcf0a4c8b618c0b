/*
 * Binds the upgrade dialog's views and sends clicks on the root background and the confirm button
 * to an UpgradeEmptyDialog.Presenter. The constructor maps the inflated view tree into the
 * inherited view fields, creates two click forwarders and marks everything dirty. executeBindings
 * then attaches those forwarders once. Each click uses whatever presenter is set at click time, so
 * setPresenter may run before or after the first bind. Dirty flags are read and reset under the
 * instance lock, so a setter on another thread and the binding pass do not lose each other's
 * updates.
 */
package com.meltavex.estate.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.generated.callback.OnClickListener;
import com.meltavex.estate.android.ui.OvalImageView;
import com.meltavex.estate.android.view.UpgradeEmptyDialog;

public class UpgradeEmptyDialogViewBindingImpl extends UpgradeEmptyDialogViewBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views found by resource id take binding indices 2 through 6. Index 0 is the root and
        // index 1 is the confirm button, and neither has an entry here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.state_progress_bar_fl, 2);
        sViewsWithIds.put(R.id.top_pic, 3);
        sViewsWithIds.put(R.id.tv_empty_title, 4);
        sViewsWithIds.put(R.id.fl_request_btn, 5);
        sViewsWithIds.put(R.id.upgrade_bottom_tv, 6);
    }
    @NonNull
    private final RelativeLayout mboundView0;
    @Nullable
    private final View.OnClickListener mCallback2;
    @Nullable
    private final View.OnClickListener mCallback1;

    public UpgradeEmptyDialogViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // An array of size 7 covers indices 0 through 6, which the table above and the casts below
        // use.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private UpgradeEmptyDialogViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[5]
            , (FrameLayout) bindings[2]
            , (OvalImageView) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[6]
            , (Button) bindings[1]
            );
        // The confirm button and the root are located through view tags rather than ids, so their
        // tags are reset to null once they are mapped.
        this.confirmButton.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // The number is the source id passed back to onViewClick: 2 selects the confirm branch and
        // 1 the background branch.
        mCallback2 = new OnClickListener(this, 2);
        mCallback1 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, so a pending presenter flag (0x1) is dropped.
                // Nothing is lost, because executeBindings only acts on 0x2.
                mDirtyFlags = 0x2L;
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
        // Id 13 is the only variable this layout accepts. Any other id returns false and leaves
        // the binding unchanged, and a non-presenter object passed with id 13 fails the cast.
        if (13 == variableId) {
            setPresenter((UpgradeEmptyDialog.Presenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPresenter(@Nullable UpgradeEmptyDialog.Presenter Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers are notified before the rebind is scheduled. With flag 0x1 alone that rebind
        // changes no views, because the listeners read mPresenter only when clicked.
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Listeners are attached only after a full invalidation. For example, setPresenter right
        // after construction leaves 0x2|0x1 = 0x3, and 0x3 & 0x2 is nonzero, so both are set. A
        // later setPresenter alone gives 0x1, and 0x1 & 0x2 is 0, so nothing is reattached.
        if ((dirtyFlags & 0x2L) != 0) {
            this.mboundView0.setOnClickListener(mCallback1);
            this.confirmButton.setOnClickListener(mCallback2);
        }
    }

    @Override
    public final void onViewClick(int sourceId , View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // The field is copied to a local so the null check and the call see the same
                // presenter even if setPresenter runs in between. With no presenter set, the click
                // is ignored.
                UpgradeEmptyDialog.Presenter presenter = mPresenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {
                    presenter.onBackgroundClick();
                }
                break;
            }
            case 2: {
                // The confirm button follows the same pattern, calling onConfirmClick instead.
                UpgradeEmptyDialog.Presenter presenter = mPresenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {
                    presenter.onConfirmClick();
                }
                break;
            }
        }
    }
    // dirty flags: 0x1 presenter changed, 0x2 all bindings invalidated
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
