package com.meltavex.estate.android.doorknock.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The door-knock status filter sends and reads statuses as the server's visitType strings. */
public class LeadStatusTest {
    @Test
    public void visitTypesRoundTripForTheFourRecordStatuses() {
        for (LeadStatus status : new LeadStatus[]{LeadStatus.NOT_VISITED, LeadStatus.NOT_HOME,
                LeadStatus.NOT_INTERESTED, LeadStatus.NURTURING}) {
            assertEquals(status, LeadStatus.getLeadStatusByServerField(LeadStatus.getServerFieldByLeadStatus(status)));
        }
    }

    @Test
    public void allAndUnknownSendNoFilterAndReadAsAll() {
        assertNull(LeadStatus.getServerFieldByLeadStatus(LeadStatus.ALL));
        assertNull(LeadStatus.getServerFieldByLeadStatus(LeadStatus.YOUR_LEAD));
        assertEquals(LeadStatus.ALL, LeadStatus.getLeadStatusByServerField("Your Lead"));
        assertEquals(LeadStatus.ALL, LeadStatus.getLeadStatusByValue(0));
        assertEquals(LeadStatus.NURTURING, LeadStatus.getLeadStatusByValue(4));
    }
}
