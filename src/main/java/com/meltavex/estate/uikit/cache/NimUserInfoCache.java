package com.meltavex.estate.uikit.cache;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Users' profiles as last fetched, by account. */
public class NimUserInfoCache {
    private static final NimUserInfoCache instance = new NimUserInfoCache();
    private final Map<String, NimUserInfo> users = new ConcurrentHashMap<>();

    public static NimUserInfoCache getInstance() {
        return instance;
    }

    public NimUserInfo getUserInfo(String account) {
        if (account == null) {
            return null;
        }
        NimUserInfo info = users.get(account);
        if (info == null) {
            info = NIMClient.getService(UserService.class).getUserInfo(account);
            if (info != null) {
                users.put(account, info);
            }
        }
        return info;
    }

    /** The user's name, or the account when the name is unknown. */
    public String getUserDisplayName(String account) {
        NimUserInfo info = getUserInfo(account);
        return info != null && info.getName() != null && info.getName().length() > 0 ? info.getName() : account;
    }

    public void getUserInfoFromRemote(final String account, final RequestCallback<NimUserInfo> callback) {
        NIMClient.getService(UserService.class).fetchUserInfo(Collections.singletonList(account))
                .setCallback(new RequestCallback<List<NimUserInfo>>() {
                    @Override
                    public void onSuccess(List<NimUserInfo> list) {
                        if (list == null || list.isEmpty()) {
                            onFailed(ResponseCode.RES_ENONEXIST);
                            return;
                        }
                        users.put(account, list.get(0));
                        if (callback != null) {
                            callback.onSuccess(list.get(0));
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        if (callback != null) {
                            callback.onFailed(code);
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        if (callback != null) {
                            callback.onException(exception);
                        }
                    }
                });
    }

    public void refreshUserInfo(String account, RequestCallback<NimUserInfo> callback) {
        users.remove(account);
        getUserInfoFromRemote(account, callback);
    }

    public void clear() {
        users.clear();
    }
}
