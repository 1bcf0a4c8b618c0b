/*
 * Maps phone-state codes 1 to 5 to display labels and drawable icons, and labels back to codes.
 * The lookups switch on literal numbers and strings instead of iterating the constants, so a new
 * constant needs a case in each switch. The two array methods return parallel arrays in a display
 * order that differs from code order.
 */
package com.meltavex.estate.android.people.lead.detail.model;

import com.meltavex.estate.android.R;

// 电话信息的状态
public enum LeadPhoneState {
    BAD(1,"Bad #"),VALID(2,"Valid #"),
    TALKED(3,"Talked"),NDCNUM(4,"DNC #"),DNCCONT(5,"DNC Cont");

    /**
     * The private name field is separate from Enum.name(): BAD.name is "Bad #" while BAD.name() is
     * "BAD".
     */
    private int value=0;
    private String name="";
    private LeadPhoneState(int value,String name){
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public static String getNameByValue(int v){
        switch (v) {
            case 1:
                return LeadPhoneState.BAD.name;
            case 2:
                return LeadPhoneState.VALID.name;
            case 3:
                return LeadPhoneState.TALKED.name;
            case 4:
                return LeadPhoneState.NDCNUM.name;
            case 5:
                return LeadPhoneState.DNCCONT.name;
            default:
                return "";
        }
    }

    /**
     * Index i here matches index i of getNameStringArray (Talked, Valid #, Bad #, DNC #, DNC
     * Cont); both DNC entries share one icon.
     */
    public static int[] getNameResArray(){
        return new int[]{R.drawable.lead_phone_talking_icon,R.drawable.lead_valid_phone_icon,
                R.drawable.lead_bad_phone_icon,R.drawable.lead_phone_do_not_call_icon,
                R.drawable.lead_phone_do_not_call_icon };
    }

    public static String[] getNameStringArray(){
        return new String[]{LeadPhoneState.TALKED.name,LeadPhoneState.VALID.name,LeadPhoneState.BAD.name,
                LeadPhoneState.NDCNUM.name,LeadPhoneState.DNCCONT.name};
    }

    /**
     * Inverse of getNameByValue; an unknown label gives 0, and a null name throws
     * NullPointerException from the String switch.
     */
    public static int getValueByName(String name) {
        switch (name) {
            case "Bad #":
                return LeadPhoneState.BAD.value;
            case "Valid #":
                return LeadPhoneState.VALID.value;

            case "Talked":
                return LeadPhoneState.TALKED.value;

            case "DNC #":
                return LeadPhoneState.NDCNUM.value;

            case "DNC Cont":
                return LeadPhoneState.DNCCONT.value;

            default:
                return 0;
        }
    }

    /**
     * Codes 4 and 5 share the do-not-call icon, and any other code, including 0, falls back to the
     * valid-phone icon.
     */
    public static int getIconByValue(int v){
        switch (v) {
            case 1:
                return R.drawable.lead_bad_phone_icon;

            case 2:
                return R.drawable.lead_valid_phone_icon;

            case 3:
                return R.drawable.lead_phone_talking_icon;

            case 4:
                return R.drawable.lead_phone_do_not_call_icon;

            case 5:
                return R.drawable.lead_phone_do_not_call_icon;

            default:
                return R.drawable.lead_valid_phone_icon;
        }
    }
}
