package com.meltavex.estate.android.people.model;

/**
 * News types of the communication (email activity) list: 1 a new email, 2 a replied email, as
 * CommunicationAdapter reads CommunicationItem.newsType.
 */
public enum CommunicationTypeEnum {
    NEW_EMAIL(1),
    REPLY_EMIAL(2);

    private final int value;

    CommunicationTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
