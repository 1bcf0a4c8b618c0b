/*
 * A progress `DialogFragment` built on `EasyProgressDialog` with a progress-bar layout and empty
 * text. The `shown` flag turns repeat `show` and `dismiss` calls into no-ops. `onDismiss` clears
 * the flag when the dialog closes by touch or the back key. The outside-touch setting is read only
 * when the dialog is created, so it must be set before `show`.
 */
package com.meltavex.estate.android.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.meltavex.estate.android.R;
import com.meltavex.estate.uikit.common.ui.dialog.EasyProgressDialog;

public class LoadingDialog extends DialogFragment {
    /**
     * True from `show` until either `dismiss` or `onDismiss` runs.
     */
    private boolean shown = false;
    private boolean canceledOnTouchOutside = true;

    public LoadingDialog() {
    }

    @Override
    public void dismiss() {
        // Calling `dismiss` before `show`, or twice, does nothing.
        if (this.shown) {
            this.shown = false;
            super.dismiss();
        }

    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new EasyProgressDialog(this.getActivity(), R.layout.layout_load_progressbar, "");
        // Taken from the field when the dialog is created. Changing the field later does not
        // affect a dialog that already exists.
        dialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A second `show` while the dialog is up is ignored, so only one fragment transaction is
        // made.
        if (!this.shown) {
            this.shown = true;
            super.show(manager, tag);
        }

    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Closing by outside touch or the back key bypasses the `dismiss` override, so the flag is
        // reset here.
        this.shown = false;
        super.onDismiss(dialog);
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }
}
