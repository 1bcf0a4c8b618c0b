package com.meltavex.estate.uikit.common.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/** The one progress dialog the chat kit shows at a time. */
public final class DialogMaker {
    private static ProgressDialog progressDialog;

    private DialogMaker() {
    }

    public static ProgressDialog showProgressDialog(Context context, String message) {
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(context, null, message, true, false);
        return progressDialog;
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
}
