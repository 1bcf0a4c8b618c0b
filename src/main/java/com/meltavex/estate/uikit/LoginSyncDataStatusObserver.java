package com.meltavex.estate.uikit;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;

/** Tells when the chat data is ready after signing in (at once when already signed in). */
public class LoginSyncDataStatusObserver {
    private static final LoginSyncDataStatusObserver instance = new LoginSyncDataStatusObserver();

    public static LoginSyncDataStatusObserver getInstance() {
        return instance;
    }

    public void observeSyncDataCompletedEvent(final Observer<Void> observer) {
        if (NIMClient.getStatus() == StatusCode.LOGINED) {
            observer.onEvent(null);
            return;
        }
        final AuthServiceObserver auth = NIMClient.getService(AuthServiceObserver.class);
        auth.observeOnlineStatus(new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode code) {
                if (code == StatusCode.LOGINED) {
                    auth.observeOnlineStatus(this, false);
                    observer.onEvent(null);
                }
            }
        }, true);
    }
}
