/*
 * Public-field holder for a call list's callback settings, nested under callbackInfo. @Keep keeps
 * the field names intact under code shrinking.
 */
package com.meltavex.estate.android.dialer.model;

import androidx.annotation.Keep;

@Keep
public class CallListCallBackEntity {
    public CallbackInfoBean callbackInfo;

    @Keep
    public static class CallbackInfoBean {
        public long callListId;
        public String callListName;
        public boolean enableCallback;
        public boolean autoCallbackStatus;
        public int callListType;
    }
}
