package com.meltavex.estate.android.chime;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The report date filter sends ReportDateType.type to the server and shows its value. */
public class ReportDateTypeTest {

    @Test
    public void serverTypeMapsBackToItsRangeAndUnknownTypesMeanTotal() {
        assertEquals(ReportDateType.ThisWeek, ReportDateType.getTypeByType(ReportDateType.ThisWeek.type));
        assertEquals(ReportDateType.LastYear, ReportDateType.getTypeByType(11));
        // 1 is the custom range's type: it has no preset, so the title falls back to Total.
        assertEquals(ReportDateType.Total, ReportDateType.getTypeByType(1));
    }

    @Test
    public void labelsMatchIgnoringCase() {
        assertEquals(ReportDateType.LastQuarter, ReportDateType.getTypeByValue("LAST QUARTER"));
        assertEquals(ReportDateType.Total, ReportDateType.getTypeByValue("Custom"));
    }
}
