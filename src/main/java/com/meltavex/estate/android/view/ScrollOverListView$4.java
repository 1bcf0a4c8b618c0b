package com.meltavex.estate.android.view;

/**
 * owner and resId must be set before run; otherwise run fails.
 */
class ScrollOverListView$4 implements Runnable {
    int resId;
    ScrollOverListView owner;

    @Override
    public void run() {
        owner.showTip(owner.getResources().getString(resId));
    }

}
