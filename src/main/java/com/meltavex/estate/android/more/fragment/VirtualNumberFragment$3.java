package com.meltavex.estate.android.more.fragment;

import com.meltavex.estate.android.dialerlisten.CallListenPermissionCheck;

class VirtualNumberFragment$3 extends CallListenPermissionCheck {


    /**
     * Must be assigned before either callback runs.
     */
    VirtualNumberFragment fragment;

    /**
     * Denial and grant both re-enter requestCallListenPermission.
     */
    @Override
    public void onPermissionDenied() {
        fragment.requestCallListenPermission();

    }

    @Override
    public void onPermissionGranted() {
        fragment.requestCallListenPermission();
    }
}
