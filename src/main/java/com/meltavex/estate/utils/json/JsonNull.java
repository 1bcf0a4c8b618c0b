/*
 * Represents JSON null: it writes only tag byte 7, reads nothing and renders as "null".
 */
package com.meltavex.estate.utils.json;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class JsonNull extends JsonValue {
    public JsonNull() {
    }
    @Override
    protected void write(DataOutputStream stream) throws IOException {
        stream.writeByte(7);
    }

    /**
     * There is nothing to read because write emits no payload after the tag.
     */
    @Override
    protected void read(DataInputStream stream)  {
    }

    @Override
    public String toJsonString() {
        return "null";
    }

    @Override
    public String toString() {
        return "null" ;
    }
}
