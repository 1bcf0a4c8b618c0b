/*
 * Holds a user's id, full name, avatar URL and lender flag. Values are filled from a JSON object
 * by parseData or set through the setters. The class is Serializable, so an instance can be passed
 * as a whole.
 */
package com.meltavex.estate.android.people.lead.detail.model;

import com.meltavex.estate.utils.json.JsonObject;

import java.io.Serializable;

public class AtUserInfo implements Serializable {
    private static final long serialVersionUID = -3820751337644237847L;

    private long id;// 用户id
    private String headUrl; // 用户头像地址
    private String fullName; //用户名
    private boolean lender; //是否为Lender

    public String getFullName() {
        return fullName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public long getId() {
        return id;
    }

    public boolean isLender() {
        return lender;
    }

    /**
     * A null object leaves every field unchanged. Otherwise each missing key falls back to 0, an
     * empty string or false, so a missing fullName yields "" rather than null. The &&
     * short-circuits, so getBool runs only when "lender" is present.
     */
    public void parseData(JsonObject jsonObject) {
        if (null != jsonObject) {
            this.id = jsonObject.containsKey("id") ? jsonObject.getNum("id") : 0;
            this.fullName = jsonObject.containsKey("fullName") ? jsonObject.getString("fullName") : "";
            this.headUrl = jsonObject.containsKey("headUrl") ? jsonObject.getString("headUrl") : "";
            this.lender = jsonObject.containsKey("lender")&&jsonObject.getBool("lender");
        }

    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLender(boolean lender) {
        this.lender = lender;
    }
}
