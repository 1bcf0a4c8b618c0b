package com.meltavex.estate.im.session.extension;

/**
 * 自定义消息类型
 */

public interface CustomAttachmentType {

    /**
     * 待办任务消息粗提醒
     */
    int REMINDER_TASK = 1;

    /**
     * 待办日程消息粗提醒
     */
    int REMINDER_APPOINTMENT = 2;

    /**
     * 接收消息失败
     */
    int FAIL_MESSAGE_TIPS = 101;

    /**
     * 搜索房源结果消息
     */
    int SEARCHING_LISTING = 103;
}
