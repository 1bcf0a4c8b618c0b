/*
 * Serializable holder for a sender address, the user id and the user name. parseInfo sets a field
 * only when its key is present, so missing keys keep earlier values, and a null object changes
 * nothing.
 */
package com.meltavex.estate.android.email;

import com.meltavex.estate.utils.json.JsonObject;

import java.io.Serializable;

public class FromEmailInfo implements Serializable {
    public String email;
    public long userId;
    public String userName;

    public void parseInfo(JsonObject jsonObject) {
        if (jsonObject == null) return;
        if (jsonObject.containsKey("userId")) {
            userId = jsonObject.getNum("userId");
        }

        if (jsonObject.containsKey("userName")) {
            userName = jsonObject.getString("userName");
        }

        if (jsonObject.containsKey("email")) {
            email = jsonObject.getString("email");
        }
    }
}
