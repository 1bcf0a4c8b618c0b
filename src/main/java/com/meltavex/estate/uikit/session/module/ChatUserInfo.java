/*
 * Holds a chat partner's IM profile plus fields parsed from the profile's JSON extension string,
 * and fills them in asynchronously. fetchUserInfo takes whatever IMManager.getUserProfile returns
 * at once, reports to the listener straight away, and reports again if the request later succeeds.
 * fetchUserInfoFromCache goes through NimUserInfoCache's remote fetch and completes the listener
 * on success, failure and exception alike. Both paths funnel into onUserInfoReady, which runs
 * parseExtension before notifying, so callers can read the fields inside onComplete.
 */
package com.meltavex.estate.uikit.session.module;

import android.text.TextUtils;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.im.IMManager;
import com.meltavex.estate.im.main.model.ExtensionUserType;
import com.meltavex.estate.uikit.cache.NimUserInfoCache;
import com.meltavex.estate.uikit.common.util.log.LogUtil;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonParser;

public class ChatUserInfo {
    private static final String TAG = "ChatUserInfo";

    public static interface GetChatUserInfoCallback {
        void onComplete();
    }

    public NimUserInfo userInfo;
    public boolean aiQualified;
    public int userType = ExtensionUserType.OTHER.value;
    public long lastTime = 0;
    public long extId = 0;
    public long timeMark = 0;
    /**
     * Defaults to true and only changes when the extension actually contains a hasReplied key.
     */
    public boolean replied = true;

    /**
     * Parses the extension only when a profile is present, but completes the listener either way,
     * so a null profile leaves the fields unchanged.
     */
    private void onUserInfoReady(GetChatUserInfoCallback listener) {
        if (userInfo != null) {
            parseExtension(userInfo.getExtension());
        } else {
            LogUtil.d(TAG, "yunxin chat user info is null");
        }
        if (listener != null) {
            listener.onComplete();
        }
    }

    public void fetchUserInfo(String account, GetChatUserInfoCallback listener) {
        userInfo = IMManager.getUserProfile(account, new RequestCallback<NimUserInfo>() {
            @Override
            public void onSuccess(NimUserInfo user) {
                userInfo = user;
                onUserInfoReady(listener);
            }

            @Override
            public void onFailed(int code) {
                // Failure only shows a toast; the listener has already been called once from the
                // synchronous path below.
                Methods.showToast(R.string.detail_get_fail, false);
            }

            @Override
            public void onException(Throwable exception) {
                Methods.showToast(R.string.detail_get_fail, false);
            }
        });

        // Runs with the value getUserProfile returned synchronously, which may be null. The
        // listener therefore fires now, and fires a second time if onSuccess arrives later.
        onUserInfoReady(listener);
    }

    public void fetchUserInfoFromCache(String account, GetChatUserInfoCallback listener) {
        NimUserInfoCache.getInstance().getUserInfoFromRemote(account, new RequestCallback<NimUserInfo>() {
            @Override
            public void onSuccess(NimUserInfo user) {
                userInfo = user;
                onUserInfoReady(listener);
            }

            @Override
            public void onFailed(int code) {
                // Failure still completes the listener so callers are not left waiting; the fields
                // keep their previous values.
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onException(Throwable exception) {
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
    }

    public void parseExtension(String extension) {
        if (TextUtils.isEmpty(extension)) {
            LogUtil.i(TAG, "yunxin chat user info extension is null ");
            return;
        }
        // The cast assumes the extension parses to a JSON object rather than an array or a
        // primitive.
        JsonObject extensionJson = (JsonObject) JsonParser.parse(extension);
        if (extensionJson != null) {
            userType = (int) extensionJson.getNum("T", ExtensionUserType.OTHER.value);
            lastTime = extensionJson.getNum("L", 0);
            extId = extensionJson.getNum("I", 0);
            timeMark = extensionJson.getNum("TM", 0);
            if (extensionJson.containsKey("hasReplied")) {
                replied = extensionJson.getBool("hasReplied");
            }
            String aiQualifyStatus = extensionJson.getString("aiQualifyStatus");
            // Only the exact string "running" sets the flag; null or any other status clears it.
            if ("running".equals(aiQualifyStatus)) {
                aiQualified = true;
            } else {
                aiQualified = false;
            }
        }
    }

}
