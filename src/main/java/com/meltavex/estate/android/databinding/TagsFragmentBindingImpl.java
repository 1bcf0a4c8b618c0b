/*
 * Concrete binding for the tag list screen. It keeps the search field, the search icon and the
 * empty-state text in step with a TagViewModel and a click listener. The model is observed in slot
 * 1 and its filterEnabled ObservableBoolean in slot 0, so changes to either, or to the model's
 * search keyword property, arrive through onFieldChange as dirty bits. executeBindings takes a
 * snapshot of the bits and updates the icon visibility and search text, the shared click listener,
 * and the enabled state of the empty-state text, each only when its mask matches. Bit 0x10, set by
 * invalidateAll, appears in every mask and forces a full refresh.
 */
package com.meltavex.estate.android.databinding;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TagsFragmentBindingImpl extends TagsFragmentBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // These five views have no binding expression; the entries only make mapBindings place
        // them in slots 4 to 8.
        sViewsWithIds.put(com.meltavex.estate.android.R.id.search_tag_rl, 4);
        sViewsWithIds.put(com.meltavex.estate.android.R.id.tag_xrv, 5);
        sViewsWithIds.put(com.meltavex.estate.android.R.id.empty_fl, 6);
        sViewsWithIds.put(com.meltavex.estate.android.R.id.search_empty_iv, 7);
        sViewsWithIds.put(com.meltavex.estate.android.R.id.search_empty_tv, 8);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public TagsFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private TagsFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observable slots are reserved: 0 for the model's filter flag and 1 for the model
        // itself.
        super(bindingComponent, root, 2
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.EditText) bindings[3]
            , (com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView) bindings[5]
            );
        // Clears the marker tags only on the root and on views that carry binding expressions.
        this.searchIcon.setTag(null);
        this.searchEmptyText.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.searchEdit.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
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
        // Variable id 12 is the listener and 22 is the model; other ids return false and change
        // nothing.
        if (12 == variableId) {
            setListener((android.view.View.OnClickListener) variable);
        }
        else if (22 == variableId) {
            setModel((com.meltavex.estate.android.people.lead.tag.TagViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setListener(@Nullable android.view.View.OnClickListener Listener) {
        this.mListener = Listener;
        synchronized(this) {
            // Bit 0x4 matches only the 0x14 mask, so a new listener re-sets the two click
            // listeners and nothing else.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    @Override
    public void setModel(@Nullable com.meltavex.estate.android.people.lead.tag.TagViewModel Model) {
        // Registers the model in slot 1, replacing whatever slot 1 held, so its property changes
        // reach onChangeModel.
        updateRegistration(1, Model);
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeEmptyFlag((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeModel((com.meltavex.estate.android.people.lead.tag.TagViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * An ObservableBoolean reports its changes as field 0, which sets bit 0x1 so that the enabled
     * state is recomputed.
     */
    private boolean onChangeEmptyFlag(androidx.databinding.ObservableBoolean EmptyFlag, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Field 0 means every property changed and sets the model bit 0x2. Field 11 sets 0x8, which
     * the keyword mask 0x1a picks up and the filter mask 0x13 does not.
     */
    private boolean onChangeModel(com.meltavex.estate.android.people.lead.tag.TagViewModel Model, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case 11: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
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
        // Reads the fields into locals once, so the pass works on one model and one listener even
        // if setters run meanwhile.
        com.meltavex.estate.android.people.lead.tag.TagViewModel model = mModel;
        android.view.View.OnClickListener listener = mListener;
        java.lang.String modelSearchKeyword = null;
        int searchIconVisibility = 0;
        boolean emptyFlagGet;

        // 0x1b covers the filter, model, keyword and full bits. With only the listener bit set,
        // the filter value falls back to false and is not applied.
        if ((dirtyFlags & 0x1bL) != 0) {
            // The filter flag is reread when it changed, when the model changed, or when
            // everything is invalid.
            if ((dirtyFlags & 0x13L) != 0) {
                androidx.databinding.ObservableBoolean emptyFlag;
                // read model.emptyFlag
                if (model != null) {
                    // The value read is the model's filterEnabled field.
                    emptyFlag = model.filterEnabled;
                } else {
                    emptyFlag = null;
                }
                // Registers slot 0 on each read, so a new model's flag is observed in place of the
                // old one; a null flag leaves slot 0 unobserved.
                updateRegistration(0, emptyFlag);

                // read model.emptyFlag.get()
                if (emptyFlag != null) {
                    emptyFlagGet = emptyFlag.get();
                } else {
                    // A null model or null flag gives false, which disables the empty-state text.
                    emptyFlagGet = false;
                }
            } else {
                emptyFlagGet = false;
            }
            // The keyword path runs for the model, keyword or full bit.
            if ((dirtyFlags & 0x1aL) != 0) {
                // read model.searchKeyword
                if (model != null) {
                    // With a null model the keyword stays null, which TextUtils.isEmpty treats as
                    // empty.
                    modelSearchKeyword = model.getSearchKeyword();
                }

                // read TextUtils.isEmpty(model.searchKeyword)
                boolean modelSearchKeywordEmpty = TextUtils.isEmpty(modelSearchKeyword);
                if((dirtyFlags & 0x1aL) != 0) {
                    if(modelSearchKeywordEmpty) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
                // An empty or null keyword hides the icon. Otherwise visibility keeps its initial
                // 0, which is View.VISIBLE; for example, the keyword "ab" shows the icon.
                if (modelSearchKeywordEmpty) {
                    searchIconVisibility = android.view.View.GONE;
                }
            }
        } else {
            emptyFlagGet = false;
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            this.searchIcon.setVisibility(searchIconVisibility);
            // The adapter skips the update when the new text matches the current one, so rebinding
            // the same keyword leaves the field as it is.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.searchEdit, modelSearchKeyword);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            this.searchIcon.setOnClickListener(listener);
            this.searchEmptyText.setOnClickListener(listener);
        }
        // The enabled state follows the filter flag and is false when the model or the flag is
        // null.
        if ((dirtyFlags & 0x13L) != 0) {
            this.searchEmptyText.setEnabled(emptyFlagGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): emptyFlag
        flag 1 (0x2L): model
        flag 2 (0x4L): listener
        flag 3 (0x8L): model.searchKeyword
        flag 4 (0x10L): null
        flag 5 (0x20L): !TextUtils.isEmpty(model.searchKeyword)
        flag 6 (0x40L): TextUtils.isEmpty(model.searchKeyword)
    flag mapping end*/
}
