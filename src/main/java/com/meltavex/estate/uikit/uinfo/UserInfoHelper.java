/*
 * Resolves display names by session type and holds one shared UserInfoObservable for user info
 * change notifications. registerObserver creates the observable the first time it is called. Until
 * then, notifyUserInfoChanged and unregisterObserver do nothing.
 */
package com.meltavex.estate.uikit.uinfo;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.uikit.NimUIKit;
import com.meltavex.estate.uikit.cache.NimUserInfoCache;
import com.meltavex.estate.uikit.cache.TeamDataCache;

import java.util.List;

public class UserInfoHelper {
    /**
     * This stays null until the first registerObserver call, so any change notified before that is
     * dropped.
     */
    private static UserInfoObservable observable;

    /**
     * 获取指定账号的显示名
     *
     * @param account     聊天对象帐号
     * @param sessionType 聊天类型，单聊、群聊
     * @return 聊天对象显示名称
     */
    public static String getDisplayName(String account, SessionTypeEnum sessionType) {
        if (sessionType == SessionTypeEnum.P2P) {
            // equals is called on the logged-in account, so a null account argument falls through
            // to the user cache instead of throwing. For example, getDisplayName(own account, P2P)
            // returns the localized "me" string, not the user's own name.
            if (NimUIKit.getAccount().equals(account)) {
                return VarComponent.getAppActivity().getResources().getString(R.string.me);
            }
            return NimUserInfoCache.getInstance().getUserDisplayName(account);
        } else if (sessionType == SessionTypeEnum.Team) {
            // For a team session, account holds the team id, and the team's display name is looked
            // up.
            return TeamDataCache.getInstance().getTeamDisplayName(account);
        } else {
            // Any other session type returns the raw account string unchanged.
            return account;
        }
    }

    /**
     * 通知UserInfo数据更新
     *
     * @param account 有信息更新的account列表
     */
    public static void notifyUserInfoChanged(List<String> account) {
        if (observable != null) {
            observable.notifyObservers(account);
        }
    }

    /**
     * 注册UserInfo数据更新观察者
     */
    public static void registerObserver(UserInfoObservable.UserInfoObserver observer) {
        if (observable == null) {
            observable = new UserInfoObservable(NimUIKit.getContext());
        }

        observable.addObserver(observer);
    }

    /**
     * 注销UserInfo数据观察者
     */
    public static void unregisterObserver(UserInfoObservable.UserInfoObserver observer) {
        if (observable != null) {
            observable.removeObserver(observer);
        }
    }
}
