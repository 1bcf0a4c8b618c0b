package com.meltavex.estate.utils.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class JsonParserTest {

    private static final String REPLY =
            "{\"status\":{\"code\":0,\"msg\":\"ok \\\"quoted\\\"\"},\"data\":[1,2.5,true,null,{\"k\":\"v\"}]}";

    @Test
    public void parsesNestedReplyAndWritesItBack() {
        JsonObject reply = (JsonObject) JsonParser.parse(REPLY + "\u0000");
        assertEquals(0L, reply.getJsonObject("status").getNum("code", -1L));
        assertEquals("ok \"quoted\"", reply.getJsonObject("status").getString("msg"));
        JsonArray data = reply.getJsonArray("data");
        assertEquals(5, data.size());
        assertEquals("2.5", ((JsonNum) data.get(1)).getValue());
        assertTrue(data.get(3) instanceof JsonNull);
        assertEquals(REPLY, reply.toJsonString());
    }

    @Test
    public void badTextGivesNullAndMissingKeysGiveDefaults() {
        assertNull(JsonParser.parse("{\"a\":1"));
        assertNull(JsonParser.parse("{\"a\":1} trailing"));
        JsonObject o = JsonObject.parseObject("{\"n\":\"12\"}");
        assertEquals(12L, o.getNum("n"));
        assertEquals(7L, o.getNum("missing", 7L));
        assertNull(o.getString("missing"));
    }

    @Test
    public void binaryFormRoundTrips() throws Exception {
        JsonObject o = JsonObject.parseObject(REPLY);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        JsonValue.writeObject(o, new DataOutputStream(bytes));
        JsonValue back = JsonValue.readObject(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(REPLY, back.toJsonString());
    }
}
