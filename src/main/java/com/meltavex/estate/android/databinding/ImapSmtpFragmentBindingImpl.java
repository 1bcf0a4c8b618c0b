/*
 * Concrete binding for the IMAP/SMTP login form. It wires every input field to a shared
 * text-changed callback and wires the test-connection and save views to click callbacks. The
 * constructor maps the inflated layout into a ten-slot array, creates ten callback objects tagged
 * with numeric source ids, and calls invalidateAll so that the first executeBindings pass installs
 * them. setHandler only records the handler and marks a dirty bit, because the installed callbacks
 * read mHandler when an event fires; a later handler change therefore takes effect without
 * rewiring. onTextChanged and onViewClick dispatch by source id to the handler's onInputChanged
 * and onClick, and the pending work is kept as dirty bits in a long guarded by synchronized(this).
 */
package com.meltavex.estate.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ImapSmtpFragmentBindingImpl extends ImapSmtpFragmentBinding implements com.meltavex.estate.android.generated.callback.OnTextChanged.Listener, com.meltavex.estate.android.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the id of the security-mode view, which has no binding expression, to slot 9 so that
     * mapBindings still collects it into the bindings array.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.meltavex.estate.android.R.id.security_mode_text, 9);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @Nullable
    private final androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged mCallback1;
    @Nullable
    private final androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged mCallback2;
    @Nullable
    private final androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged mCallback3;
    @Nullable
    private final androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged mCallback4;
    @Nullable
    private final androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged mCallback5;
    @Nullable
    private final android.view.View.OnClickListener mCallback6;
    @Nullable
    private final androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged mCallback7;
    @Nullable
    private final android.view.View.OnClickListener mCallback8;
    @Nullable
    private final androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged mCallback9;
    @Nullable
    private final androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged mCallback10;

    public ImapSmtpFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills ten slots: index 0 is the root layout, 1 to 8 are the bound views, and
        // 9 is the security-mode view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ImapSmtpFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local observable fields are reserved, so onFieldChange never has anything to track.
        // Views are picked by slot index; for example, slot 1 is the incoming host, 4 the incoming
        // port, 3 the outgoing host and 2 the outgoing port.
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[1]
            , (android.widget.EditText) bindings[4]
            , (android.widget.EditText) bindings[3]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[7]
            , (android.widget.EditText) bindings[6]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[8]
            );
        // Clears the tags that the layout used to mark bound views, now that mapBindings has
        // collected those views.
        this.incomingHostEdit.setTag(null);
        this.incomingPortEdit.setTag(null);
        this.outgoingHostEdit.setTag(null);
        this.outgoingPortEdit.setTag(null);
        this.usernameEdit.setTag(null);
        this.passwordEdit.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.testConnectionText.setTag(null);
        this.saveText.setTag(null);
        // Links the root view to this binding so the binding can be looked up from the view.
        setRootTag(root);
        // listeners
        mCallback1 = new com.meltavex.estate.android.generated.callback.OnTextChanged(this, 8);
        mCallback2 = new com.meltavex.estate.android.generated.callback.OnTextChanged(this, 6);
        mCallback3 = new com.meltavex.estate.android.generated.callback.OnTextChanged(this, 4);
        mCallback4 = new com.meltavex.estate.android.generated.callback.OnTextChanged(this, 2);
        mCallback5 = new com.meltavex.estate.android.generated.callback.OnTextChanged(this, 10);
        mCallback6 = new com.meltavex.estate.android.generated.callback.OnClickListener(this, 9);
        mCallback7 = new com.meltavex.estate.android.generated.callback.OnTextChanged(this, 7);
        mCallback8 = new com.meltavex.estate.android.generated.callback.OnClickListener(this, 5);
        mCallback9 = new com.meltavex.estate.android.generated.callback.OnTextChanged(this, 3);
        mCallback10 = new com.meltavex.estate.android.generated.callback.OnTextChanged(this, 1);
        // Schedules the first pass, which installs all listeners because only invalidateAll sets
        // bit 0x2.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, which replaces the initial all-ones value with just bit
                // 0x2, the bit that installs the listeners.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending work, including the handler bit that executeBindings
            // does not act on.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 6 is the handler. Any other id returns false and leaves the binding
        // unchanged, while a value of the wrong type for id 6 throws ClassCastException.
        if (6 == variableId) {
            setHandler((com.meltavex.estate.android.email.LoginWithImapSmtpFragment.MyHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHandler(@Nullable com.meltavex.estate.android.email.LoginWithImapSmtpFragment.MyHandler Handler) {
        // The callbacks read mHandler at event time, so assigning it here is enough for new events
        // to reach the new handler.
        this.mHandler = Handler;
        synchronized(this) {
            // Sets bit 0x1. executeBindings acts only on 0x2, so a rebind triggered from here
            // alone changes no view.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never marks this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags under the lock, so setters that run during the pass mark
            // a fresh set of bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Runs only when invalidateAll has set bit 0x2; after setHandler alone the flags are 0x1,
        // and this block is skipped.
        if ((dirtyFlags & 0x2L) != 0) {
            // Each call supplies only the on-text-changed callback; the before, after and
            // attribute-changed arguments are null.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.incomingHostEdit, null, this.mCallback10, null, null);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.incomingPortEdit, null, this.mCallback3, null, null);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.outgoingHostEdit, null, this.mCallback9, null, null);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.outgoingPortEdit, null, this.mCallback4, null, null);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.usernameEdit, null, this.mCallback1, null, null);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.passwordEdit, null, this.mCallback7, null, null);
            this.testConnectionText.setOnClickListener(mCallback8);
            // The test-connection and save views get both a click listener and a text watcher, so
            // a change to their text also calls onInputChanged.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.testConnectionText, null, this.mCallback2, null, null);
            this.saveText.setOnClickListener(mCallback6);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.saveText, null, this.mCallback5, null, null);
        }
    }

    @Override
    public final void onTextChanged(int sourceId , java.lang.CharSequence callbackArg_0, int callbackArg_1, int callbackArg_2, int callbackArg_3) {
        // only the text-changed callback ids are handled
        switch (sourceId) {
            // All eight text-watcher ids share one branch. Ids 5 and 9 belong to click listeners
            // and fall through to default.
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 10: {
                // Reads mHandler once into a local, so the null check and the call see the same
                // handler even if setHandler runs meanwhile.
                com.meltavex.estate.android.email.LoginWithImapSmtpFragment.MyHandler handler = mHandler;
                boolean handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {
                    handler.onInputChanged();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onViewClick(int sourceId , android.view.View callbackArg_0) {
        // only the click callback ids are handled
        if (sourceId == 5 || sourceId == 9) {
            // Both click ids call the same onClick, which receives the clicked view; with a null
            // handler the click is ignored.
            com.meltavex.estate.android.email.LoginWithImapSmtpFragment.MyHandler handler = mHandler;
            boolean handlerJavaLangObjectNull = (handler) != (null);
            if (handlerJavaLangObjectNull) {
                handler.onClick(callbackArg_0);
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): handler
        flag 1 (0x2L): null
    flag mapping end*/
}
