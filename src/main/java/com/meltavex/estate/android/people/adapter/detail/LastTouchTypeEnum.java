/*
 * Maps the kinds of last contact with a lead between integer codes, names and display names. Other
 * is the fallback for anything unknown. Lookup by name ignores case, while lookup by value
 * compares codes exactly.
 */
package com.meltavex.estate.android.people.adapter.detail;

public enum LastTouchTypeEnum {
    Other(-1, "Other", "Other"), Call(1, "Call", "Call"), Email(2, "Email", "Email"),
    Chat(3, "Chat", "Chat"), Message(4, "Message", "Message"), VoiceMessage(5, "VoiceMessage", "VoiceMessage");

    private int value;
    private String name;
    private String desName;

    private LastTouchTypeEnum(int value, String name, String desName) {
        this.value = value;
        this.name = name;
        this.desName = desName;
    }

    /**
     * Compares the argument with each constant's name, ignoring case, so "EMAIL" gives Email. The
     * name must not be null, because equalsIgnoreCase is called on it. Any text that does not
     * match, including "Other", returns Other.
     */
    public static LastTouchTypeEnum getEnumByName(String name) {
        if (name.equalsIgnoreCase(Call.getName())) {
            return Call;
        } else if (name.equalsIgnoreCase(Email.getName())) {
            return Email;
        } else if (name.equalsIgnoreCase(Chat.getName())) {
            return Chat;
        } else if (name.equalsIgnoreCase(Message.getName())) {
            return Message;
        } else if (name.equalsIgnoreCase(VoiceMessage.getName())) {
            return VoiceMessage;
        } else {
            return Other;
        }
    }

    /**
     * Checks codes 1 to 5 in turn; any other value, for example 0 or -1, falls through to Other.
     */
    public static LastTouchTypeEnum getEnumByValue(int value) {
        if (value == Call.getValue()) {
            return Call;
        } else if (value == Email.getValue()) {
            return Email;
        } else if (value == Chat.getValue()) {
            return Chat;
        } else if (value == Message.getValue()) {
            return Message;
        } else if (value == VoiceMessage.getValue()) {
            return VoiceMessage;
        } else {
            return Other;
        }
    }

    public String getDesName() {
        return desName;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
