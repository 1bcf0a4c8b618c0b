// Stand-in for the NIM instant-messaging SDK (not served): signing in and out; the token comes from the app's backend, so any account with a token signs in.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.Futures;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;

import java.util.ArrayList;

public class AuthService {
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        if (info == null || isEmpty(info.getAccount()) || isEmpty(info.getToken())) {
            change(StatusCode.PWD_ERROR, null);
            return Futures.failed(ResponseCode.RES_FORBIDDEN);
        }
        change(StatusCode.LOGINED, info.getAccount());
        return Futures.success(info);
    }

    public void logout() {
        change(StatusCode.UNLOGIN, null);
    }

    private static void change(StatusCode code, String account) {
        NIMClient.setStatus(code, account);
        AuthServiceObserver observe = NIMClient.getService(AuthServiceObserver.class);
        for (Observer<StatusCode> o : new ArrayList<>(observe.statusObservers)) {
            o.onEvent(code);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
