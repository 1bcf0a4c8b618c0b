package com.meltavex.estate.uikit.common.ui.listview;

import android.widget.ListView;

public final class ListViewUtil {
    private ListViewUtil() {
    }

    public static void scrollToBottom(final ListView listView) {
        if (listView.getAdapter() == null) {
            return;
        }
        final int last = listView.getAdapter().getCount() - 1;
        if (last >= 0) {
            listView.post(() -> listView.setSelection(last));
        }
    }
}
