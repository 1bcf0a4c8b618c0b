package com.meltavex.estate.android.people.lead.detail.model;

import java.io.Serializable;

/**
 * The transfer leg of a dialer call (LeadDialerCallResult.transferCallRecord).
 */
public class DialerTransferCallRecordBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String transferNumber;

    public String getTransferNumber() {
        return transferNumber;
    }

    public void setTransferNumber(String transferNumber) {
        this.transferNumber = transferNumber;
    }
}
