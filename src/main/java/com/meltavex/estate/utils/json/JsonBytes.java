/*
 * Holds a byte array, exchanged as Base64 text or as binary with tag byte 5 and a length prefix.
 */
package com.meltavex.estate.utils.json;

import com.meltavex.estate.utils.Base64;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//A byte stream
public class JsonBytes extends JsonValue {

    private byte[] value = null;

    public JsonBytes(){


    }
    public JsonBytes(byte[] value) {
        this.value = value;
    }

    // Factory method that parses the JSON string.
    protected static JsonBytes parseBytes(String value){

        return new JsonBytes(Base64.decode(value));

    }

    public byte[] getValue(){
        return this.value;
    }

    @Override
    protected void read(DataInputStream stream) throws IOException {
        int size = stream.readInt();
        // A length of -1 marks a null array written by write, so value stays null; a length of 0
        // gives an empty array.
        if(size>-1){
            value = new byte[size];
            stream.readFully(value);
        }
    }

    @Override
    public String toJsonString() {
        if(value==null){
            // Returns Java null, not the text "null", when no bytes are held.
            return null;
        }
        return Base64.encode(value);
    }

    @Override
    public String toString() {
        // String.valueOf on a byte array prints its type and identity hash, not its contents.
        return String.valueOf(value);
    }

    @Override
    protected void write(DataOutputStream stream) throws IOException {
        stream.writeByte(5);
        if(value!=null){
            stream.writeInt(value.length);
            stream.write(value);
        }else{
            stream.writeInt(-1);
        }
    }


}
