package com.meltavex.estate.android.people.lead.detail.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonParser;

import org.junit.Test;

/** Edit lead saves the listing as toJson() and the lead page reads it back with fromJson(). */
public class LeadListingInfoTest {

    @Test
    public void listingSurvivesTheSaveAndReloadRoundTrip() {
        LeadListingInfo listing = new LeadListingInfo();
        listing.priceMin = 250000;
        listing.priceMax = 400000;
        listing.city = "Austin";
        listing.state = "TX";
        listing.hasAgent = "Yes";

        LeadListingInfo back = LeadListingInfo.fromJson((JsonObject) JsonParser.parse(listing.toJson()));

        assertEquals(250000, back.priceMin);
        assertEquals(400000, back.priceMax);
        assertEquals("Austin", back.city);
        assertEquals("TX", back.state);
        assertEquals("Yes", back.hasAgent);
    }

    @Test
    public void noListingJsonGivesNoListing() {
        assertNull(LeadListingInfo.fromJson(null));
    }
}
