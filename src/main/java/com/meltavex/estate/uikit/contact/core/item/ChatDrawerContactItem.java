/*
 * Chat contact built with the phone-less constructor that adds two integer fields, type and
 * chatType.
 */
package com.meltavex.estate.uikit.contact.core.item;

public class ChatDrawerContactItem extends ChatContactItem {


    public int type;
    public int chatType;


    public ChatDrawerContactItem(String id, String name, String headUrl, int type, int chatType) {
        super(id, name, headUrl);
        this.type = type;
        this.chatType = chatType;
    }
}
