/*
 * Converts phone types among codes 1 to 3, display labels, and positions 0 to 2 of the label
 * array. getNameByIndex follows the order of getNameStringArray, so for every constant the index
 * equals the value minus one.
 */
package com.meltavex.estate.android.people.lead.detail.model;

//电话信息的类型
public enum LeadPhoneType {
    MOBILE(1,"Mobile"),LANDLINE(2,"Landline"),OTHER(3,"Other");
    private int value=0;
    private String name="";
    private LeadPhoneType(int v,String name){this.value = v;this.name = name;}

    public int getValue() {
        return value;
    }

    public String getName(){
        return this.name;
    }

    public static String getNameByValue(int value){
        switch (value) {
            case 1:
                return LeadPhoneType.MOBILE.name;
            case 2:
                return LeadPhoneType.LANDLINE.name;

            case 3:
                return LeadPhoneType.OTHER.name;

            default:
                return "";
        }
    }

    /**
     * Index 0 is Mobile, matching getNameStringArray, so a list position turns into a label; an
     * out-of-range index gives an empty string.
     */
    public static String getNameByIndex(int index){
        switch (index) {
            case 0:
                return LeadPhoneType.MOBILE.name;
            case 1:
                return LeadPhoneType.LANDLINE.name;

            case 2:
                return LeadPhoneType.OTHER.name;

            default:
                return "";
        }
    }

    /**
     * Matching is case-sensitive: "mobile" gives 0, as does any unknown label, and a null name
     * throws NullPointerException.
     */
    public static int getValueByName(String name){
        switch (name) {
            case "Mobile":
                return LeadPhoneType.MOBILE.value;
            case "Landline":
                return LeadPhoneType.LANDLINE.value;

            case "Other":
                return LeadPhoneType.OTHER.value;

            default:
                return 0;
        }

    }

    //获取所有类型数组
    public static String[] getNameStringArray(){
        return new String[]{LeadPhoneType.MOBILE.name,LeadPhoneType.LANDLINE.name,LeadPhoneType.OTHER.name};
    }


    /**
     * Accepts either all-lowercase or capitalized input; anything else, such as "MOBILE", falls
     * back to Mobile instead of an empty string, and null throws.
     */
    public static String getNameByLowerCase(String name) {
        switch (name) {
            case "mobile":
            case "Mobile":
                return LeadPhoneType.MOBILE.name;

            case "landline":
            case "Landline":
                return LeadPhoneType.LANDLINE.name;

            case "other":
            case "Other":
                return LeadPhoneType.OTHER.name;

            default:
                return LeadPhoneType.MOBILE.name;
        }

    }
}
