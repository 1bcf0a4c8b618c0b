// Stand-in for the NIM instant-messaging SDK (not served): the profiles of the users this client knows, in memory.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.Futures;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserService {
    private final Map<String, NimUserInfo> users = new HashMap<>();

    public NimUserInfo getUserInfo(String account) {
        return users.get(account);
    }

    /** The known profiles among the accounts asked for; as the SDK's fetch from its server does, the answer comes on
     * the main thread after the call has returned. */
    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        List<NimUserInfo> found = new ArrayList<>();
        for (String a : accounts) {
            NimUserInfo info = users.get(a);
            if (info != null) {
                found.add(info);
            }
        }
        return callback -> new android.os.Handler(android.os.Looper.getMainLooper())
                .post(() -> Futures.success(found).setCallback(callback));
    }

    /** Keeps a profile learnt from the app's backend. */
    public void saveUserInfo(NimUserInfo info) {
        users.put(info.getAccount(), info);
    }
}
