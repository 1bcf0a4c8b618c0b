package com.meltavex.estate.utils.json;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Base of the JSON model. Each value prints itself as JSON text and has a binary form: a tag byte
 * (1 object, 2 array, 3 string, 4 bool, 5 bytes, 6 number, 7 null) written by write(), then the
 * payload that read() takes back.
 */
public abstract class JsonValue implements Serializable {

    protected abstract void read(DataInputStream stream) throws IOException;

    protected abstract void write(DataOutputStream stream) throws IOException;

    public abstract String toJsonString();

    /**
     * Parses one JSON value from text; null when the text is null or not valid JSON.
     */
    public static JsonValue parseValue(String value) {
        return JsonParser.parse(value);
    }

    public static JsonValue readObject(DataInputStream stream) throws IOException {
        int tag = stream.readByte();
        JsonValue value;
        switch (tag) {
            case 1:
                value = new JsonObject();
                break;
            case 2:
                value = new JsonArray();
                break;
            case 3:
                value = new JsonString();
                break;
            case 4:
                value = new JsonBool();
                break;
            case 5:
                value = new JsonBytes();
                break;
            case 6:
                value = new JsonNum();
                break;
            case 7:
                value = new JsonNull();
                break;
            default:
                throw new IOException("Unknown json tag " + tag);
        }
        value.read(stream);
        return value;
    }

    public static void writeObject(JsonValue value, DataOutputStream stream) throws IOException {
        if (value == null) {
            value = new JsonNull();
        }
        value.write(stream);
    }
}
