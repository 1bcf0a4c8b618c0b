package com.meltavex.estate.android.more.debug;

import android.view.View;

class TenantInstanceSelectDialog$1 implements View.OnClickListener {
    TenantInstanceSelectDialog dialog;

    /**
     * Every click on its view closes the dialog and does nothing else.
     */
    public void onClick(View v) {
        dialog.dismiss();
    }
}
