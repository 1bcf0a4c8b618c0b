package com.meltavex.estate.android.transaction.document.googleDrive;

/**
 * One Drive file in the pick list: its id, name, size in bytes and modified time as text.
 */
public class Pickfile {
    public String id;
    public String name;
    public long size;
    public String modifiedTime;

    public Pickfile(String id, String name, long size, String modifiedTime) {
        this.id = id;
        this.name = name;
        this.size = size;
        this.modifiedTime = modifiedTime;
    }
}
