/*
 * Holds a JSON boolean, parsed from text or exchanged with a binary stream as tag byte 4 followed
 * by the boolean.
 */
package com.meltavex.estate.utils.json;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final public class JsonBool extends JsonValue {

    /**
     * Stays false until a constructor or read sets it.
     */
    private boolean value=false;

    public JsonBool() {

    }

    // Factory method that parses the JSON string.
    protected static JsonBool parseBool(String value){
        // Lowercases and trims first, so " TRUE " parses as true; any other text is printed to
        // standard error and gives null.
        String str = value.toLowerCase().trim() ;
        if (str.equals("true")){
            return new JsonBool(true);
        }else if(str.equals("false")){
            return new JsonBool(false);
        }
        else{
            System.err.println("Boolean cast error!\n" + str);
            return null;
        }
    }

    public JsonBool(boolean value){
        this.value = value;
    }

    public boolean getValue(){
        return this.value;
    }

    @Override
    protected void read(DataInputStream stream) throws IOException {
        value = stream.readBoolean();
    }

    @Override
    public String toJsonString() {
        return String.valueOf(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value) ;
    }

    @Override
    protected void write(DataOutputStream stream) throws IOException {
        stream.writeByte(4);
        stream.writeBoolean(value);

    }


}
