package com.meltavex.estate.android.chime.communicationTab.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The notification list requests: the aggregated headers and the listed notification types. */
public class NotificationTypeEnumTest {

    @Test
    public void aggregationAsksForTheReminderAndOpportunityCategories() {
        assertEquals("Task-Reminder,Opportunities", NotificationTypeEnum.aggregationTypes());
    }

    @Test
    public void listedTypesAreCommaSeparatedWithoutTrailingComma() {
        String ids = NotificationTypeEnum.listTypes();
        assertFalse(ids.endsWith(","));
        assertEquals(22, ids.split(",").length);
        assertEquals("3", ids.split(",")[0]);
    }
}
