/*
 * Five run stages, each carrying a fixed display string that getStatus returns. The string is set
 * once in the constructor and never changes.
 */
package com.meltavex.estate.android.dialer.model;

public enum CallListResultCurStatus {
    NOT_START("Not Start"), // 执行了CallList ，但没有开始呼叫

    IN_CALLING("In Calling"), // 正在呼叫

    IN_CALL_FINISH("In Call Finish"),

    CALL_LIST_FINISH("Call List Finish"),// 整条CallList 打完了

    CALL_LIST_SAVE("Call List Save");// 保存关闭

    CallListResultCurStatus(String status) {
        this.status = status;
    }

    private String status;

    public String getStatus() {
        return status;
    }
}
