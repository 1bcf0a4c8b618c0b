/*
 * Maps note communication types to integer codes and labels in both directions. The lookups and
 * getDescription cover only EMAIL, CALL and TEXT, in that order.
 */
package com.meltavex.estate.android.people.lead.communication;

import android.text.TextUtils;

public enum CommunicationTypeEnum {
    EMAIL(7,"Email"),
    NOTE(16,"Note"),
    CALL(25,"CALL"),
    TEXT(28,"Text");

    public int index ;
    public String des ;

    CommunicationTypeEnum(int type ,String types) {
        this.index = type;
        this.des = types;
    }

    /**
     * Any other code returns null, including NOTE's 16.
     */
    public static String getDesByIndex(int type){
        if(type == EMAIL.index)
            return EMAIL.des;
        if(type == CALL.index)
            return CALL.des;
        if(type == TEXT.index)
            return TEXT.des;
        return null;
    }

    /**
     * Null or empty input and unknown labels return -1. Matching is exact and case-sensitive, so
     * "Call" does not find CALL, whose label is "CALL".
     */
    public static int getIndexByDes(String des){
       if(TextUtils.isEmpty(des))
           return -1;

       if(EMAIL.des.equals(des)){
           return EMAIL.index;
       }
        if(CALL.des.equals(des)){
            return CALL.index;
        }
        if(TEXT.des.equals(des)){
            return TEXT.index;
        }

       return -1;
    }
    public static String[] getDescription(){
        return new String[]{EMAIL.des,CALL.des,TEXT.des};
    }
}
