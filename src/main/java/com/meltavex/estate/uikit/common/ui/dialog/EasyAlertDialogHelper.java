package com.meltavex.estate.uikit.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

public final class EasyAlertDialogHelper {
    private EasyAlertDialogHelper() {
    }

    public interface OnDialogActionListener {
        void doCancelAction();

        void doOkAction();
    }

    /** An OK / Cancel dialog; not yet shown. */
    public static AlertDialog createOkCancelDialog(Context context, CharSequence title, CharSequence message,
                                                   boolean cancelable, final OnDialogActionListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (d, w) -> listener.doOkAction())
                .setNegativeButton(android.R.string.cancel, (d, w) -> listener.doCancelAction())
                .create();
    }
}
