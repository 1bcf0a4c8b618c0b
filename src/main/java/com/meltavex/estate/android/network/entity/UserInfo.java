/*
 * Holds one user's profile, phone, mail-link, team and account-flag data as Gson maps it from JSON
 * by the SerializedName keys. The class has no setters, so each field keeps what parsing gave it,
 * or its declared default, and is read through getters. EMPTY is a shared all-default instance
 * that isValidUser rejects by reference, together with null. getFullName builds a name when the
 * server sends none, and equals, hashCode, toString and getSupportInfo all read that derived
 * value. equals and hashCode cover exactly the fields declared from userId through
 * hasVirtualNumber, so a field added to one must be added to the other.
 */
package com.meltavex.estate.android.network.entity;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;
import com.meltavex.estate.android.login.UserRoleType;
import com.meltavex.estate.android.utils.StringUtils;

import java.util.List;

/**
 * 用户信息
 */
public class UserInfo {

    /**
     * Shared sentinel for "no user". Its fields hold only the declared defaults: sendLead and
     * showReport are true, and every other flag is false, every number 0 and every reference null.
     */
    public static final UserInfo EMPTY = new UserInfo();

    /**
     * Returns false for null and for the EMPTY instance itself, and true for any other instance,
     * however few of its fields were filled.
     */
    public static boolean isValidUser(UserInfo user) {
        // Both tests compare references, so no method is called on a null argument. A separately
        // built all-default instance still counts as valid here, even though equals() would report
        // it equal to EMPTY.
        return user != UserInfo.EMPTY && user != null;
    }

    /**
     * 用户ID
     */
    @SerializedName("userId")
    private long userId;
    /**
     * 用户注册邮箱
     */
    @SerializedName("account")
    private String account;
    /**
     * 用户姓
     */
    @SerializedName("firstName")
    private String firstName;
    /**
     * 用户名
     */
    @SerializedName("lastName")
    private String lastName;
    /**
     * 用户姓+名
     */
    @SerializedName("fullName")
    private String fullName;
    /**
     * Unlike the fields around it, this one has no note of its own. It still takes part in equals,
     * hashCode and toString like the other string fields.
     */
    @SerializedName("phoneNumber")
    private String phoneNumber;
    /**
     * 用户头像
     */
    @SerializedName("headUrl")
    private String headUrl;
    /**
     * 用户角色code
     */
    @SerializedName("role")
    private int role;
    /**
     * 用户角色名称
     */
    @SerializedName("roleName")
    private String roleName;
    /**
     * 用户身份
     * 0 - 普通成员身份
     * 1 - 管理员身份
     */

    @SerializedName("isAdmin")
    private boolean isAdmin;
    /**
     * 活动邮箱 账号名称
     */
    @SerializedName("chimeEmail")
    private String chimeEmail;

    @SerializedName("exchange")
    private String exchange;

    @SerializedName("gmailAccount")
    private String gmailAccount;

    /**
     * The JSON key must keep this exact spelling to match the payload. The Java field can be
     * renamed freely because the annotation fixes the key, but editing the annotation string would
     * leave the field null after parsing.
     */
    @SerializedName("protocal")
    private String protocal;
    /**
     * 手机号码是否公开,即商机列表电话是否可以隐藏 是true, 否false
     */
    @SerializedName("isPhonePrivate")
    private boolean isPhonePrivate;
    /**
     * 是否有gmail gmail true, 否false
     */
    @SerializedName("gmail")
    private boolean gmail = false;
    /**
     * 是否有 google日历 google日历true, 否false
     */
    @SerializedName("calendar")
    private boolean calendar = false;
    /**
     * 是否有google 联系人 google联系人true, 否false
     */
    @SerializedName("contact")
    private boolean contact = false;
    /**
     * 是否有google
     */
    @SerializedName("google")
    private boolean google = false;
    /**
     * 是否有outlook日历 true, 否false
     */
    @SerializedName("outlookCalendar")
    private boolean outlookCalendar;
    /**
     * （手动创建/邀请创建用户）---发送邀请 true，否 false
     * （导入用户）---是否发送邮件 true，否 false
     */
    @SerializedName("sendLead")
    private boolean sendLead = true;
    /**
     * 0 第一电话 1 第二电话
     */
    @SerializedName("defaultPhoneFlag")
    private int defaultPhoneFlag;
    /**
     * 虚拟号信息 自动分配的虚拟号
     */
    @SerializedName("virtualNumber")
    private String virtualNumber;
    /**
     * 虚拟号是否开启mms
     */
    @SerializedName("virtualNumberEnableMms")
    private boolean virtualNumberEnableMms = false;
    /**
     * 公司电话号是否开通mms，开通为true
     */
    @SerializedName("companyNumberEnableMms")
    private boolean companyNumberEnableMms = false;
    /**
     * 统一电话号码
     */
    @SerializedName("companyDialerNumber")
    private String companyDialerNumber;

    /**
     * 外呼电话 显示（用户的）
     */
    @SerializedName("dialerCallerId")
    private String dialerCallerId;

    /**
     * Defaults to false, so a response that omits the key reads as not enabled.
     */
    @SerializedName("ifUseNexmo")
    private boolean ifUseNexmo = false;
    /**
     * 上次是否存在欢迎信息，获取默认欢迎信息时使用
     */
    @SerializedName("ifSendWelcome")
    private boolean ifSendWelcome = false;

    /**
     * Read through isCallRecordOpen rather than a getter named after the field, and toString
     * prints it under that name too.
     */
    @SerializedName("callRecordFlag")
    private boolean callRecordFlag = false;
    /**
     * 新建Lead自动发送短信 1：开启 0：关闭
     */
    @SerializedName("newLeadSms")
    private String newLeadSms;
    /**
     * 是否有交易记录 true:是，false:否
     */
    @SerializedName("hasTransaction")
    private boolean hasTransaction = false;
    /**
     * 交易记录数量
     */
    @SerializedName("transactionCount")
    private int transactionCount;
    /**
     * 用户状态 ：0：删除；1：生效；2：未激活；3：不能登陆；4：邮箱未激活
     */
    @SerializedName("status")
    private int status;
    /**
     * 是否有子域名 true: 有；false:没有
     */
    @SerializedName("hasSite")
    private boolean hasSite;
    /**
     * A long id. hashCode folds it to an int the same way it folds userId.
     */
    @SerializedName("teamId")
    private long teamId;
    /**
     * 子域名
     */
    @SerializedName("siteUrl")
    private String siteUrl;

    @SerializedName("inWhiteList")
    private boolean inWhiteList;

    /**
     * Gson matches this dotted key literally as one top-level key named with the dots, not as a
     * path into nested objects.
     */
    @SerializedName("drone.white.list")
    private boolean droneWhiteList;

    @SerializedName("autoWelcomeSMSEnabled")
    private boolean autoWelcomeSMSEnabled;
    /**
     * 虚拟号分配状态 分配成功/失败
     */
    @SerializedName("virtualNumberStatus")
    private String virtualNumberStatus;
    /**
     * 是否使用 company dialer功能 true：使用；false：不使用
     */
    @SerializedName("useDialer")
    private boolean useDialer;
    /**
     * 子域名，大客户使用
     */
    @SerializedName("isSpecialTeam")
    private boolean specialTeam;
    /**
     * 是否有报表权限
     */
    @SerializedName("showReport")
    private boolean showReport = true;

    /**
     * Stays null when the key is absent, since no initializer is given. equals compares it with
     * List.equals, so the same permissions in another order make two users unequal.
     */
    @SerializedName("permissions")
    private List<String> permissions;

    @SerializedName("userTag")
    private String userTag;

    @SerializedName("packageName")
    private String packageName;

    @SerializedName("teamRole")
    private int teamRole;

    @SerializedName("teamType")
    private int teamType;
    /**
     * 团队状态 （0：删除；1：已生效；2：未激活；3：冻结；4：发送邮件）
     */
    @SerializedName("teamState")
    private int teamState;

    @SerializedName("nimAccid")
    private String nimAccid;
    /**
     * Unlike the other strings, this one is left out of toString, but it does take part in equals
     * and hashCode. Two parses of the same user that differ only in token are therefore unequal.
     */
    @SerializedName("token")
    private String token;
    /**
     * Kept as a raw Gson JsonArray rather than mapped to typed objects, so callers must read and
     * convert its elements themselves.
     */
    @SerializedName("siteList")
    private JsonArray siteList;
    /**
     * A numeric flag, not a boolean. It defaults to 0 when absent and is compared and hashed as an
     * int.
     */
    @SerializedName("hasVirtualNumber")
    private int hasVirtualNumber;

    /*
     * Account flags sent with the user info; absent keys leave the defaults (no restriction).
     */
    @SerializedName("leadId")
    private long leadId;
    @SerializedName("planType")
    private int planType;
    @SerializedName("accountLevel")
    private int accountLevel;
    @SerializedName("liteVersion")
    private boolean liteVersion;
    @SerializedName("limitedUser")
    private boolean limitedUser;
    @SerializedName("restrictedUser")
    private boolean restrictedUser;
    @SerializedName("teamMember")
    private boolean teamMember;
    @SerializedName("individualAgent")
    private boolean individualAgent;
    @SerializedName("singleAgent")
    private boolean singleAgent;
    @SerializedName("assignDisabled")
    private boolean assignDisabled;
    @SerializedName("addLeadDisabled")
    private boolean addLeadDisabled;
    @SerializedName("hideRequests")
    private boolean hideRequests;
    @SerializedName("engagementHidden")
    private boolean engagementHidden;
    @SerializedName("showLeadScore")
    private boolean showLeadScore;
    @SerializedName("guidePageSkipped")
    private boolean guidePageSkipped;
    /**
     * The Java name differs from the JSON key "uiCookie". Search the payload by the key and the
     * code by the field name.
     */
    @SerializedName("uiCookie")
    private String uiCookieValue;
    @SerializedName("memberId")
    private long memberId;
    @SerializedName("smartPlanEnabled")
    private boolean smartPlanEnabled;
    @SerializedName("agentPartner")
    private boolean agentPartner;
    @SerializedName("hideNoVirtualNumberTips")
    private boolean hideNoVirtualNumberTips;
    @SerializedName("creatorFlag")
    private int creatorFlag;
    @SerializedName("freeLenderStatus")
    private int freeLenderStatus;
    @SerializedName("memberCount")
    private int memberCount;
    @SerializedName("useTemplateList")
    private boolean useTemplateList;
    @SerializedName("upgradeRequestStatus")
    private int upgradeRequestStatus;
    @SerializedName("closeTag")
    private boolean closeTag;

    /**
     * 用户ID
     */
    public long getUserId() {
        return userId;
    }

    /**
     * 用户注册邮箱
     */
    public String getAccount() {
        return account;
    }

    /**
     * 用户姓
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * 用户名
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * 用户姓+名
     */
    public String getFullName() {
        // TextUtils.isEmpty treats both null and "" as empty, so either one triggers the fallback.
        // A value of only spaces is not empty and is returned as it is.
        if (TextUtils.isEmpty(fullName)) {
            // Builds the name from firstName and then lastName through StringUtils.joinWithSpace.
            // What appears when one or both of those are null depends on that helper.
            return StringUtils.joinWithSpace(firstName, lastName);
        }
        // A non-empty server value always wins over the parts, even if it disagrees with firstName
        // and lastName.
        return fullName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * 用户头像
     */
    public String getHeadUrl() {
        return headUrl;
    }

    /**
     * 用户角色code
     */
    public int getRole() {
        return role;
    }

    /**
     * 用户角色是否为 lender
     */
    public boolean isLender() {
        // Compares the raw role code with the value carried by UserRoleType.LENDER. A response
        // without the role key leaves role at 0, and the result then depends on that enum value.
        return role == UserRoleType.LENDER.value;
    }

    /**
     * 用户角色名称
     */
    public String getRoleName() {
        return roleName;
    }

    /**
     * 用户身份
     * 0 - 普通成员身份
     * 1 - 管理员身份
     */
    public boolean isAdmin() {
        return isAdmin;
    }

    /**
     * 活动邮箱 账号名称
     */
    public String getChimeEmail() {
        return chimeEmail;
    }

    public String getExchange() {
        return exchange;
    }

    public String getGmailAccount() {
        return gmailAccount;
    }

    public String getProtocal() {
        return protocal;
    }

    /**
     * 手机号码是否公开,即商机列表电话是否可以隐藏 是true, 否false
     */
    public boolean isPhonePrivate() {
        return isPhonePrivate;
    }

    /**
     * 是否有gmail gmail true, 否false
     */
    public boolean isGmail() {
        return gmail;
    }

    /**
     * 是否有 google日历 google日历true, 否false
     */
    public boolean isGoogleCalendar() {
        return calendar;
    }

    /**
     * 是否有google 联系人 google联系人true, 否false
     */
    public boolean isGoogleContact() {
        return contact;
    }

    /**
     * 是否有google
     */
    public boolean isGoogle() {
        return google;
    }

    /**
     * 是否有outlook日历 true, 否false
     */
    public boolean isOutlookCalendar() {
        return outlookCalendar;
    }

    /**
     * （手动创建/邀请创建用户）---发送邀请 true，否 false
     * （导入用户）---是否发送邮件 true，否 false
     */
    public boolean isSendLead() {
        return sendLead;
    }

    /**
     * 0 第一电话 1 第二电话
     */
    public int getDefaultPhoneFlag() {
        return defaultPhoneFlag;
    }

    /**
     * 虚拟号信息 自动分配的虚拟号
     */
    public String getVirtualNumber() {
        return virtualNumber;
    }

    /**
     * 虚拟号是否开启mms
     */
    public boolean isVirtualNumberEnableMms() {
        return virtualNumberEnableMms;
    }

    /**
     * 公司电话号是否开通mms，开通为true
     */
    public boolean isCompanyNumberEnableMms() {
        return companyNumberEnableMms;
    }

    /**
     * 统一电话号码
     */
    public String getCompanyDialerNumber() {
        return companyDialerNumber;
    }

    /**
     * 外呼电话 显示（用户的）
     */
    public String getDialerCallerId() {
        return dialerCallerId;
    }

    public boolean isIfUseNexmo() {
        return ifUseNexmo;
    }

    public boolean isIfSendWelcome() {
        return ifSendWelcome;
    }

    public boolean isCallRecordOpen() {
        return callRecordFlag;
    }

    public String getNewLeadSms() {
        return newLeadSms;
    }

    /**
     * 是否有交易记录
     */
    public boolean isHasTransaction() {
        return hasTransaction;
    }

    public int getTransactionCount() {
        return transactionCount;
    }

    public int getStatus() {
        return status;
    }

    public boolean isHasSite() {
        return hasSite;
    }

    public long getTeamId() {
        return teamId;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public boolean isInWhiteList() {
        return inWhiteList;
    }

    public boolean isInDroneWhiteList() {
        return droneWhiteList;
    }

    public boolean isAutoWelcomeSMSEnabled() {
        return autoWelcomeSMSEnabled;
    }

    public String getVirtualNumberStatus() {
        return virtualNumberStatus;
    }

    /**
     * 是否使用 company dialer功能 true：使用；false：不使用
     */
    public boolean isUseDialer() {
        return useDialer;
    }

    public boolean isSpecialTeam() {
        return specialTeam;
    }

    public boolean isShowReport() {
        return showReport;
    }

    /**
     * Returns the stored list itself, not a copy, and null when the key was absent. Callers should
     * check for null before iterating.
     */
    public List<String> getPermissions() {
        return permissions;
    }

    public String getUserTag() {
        return userTag;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getTeamRole() {
        return teamRole;
    }

    public int getTeamType() {
        return teamType;
    }

    /**
     * 团队状态
     */
    public int getTeamState() {
        return teamState;
    }

    public String getNimAccid() {
        return nimAccid;
    }

    public String getToken() {
        return token;
    }

    /**
     * Null when the key was absent. Otherwise it is the parsed array as Gson built it.
     */
    public JsonArray getSiteList() {
        return siteList;
    }

    /**
     * Returns the raw int. Callers decide how to read nonzero values.
     */
    public int getHasVirtualNumber() {
        return hasVirtualNumber;
    }

    /** The lead record that stands for this user in their own lead lists. */
    public long getLeadId() {
        return leadId;
    }

    /** 0 is the plan without the activities feature. */
    public int getPlanType() {
        return planType;
    }

    /** 0 is the basic level (no engagement data, no lite-version actions). */
    public int getAccountLevel() {
        return accountLevel;
    }

    public boolean isLiteVersion() {
        return liteVersion;
    }

    public boolean isLimitedUser() {
        return limitedUser;
    }

    public boolean isRestrictedUser() {
        return restrictedUser;
    }

    public boolean isTeamMember() {
        return teamMember;
    }

    public boolean isIndividualAgent() {
        return individualAgent;
    }

    public boolean isSingleAgent() {
        return singleAgent;
    }

    public boolean isAssignDisabled() {
        return assignDisabled;
    }

    public boolean isAddLeadDisabled() {
        return addLeadDisabled;
    }

    public boolean shouldHideRequests() {
        return hideRequests;
    }

    public boolean isEngagementHidden() {
        return engagementHidden;
    }

    public boolean isShowLeadScore() {
        return showLeadScore;
    }

    public boolean isGuidePageSkipped() {
        return guidePageSkipped;
    }

    /** The user's id as a member of their team (as contact lists carry it). */
    public long getMemberId() {
        return memberId;
    }

    public boolean isSmartPlanEnabled() {
        return smartPlanEnabled;
    }

    public boolean isAgentPartner() {
        return agentPartner;
    }

    public boolean shouldHideNoVirtualNumberTips() {
        return hideNoVirtualNumberTips;
    }

    /** 0 when this user created the team account. */
    public int getCreatorFlag() {
        return creatorFlag;
    }

    /** 0 when the user may still sign up for the free lender. */
    public int getFreeLenderStatus() {
        return freeLenderStatus;
    }

    public int getMemberCount() {
        return memberCount;
    }

    /** True when the account picks smart plans from the plain template list instead of the tabs. */
    public boolean useTemplateList() {
        return useTemplateList;
    }

    /** 0 until the user has asked sales for an upgrade. */
    public int getUpgradeRequestStatus() {
        return upgradeRequestStatus;
    }

    /** Set when the account has turned tags off for the mobile app. */
    public boolean isCloseTag() {
        return closeTag;
    }

    /** Value of the "_UI" cookie the web pages expect. */
    public String getUiCookieValue() {
        return uiCookieValue;
    }

    /** The account facts a support mail carries: name, login and user id. */
    public String getSupportInfo() {
        // Builds its text from getFullName, the raw account and the userId. For example, full name
        // "Ann Lee", account "a1" and userId 42 give "Ann Lee (a1, user 42)". A null account
        // prints as the text "null" through string concatenation.
        return getFullName() + " (" + account + ", user " + userId + ")";
    }

    /**
     * Equality hook: equals asks the other object's canEqual, so a subclass that overrides this to
     * accept only its own type will not be reported equal to a plain UserInfo, and equality stays
     * symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof UserInfo;
    }

    /**
     * Compares through the getters, so fullName is compared by its derived value and not by the
     * raw field.
     */
    @Override
    public boolean equals(Object o) {
        // The same instance is equal to itself at once, which also covers EMPTY compared with
        // EMPTY.
        if (o == this) return true;
        // The instanceof test also returns false for null, so no null check is needed below.
        if (!(o instanceof UserInfo)) return false;
        final UserInfo other = (UserInfo) o;
        // Checking the other side's canEqual as well as our own instanceof keeps a.equals(b) and
        // b.equals(a) in agreement when one side is a subclass.
        if (!other.canEqual(this)) return false;
        // Primitive fields are compared first. They are cheap, and the first mismatch returns
        // false before any string comparison runs.
        if (this.getUserId() != other.getUserId()) return false;
        if (this.getRole() != other.getRole()) return false;
        if (this.isAdmin() != other.isAdmin()) return false;
        if (this.isPhonePrivate() != other.isPhonePrivate()) return false;
        if (this.isGmail() != other.isGmail()) return false;
        if (this.isGoogleCalendar() != other.isGoogleCalendar()) return false;
        if (this.isGoogleContact() != other.isGoogleContact()) return false;
        if (this.isGoogle() != other.isGoogle()) return false;
        if (this.isOutlookCalendar() != other.isOutlookCalendar()) return false;
        if (this.isSendLead() != other.isSendLead()) return false;
        if (this.getDefaultPhoneFlag() != other.getDefaultPhoneFlag()) return false;
        if (this.isVirtualNumberEnableMms() != other.isVirtualNumberEnableMms()) return false;
        if (this.isCompanyNumberEnableMms() != other.isCompanyNumberEnableMms()) return false;
        if (this.isIfUseNexmo() != other.isIfUseNexmo()) return false;
        if (this.isIfSendWelcome() != other.isIfSendWelcome()) return false;
        if (this.isCallRecordOpen() != other.isCallRecordOpen()) return false;
        if (this.isHasTransaction() != other.isHasTransaction()) return false;
        if (this.getTransactionCount() != other.getTransactionCount()) return false;
        if (this.getStatus() != other.getStatus()) return false;
        if (this.isHasSite() != other.isHasSite()) return false;
        if (this.getTeamId() != other.getTeamId()) return false;
        if (this.isInWhiteList() != other.isInWhiteList()) return false;
        if (this.isInDroneWhiteList() != other.isInDroneWhiteList()) return false;
        if (this.isAutoWelcomeSMSEnabled() != other.isAutoWelcomeSMSEnabled()) return false;
        if (this.isUseDialer() != other.isUseDialer()) return false;
        if (this.isSpecialTeam() != other.isSpecialTeam()) return false;
        if (this.isShowReport() != other.isShowReport()) return false;
        if (this.getTeamRole() != other.getTeamRole()) return false;
        if (this.getTeamType() != other.getTeamType()) return false;
        if (this.getTeamState() != other.getTeamState()) return false;
        if (this.getHasVirtualNumber() != other.getHasVirtualNumber()) return false;
        // Each reference field uses the same null-aware test: two nulls match, null against a
        // value does not match, and otherwise the value's own equals decides.
        final Object this$account = this.getAccount();
        final Object other$account = other.getAccount();
        if (this$account == null ? other$account != null : !this$account.equals(other$account))
            return false;
        final Object this$firstName = this.getFirstName();
        final Object other$firstName = other.getFirstName();
        if (this$firstName == null ? other$firstName != null : !this$firstName.equals(other$firstName))
            return false;
        final Object this$lastName = this.getLastName();
        final Object other$lastName = other.getLastName();
        if (this$lastName == null ? other$lastName != null : !this$lastName.equals(other$lastName))
            return false;
        // Because getFullName substitutes the joined first and last name, a user whose fullName is
        // null and one whose fullName is "" compare equal here when their first and last names
        // match.
        final Object this$fullName = this.getFullName();
        final Object other$fullName = other.getFullName();
        if (this$fullName == null ? other$fullName != null : !this$fullName.equals(other$fullName))
            return false;
        final Object this$phoneNumber = this.getPhoneNumber();
        final Object other$phoneNumber = other.getPhoneNumber();
        if (this$phoneNumber == null ? other$phoneNumber != null : !this$phoneNumber.equals(other$phoneNumber))
            return false;
        final Object this$headUrl = this.getHeadUrl();
        final Object other$headUrl = other.getHeadUrl();
        if (this$headUrl == null ? other$headUrl != null : !this$headUrl.equals(other$headUrl))
            return false;
        final Object this$roleName = this.getRoleName();
        final Object other$roleName = other.getRoleName();
        if (this$roleName == null ? other$roleName != null : !this$roleName.equals(other$roleName))
            return false;
        final Object this$chimeEmail = this.getChimeEmail();
        final Object other$chimeEmail = other.getChimeEmail();
        if (this$chimeEmail == null ? other$chimeEmail != null : !this$chimeEmail.equals(other$chimeEmail))
            return false;
        final Object this$exchange = this.getExchange();
        final Object other$exchange = other.getExchange();
        if (this$exchange == null ? other$exchange != null : !this$exchange.equals(other$exchange))
            return false;
        final Object this$gmailAccount = this.getGmailAccount();
        final Object other$gmailAccount = other.getGmailAccount();
        if (this$gmailAccount == null ? other$gmailAccount != null : !this$gmailAccount.equals(other$gmailAccount))
            return false;
        final Object this$protocal = this.getProtocal();
        final Object other$protocal = other.getProtocal();
        if (this$protocal == null ? other$protocal != null : !this$protocal.equals(other$protocal))
            return false;
        final Object this$virtualNumber = this.getVirtualNumber();
        final Object other$virtualNumber = other.getVirtualNumber();
        if (this$virtualNumber == null ? other$virtualNumber != null : !this$virtualNumber.equals(other$virtualNumber))
            return false;
        final Object this$companyDialerNumber = this.getCompanyDialerNumber();
        final Object other$companyDialerNumber = other.getCompanyDialerNumber();
        if (this$companyDialerNumber == null ? other$companyDialerNumber != null : !this$companyDialerNumber.equals(other$companyDialerNumber))
            return false;
        final Object this$dialerCallerId = this.getDialerCallerId();
        final Object other$dialerCallerId = other.getDialerCallerId();
        if (this$dialerCallerId == null ? other$dialerCallerId != null : !this$dialerCallerId.equals(other$dialerCallerId))
            return false;
        final Object this$newLeadSms = this.getNewLeadSms();
        final Object other$newLeadSms = other.getNewLeadSms();
        if (this$newLeadSms == null ? other$newLeadSms != null : !this$newLeadSms.equals(other$newLeadSms))
            return false;
        final Object this$siteUrl = this.getSiteUrl();
        final Object other$siteUrl = other.getSiteUrl();
        if (this$siteUrl == null ? other$siteUrl != null : !this$siteUrl.equals(other$siteUrl))
            return false;
        final Object this$virtualNumberStatus = this.getVirtualNumberStatus();
        final Object other$virtualNumberStatus = other.getVirtualNumberStatus();
        if (this$virtualNumberStatus == null ? other$virtualNumberStatus != null : !this$virtualNumberStatus.equals(other$virtualNumberStatus))
            return false;
        // List.equals compares element by element in order, so the lists must have the same size
        // and order.
        final Object this$permissions = this.getPermissions();
        final Object other$permissions = other.getPermissions();
        if (this$permissions == null ? other$permissions != null : !this$permissions.equals(other$permissions))
            return false;
        final Object this$userTag = this.getUserTag();
        final Object other$userTag = other.getUserTag();
        if (this$userTag == null ? other$userTag != null : !this$userTag.equals(other$userTag))
            return false;
        final Object this$packageName = this.getPackageName();
        final Object other$packageName = other.getPackageName();
        if (this$packageName == null ? other$packageName != null : !this$packageName.equals(other$packageName))
            return false;
        final Object this$nimAccid = this.getNimAccid();
        final Object other$nimAccid = other.getNimAccid();
        if (this$nimAccid == null ? other$nimAccid != null : !this$nimAccid.equals(other$nimAccid))
            return false;
        final Object this$token = this.getToken();
        final Object other$token = other.getToken();
        if (this$token == null ? other$token != null : !this$token.equals(other$token))
            return false;
        // Gson's JsonArray compares its elements, so two separately parsed arrays with the same
        // content match.
        final Object this$siteList = this.getSiteList();
        final Object other$siteList = other.getSiteList();
        if (this$siteList == null ? other$siteList != null : !this$siteList.equals(other$siteList))
            return false;
        // Reached only when every compared field matches. The account flags declared from leadId
        // to closeTag, including uiCookieValue, are not checked, so two users that differ only
        // there are equal.
        return true;
    }

    /**
     * Mixes exactly the fields that equals compares, in the same order and also through the
     * getters. Objects that are equal therefore always get the same hash.
     */
    @Override
    public int hashCode() {
        // Each step multiplies the running result by 59 and adds the next field's part. int
        // overflow wraps silently, which is fine for a hash and can give a negative result.
        final int PRIME = 59;
        int result = 1;
        final long $userId = this.getUserId();
        // Folds the long into an int by XOR-ing its high 32 bits into its low ones before the cast
        // keeps the low 32. For example, userId 0x1_0000_0002 shifts to 1, XORs to 0x1_0000_0003,
        // and casts to 3.
        result = result * PRIME + (int) ($userId >>> 32 ^ $userId);
        result = result * PRIME + this.getRole();
        // A boolean adds 79 when true and 97 when false. A false flag therefore still changes the
        // hash, unlike adding 0.
        result = result * PRIME + (this.isAdmin() ? 79 : 97);
        result = result * PRIME + (this.isPhonePrivate() ? 79 : 97);
        result = result * PRIME + (this.isGmail() ? 79 : 97);
        result = result * PRIME + (this.isGoogleCalendar() ? 79 : 97);
        result = result * PRIME + (this.isGoogleContact() ? 79 : 97);
        result = result * PRIME + (this.isGoogle() ? 79 : 97);
        result = result * PRIME + (this.isOutlookCalendar() ? 79 : 97);
        result = result * PRIME + (this.isSendLead() ? 79 : 97);
        result = result * PRIME + this.getDefaultPhoneFlag();
        result = result * PRIME + (this.isVirtualNumberEnableMms() ? 79 : 97);
        result = result * PRIME + (this.isCompanyNumberEnableMms() ? 79 : 97);
        result = result * PRIME + (this.isIfUseNexmo() ? 79 : 97);
        result = result * PRIME + (this.isIfSendWelcome() ? 79 : 97);
        result = result * PRIME + (this.isCallRecordOpen() ? 79 : 97);
        result = result * PRIME + (this.isHasTransaction() ? 79 : 97);
        result = result * PRIME + this.getTransactionCount();
        result = result * PRIME + this.getStatus();
        result = result * PRIME + (this.isHasSite() ? 79 : 97);
        final long $teamId = this.getTeamId();
        result = result * PRIME + (int) ($teamId >>> 32 ^ $teamId);
        result = result * PRIME + (this.isInWhiteList() ? 79 : 97);
        result = result * PRIME + (this.isInDroneWhiteList() ? 79 : 97);
        result = result * PRIME + (this.isAutoWelcomeSMSEnabled() ? 79 : 97);
        result = result * PRIME + (this.isUseDialer() ? 79 : 97);
        result = result * PRIME + (this.isSpecialTeam() ? 79 : 97);
        result = result * PRIME + (this.isShowReport() ? 79 : 97);
        result = result * PRIME + this.getTeamRole();
        result = result * PRIME + this.getTeamType();
        result = result * PRIME + this.getTeamState();
        result = result * PRIME + this.getHasVirtualNumber();
        final Object $account = this.getAccount();
        // A null reference adds 43. Otherwise the value's own hashCode is used, which matches the
        // null-aware test in equals.
        result = result * PRIME + ($account == null ? 43 : $account.hashCode());
        final Object $firstName = this.getFirstName();
        result = result * PRIME + ($firstName == null ? 43 : $firstName.hashCode());
        final Object $lastName = this.getLastName();
        result = result * PRIME + ($lastName == null ? 43 : $lastName.hashCode());
        // Hashes the derived full name, as equals compares it. A null or empty fullName with the
        // same first and last names gives the same part.
        final Object $fullName = this.getFullName();
        result = result * PRIME + ($fullName == null ? 43 : $fullName.hashCode());
        final Object $phoneNumber = this.getPhoneNumber();
        result = result * PRIME + ($phoneNumber == null ? 43 : $phoneNumber.hashCode());
        final Object $headUrl = this.getHeadUrl();
        result = result * PRIME + ($headUrl == null ? 43 : $headUrl.hashCode());
        final Object $roleName = this.getRoleName();
        result = result * PRIME + ($roleName == null ? 43 : $roleName.hashCode());
        final Object $chimeEmail = this.getChimeEmail();
        result = result * PRIME + ($chimeEmail == null ? 43 : $chimeEmail.hashCode());
        final Object $exchange = this.getExchange();
        result = result * PRIME + ($exchange == null ? 43 : $exchange.hashCode());
        final Object $gmailAccount = this.getGmailAccount();
        result = result * PRIME + ($gmailAccount == null ? 43 : $gmailAccount.hashCode());
        final Object $protocal = this.getProtocal();
        result = result * PRIME + ($protocal == null ? 43 : $protocal.hashCode());
        final Object $virtualNumber = this.getVirtualNumber();
        result = result * PRIME + ($virtualNumber == null ? 43 : $virtualNumber.hashCode());
        final Object $companyDialerNumber = this.getCompanyDialerNumber();
        result = result * PRIME + ($companyDialerNumber == null ? 43 : $companyDialerNumber.hashCode());
        final Object $dialerCallerId = this.getDialerCallerId();
        result = result * PRIME + ($dialerCallerId == null ? 43 : $dialerCallerId.hashCode());
        final Object $newLeadSms = this.getNewLeadSms();
        result = result * PRIME + ($newLeadSms == null ? 43 : $newLeadSms.hashCode());
        final Object $siteUrl = this.getSiteUrl();
        result = result * PRIME + ($siteUrl == null ? 43 : $siteUrl.hashCode());
        final Object $virtualNumberStatus = this.getVirtualNumberStatus();
        result = result * PRIME + ($virtualNumberStatus == null ? 43 : $virtualNumberStatus.hashCode());
        final Object $permissions = this.getPermissions();
        // List.hashCode depends on element order, in line with the order-sensitive List.equals
        // above.
        result = result * PRIME + ($permissions == null ? 43 : $permissions.hashCode());
        final Object $userTag = this.getUserTag();
        result = result * PRIME + ($userTag == null ? 43 : $userTag.hashCode());
        final Object $packageName = this.getPackageName();
        result = result * PRIME + ($packageName == null ? 43 : $packageName.hashCode());
        final Object $nimAccid = this.getNimAccid();
        result = result * PRIME + ($nimAccid == null ? 43 : $nimAccid.hashCode());
        final Object $token = this.getToken();
        result = result * PRIME + ($token == null ? 43 : $token.hashCode());
        final Object $siteList = this.getSiteList();
        result = result * PRIME + ($siteList == null ? 43 : $siteList.hashCode());
        // The value may be negative after overflow. Callers that bucket by it must not assume it
        // is positive.
        return result;
    }

    /**
     * Builds the text by concatenation, so null fields print as "null", and permissions and
     * siteList print through their own toString. Besides the token, the account flags declared
     * from leadId onward do not appear either.
     */
    @Override
    public String toString() {
        // Several labels differ from the field and JSON names. exchange prints as exchangeEmail,
        // protocal as imapStmpEmail, virtualNumber as virtualNum and callRecordFlag as
        // isCallRecordOpen, so search logs by these labels. fullName shows the derived value. The
        // session token is left out, so no log holds it.
        return "UserInfo(userId=" + this.getUserId() + ", account=" + this.getAccount() + ", firstName=" + this.getFirstName() + ", lastName=" + this.getLastName() + ", fullName=" + this.getFullName() + ", phoneNumber=" + this.getPhoneNumber() + ", headUrl=" + this.getHeadUrl() + ", role=" + this.getRole() + ", roleName=" + this.getRoleName() + ", isAdmin=" + this.isAdmin() + ", chimeEmail=" + this.getChimeEmail() + ", exchangeEmail=" + this.getExchange() + ", gmailAccount=" + this.getGmailAccount() + ", imapStmpEmail=" + this.getProtocal() + ", isPhonePrivate=" + this.isPhonePrivate() + ", gmail=" + this.isGmail() + ", googleCalendar=" + this.isGoogleCalendar() + ", googleContact=" + this.isGoogleContact() + ", google=" + this.isGoogle() + ", outlookCalendar=" + this.isOutlookCalendar() + ", sendLead=" + this.isSendLead() + ", defaultPhoneFlag=" + this.getDefaultPhoneFlag() + ", virtualNum=" + this.getVirtualNumber() + ", virtualNumberEnableMms=" + this.isVirtualNumberEnableMms() + ", companyDialerNumber=" + this.getCompanyDialerNumber() + ", companyNumberEnableMms=" + this.isCompanyNumberEnableMms() + ", dialerCallerId=" + this.getDialerCallerId() + ", ifUseNexmo=" + this.isIfUseNexmo() + ", ifSendWelcome=" + this.isIfSendWelcome() + ", isCallRecordOpen=" + this.isCallRecordOpen() + ", newLeadSms=" + this.getNewLeadSms() + ", hasTransaction=" + this.isHasTransaction() + ", transactionCount=" + this.getTransactionCount() + ", status=" + this.getStatus() + ", hasSite=" + this.isHasSite() + ", teamId=" + this.getTeamId() + ", siteUrl=" + this.getSiteUrl() + ", isInWhiteList=" + this.isInWhiteList() + ", isInDroneWhiteList=" + this.isInDroneWhiteList() + ", autoWelcomeSMSEnabled=" + this.isAutoWelcomeSMSEnabled() + ", virtualNumberStatus=" + this.getVirtualNumberStatus() + ", useDialer=" + this.isUseDialer() + ", isSpecialTeam=" + this.isSpecialTeam() + ", showReport=" + this.isShowReport() + ", permissions=" + this.getPermissions() + ", userTag=" + this.getUserTag() + ", packageName=" + this.getPackageName() + ", teamRole=" + this.getTeamRole() + ", teamType=" + this.getTeamType() + ", teamState=" + this.getTeamState() + ", nimAccid=" + this.getNimAccid() + ", siteList=" + this.getSiteList() + ", hasVirtualNumber=" + this.getHasVirtualNumber() + ")";
    }
}
