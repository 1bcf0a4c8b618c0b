package com.meltavex.estate.android.chime.communicationTab.notification;

/**
 * Description:通知页面的常用类
 */
public class NotificationCommonUtil {

    /**
     * 当把数据保存至数据库后的回调
     */
    public interface AfterSaveToDBListener {
        /**
         * 保存完成时调用
         */
        void onSaveFinished();
    }

    /**
     * 当把本地数据库清空后的回调
     */
    public interface AfterClearDBListener {

        /**
         * 清空完成时调用
         */
        void onClearFinished();
    }
}
