/*
 * Builds a ContactItem from a team member JSON object, or returns null when the object is null.
 */
package com.meltavex.estate.uikit.contact.core.modelParser;

import com.meltavex.estate.uikit.contact.core.item.ContactItem;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;

public class TeamParser  {

    public static ContactItem parse(JsonObject content) {
        ContactItem item = null;

        if (content != null) {
            // Starts from the no-argument ContactItem, so contact is null and type is 0.
            item = new ContactItem();
            item.firstName = content.getString("firstName");
            item.lastName = content.getString("lastName");
            // Each list gets at most one entry, added only when its key exists; with no key it
            // stays empty.
            item.emails = new ArrayList<>();
            if (content.containsKey("email")) {
                item.emails.add(content.getString("email"));
            }
            item.phones = new ArrayList<>();
            if (content.containsKey("phoneNumber")) {
                item.phones.add(content.getString("phoneNumber"));
            }
            // Optional keys that are absent leave the defaults: headUrl and chatHeadUrl null,
            // memberId 0, accid an empty string.
            if (content.containsKey("headUrl")) {
                item.headUrl = content.getString("headUrl");
            }

            if (content.containsKey("chatHeadUrl")) {
                item.chatHeadUrl = content.getString("chatHeadUrl");
            }

            if (content.containsKey("memberUserId")) {
                item.memberId = content.getNum("memberUserId");
            }

            if (content.containsKey("nimAccid")) {
                item.accid = content.getString("nimAccid");
            }
            // firstName, lastName and virtualNumber are read without a key check.
            item.virtualNumber=content.getString("virtualNumber");
        }

        return item;
    }

}
