/*
 * Plain holder for one drip mail group, filled by DripMailGroupParser.parse from JSON.
 */
package com.meltavex.estate.android.people.lead.dripmail.model;

public class DripMailGroup {

    public long id;
    public long dripmailId;
    public String name;
    public long nextSendTime;
    public long sendCount;
    public int templateNum;
    public long startTime;
    public int state = 0;
}
