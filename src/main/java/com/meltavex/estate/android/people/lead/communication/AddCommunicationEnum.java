/*
 * Defines the lead communication activity types, each with a numeric code, a name and a display
 * name. The two-argument constructor reuses the name as the display name. Both static helpers
 * return the four manual-add entries in the same order, so an index picked from the names array
 * selects the matching type.
 */
package com.meltavex.estate.android.people.lead.communication;

public enum AddCommunicationEnum {
    Other(-1,"Other"),
    Call(1,"Call"),
    Email(2,"Email"),
    Appointment(3,"Appointment"),
    Showing(4,"Showing"),
    /**
     * ManualAddMessage and Message both display as "Text". The codes are not contiguous: no
     * constant uses 11 or 14 to 16.
     */
    ManualAddEmail(5,"ManualAddEmail","Email"),
    Message(6,"Message","Text"),
    Chat(7,"Chat"),
    CompletedTask(8,"CompletedTask"),
    EmailRead(9,"EmailRead"),
    ManualAddCall(10,"ManualAddCall","Call"),
    ManualAddMessage(12,"ManualAddMessage","Text"),
    ManualAddChat(13,"ManualAddChat","Chat"),
    CallVN(17,"Call with virtual number"),
    NativeCall(21,"Native call to lead"),
    NativeSms(22,"Native sms to lead");
    private int value;
    private String name;
    /**desName 代表添加沟通记录弹出窗的名字*/
    private String desName;
    public String getDesName() {
        return desName;
    }
    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    AddCommunicationEnum(int value,String name,String desName) {
        this.value = value;
        this.name = name;
        this.desName = desName;
    }
    AddCommunicationEnum(int value,String name) {
        this.value = value;
        this.name = name;
        this.desName = name;
    }

    /**
     * The order must stay aligned with getAddCommunicationTypes. For example, index 1 gives "Call"
     * here and ManualAddCall there.
     */
    public static String[] getAddCommunicationShowNames(){
        return new String[]{ManualAddEmail.desName,ManualAddCall.desName,ManualAddMessage.desName,ManualAddChat.desName};
    }
    public static AddCommunicationEnum[] getAddCommunicationTypes(){
        return new AddCommunicationEnum[]{ManualAddEmail,ManualAddCall,ManualAddMessage,ManualAddChat};
    }
}
