package com.meltavex.estate.android.people.lead.timeline.detail.logcall;

import java.io.Serializable;

/**
 * An outgoing call the phone placed: the number and when it was dialled. SettingManager keeps a
 * serialized list of these until the call ends and is logged.
 */
public class LogOutgoingCallModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public String callNum;
    public long callTime;
}
