/*
 * Holds an ordered list of JsonValue elements and converts it to and from text and a binary
 * stream. parseArray splits a string at top-level commas and hands each piece to
 * JsonValue.parseValue. toJsonString joins the elements' own JSON with commas inside brackets.
 * write emits tag byte 2, a count and each element through JsonValue.writeObject, while read
 * starts at the count and fills the list through JsonValue.readObject.
 */
package com.meltavex.estate.utils.json;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

final public class JsonArray extends JsonValue {

    private Vector<JsonValue> vec=new Vector<JsonValue>();


    public static JsonArray parseArray(String value) {

        // A null input gives null, and an empty string gives an empty array.
        if (value == null) {
            return null;
        }

        JsonArray self = new JsonArray();

        if (value.equals("")) {
            return self;
        }

        // start begins at -1 so the pre-increment in the skip loop reads index 0 first; any char
        // below 0x21 counts as whitespace.
        int start = -1;
        int len = value.length();

        while (true) {
            // skip leading whitespace of the next element
            while (++start < len && (value.charAt(start) < 0x21)) {
                ;
            }

            int end = start - 1;
            int cbrace = 0;
            int sbrace = 0;
            int quote = 0;
            // Scans to the next comma outside quotes, braces and brackets. A backslash skips the
            // following character, so an escaped quote does not toggle quote mode. Example "1, 2":
            // the first scan stops at the comma at index 1, giving "1"; whitespace is skipped to
            // index 3; the second scan runs to 4, giving "2".
            while (++end < len) {

                char c = value.charAt(end);
                if (c == '{' && quote == 0) {
                    ++cbrace;
                } else if (c == '}' && quote == 0) {
                    --cbrace;
                } else if (c == '[' && quote == 0) {
                    ++sbrace;
                } else if (c == ']' && quote == 0) {
                    --sbrace;
                } else if (c == '"') {
                    quote = (quote)!=0 ? 0 : 1;
                } else if (c == '\\') {
                    ++end;
                } else if (c == ',') {
                    if (quote == 0 && cbrace == 0 && sbrace == 0) {
                        break;
                    }
                }
            }
            // After the last element, start passes the end, so end reaches len+1 and the loop
            // returns. A trailing comma, as in "1,", first yields an empty-string piece for
            // parseValue.
            if (end > len) {
                return self;
            }

            self.add(JsonValue.parseValue(value.substring(start, end)));
            start = end;
        }
    }

    public JsonArray() {
    }

    public void add(JsonValue obj) {
        vec.addElement(obj);
    }


    public void add(String obj) {
        add(new JsonString(obj));
    }

    public void add(JsonValue o, int index) {
        vec.insertElementAt(o, index);
    }

    public void clear() {
        vec.removeAllElements();
    }

    /**
     * Copies the components of this vector into the specified array.
     */
    public void copyInto(JsonValue[] obj) {
        if (obj != null) {
            vec.copyInto(obj);
        }

    }

    public JsonValue get(int index) {
        return (JsonValue) vec.get(index);
    }

    public JsonValue[] getValue() {
        JsonValue[] values = new JsonValue[vec.size()];
        vec.copyInto(values);
        return values;
    }

    @Override
    protected void read(DataInputStream stream) throws IOException {
        int length = stream.readInt();
        for (int i = 0; i < length; i++) {
            // read expects the stream to be positioned just after the tag byte that write emits,
            // since it starts with the count.
            vec.add(JsonValue.readObject(stream));
        }
    }

    public void remove(int index) {

        vec.remove(index);
    }

    public int size() {
        return vec.size();
    }

    @Override
    public String toJsonString() {
        StringBuffer sb = new StringBuffer();
        sb.append('[');
        if (vec.size() > 0) {
            Enumeration it = vec.elements();
            while (it.hasMoreElements()) {
                JsonValue obj = (JsonValue) (it.nextElement());
                sb.append(obj.toJsonString());
                sb.append(',');
            }
            // Drops the comma after the last element; the size check keeps an empty array as "[]".
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(']');
        return sb.toString();
    }

    @Override
    public String toString() {
        // Uses Vector's own formatting, which differs from toJsonString.
        return String.valueOf(vec);
    }

    @Override
    protected void write(DataOutputStream stream) throws IOException {
        stream.writeByte(2);
        int length = vec.size();
        stream.writeInt(length);
        for (int i = 0; i < length; i++) {
            JsonValue obj = (JsonValue) vec.elementAt(i);
            JsonValue.writeObject(obj, stream);
        }

    }


}
