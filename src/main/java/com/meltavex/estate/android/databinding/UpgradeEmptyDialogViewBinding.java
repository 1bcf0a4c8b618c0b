/*
 * Declares the binding for the upgrade dialog body. It exposes two frame layouts, an oval avatar
 * image, title and message texts and a confirm button as final fields, and holds a bindable
 * presenter. A concrete subclass passes the views in through the constructor and implements
 * setPresenter.
 */
package com.meltavex.estate.android.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.meltavex.estate.android.ui.OvalImageView;
import com.meltavex.estate.android.view.UpgradeEmptyDialog;

public abstract class UpgradeEmptyDialogViewBinding extends ViewDataBinding {

    @NonNull
    public final OvalImageView avatarImage;

    @NonNull
    public final Button confirmButton;

    @NonNull
    public final FrameLayout firstLayout;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final FrameLayout secondLayout;

    @NonNull
    public final TextView titleText;

    /**
     * Presenter stored through setPresenter; it may be null.
     */
    @Bindable
    protected UpgradeEmptyDialog.Presenter mPresenter;

    /**
     * The parameters come in a different order from the fields, so a subclass must pass the views
     * in this signature's order.
     */
    protected UpgradeEmptyDialogViewBinding(Object _bindingComponent, View _root,
        int _localFieldCount, FrameLayout firstLayout, FrameLayout secondLayout,
        OvalImageView avatarImage, TextView titleText, TextView messageText, Button confirmButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatarImage = avatarImage;
        this.confirmButton = confirmButton;
        this.firstLayout = firstLayout;
        this.messageText = messageText;
        this.secondLayout = secondLayout;
        this.titleText = titleText;
    }

    public abstract void setPresenter(@Nullable UpgradeEmptyDialog.Presenter presenter);

}
