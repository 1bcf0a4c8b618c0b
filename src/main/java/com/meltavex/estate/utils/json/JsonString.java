package com.meltavex.estate.utils.json;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class JsonString extends JsonValue {

    private String value;

    public JsonString() {
    }

    public JsonString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 2);
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
        return sb.toString();
    }

    @Override
    protected void read(DataInputStream stream) throws IOException {
        int size = stream.readInt();
        if (size > -1) {
            byte[] bytes = new byte[size];
            stream.readFully(bytes);
            value = new String(bytes, StandardCharsets.UTF_8);
        } else {
            value = null;
        }
    }

    @Override
    protected void write(DataOutputStream stream) throws IOException {
        // Binary layout: tag 3, an int byte length (-1 for null), then the UTF-8 bytes.
        stream.writeByte(3);
        if (value != null) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            stream.writeInt(bytes.length);
            stream.write(bytes);
        } else {
            stream.writeInt(-1);
        }
    }

    @Override
    public String toJsonString() {
        return value == null ? "null" : quote(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
