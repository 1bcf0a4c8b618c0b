/*
 * Holds the login response that Gson builds from JSON: tenant and company identifiers, session
 * credentials, cookies, and two nested user profiles. Each field maps to a JSON key through
 * @SerializedName, and Lombok's @Data generates accessors, equals, hashCode and toString. No logic
 * runs here; callers read the filled object after deserialization.
 */
package com.meltavex.estate.android.network.entity;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * 登录返回对象
 */
@Data
public class Login {
    /**
     * The Java name differs from the JSON key "instance", so renaming this field is harmless, but
     * changing the annotation string stops the value from being read.
     */
    @SerializedName("instance")
    private String tenantInstance;
    @SerializedName("companyNumber")
    private String companyNumber;
    @SerializedName("displayCompanyName")
    private String displayCompanyName;
    /**
     * A primitive field keeps 0 when the key is absent or JSON null, because Gson skips assigning
     * null to primitives, so a missing flag cannot be told apart from 0.
     */
    @SerializedName("defaultFlag")
    private int defaultFlag;
    @SerializedName("secretKey")
    private String secretKey;
    @SerializedName("sessionKey")
    private String sessionKey;
    @SerializedName("creatorUser")
    private CreatorUser creatorUser;
    /**
     * Like defaultFlag, an absent or null value leaves this false rather than failing.
     */
    @SerializedName("appFreeTrial")
    private boolean appFreeTrial;
    @SerializedName("user")
    private User user;
    /**
     * Stored as a raw Gson tree, so no element type is checked during parsing; callers must read
     * each element themselves, and the field stays null if the key is missing.
     */
    @SerializedName("cookieList")
    private JsonArray cookieList;
    
    /**
     * Declares the same JSON keys and field types as User, so a key added or changed in one is not
     * picked up by the other unless it is copied across.
     */
    @Data
    public static class CreatorUser {
        @SerializedName("id")
        private long id;  //创建者userId
        @SerializedName("autoId")
        private long autoId;
        @SerializedName("account")
        private String account;
        @SerializedName("firstName")
        private String firstName;
        @SerializedName("lastName")
        private String lastName;
        @SerializedName("pinyin")
        private String pinyin;
        @SerializedName("firstLetter")
        private String firstLetter;
        @SerializedName("phoneNumber")
        private String phoneNumber;
        @SerializedName("phonePrivate")
        private boolean phonePrivate;
        @SerializedName("role")
        private int role;
        @SerializedName("headUrl")
        private String headUrl;
        @SerializedName("chatHeadUrl")
        private String chatHeadUrl;
        @SerializedName("source")
        private String source;
        @SerializedName("inviterId")
        private String inviterId;
        @SerializedName("status")
        private int status;
        @SerializedName("teamId")
        private long teamId;  //创建者所在团队
        @SerializedName("payerId")
        private int payerId;
        @SerializedName("nimAccid")
        private String nimAccid;
        @SerializedName("userState")
        private int userState;
        @SerializedName("licenseId")
        private String licenseId;
        /**
         * For a boolean named with an "is" prefix, Lombok generates isSystemHead() and
         * setSystemHead(), not isIsSystemHead(); Gson still uses the JSON key "isSystemHead".
         */
        @SerializedName("isSystemHead")
        private boolean isSystemHead;
        @SerializedName("hasBuiltSite")
        private boolean hasBuiltSite;
        @SerializedName("createTime")
        private long createTime;
        @SerializedName("fullName")
        private String fullName;
        @SerializedName("roleName")
        private String roleName;
        @SerializedName("teamRole")
        private int teamRole;
        @SerializedName("lender")
        private boolean lender;  //是否放款人角色
        @SerializedName("lead")
        private boolean lead;  //是否潜客
    }

    /**
     * Mirrors CreatorUser field for field and is parsed from the separate "user" key, so the two
     * objects may hold different people.
     */
    @Data
    public static class User {
        @SerializedName("id")
        private long id;
        @SerializedName("autoId")
        private long autoId;
        @SerializedName("account")
        private String account;
        @SerializedName("firstName")
        private String firstName;
        @SerializedName("lastName")
        private String lastName;
        @SerializedName("pinyin")
        private String pinyin;
        @SerializedName("firstLetter")
        private String firstLetter;
        @SerializedName("phoneNumber")
        private String phoneNumber;
        @SerializedName("phonePrivate")
        private boolean phonePrivate;  //手机私密设置 (true: 不显示; false: 显示)
        @SerializedName("role")
        private int role;
        @SerializedName("headUrl")
        private String headUrl;
        @SerializedName("chatHeadUrl")
        private String chatHeadUrl;
        @SerializedName("source")
        private String source;
        @SerializedName("inviterId")
        // 该成员的邀请人id
        private String inviterId;
        @SerializedName("status")
        private int status;
        @SerializedName("teamId")
        private long teamId;
        @SerializedName("payerId")
        private int payerId;
        @SerializedName("nimAccid")
        private String nimAccid;
        @SerializedName("userState")
        private int userState;
        @SerializedName("licenseId")
        private String licenseId;
        /**
         * Same accessor naming as in CreatorUser: isSystemHead() and setSystemHead().
         */
        @SerializedName("isSystemHead")
        private boolean isSystemHead;
        @SerializedName("hasBuiltSite")
        private boolean hasBuiltSite;
        @SerializedName("createTime")
        private long createTime;
        @SerializedName("fullName")
        private String fullName;
        @SerializedName("roleName")
        private String roleName;
        @SerializedName("teamRole")
        private int teamRole;
        @SerializedName("lender")
        private boolean lender;  //是否放款人角色
        /**
         * Lombok exposes this as isLead() and setLead(), and it defaults to false when the key is
         * absent.
         */
        @SerializedName("lead")
        private boolean lead;  //是否潜客
    }
}
