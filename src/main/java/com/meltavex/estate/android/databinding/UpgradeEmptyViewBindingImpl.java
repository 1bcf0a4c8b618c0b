/*
 * Binds the upgrade empty-state screen, embeds the open-house section as a nested binding, and
 * wires the request button to the presenter's submitRequest. During executeBindings the presenter
 * set here is passed to the nested binding, and each pass ends by running the nested binding's
 * pending work, so callers drive both through this one object. invalidateAll and
 * hasPendingBindings also reach into the nested binding, which keeps the two in step. A change
 * reported by the nested binding sets flag 0x1 here.
 */
package com.meltavex.estate.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.generated.callback.OnClickListener;
import com.meltavex.estate.android.view.UpgradeEmptyView;

public class UpgradeEmptyViewBindingImpl extends UpgradeEmptyViewBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Size 11 matches the binding array. The include sits under parent index 1, the
        // FrameLayout kept as mboundView1, and its binding goes into index 3.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        sIncludes.setIncludes(1, new String[]{"upgrade_open_house_layout"},
            new int[]{3},
            new int[]{R.layout.upgrade_open_house_layout});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.upgrade_default, 4);
        sViewsWithIds.put(R.id.empty_pic_iv, 5);
        sViewsWithIds.put(R.id.tv_empty_title, 6);
        sViewsWithIds.put(R.id.state_progress_bar_fl, 7);
        sViewsWithIds.put(R.id.empty_details, 8);
        sViewsWithIds.put(R.id.fl_upgrade_btn, 9);
        sViewsWithIds.put(R.id.upgrade_bottom_tv, 10);
    }
    @NonNull
    private final FrameLayout mboundView1;
    @Nullable
    private final View.OnClickListener mCallback3;

    public UpgradeEmptyViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 11 slots are: the root scroll view at 0, the include parent at 1, the request button
        // at 2, the nested binding at 3, and the id-mapped views at 4 through 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private UpgradeEmptyViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves local field 0 for the nested binding. onFieldChange
        // routes that id to onChangeOpenHouseLayout.
        super(bindingComponent, root, 1
            , (LinearLayout) bindings[8]
            , (ImageView) bindings[5]
            , (FrameLayout) bindings[9]
            , (ScrollView) bindings[0]
            , (FrameLayout) bindings[7]
            , (TextView) bindings[6]
            , (TextView) bindings[10]
            , (LinearLayout) bindings[4]
            , (UpgradeOpenHouseLayoutBinding) bindings[3]
            , (Button) bindings[2]
            );
        this.emptyScroll.setTag(null);
        this.mboundView1 = (FrameLayout) bindings[1];
        this.mboundView1.setTag(null);
        // This links the nested binding to this one as its containing binding.
        setContainedBinding(this.openHouseLayout);
        this.requestButton.setTag(null);
        setRootTag(root);
        mCallback3 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        // The nested binding is invalidated too, so its listeners are attached on the next pass,
        // which executeBindingsOn below runs.
        openHouseLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the nested binding counts as pending here, because this binding's
        // executeBindings runs it through executeBindingsOn.
        if (openHouseLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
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
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeOpenHouseLayout((UpgradeOpenHouseLayoutBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeOpenHouseLayout(UpgradeOpenHouseLayoutBinding OpenHouseLayout, int fieldId) {
        // field id 0 means any property of the included binding changed
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                // Returning true reports the change as handled, which lets the base class schedule
                // a rebind. Any other field id returns false.
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        UpgradeEmptyView.Presenter presenter = mPresenter;

        // Mask 0x6 covers a presenter change (0x2) and a full invalidation (0x4). For example,
        // setPresenter after construction gives 0x6, so the presenter is forwarded and the
        // listener attached. A later setPresenter alone gives 0x2, which passes this check but not
        // 0x4. A nested change alone gives 0x1, which matches neither check.
        if ((dirtyFlags & 0x6L) != 0) {
            openHouseLayout.setPresenter(presenter);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            this.requestButton.setOnClickListener(mCallback3);
        }
        // This runs whatever the flags, so nested work flagged only as 0x1, and the nested rebind
        // that setPresenter above requests, are applied in this same pass.
        executeBindingsOn(openHouseLayout);
    }

    @Override
    public final void onViewClick(int sourceId , View callbackArg_0) {
        // With only one callback, the source id is not checked. The presenter is read once so the
        // null check and the call use the same object, and a click with no presenter is ignored.
        UpgradeEmptyView.Presenter presenter = mPresenter;
        // presenter != null
        boolean presenterJavaLangObjectNull = false;
        presenterJavaLangObjectNull = (presenter) != (null);
        if (presenterJavaLangObjectNull) {
            presenter.submitRequest();
        }
    }
    // dirty flags: 0x1 included layout changed, 0x2 presenter changed, 0x4 all bindings invalidated
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
