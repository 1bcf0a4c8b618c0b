package com.meltavex.estate.android.dialerlisten;

/**
 * Callback for a permission request. Only the granted case must be handled; denial does nothing
 * unless overridden.
 */
public abstract class CallListenPermissionCheck {

    protected abstract void onPermissionGranted();
    
    protected void onPermissionDenied() {}

}
