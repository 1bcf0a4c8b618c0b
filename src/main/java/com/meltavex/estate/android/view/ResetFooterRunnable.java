/*
 * Returns a list view's load-more footer to idle, clearing footerLoading so a tap can load again;
 * listView must be assigned before run.
 */
package com.meltavex.estate.android.view;

import android.view.View;

import com.meltavex.estate.android.R;

class ResetFooterRunnable implements Runnable {
    ScrollOverExpandableListView listView;

    ResetFooterRunnable() {
    }

    public void run() {
        listView.footerLoading = false;
        listView.footerText.setVisibility(View.VISIBLE);
        listView.footerText.setText(listView.appContext.getResources().getString(R.string.load_more_item_layout_1));
        listView.footerProgress.setVisibility(View.GONE);
    }
}
