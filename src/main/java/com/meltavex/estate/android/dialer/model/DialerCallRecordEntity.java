/*
 * Wraps one call record bean whose public fields carry ids, phone numbers, times, direction, note,
 * rating, recording switch, status, duration and outcome.
 */
package com.meltavex.estate.android.dialer.model;

import androidx.annotation.Keep;

@Keep
public class DialerCallRecordEntity {

    public DialerCallRecordBean dialerCallRecord;

    @Keep
    public static class DialerCallRecordBean {

        public long createTime;
        public long dialerCallRecordId;
        public String direction;
        public long endTime;
        public long id;
        public long leadId;
        public String leadPhoneNumber;
        public String note;
        public int rateScore;
        public long startTime;
        public long updateTime;
        public long userId;
        public String userPhoneNumber;
        public boolean recordingSwitch;
        /**
         * A free String that can be tested with the static checks in DialerCallRecordEnum, which
         * match its exact text.
         */
        public String status;
        public int duration;
        public String showUserNumber;
        public String outcome;
    }
}
