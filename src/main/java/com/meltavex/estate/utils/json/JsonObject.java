package com.meltavex.estate.utils.json;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object whose keys keep the order they were put in.
 */
public class JsonObject extends JsonValue {

    private final LinkedHashMap<String, JsonValue> map = new LinkedHashMap<>();

    public JsonObject() {
    }

    /**
     * Parses object text such as {"a":1}; null when the text is not a JSON object.
     */
    public static JsonObject parseObject(String value) {
        JsonValue parsed = JsonParser.parse(value);
        return parsed instanceof JsonObject ? (JsonObject) parsed : null;
    }

    public void put(String key, JsonValue value) {
        map.put(key, value == null ? new JsonNull() : value);
    }

    public void put(String key, String value) {
        put(key, value == null ? new JsonNull() : new JsonString(value));
    }

    public void put(String key, long value) {
        put(key, new JsonNum(value));
    }

    public void put(String key, double value) {
        put(key, new JsonNum(value));
    }

    public void put(String key, boolean value) {
        put(key, new JsonBool(value));
    }

    public void put(String key, byte[] value) {
        put(key, value == null ? new JsonNull() : new JsonBytes(value));
    }

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    public JsonValue getJsonValue(String key) {
        return map.get(key);
    }

    public String[] getKeys() {
        return map.keySet().toArray(new String[0]);
    }

    public int size() {
        return map.size();
    }

    /**
     * The text of a string value; other values give their JSON text, and a missing key or null
     * gives null.
     */
    public String getString(String key) {
        JsonValue value = map.get(key);
        if (value == null || value instanceof JsonNull) {
            return null;
        }
        if (value instanceof JsonString) {
            return ((JsonString) value).getValue();
        }
        return value.toJsonString();
    }

    public String getString(String key, String defaultValue) {
        String value = getString(key);
        return value == null ? defaultValue : value;
    }

    /**
     * A number (or numeric string) as long, a fraction cut toward zero; 0 when missing or not a
     * number.
     */
    public long getNum(String key) {
        return getNum(key, 0L);
    }

    public long getNum(String key, long defaultValue) {
        String text = numberText(key);
        if (text == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(text);
            } catch (NumberFormatException e1) {
                return defaultValue;
            }
        }
    }

    public double getNumDouble(String key) {
        String text = numberText(key);
        if (text == null) {
            return 0;
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String numberText(String key) {
        JsonValue value = map.get(key);
        if (value instanceof JsonNum) {
            return ((JsonNum) value).getValue();
        }
        if (value instanceof JsonString) {
            String s = ((JsonString) value).getValue();
            return s == null ? null : s.trim();
        }
        return null;
    }

    public boolean getBool(String key) {
        JsonValue value = map.get(key);
        if (value instanceof JsonBool) {
            return ((JsonBool) value).getValue();
        }
        if (value instanceof JsonString) {
            return "true".equalsIgnoreCase(((JsonString) value).getValue());
        }
        if (value instanceof JsonNum) {
            return getNumDouble(key) != 0;
        }
        return false;
    }

    /** Bytes put with put(String, byte[]); null for any other value. */
    public byte[] getBytes(String key) {
        JsonValue value = map.get(key);
        return value instanceof JsonBytes ? ((JsonBytes) value).getValue() : null;
    }

    public JsonObject getJsonObject(String key) {
        JsonValue value = map.get(key);
        return value instanceof JsonObject ? (JsonObject) value : null;
    }

    public JsonArray getJsonArray(String key) {
        JsonValue value = map.get(key);
        return value instanceof JsonArray ? (JsonArray) value : null;
    }

    @Override
    protected void read(DataInputStream stream) throws IOException {
        int length = stream.readInt();
        for (int i = 0; i < length; i++) {
            String key = stream.readUTF();
            map.put(key, JsonValue.readObject(stream));
        }
    }

    @Override
    protected void write(DataOutputStream stream) throws IOException {
        // Binary layout: tag 1, an int count, then each key (writeUTF) and its value.
        stream.writeByte(1);
        stream.writeInt(map.size());
        for (Map.Entry<String, JsonValue> entry : map.entrySet()) {
            stream.writeUTF(entry.getKey());
            JsonValue.writeObject(entry.getValue(), stream);
        }
    }

    @Override
    public String toJsonString() {
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        boolean first = true;
        for (Map.Entry<String, JsonValue> entry : map.entrySet()) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            sb.append(JsonString.quote(entry.getKey())).append(':').append(entry.getValue().toJsonString());
        }
        sb.append('}');
        return sb.toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
