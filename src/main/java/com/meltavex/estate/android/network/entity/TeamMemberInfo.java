/*
 * Holds one team member's first name, last name and user ID as read by Gson, plus a helper that
 * builds a display name.
 */
package com.meltavex.estate.android.network.entity;

import com.google.gson.annotations.SerializedName;
import com.meltavex.estate.android.utils.StringUtils;

import lombok.Data;

@Data
public class TeamMemberInfo {
    /**
     * first name
     */
    @SerializedName("firstName")
    private String firstName;
    /**
     * last name
     */
    @SerializedName("lastName")
    private String lastName;
    /**
     * user id
     */
    @SerializedName("memberUserId")
    private long memberUserId;

    /**
     * Joins the two name fields through StringUtils.joinWithSpace on each call; Gson maps only
     * fields, so this value never appears in JSON.
     */
    public String getFullName() {
        return StringUtils.joinWithSpace(firstName, lastName);
    }

}
