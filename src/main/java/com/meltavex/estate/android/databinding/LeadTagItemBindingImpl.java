/*
 * Concrete binding for a lead-tag row that turns a LeadTagInfo into the row's visible state: the
 * name text, the checkbox state and the visibility of the share container. setInfo registers the
 * info as observable slot 0, so later field changes arrive through onFieldChange, which maps each
 * field id to its own dirty bit. executeBindings takes a snapshot of those bits and recomputes
 * only the outputs whose inputs changed. It does this with masks that combine the whole-info bit,
 * the field bit and the full-invalidate bit 0x40. The listener is applied to the root layout and
 * is not observed.
 */
package com.meltavex.estate.android.databinding;

import android.text.SpannableString;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.model.LeadTagInfo;

public class LeadTagItemBindingImpl extends LeadTagItemBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The share view has no binding expression, so this entry only makes mapBindings place it
        // in slot 4.
        sViewsWithIds.put(R.id.share_tv, 4);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Container whose visibility follows the info's visible type; it has no public field.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView3;

    public LeadTagItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private LeadTagItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local observable slots are reserved, and setInfo uses slot 0. The slot indexes are
        // cast in place; for example, slot 2 is the name view and slot 1 the checkbox.
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.CheckBox) bindings[1]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.nameText.setTag(null);
        this.selectCheckBox.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x40 appears in every update mask below, so a full invalidate refreshes the
                // listener, visibility, name and checkbox in one pass.
                mDirtyFlags = 0x40L;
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
        // Variable id 3 is the listener and 21 is the info; other ids return false and change
        // nothing.
        if (3 == variableId) {
            setListener((android.view.View.OnClickListener) variable);
        }
        else if (21 == variableId) {
            setInfo((com.meltavex.estate.android.people.model.LeadTagInfo) variable);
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
            // Bit 0x4 matches only the 0x44 mask, so a new listener re-sets the click listener
            // without recomputing text, visibility or the checkbox.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setInfo(@Nullable com.meltavex.estate.android.people.model.LeadTagInfo Info) {
        // Registers the new info as observable slot 0 before storing it, replacing whatever slot 0
        // held. From then on, its property changes call onFieldChange with local field 0.
        updateRegistration(0, Info);
        this.mInfo = Info;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes a change by the slot it was registered in; returning true marks the binding for a
        // rebind, and false ignores the change.
        switch (localFieldId) {
            case 0 :
                return onChangeInfo((com.meltavex.estate.android.people.model.LeadTagInfo) object, fieldId);
            case 1 :
                return onChangeModel((com.meltavex.estate.android.people.lead.tag.TagViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Field 0 means that all properties changed, and it sets the whole-info bit 0x1. Ids 16, 23
     * and 25 set bits 0x8, 0x10 and 0x20, and unknown ids return false, causing no rebind.
     */
    private boolean onChangeInfo(com.meltavex.estate.android.people.model.LeadTagInfo Info, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 16: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case 23: {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
            case 25: {
                synchronized(this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeModel(com.meltavex.estate.android.people.lead.tag.TagViewModel Model, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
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
        // Reads the fields into locals once, so the whole pass works on one info and one listener
        // even if setters run meanwhile.
        LeadTagInfo info = mInfo;
        android.view.View.OnClickListener listener = mListener;
        boolean infoSpanTagNameNull = false;
        boolean infoSelected;
        int infoVisibility;
        SpannableString spanTagName;

        // 0x79 covers every bit that feeds an info-derived value. When none of them is set, the
        // defaults in the else branch are used, and at most the listener is applied.
        if ((dirtyFlags & 0x79L) != 0) {
            // Visibility is recomputed for the whole-info bit, the visibleType bit or a full
            // invalidate.
            if ((dirtyFlags & 0x61L) != 0) {
                // read info.visibleType == 1
                boolean infoVisibleTypeOne = (info != null ? info.getVisibleType() : 0) == 1;
                if((dirtyFlags & 0x61L) != 0) {
                    if(infoVisibleTypeOne) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
                // Only visible type 1 shows the share container. A null info reads as 0, so a null
                // info, or for example type 2, gives GONE.
                infoVisibility = infoVisibleTypeOne ? View.VISIBLE : View.GONE;
            } else {
                infoVisibility = 0;
            }
            // The selection is read only when the whole-info, selected or full bit is set, and it
            // is false for a null info.
            infoSelected = (dirtyFlags & 0x49L) != 0 && info != null ? info.isSelected() : false;
            if ((dirtyFlags & 0x51L) != 0) {
                // The name is recomputed for the whole-info, spanTagName or full bit; a null info
                // yields a null span.
                if (info != null) {
                    // read info.spanTagName
                    spanTagName = info.getSpanTagName();
                } else {
                    spanTagName = null;
                }

                // read info.spanTagName == null
                infoSpanTagNameNull = (spanTagName) == (null);
                // Bit 0x400 records a null span and 0x200 a non-null one. Only 0x400 is read
                // later, to decide whether to fetch the plain tag name.
                if((dirtyFlags & 0x51L) != 0) {
                    if(infoSpanTagNameNull) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
            } else {
                spanTagName = null;
            }
        } else {
            spanTagName = null;
            infoVisibility = 0;
            infoSelected = false;
        }
        // the plain tag name is only read when there is no span tag name
        String tagName = (dirtyFlags & 0x400L) != 0 && info != null ? info.getTagName() : null;
        // read info.spanTagName == null ? info.tagName : info.spanTagName
        CharSequence nameTextValue = (dirtyFlags & 0x51L) != 0 ? (infoSpanTagNameNull ? tagName : spanTagName) : null;
        // Each view is written only when its mask matches. For example, after setListener alone
        // the flags are 0x4, so only the root click listener is re-set.
        if ((dirtyFlags & 0x44L) != 0) {
            this.mboundView0.setOnClickListener(listener);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            this.mboundView3.setVisibility(infoVisibility);
        }
        // Shows the span tag name when present and the plain tag name otherwise; with a null info
        // both are null and the text is set to null.
        if ((dirtyFlags & 0x51L) != 0) {
            TextViewBindingAdapter.setText(this.nameText, nameTextValue);
        }
        // The adapter calls setChecked only when the checkbox state differs from the new value.
        if ((dirtyFlags & 0x49L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.selectCheckBox, infoSelected);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): info
        flag 1 (0x2L): model
        flag 2 (0x4L): listener
        flag 3 (0x8L): info.selected
        flag 4 (0x10L): info.spanTagName
        flag 5 (0x20L): info.visibleType
        flag 6 (0x40L): null
        flag 7 (0x80L): info.visibleType != 1
        flag 8 (0x100L): info.visibleType == 1
        flag 9 (0x200L): info.spanTagName != null
        flag 10 (0x400L): info.spanTagName == null
    flag mapping end*/
}
