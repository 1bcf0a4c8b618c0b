/*
 * Shows tips as listView's temporary header tip; set both fields before running.
 */
package com.meltavex.estate.android.view;

class ShowTipsRunnable implements Runnable {
    ScrollOverExpandableListView listView;
    String tips;

    ShowTipsRunnable() {
    }

    public void run() {
        listView.showTemporaryTips(tips);
    }
}
