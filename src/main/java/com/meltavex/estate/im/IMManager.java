package com.meltavex.estate.im;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.im.config.preference.Preferences;
import com.meltavex.estate.im.session.SessionHelper;
import com.meltavex.estate.uikit.NimUIKit;
import com.meltavex.estate.uikit.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.ResponseCode;
import com.meltavex.estate.android.desktop.TransActivity;
import com.meltavex.estate.im.config.preference.UserPreferences;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

/**
 * Signs the chat client in and out with the account and token the app's login stored, tells the
 * chat screens how it went (broadcasts retry_login_connecting / _success / _fail with "err_code"),
 * and keeps the chat unread count.
 */
public enum IMManager {
    INSTANCE;

    public static final String ACTION_LOGIN_FAIL = "retry_login_fail";
    public static final String ACTION_LOGIN_CONNECTING = "retry_login_connecting";
    public static final String ACTION_LOGIN_SUCCESS = "retry_login_success";
    public static String NIM_LOG_PATH;

    private Context context;
    private final Observer<StatusCode> statusObserver = code -> {
        if (code == StatusCode.LOGINED) {
            broadcast(ACTION_LOGIN_SUCCESS, 0);
        } else if (code.wontAutoLogin()) {
            broadcast(ACTION_LOGIN_FAIL, ResponseCode.RES_FORBIDDEN);
        }
    };
    private final Observer<CustomNotification> notificationObserver = n -> getChatBuddleAndRefresh();

    public void init(Context ctx) {
        context = ctx.getApplicationContext();
        NIM_LOG_PATH = context.getFilesDir().getAbsolutePath() + "/nim";
        SDKOptions options = new SDKOptions();
        options.sdkStorageRootPath = NIM_LOG_PATH;
        // A tap on a message notification opens TransActivity, which routes to the chat.
        StatusBarNotificationConfig notifications = UserPreferences.getStatusBarNotificationConfig();
        options.statusBarNotificationConfig = notifications != null ? notifications : new StatusBarNotificationConfig();
        options.statusBarNotificationConfig.notificationEntrance = TransActivity.class;
        NIMClient.init(context, loginInfo(), options);
        NIMClient.toggleNotification(UserPreferences.isNotifyToggle());
        NimUIKit.init(context);
        SessionHelper.init();
    }

    private static LoginInfo loginInfo() {
        String account = Preferences.getUserAccount();
        String token = Preferences.getToken();
        return TextUtils.isEmpty(account) || TextUtils.isEmpty(token) ? null : new LoginInfo(account, token);
    }

    /** Signs in with the stored account; with showToast a failure is also shown. */
    public void talkLogin(final boolean showToast) {
        LoginInfo info = loginInfo();
        if (info == null) {
            broadcast(ACTION_LOGIN_FAIL, ResponseCode.RES_FORBIDDEN);
            return;
        }
        broadcast(ACTION_LOGIN_CONNECTING, 0);
        NIMClient.getService(AuthService.class).login(info).setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                broadcast(ACTION_LOGIN_SUCCESS, 0);
                getChatBuddleAndRefresh();
            }

            @Override
            public void onFailed(int code) {
                broadcast(ACTION_LOGIN_FAIL, code);
                if (showToast && context != null) {
                    android.widget.Toast.makeText(context, getTextResIdByErrCode(code), android.widget.Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onException(Throwable exception) {
                onFailed(ResponseCode.RES_EPARAM);
            }
        });
    }

    public void talkLogout() {
        NIMClient.getService(AuthService.class).logout();
        NimUIKit.getCacheManager().clearCache();
    }

    public void talkLoginStateObserver() {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, true);
    }

    public void observeCustomNotification(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, register);
    }

    /** The text for a failed sign-in. */
    public int getTextResIdByErrCode(int code) {
        if (code == ResponseCode.RES_FORBIDDEN || code == ResponseCode.RES_ENONEXIST) {
            return R.string.chat_login_error_account;
        }
        return R.string.chat_login_error_network;
    }

    /** Stores the total of unread chat messages for the desktop's badge. */
    public void getChatBuddleAndRefresh() {
        int unread = NIMClient.getService(MsgService.class).getTotalUnreadCount();
        SettingManager.getInstance().setChatUnreadCount(unread);
        if (context != null) {
            // The desktop's Chat tab mark follows the count (NewDesktopActivity.chatCountReceiver).
            context.sendBroadcast(new Intent("com.meltavex.estate.android.update.chat.count")
                    .setPackage(context.getPackageName()).putExtra("chat_buddle_count", unread));
        }
    }

    public void deleteSessionAndHistory(String account) {
        NIMClient.getService(MsgService.class).deleteRecentContact2(account, SessionTypeEnum.P2P);
        NIMClient.getService(MsgService.class).clearChattingHistory(account, SessionTypeEnum.P2P);
    }

    /** Answers the cached profile now; without one, answers null and asks the server for it through the callback. */
    public static NimUserInfo getUserProfile(String account, RequestCallback<NimUserInfo> callback) {
        NimUserInfo cached = NimUserInfoCache.getInstance().getUserInfo(account);
        if (cached == null) {
            NimUserInfoCache.getInstance().getUserInfoFromRemote(account, callback);
        }
        return cached;
    }

    private void broadcast(String action, int errCode) {
        if (context != null) {
            Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            intent.putExtra("err_code", errCode);
            context.sendBroadcast(intent);
        }
    }
}
