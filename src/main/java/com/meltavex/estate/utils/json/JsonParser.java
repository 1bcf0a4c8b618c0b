package com.meltavex.estate.utils.json;

/**
 * Reads JSON text into the JsonValue model. Control characters (below 0x21, including a trailing
 * NUL) count as whitespace between tokens. Text that is not one valid JSON value gives null.
 */
public class JsonParser {

    private final String text;
    private int pos;

    private JsonParser(String text) {
        this.text = text;
    }

    public static JsonValue parse(String text) {
        if (text == null) {
            return null;
        }
        JsonParser parser = new JsonParser(text);
        try {
            JsonValue value = parser.readValue();
            parser.skipSpace();
            if (parser.pos != text.length()) {
                return null;
            }
            return value;
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    private void skipSpace() {
        while (pos < text.length() && text.charAt(pos) < 0x21) {
            pos++;
        }
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("Bad json at " + pos);
    }

    private JsonValue readValue() {
        skipSpace();
        if (pos >= text.length()) {
            throw error();
        }
        char c = text.charAt(pos);
        switch (c) {
            case '{':
                return readObject();
            case '[':
                return readArray();
            case '"':
                return new JsonString(readString());
            default:
                return readLiteral();
        }
    }

    private JsonObject readObject() {
        JsonObject object = new JsonObject();
        pos++;
        skipSpace();
        if (text.charAt(pos) == '}') {
            pos++;
            return object;
        }
        while (true) {
            skipSpace();
            if (text.charAt(pos) != '"') {
                throw error();
            }
            String key = readString();
            skipSpace();
            if (text.charAt(pos++) != ':') {
                throw error();
            }
            object.put(key, readValue());
            skipSpace();
            char c = text.charAt(pos++);
            if (c == '}') {
                return object;
            }
            if (c != ',') {
                throw error();
            }
        }
    }

    private JsonArray readArray() {
        JsonArray array = new JsonArray();
        pos++;
        skipSpace();
        if (text.charAt(pos) == ']') {
            pos++;
            return array;
        }
        while (true) {
            array.add(readValue());
            skipSpace();
            char c = text.charAt(pos++);
            if (c == ']') {
                return array;
            }
            if (c != ',') {
                throw error();
            }
        }
    }

    private String readString() {
        StringBuilder sb = new StringBuilder();
        pos++;
        while (true) {
            char c = text.charAt(pos++);
            if (c == '"') {
                return sb.toString();
            }
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            char e = text.charAt(pos++);
            switch (e) {
                case 'n':
                    sb.append('\n');
                    break;
                case 'r':
                    sb.append('\r');
                    break;
                case 't':
                    sb.append('\t');
                    break;
                case 'b':
                    sb.append('\b');
                    break;
                case 'f':
                    sb.append('\f');
                    break;
                case 'u':
                    sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    pos += 4;
                    break;
                default:
                    sb.append(e);
            }
        }
    }

    private JsonValue readLiteral() {
        int start = pos;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (c < 0x21 || c == ',' || c == '}' || c == ']' || c == ':') {
                break;
            }
            pos++;
        }
        String word = text.substring(start, pos);
        if (word.equals("true")) {
            return new JsonBool(true);
        }
        if (word.equals("false")) {
            return new JsonBool(false);
        }
        if (word.equals("null")) {
            return new JsonNull();
        }
        try {
            Double.parseDouble(word);
        } catch (NumberFormatException e) {
            throw error();
        }
        return JsonNum.parseNum(word);
    }
}
