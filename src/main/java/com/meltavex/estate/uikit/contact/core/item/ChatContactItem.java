/*
 * Chat contact list entry: the id and name go to Item, and this class adds an avatar URL, phone
 * details and three selection flags.
 */
package com.meltavex.estate.uikit.contact.core.item;

import com.meltavex.estate.android.ui.sectionedExpandableGridLayout.models.Item;

public class ChatContactItem extends Item {

    public String headUrl;
    public String phone;
    public String phoneType;
    public int phoneState;

    public boolean isSelected;
    public boolean isExcluded;
    public boolean isCandidate;

    public ChatContactItem(String id, String name, String headUrl) {
        super(id, name);
        this.headUrl = headUrl;
        // Without phone details, phone is set to the literal "team", while phoneType and
        // phoneState keep null and 0.
        this.phone = "team";
    }


    public ChatContactItem(String id, String name, String headUrl, String phoneType, String phone, int phoneState) {
        super(id, name);
        this.phoneType = phoneType;
        this.phoneState = phoneState;
        this.phone = phone;
        this.headUrl = headUrl;

    }
}
