/*
 * Holds one lead from a search result, filled in place by parseData from the object under the
 * "lead" key. Only keys that are present overwrite fields, so missing ones keep their empty or
 * zero defaults. The display name is built from the first and last name right after those two are
 * read.
 */
package com.meltavex.estate.android.people.model;

import android.text.TextUtils;

import com.meltavex.estate.utils.json.JsonObject;

import java.io.Serializable;

/**
 * The type Search lead list info.
 */
public class SearchLeadListInfo implements Serializable {
    /**
     * 实际上是leadId
     */
    public long leadId;
    /**
     * Lead user id
     */
    public long leadUserId;
    /**
     * Listing Type
     */
    public int leadListingType;
    /**
     * 名
     */
    public String firstName = "";
    /**
     * 姓
     */
    public String lastName = "";
    /**
     * 姓名
     */
    public String userName = "";
    /**
     * email
     */
    public String email = "";
    /**
     * 手机
     */
    public String phone = "";
    /**
     * 阶段
     */
    public String stage = "";
    /**
     * 最后联系时间
     */
    public long lastTouch;

    /**
     * Instantiates a new Search lead list info.
     */
    public SearchLeadListInfo() {
    }

    /**
     * Combine name.
     */
    public void combineName() {
        // Both names are trimmed and joined by one space, so first " Ann" and last "Lee " give
        // "Ann Lee"; if both are empty, userName keeps its previous value.
        if (!TextUtils.isEmpty(this.firstName) && !TextUtils.isEmpty(this.lastName)) {

            StringBuffer buffer = new StringBuffer();
            buffer.append(firstName.trim()).append(" ").append(lastName.trim());

            userName = new String(buffer);
        } else if (!TextUtils.isEmpty(this.firstName)) {
            userName = new String(firstName.trim());
        } else if (!TextUtils.isEmpty(this.lastName)) {
            userName = new String(lastName.trim());
        }
    }

    /**
     * Parse data.
     *
     * @param input the input
     */
    public void parseData(JsonObject input) {

        if (input == null) {
            return;
        }
        // The fields sit in a nested "lead" object, so an input without it leaves this object
        // unchanged.
        JsonObject jsonObject = input.getJsonObject("lead");
        if (jsonObject != null) {
            if (jsonObject.containsKey("leadId"))
                this.leadId = jsonObject.getNum("leadId");
            if (jsonObject.containsKey("leadUserId"))
                this.leadUserId = jsonObject.getNum("leadUserId");
            // The number is narrowed to int, so a value above Integer.MAX_VALUE wraps.
            if (jsonObject.containsKey("leadListingType"))
                this.leadListingType = (int) jsonObject.getNum("leadListingType");
            if (jsonObject.containsKey("firstName"))
                this.firstName = jsonObject.getString("firstName");
            if (jsonObject.containsKey("lastName"))
                this.lastName = jsonObject.getString("lastName");
            // Runs after both name keys are read so userName reflects this response; the fields
            // read afterwards do not affect it.
            combineName();
            if (jsonObject.containsKey("email"))
                this.email = jsonObject.getString("email");
            if (jsonObject.containsKey("phone"))
                this.phone = jsonObject.getString("phone");
            if (jsonObject.containsKey("stage"))
                this.stage = jsonObject.getString("stage");
            if (jsonObject.containsKey("lastTouch"))
                this.lastTouch = jsonObject.getNum("lastTouch");
        }
    }
}
