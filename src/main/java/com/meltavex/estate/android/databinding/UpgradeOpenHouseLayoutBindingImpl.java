/*
 * Binds the open-house section and sends clicks on its close image and action button to the
 * presenter's postOpenHouseEvent and submitRequest. The presenter normally comes from the
 * including screen's binding, which calls setPresenter in its own pass and then runs this
 * binding's pending work. Listeners are attached once after a full invalidation and read
 * mPresenter only when a click arrives, so a presenter change needs no view updates.
 */
package com.meltavex.estate.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.generated.callback.OnClickListener;
import com.meltavex.estate.android.view.UpgradeEmptyView;

public class UpgradeOpenHouseLayoutBindingImpl extends UpgradeOpenHouseLayoutBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Only the title, the progress container and the background image are found by id, at
        // indices 3 to 5. The root, close image and action button at 0 to 2 are found through the
        // tags that the constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.upgrade_title, 3);
        sViewsWithIds.put(R.id.state_progress_bar_fl, 4);
        sViewsWithIds.put(R.id.iv_center_background, 5);
    }
    @Nullable
    private final View.OnClickListener mCallback2;
    @Nullable
    private final View.OnClickListener mCallback1;

    public UpgradeOpenHouseLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots, indices 0 through 5, match the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private UpgradeOpenHouseLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (ImageView) bindings[5]
            , (FrameLayout) bindings[4]
            , (Button) bindings[2]
            , (TextView) bindings[3]
            , (LinearLayout) bindings[0]
            );
        this.closeImage.setTag(null);
        this.actionButton.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(root);
        // The numbers are the source ids passed back to onViewClick: 1 for the close image and 2
        // for the action button.
        mCallback2 = new OnClickListener(this, 2);
        mCallback1 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than ORing drops a pending presenter flag, which needs no work
                // of its own.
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
        // Id 13 is the only one accepted. Any other id returns false and stores nothing.
        if (13 == variableId) {
            setPresenter((UpgradeEmptyView.Presenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPresenter(@Nullable UpgradeEmptyView.Presenter Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
        // The forced rebind is cheap: with only 0x1 set, executeBindings clears the flags and
        // touches no views.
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
        // At the first bind the flags hold 0x2, or 0x3 if a presenter was already set, so both
        // listeners are attached. Later presenter changes set only 0x1 and skip this block.
        if ((dirtyFlags & 0x2L) != 0) {
            this.closeImage.setOnClickListener(mCallback1);
            this.actionButton.setOnClickListener(mCallback2);
        }
    }

    @Override
    public final void onViewClick(int sourceId , View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // The presenter is read into a local so the check and the call use the same
                // object. With none set, a close click does nothing.
                UpgradeEmptyView.Presenter presenter = mPresenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {
                    presenter.postOpenHouseEvent();
                }
                break;
            }
            case 2: {
                // The action button follows the same pattern and calls the same submitRequest as
                // the outer screen's request button.
                UpgradeEmptyView.Presenter presenter = mPresenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {
                    presenter.submitRequest();
                }
                break;
            }
        }
    }
    // dirty flags: 0x1 presenter changed, 0x2 all bindings invalidated
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
