/*
 * Public-field holder pairing a call list id with its status text, nested under callListStatus.
 * @Keep preserves the field names.
 */
package com.meltavex.estate.android.dialer.model;

import androidx.annotation.Keep;

@Keep
public class CallListStatusEntity {
    public CallListStatusBean callListStatus;

    @Keep
    public static class CallListStatusBean {
        public long callListId;
        public String status;
    }
}
