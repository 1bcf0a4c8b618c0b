package com.meltavex.estate.android.more.fragment;

import com.meltavex.estate.android.dialerlisten.CallListenPermissionCheck;

class VirtualNumberFragment$1 extends CallListenPermissionCheck {


    /**
     * Must be set before either callback runs.
     */
    VirtualNumberFragment fragment;

    @Override
    public void onPermissionGranted() {
        // A grant goes back into requestCallListenPermission.
        fragment.requestCallListenPermission();
    }
}
