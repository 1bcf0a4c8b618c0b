/*
 * Serializable template record with a one-line toString, for example "userId:5 id:7 type:1
 * templateName:Open House".
 */
package com.meltavex.estate.android.people.lead.detail.model;

import java.io.Serializable;

public class LeadTemplate implements Serializable{
    public long userId;
    public long id;
    public int type;
    public String templateName;

    @Override
    public String toString(){
        return "userId:" + userId
          + " id:" + id
          + " type:" + type
          +" templateName:"
          + templateName;
    }
}
