/*
 * Reads JSON booleans leniently for Gson and writes them back as plain booleans or null.
 */
package com.meltavex.estate.utils.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanAdapter extends TypeAdapter<Boolean> {
    @Override
    public Boolean read(JsonReader in) throws IOException {
        JsonToken peek = in.peek();

        switch (peek) {
            case BOOLEAN:
                return in.nextBoolean();
            case NUMBER:
                // Any integer above zero is true, so 2 is true and 0 or -1 false; a non-integer
                // such as 1.5 makes nextInt throw.
                return in.nextInt() > 0;
            case STRING:
                String text = in.nextString();
                // Only "true" in any letter case, or "1", counts as true; any other text, such as
                // "yes", is false.
                return "true".equalsIgnoreCase(text) || "1".equalsIgnoreCase(text);
            case NULL:
                in.nextNull();
                return null;
            default:
                // Arrays and objects reach this branch and fail.
                throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
        }
    }

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }
}
