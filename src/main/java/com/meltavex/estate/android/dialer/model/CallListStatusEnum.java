/*
 * Five call-list states, each with a fixed label returned by getStatus, such as In Progress Pause.
 * Only the constructor sets the label.
 */
package com.meltavex.estate.android.dialer.model;

public enum CallListStatusEnum {
    NOT_CONTACT("Not Contact"), //未开始

    IN_PROCESS_CALLING("In Progress Calling"),// 正在拨号中

    IN_PROCESS_PAUSE("In Progress Pause"),// 当前呼叫暂停中

    FINISHED("Finished"),// 呼叫结束

    TERMINATED("Terminated");// 呼叫终止

    CallListStatusEnum(String status) {
        this.status = status;
    }
    private String status;

    public String getStatus() {
        return status;
    }

}
