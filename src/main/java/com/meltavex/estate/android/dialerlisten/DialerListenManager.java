package com.meltavex.estate.android.dialerlisten;

public enum DialerListenManager {

    INSTANCE;

    private ContentObserverManager mContentObserverManager;

    /**
     * Observers are registered only when all call-log and SMS permissions are held; otherwise only
     * the manager is created.
     */
    public void startListen() {

        if (mContentObserverManager == null) {
            mContentObserverManager = new ContentObserverManager();
        }

        if (CallListenPermissionHelper.hasPermissions()) {
            mContentObserverManager.register();
        }
    }

    /**
     * Clears the shared sent-SMS set and drops the manager, so the next startListen builds a new
     * one.
     */
    public void stopListen() {

        if(mContentObserverManager != null) {
            mContentObserverManager.clearProcessedSmsIds();
        }

        if (mContentObserverManager != null) {
            mContentObserverManager.unregister();
        }

        mContentObserverManager = null;
    }
}
