/*
 * Holds a JSON number as text rather than as a parsed value, and exchanges it as tag byte 6
 * followed by the text in modified UTF-8.
 */
package com.meltavex.estate.utils.json;

import com.meltavex.estate.android.utils.StringUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final public class JsonNum extends JsonValue {
    private String value ="0";

    public JsonNum() {

    }
    protected static JsonNum parseNum(String value){
        JsonNum num = new JsonNum() ;
        try{
            // Keeps the text exactly as given, with no numeric check.
            num.value = value;
        }catch(NumberFormatException e){
            System.err.println("Number cast error!\n" + value);
        }
        return num;

    }
    public JsonNum(long value){
        this.value = String.valueOf(value);
    }
    public JsonNum(double value){
        // String.valueOf gives forms such as "3.0" for 3.0 and "1.0E10" for 1e10.
        this.value = String.valueOf(value);
    }
    public String getValue(){
        if(value==null) return value;
        // Only this getter runs the text through StringUtils.removeWhitespace; toJsonString and
        // write use the stored text.
        return StringUtils.removeWhitespace(value);
    }

    @Override
    protected void read(DataInputStream stream) throws IOException {
        this.value = stream.readUTF();
    }

    @Override
    public String toJsonString() {
        return String.valueOf(value);
    }

    @Override
    public String toString() {
        return  String.valueOf(value);
    }
    @Override
    protected void write(DataOutputStream stream) throws IOException {
        stream.writeByte(6);
        stream.writeUTF(value);

    }


}
