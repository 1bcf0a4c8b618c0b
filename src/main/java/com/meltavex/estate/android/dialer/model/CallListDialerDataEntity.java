/*
 * Public-field holder for dialer availability and caller identity, nested under dialerInfo. @Keep
 * keeps the field names intact under code shrinking.
 */
package com.meltavex.estate.android.dialer.model;

import androidx.annotation.Keep;

@Keep
public class CallListDialerDataEntity {
    public DialerInfoBean dialerInfo;

    @Keep
    public static class DialerInfoBean {
        public boolean available;
        public String fullName;
       public String callerId;
        public String virtualNumber;
    }
}
