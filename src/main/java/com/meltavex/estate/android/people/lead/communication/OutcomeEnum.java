/*
 * Maps call outcomes to the integer codes 0 to 5 and their display labels, with lookups in both
 * directions. getDescription lists the labels in code order, so a label's position in that array
 * equals its code. For example, picking item 2 ("No Answer") and passing it to getIndexByDes
 * yields 2.
 */
package com.meltavex.estate.android.people.lead.communication;

import android.text.TextUtils;

public enum OutcomeEnum {

    TALKED(0,"Talked"),
    VOICEMG(1,"Voice Message"),
    NOANSWER(2,"No Answer"),
    BADNUM(3,"Bad Number"),
    DNCNUM(4,"DNC Number"),
    DNCCONT(5,"DNC Contact");

    private int index ;
    private String des;

    OutcomeEnum(int index,String des){
            this.index = index;
            this.des = des;
    }

    /**
     * Returns null for any code outside 0 to 5.
     */
    public static String getDesByIndex(int index){
        if(index == TALKED.index)
            return TALKED.des;
        if(index == VOICEMG.index)
            return VOICEMG.des;
        if(index == NOANSWER.index)
            return NOANSWER.des;
        if(index == BADNUM.index)
            return BADNUM.des;
        if(index == DNCNUM.index)
            return DNCNUM.des;
        if(index == DNCCONT.index)
            return DNCCONT.des;
        return null;
    }
    /**
     * Null or empty labels return -1. So does any text that does not match a label exactly, since
     * equals is case-sensitive. For example, "No answer" with a lowercase a returns -1.
     */
    public static int getIndexByDes(String des){
        if(TextUtils.isEmpty(des))
            return -1;
        if(TALKED.des.equals(des)){
            return TALKED.index;
        }
        if(VOICEMG.des.equals(des)){
            return VOICEMG.index;
        }
        if(NOANSWER.des.equals(des)){
            return NOANSWER.index;
        }
        if(BADNUM.des.equals(des)){
            return BADNUM.index;
        }
        if(DNCNUM.des.equals(des)){
            return DNCNUM.index;
        }
        if(DNCCONT.des.equals(des)){
            return DNCCONT.index;
        }
        return -1;
    }
    public static String[] getDescription(){
        return new String[]{TALKED.des,VOICEMG.des,NOANSWER.des,BADNUM.des,DNCNUM.des,DNCCONT.des};
    }
}
