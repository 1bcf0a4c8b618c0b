/*
 * Lists call record statuses, each paired with a lowercase text form, and offers static checks
 * that match a status string against groups of those forms. Matching uses equals, so case and
 * spacing must match exactly, and null or empty input always yields false.
 */
package com.meltavex.estate.android.dialer.model;

import android.text.TextUtils;

@SuppressWarnings("all")
public enum DialerCallRecordEnum {
    NO_ONE("no one"),
    INITIAL("initial"),
    STARTED("started"),
    CONNECTED("connected"),
    NORMAL_COMPLETED("normal completed"),
    FAILED("failed"),
    DIALER_FAILED("dialer failed"),
    CLIENT_FAILED("client failed"),
    ANSWER_VOICE_MESSAGE("answer voice message"),
    HANG_UP_LEAD_MANUALLY("hang up lead manually");

    private String status;

    DialerCallRecordEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    /**
     * True only for the three failure texts; e.g. "dialer failed" gives true, but "Failed" gives
     * false because equals is case-sensitive.
     */
    public static boolean isCallFailed(String status) {
        if (TextUtils.isEmpty(status)) {
            return false;
        }
        if (status.equals(FAILED.getStatus())
                || status.equals(DIALER_FAILED.getStatus())
                || status.equals(CLIENT_FAILED.getStatus())) {
            return true;
        }
        return false;
    }

    /**
     * Covers normal completion, all three failure texts, voice message and manual hang-up; "no
     * one", "initial", "started" and "connected" give false.
     */
    public static boolean isCallFinish(String status) {
        if (TextUtils.isEmpty(status)) {
            return false;
        }
        if (status.equals(NORMAL_COMPLETED.getStatus())
                || status.equals(FAILED.getStatus())
                || status.equals(CLIENT_FAILED.getStatus())
                || status.equals(DIALER_FAILED.getStatus())
                || status.equals(ANSWER_VOICE_MESSAGE.getStatus())
                || status.equals(HANG_UP_LEAD_MANUALLY.getStatus())
        ) {
            return true;
        }
        return false;
    }
    /**
     * True for "dialer failed" alone, so "failed" and "client failed" give false here even though
     * isCallFailed accepts them.
     */
    public static boolean isCallListSave(String status) {
        if (TextUtils.isEmpty(status)) {
            return false;
        }
        if (status.equals(DIALER_FAILED.getStatus())) {
            return true;
        }
        return false;
    }
}
