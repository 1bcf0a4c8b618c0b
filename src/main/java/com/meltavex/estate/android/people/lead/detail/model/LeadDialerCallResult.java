/*
 * Groups the outcome of one dialer call: the call record, its recordings and a transfer record.
 * Each is exposed through a plain getter and setter with no validation.
 */
package com.meltavex.estate.android.people.lead.detail.model;

import java.io.Serializable;
import java.util.List;

public class LeadDialerCallResult implements Serializable {

    /**
     * Fixed so Java serialization accepts streams written earlier. Changing it makes those streams
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 8227862865324197754L;

    /**
     * Serialization also writes these objects, so each non-null one must be Serializable, or
     * writing throws NotSerializableException.
     */
    private DialerCallRecordBean dialerCallRecord;// 通话详情
    private List<DialerRecordingBean> dialerRecordingList;// 通话答录
    private DialerTransferCallRecordBean transferCallRecord; //转接通话记录

    public DialerCallRecordBean getDialerCallRecord() {
        return dialerCallRecord;
    }

    public List<DialerRecordingBean> getDialerRecordingList() {
        return dialerRecordingList;
    }

    public DialerTransferCallRecordBean getTransferCallRecord() {
        return transferCallRecord;
    }

    public void setDialerCallRecord(DialerCallRecordBean dialerCallRecord) {
        this.dialerCallRecord = dialerCallRecord;
    }

    public void setDialerRecordingList(List<DialerRecordingBean> dialerRecordingList) {
        this.dialerRecordingList = dialerRecordingList;
    }

    public void setTransferCallRecord(DialerTransferCallRecordBean transferCallRecord) {
        this.transferCallRecord = transferCallRecord;
    }
}
