/*
 * Shows string resource tipResId as listView's temporary header tip; set both fields before run.
 */
package com.meltavex.estate.android.view;

class ShowTipResRunnable implements Runnable {
    ScrollOverExpandableListView listView;
    int tipResId;

    ShowTipResRunnable() {
    }

    public void run() {
        listView.showTemporaryTips(listView.getContext().getString(tipResId));
    }
}
