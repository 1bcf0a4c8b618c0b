package com.meltavex.estate.im.session.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.junit.Test;

/** A custom chat message's attachment travels as {"type": n, "data": {...}} and comes back as its own class. */
public class CustomAttachParserTest {
    private final CustomAttachParser parser = new CustomAttachParser();

    @Test
    public void listingSearchMessageRoundTripsThroughItsJson() {
        String json = "{\"type\":" + CustomAttachmentType.SEARCHING_LISTING + ",\"data\":{\"message\":\"3 homes match\",\"link\":[\"https://a.test/1\"]}}";
        MsgAttachment back = parser.parse(json);
        assertTrue(back instanceof ListingSearchAttachment);
        assertEquals("3 homes match", ((ListingSearchAttachment) back).getMessage());
        MsgAttachment again = parser.parse(back.toJson(true));
        assertEquals("3 homes match", ((ListingSearchAttachment) again).getMessage());
        assertEquals(((ListingSearchAttachment) back).getLink(), ((ListingSearchAttachment) again).getLink());
    }

    @Test
    public void appointmentMessageKeepsItsAppointmentTypeThroughItsJson() {
        String json = "{\"type\":" + CustomAttachmentType.REMINDER_APPOINTMENT + ",\"data\":{\"id\":7,\"type\":5,\"descr\":\"Showing\"}}";
        MsgAttachment again = parser.parse(parser.parse(json).toJson(false));
        assertEquals(5, ((AppointmentChatAttachment) again).apptType);
    }

    @Test
    public void unknownTypeFallsBackToTheDefaultAttachment() {
        MsgAttachment back = parser.parse("{\"type\":999,\"data\":{}}");
        assertTrue(back instanceof DefaultCustomAttachment);
    }

    @Test
    public void textThatIsNotJsonGivesNoAttachment() {
        assertNull(parser.parse("not json"));
    }
}
