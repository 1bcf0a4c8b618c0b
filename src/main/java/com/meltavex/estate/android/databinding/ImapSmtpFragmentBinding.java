/*
 * Declares the binding for the IMAP/SMTP login form. It exposes the incoming and outgoing host and
 * port fields, the username and password fields, and the security-mode, test-connection and save
 * views as final public references. It also holds one bindable handler. A concrete subclass
 * supplies the views through the constructor and implements setHandler to route input and click
 * events to that handler.
 */
package com.meltavex.estate.android.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.meltavex.estate.android.email.LoginWithImapSmtpFragment;

public abstract class ImapSmtpFragmentBinding extends ViewDataBinding {

    @NonNull
    public final EditText incomingHostEdit;

    @NonNull
    public final EditText incomingPortEdit;

    @NonNull
    public final EditText outgoingHostEdit;

    @NonNull
    public final EditText outgoingPortEdit;

    @NonNull
    public final EditText passwordEdit;

    @NonNull
    public final TextView saveText;

    @NonNull
    public final TextView securityModeText;

    @NonNull
    public final TextView testConnectionText;

    @NonNull
    public final EditText usernameEdit;

    /**
     * The handler that the concrete binding calls on text changes and clicks; it may be null, and
     * then those events reach no one.
     */
    @Bindable
    protected LoginWithImapSmtpFragment.MyHandler mHandler;

    /**
     * Each view reference is stored once here. The parameters come in a different order from the
     * fields, so a subclass must pass the views in this signature's order.
     */
    protected ImapSmtpFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
        EditText incomingHostEdit, EditText incomingPortEdit, EditText outgoingHostEdit,
        EditText outgoingPortEdit, EditText usernameEdit, EditText passwordEdit,
        TextView securityModeText, TextView testConnectionText, TextView saveText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.incomingHostEdit = incomingHostEdit;
        this.incomingPortEdit = incomingPortEdit;
        this.outgoingHostEdit = outgoingHostEdit;
        this.outgoingPortEdit = outgoingPortEdit;
        this.usernameEdit = usernameEdit;
        this.passwordEdit = passwordEdit;
        this.securityModeText = securityModeText;
        this.testConnectionText = testConnectionText;
        this.saveText = saveText;
    }

    public abstract void setHandler(@Nullable LoginWithImapSmtpFragment.MyHandler handler);

}
