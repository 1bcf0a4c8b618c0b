package com.meltavex.estate.android.more.debug;

import android.view.View;
import android.widget.AdapterView;

class TenantInstanceSelectDialog$2 implements AdapterView.OnItemClickListener {
    TenantInstanceSelectDialog dialog;
    AdapterView.OnItemClickListener listener;

    /**
     * The dialog closes first, so the listener runs after dismiss; a null listener only closes it.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        if (null != listener) {
            listener.onItemClick(parent, view, position, id);
        }

    }
}
