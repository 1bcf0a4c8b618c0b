/*
 * Holds app settings and per-user flags, counters, account strings and a cached list of
 * outgoing-call records in one SharedPreferences file named "setting", reached through a lazily
 * built singleton. Nearly every getter and setter builds its key from the current user's id,
 * fetched from ModuleProvider's user repository at call time, so the same method reads a different
 * entry once the current user changes. A few keys are global, and the userId-taking setters write
 * for an explicit id instead. Setters go through one shared Editor and commit synchronously. The
 * outgoing-call cache is a Base64 string of a Java-serialized list, read and rewritten under the
 * instance lock.
 */
package com.meltavex.estate.android.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.team.TenantInstanceEnum;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.more.model.DefaultPhoneEnum;
import com.meltavex.estate.android.more.model.WebsiteInfo;
import com.meltavex.estate.android.people.lead.timeline.detail.logcall.LogOutgoingCallModel;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A getter and its setter share nothing but the key string, so if one side's literal changes, the
 * getter silently falls back to its default. Most keys are the user id followed directly by the
 * suffix, with no separator: id 42 and "show_report" give "42show_report".
 */
public class SettingManager {

    /**
     * Private, so the only instance comes from SingletonCreator. The field initializers below run
     * before this empty body, so context, preferences and editor are all set by the time
     * getInstance returns.
     */
    @SuppressLint("CheckResult")
    private SettingManager() {

    }

    /**
     * Application context, captured once when the singleton is built. It also resolves the
     * resource-string keys used for the H5 source URI, web cookies and login-info time.
     */
    private Context context = EstateApplication.getContext();

    /**
     * Every method reads and writes this one file, opened with the MODE_MULTI_PROCESS flag.
     * Clearing it through clearAll wipes every user's entries together.
     */
    private SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_MULTI_PROCESS);
    /**
     * One Editor shared by every setter. Each put is followed by commit(), which writes on the
     * calling thread before returning; its boolean success result is ignored everywhere in this
     * class.
     */
    private SharedPreferences.Editor editor = preferences.edit();

    /**
     * Holder idiom: the JVM initializes this nested class, and so constructs the instance, on the
     * first getInstance call. Class initialization guarantees a single construction even when
     * threads race on that first call.
     */
    private static class SingletonCreator {
        @SuppressLint("StaticFieldLeak")
        private static final SettingManager instance = new SettingManager();
    }

    public static SettingManager getInstance() {
        return SingletonCreator.instance;
    }

    /**
     * Unlike the inline prefixes elsewhere, this one appends an underscore, so id 42 gives "42_".
     * Only the opportunity-settings methods use it, giving keys such as
     * "42_opportunity_settings_count".
     */
    private String getUserKeyPrefix() {
        return ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "_";
    }

    /**
     * Reads exchange_authorization for the current user; false until setExchangeAuthorized stores
     * true.
     */
    public boolean isExchangeAuthorized() {
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "exchange_authorization", false);
    }

    /**
     * Defaults to true, unlike the other show_* flags here, which default to false; setShowReport
     * writes the same key.
     */
    public boolean isShowReport() {
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "show_report", true);
    }

    public void setExchangeAuthorized(boolean exchangeAuthorized) {
        // The key is built from the user id at call time, so a change of current user between a
        // read and this write targets a different entry.
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "exchange_authorization", exchangeAuthorized).commit();
    }

    public void setSenderId(String id) {
        // The id is written to the log before it is stored; getSenderId reads it back, defaulting
        // to "".
        Log.i("SettingManger", "setSenderId: " + id);
        editor.putString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "sender_id", id).commit();
    }

    public boolean isFreeTrialUv() {
        // Global key with no user prefix, so every user on the device shares it. setFreeTrialUv
        // writes the same "is_free_trail_uv" spelling.
        return preferences.getBoolean("is_free_trail_uv", false);
    }

    public boolean isShowSellerAlert() {
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "show_seller_alert", false);
    }

    public void setFreeTrialUv(boolean uv) {
        editor.putBoolean("is_free_trail_uv", uv).commit();
    }

    public void setSharingNote(boolean sharingNotePush) {
        // Stored under sharing_note_push; isSharingNote reads it with a default of true.
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "sharing_note_push", sharingNotePush).commit();
    }

    public String getGmailAccount() {
        // Returns the address setGmailAddress stored under gmail_address, or "" if none is stored.
        return preferences.getString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "gmail_address", "");
    }

    public boolean isShowShareCostLender() {
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "show_share_cost_lender", false);
    }

    public void setGmailAddress(String gmailAddress) {
        editor.putString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "gmail_address", gmailAddress).commit();
    }

    public void setShowAutoAlert(boolean showAutoAlert) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "show_auto_alert", showAutoAlert).commit();
    }

    public boolean isGmailAuthorized() {
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "gmail_authorization", false);
    }

    public boolean isShowingRequestReminder() {
        // Push-style switches like this one default to true, so they read as on until a setter
        // stores false.
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "showing_request_reminder_push", true);
    }

    public void setGmailAuthorized(boolean gmailAuthorized) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "gmail_authorization", gmailAuthorized).commit();
    }

    public void setShowBuyerAlert(boolean showBuyerAlert) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "show_buyer_alert", showBuyerAlert).commit();
    }

    public boolean isGoogleCalendarAuthorized() {
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "google_calendar_authorization", false);
    }

    /**
     * Never returns null: with nothing stored, or stored text that is not a JSON array, the empty
     * list made here is returned.
     */
    public ArrayList<WebsiteInfo> getSiteUrlList() {
        ArrayList<WebsiteInfo> sites = new ArrayList<>();
        String json = preferences.getString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "site_url_array", "");
        // isEmpty keeps the "" default away from the parser. The string is parsed twice, once for
        // the instanceof check and again for the cast on the next line.
        if (!TextUtils.isEmpty(json) && JsonParser.parse(json) instanceof JsonArray) {
            JsonArray siteArray = (JsonArray) JsonParser.parse(json);
            // WebsiteInfo.parseList builds the result from the array; the JSON text is the one
            // setSiteUrlArray stored under site_url_array.
            sites = WebsiteInfo.parseList(siteArray);
        }
        return sites;
    }

    public void setGoogleAuthorized(boolean googleAuthorized) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "google_authorization", googleAuthorized).commit();
    }

    public void setShowFreeLender(boolean showFreeLender) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "show_free_lender", showFreeLender).commit();
    }

    public String getH5SourceUri() {
        // The key is a string resource rather than a literal and carries no user prefix, so the
        // value is global. setH5SourceUri and resetH5SourceUri write it.
        return preferences.getString(context.getString(R.string.h5_source_uri), "");
    }

    public boolean isTaskReminder() {
        // Default true; setTaskReminder writes task_reminder_push.
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "task_reminder_push", true);
    }

    public void setGoogleCalendarAuthorized(boolean googleCalendarAuthorized) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "google_calendar_authorization", googleCalendarAuthorized).commit();
    }

    public void setShowLeadScore(boolean showLeadScore) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "show_lead_score", showLeadScore).commit();
    }

    public boolean hasNotificationBubble() {
        // Default false; setHasNotificationBubble writes the same key.
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "has_notification_bubble", false);
    }

    /**
     * The value is "" when setTenantInstance has not stored anything under the current user's id.
     */
    public String getTenantInstance() {
        String instance = preferences.getString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "tenant_instance_string", "");
        // The current user id is looked up a second time just for this log line, alongside the
        // value read.
        Log.i("SettingManager", "getTenantInstance userId:" + ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + ", tenant instance: " + instance);
        return instance;
    }

    public void setGoogleContactAuthorized(boolean googleContactAuthorized) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "google_contact_authorization", googleContactAuthorized).commit();
    }

    public void setShowMarketReport(boolean showMarketReport) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "show_market_report", showMarketReport).commit();
    }

    public boolean hasSite() {
        // Default false; setHasSite writes has_site.
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "has_site", false);
    }

    public long getUploadLogUpdateTime() {
        // Returns 0 when setUploadLogUpdateTime has never stored a value for this user.
        return preferences.getLong(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "upload_log_updatetime", 0l);
    }

    public void setHasNotificationBubble(boolean hasNotificationBubble) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "has_notification_bubble", hasNotificationBubble).commit();
    }

    public void setShowOpportunities(boolean showOpportunities) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "show_opportunities", showOpportunities).commit();
    }

    public String getImapSmtpAccount() {
        return preferences.getString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "imap_smtp_address", "");
    }

    public long getUserCreateTime() {
        // Written by setUserCreateTime for an explicit userId but read here for the current user,
        // so it returns 0 until the current user matches an id that was stored.
        return preferences.getLong(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "user_create_time", 0l);
    }

    public void setHasSite(boolean hasSite) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "has_site", hasSite).commit();
    }

    public void setShowReport(boolean showReport) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "show_report", showReport).commit();
    }

    public boolean isImapSmtpAuthorized() {
        // Default false; setImapSmtpAuthorized writes imap_smtp_authorization, and
        // setImapSmtpAddress stores the address getImapSmtpAccount reads.
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "imap_smtp_authorization", false);
    }

    public boolean isUserDialer() {
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "user_dialer", false);
    }

    public void setHasTransaction(boolean hasTransaction) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "has_transaction", hasTransaction).commit();
    }

    public void setShowSellerAlert(boolean showSellerAlert) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "show_seller_alert", showSellerAlert).commit();
    }

    public boolean isImportLeadEnabled() {
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "import_lead_enable", false);
    }

    public String getVirtualNumberString() {
        // Returns "" when no virtual number is stored; hasCompanyContact treats that as absent.
        return preferences.getString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "virtual_number_string", "");
    }

    public void setHasVirtualNumber(boolean hasVirtualNumber) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "has_virtual_number", hasVirtualNumber).commit();
    }

    public void setShowShareCostLender(boolean showShareCostLender) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "show_share_cost_lender", showShareCostLender).commit();
    }

    public String getVirtualNumberStatus() {
        return preferences.getString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "virtual_number_status", "");
    }

    public void setImapSmtpAddress(String imapSmtpAddress) {
        editor.putString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "imap_smtp_address", imapSmtpAddress).commit();
    }

    public void setShowingRequestReminder(boolean showingRequestReminderPush) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "showing_request_reminder_push", showingRequestReminderPush).commit();
    }

    public boolean isUserAdmin() {
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "user_is_admin", false);
    }

    public boolean isMoreWebsiteEnabled() {
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "more_website_enable", false);
    }

    public void setImapSmtpAuthorized(boolean imapSmtpAuthorized) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "imap_smtp_authorization", imapSmtpAuthorized).commit();
    }

    public void setSiteUrl(String siteUrl) {
        editor.putString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "site_url", siteUrl).commit();
    }

    public boolean isInDroneWhitelist() {
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "is_inDroneWhitelist", false);
    }

    public boolean hasCompanyContact() {
        // True if either a virtual number or a company number is stored for the current user; the
        // company number is read only when the virtual number string is empty. Example: virtual ""
        // and company "123" give true, while both "" give false.
        if (!TextUtils.isEmpty(getVirtualNumberString()))
            return true;
        else
            return !TextUtils.isEmpty(getCompanyNumber());
    }

    public void setImportLeadEnabled(boolean importLeadEnabled) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "import_lead_enable", importLeadEnabled).commit();

    }

    public void setSiteUrlArray(String siteUrlArray) {
        editor.putString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "site_url_array", siteUrlArray).commit();
    }

    public boolean isUserLender() {
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "user_is_lender", false);
    }

    public boolean isAlertSubscribed() {
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "alert_subscribed", false);
    }

    public void setUserAdmin(boolean isAdmin) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "user_is_admin", isAdmin).commit();
    }

    public void setShowSmartSuggestion(boolean showSmartSuggestion) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "show_smart_suggestion", showSmartSuggestion).commit();
    }

    public boolean hasShownDialog(String key) {
        // The key is the caller's key plus "has_show_dialog", with no user prefix, so it is per
        // user only if the caller puts a user id into the key.
        return preferences.getBoolean(key + "has_show_dialog", false);
    }

    /**
     * Case-insensitive match of the stored tenant instance against the names of SINGLE_INSTANCE,
     * FREE_TRAIL_INSTANCE and LITE_INSTANCE. An empty or unmatched value leaves the result false.
     */
    public boolean isSingleUserTeam() {
        boolean b = false;
        // getTenantInstance logs as well, so one call here writes two log lines.
        String instance = getTenantInstance();
        if (TenantInstanceEnum.SINGLE_INSTANCE.getName().equalsIgnoreCase(instance) || TenantInstanceEnum.FREE_TRAIL_INSTANCE.getName().equalsIgnoreCase(instance) ||
                TenantInstanceEnum.LITE_INSTANCE.getName().equalsIgnoreCase(instance)) {
            b = true;
        }
        Log.i("SettingManager", "isSingleUserTeam: " + b);
        return b;
    }

    public void setInDroneWhitelist(boolean droneWhitelist) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "is_inDroneWhitelist", droneWhitelist).commit();
    }

    public void setTaskReminder(boolean taskReminderPush) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "task_reminder_push", taskReminderPush).commit();
    }

    public boolean isLeadAndPhoneImport() {
        // Default true; setLeadAndPhoneImport writes lead_phone_contact_import_push.
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "lead_phone_contact_import_push", true);
    }

    public void clearAll() {
        // Removes every entry in the file at once: all users' values, the global keys and the
        // outgoing-call cache.
        editor.clear().commit();
    }

    public void setUserLender(boolean isLender) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "user_is_lender", isLender).commit();
    }

    /**
     * Writes for the given userId rather than the current user, so a value can be stored before
     * that user is current. getTenantInstance sees it only once getCurrentUser returns that same
     * id.
     */
    public void setTenantInstance(long userId, String tenantInstance) {
        Log.i("SettingManager", "setTenantInstance userId:" + userId + ", tenant instance: " + tenantInstance);
        editor.putString(userId + "tenant_instance_string", tenantInstance).commit();
    }

    public boolean isLeadExport() {
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "lead_export_push", true);
    }

    public void putFlag(String key, boolean value) {
        // Raw key with no user prefix; getFlag reads the same key back. A caller wanting a
        // per-user value must build the id into the key.
        editor.putBoolean(key, value).commit();
    }

    public void setShownDialog(String key, boolean hasShow) {
        // Pairs with hasShownDialog: same key + "has_show_dialog" form, with no user prefix.
        editor.putBoolean(key + "has_show_dialog", hasShow).commit();
    }

    public void setTransactionCount(int count) {
        editor.putInt(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "transaction_count", count).commit();
    }

    public boolean isLeadRoutingReassign() {
        // Default true; setLeadRoutingReassign writes new_lead_reassign_alert_push.
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "new_lead_reassign_alert_push", true);
    }

    public void setWebCookies(long userId, String cookies) {
        // Null is stored as "", so getWebCookies returns "" whether cookies were cleared or never
        // set.
        if (cookies == null) {
            cookies = "";
        }
        // The key is userId followed by the web_cookies resource string. getWebCookies reads it
        // for the current user, so it only sees this value when that id is current.
        editor.putString(userId + context.getString(R.string.web_cookies), cookies).commit();
    }

    public void setUserSpecialTeam(boolean isSpecialTeam) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "user_is_specialTeam", isSpecialTeam).commit();
    }

    public void setUploadLogUpdateTime(long uploadLogUpdateTime) {
        editor.putLong(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "upload_log_updatetime", uploadLogUpdateTime).commit();
    }

    public boolean isManuallyReassign() {
        // Default true; setManuallyReassign writes manually_reassign_push.
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "manually_reassign_push", true);
    }

    public void setH5SourceUri(String args) {
        // Passing null to Editor.putString removes the key, which is how resetH5SourceUri clears
        // this entry.
        editor.putString(context.getString(R.string.h5_source_uri), args).commit();
    }

    public void setInWhitelist(boolean inWhitelist) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "is_inwhitelist", inWhitelist).commit();
    }

    public void setUserDialer(boolean isUserDialer) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "user_dialer", isUserDialer).commit();
    }

    public long getNumberLeadId() {
        // Returns 0 when setNumberLeadId has stored nothing for the current user.
        return preferences.getLong(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "number_leadid", 0);
    }

    public void setActivitiesEnabled(boolean activitiesEnabled) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "activities_enable", activitiesEnabled).commit();
    }

    public void setLeadAndPhoneImport(boolean isPush) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "lead_phone_contact_import_push", isPush).commit();
    }

    public void setUserCreateTime(long userId, long userCreateTime) {
        // Stored for the explicit userId; getUserCreateTime reads the current user's entry.
        editor.putLong(userId + "user_create_time", userCreateTime).commit();
    }

    public boolean isMissedCall() {
        // Default true; setMissedCall writes miss_call_push.
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "miss_call_push", true);
    }

    public void setAlertSubscribed(boolean alertSubscribed) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "alert_subscribed", alertSubscribed).commit();
    }

    public void setLeadExport(boolean isPush) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "lead_export_push", isPush).commit();
    }

    public void setVirtualNumState(boolean isOn) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "virtual_num_state", isOn).commit();
    }

    public boolean isNewAppointment() {
        // Default true; setNewAppointment writes new_appointment_push.
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "new_appointment_push", true);
    }

    public void setAllNotification(boolean allNotification) {
        // Global, not per user; isAllNotification reads it with a default of true.
        editor.putBoolean("all_notification", allNotification).commit();
    }

    public void setLeadRoutingReassign(boolean isPush) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "new_lead_reassign_alert_push", isPush).commit();
    }

    public void setVirtualNumberString(String vititualNumberString) {
        editor.putString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "virtual_number_string", vititualNumberString).commit();
    }

    public boolean isNewEmail() {
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "new_email_push", true);
    }

    public void setAppointmentReminder(boolean isPush) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "appt_reminder_push", isPush).commit();
    }

    public void setLoginInfoTime(long userId, long loginInfoTime) {
        // Keyed by userId followed by the logininfo_gettime resource string, not by the current
        // user.
        editor.putLong(userId + context.getString(R.string.logininfo_gettime), loginInfoTime).commit();
    }

    public void setVirtualNumberEnableMms(boolean enableMms) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "virtual_number_enable_mms", enableMms).commit();
    }

    public boolean isNewLeadAlert() {
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "new_lead_alert_push", true);
    }

    public void setAutoWelcomeMsg(boolean isOn) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "auto_welcome_msg", isOn).commit();
    }

    public void setManuallyReassign(boolean isPush) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "manually_reassign_push", isPush).commit();
    }

    public void setVirtualNumberHostedStatus(String hostedStatus) {
        editor.putString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "virtual_number_hosted_status", hostedStatus).commit();
    }

    public boolean isNewMsg() {
        // Default true; setNewMsg writes new_msg_push.
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "new_msg_push", true);
    }

    public void setAutoWelcomeSms(boolean isOn) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "auto_welcome_sms", isOn).commit();
    }

    public void setNumberLeadId(long lead_id) {
        editor.putLong(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "number_leadid", lead_id).commit();
    }

    public void setVirtualNumberStatus(String status) {
        editor.putString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "virtual_number_status", status).commit();
    }

    public void resetH5SourceUri() {
        // Routes through setH5SourceUri with null, which removes the key, so getH5SourceUri then
        // falls back to "".
        setH5SourceUri(null);
    }

    public boolean isNewPartialLeadAlert() {
        // Default true; setNewPartialLeadAlert writes new_partial_lead.
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "new_partial_lead", true);
    }

    public void setCallListAvailable(boolean callListAvailable) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "call_list_is_available", callListAvailable).commit();
    }

    public void setMissedCall(boolean isPush) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "miss_call_push", isPush).commit();
    }

    public void setMoreWebsiteEnabled(boolean moreWebsiteEnabled) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "more_website_enable", moreWebsiteEnabled).commit();
    }

    public String getSiteUrl() {
        return preferences.getString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "site_url", "");
    }

    public boolean isNewTask() {
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "new_task_push", true);
    }

    public void setCallLogId(long call_log_id) {
        // Global key: one call log id for the device whoever is signed in; getCallLogId reads it
        // with a default of 0.
        editor.putLong("call_log_ID", call_log_id).commit();
    }

    public void setNewAppointment(boolean isPush) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "new_appointment_push", isPush).commit();
    }

    public boolean isActivitiesEnabled() {
        // Default false; setActivitiesEnabled writes activities_enable.
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "activities_enable", false);
    }

    public int getNewLeadUnreadCount() {
        // Returns 0 when unset; setNewLeadUnreadCount writes newlead_unread_count.
        return preferences.getInt(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "newlead_unread_count", 0);
    }

    public void setCallRecordState(boolean isOpen) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "call_record_state", isOpen).commit();
    }

    public void setNewEmail(boolean isPush) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "new_email_push", isPush).commit();
    }

    public boolean isAllNotification() {
        // Defaults to true and is global, unlike the per-user push switches, which all carry the
        // user id.
        return preferences.getBoolean("all_notification", true);
    }

    /**
     * The flag selects a separate slot per category: id 42 and flag "chat" read
     * "42notification_before_max_id_chat". getNotificationBeforeMaxIdValue uses the unsuffixed
     * key, a different entry.
     */
    public long getNotificationBeforeMaxId(String flag) {
        return preferences.getLong(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "notification_before_max_id_" + flag, 0);
    }

    public void setCellPhoneNumber(String cellPhoneNumber) {
        // The number is written to the log before it is stored.
        Log.i("SettingManger", "setCellPhoneNumber: " + cellPhoneNumber);
        editor.putString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "cell_phone_number", cellPhoneNumber).commit();
    }

    public void setNewLeadAlert(boolean isPush) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "new_lead_alert_push", isPush).commit();
    }

    public boolean isAppointmentReminder() {
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "appt_reminder_push", true);
    }

    public boolean isNotificationHasMore(String flag) {
        // Defaults to true until setNotificationHasMore(flag, false) stores false for this flag
        // and user.
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "notification_has_more_" + flag, true);
    }

    public void setChatUnreadCount(int unreadCount) {
        editor.putInt(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "chat_unread_count", unreadCount).commit();
    }

    public void setNewMsg(boolean isPush) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "new_msg_push", isPush).commit();
    }

    public boolean isAutoWelcomeEnabled() {
        // Reads auto_welcome_sms, the key setAutoWelcomeSms writes; default false.
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "auto_welcome_sms", false);
    }

    public long getNotificationMaxId(String flag) {
        // Same per-flag scheme as getNotificationBeforeMaxId, under notification_max_id_ plus the
        // flag; 0 when unset.
        return preferences.getLong(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "notification_max_id_" + flag, 0);
    }

    public void setChimeMail(String chimeMail) {
        editor.putString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "chime_mail", chimeMail).commit();
    }

    public void setNewPartialLeadAlert(boolean isShow) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "new_partial_lead", isShow).commit();
    }

    public boolean getFlag(String key, boolean defaultValue) {
        // Raw key read, paired with putFlag; the caller chooses the default returned when the key
        // is absent.
        return preferences.getBoolean(key, defaultValue);
    }

    public long getNotificationBeforeMaxIdValue() {
        // Unsuffixed counterpart of getNotificationBeforeMaxId(flag), stored under
        // notification_before_max_id; 0 when unset.
        return preferences.getLong(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "notification_before_max_id", 0);
    }

    public void setNumberClientUpdateTime(long numberClientUpdateTime) {
        editor.putLong(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "number_client_updatetime", numberClientUpdateTime).commit();
    }

    public void setNewTask(boolean isPush) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "new_task_push", isPush).commit();
    }

    public boolean isCallListAvailable() {
        // Default false; setCallListAvailable writes call_list_is_available.
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "call_list_is_available", false);
    }

    public boolean hasMoreNotifications() {
        // Unsuffixed counterpart of isNotificationHasMore(flag); default true.
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "notification_has_more", true);
    }

    public void setCommuUnreadCount(int unreadCount) {
        editor.putInt(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "commu_unread_count", unreadCount).commit();
    }

    public void setNewLeadUnreadCount(int unreadCount) {
        editor.putInt(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "newlead_unread_count", unreadCount).commit();
    }

    public long getCallLogId() {
        // Global and unprefixed, matching setCallLogId; 0 when nothing has been stored.
        return preferences.getLong("call_log_ID", 0);
    }

    public long getNotificationMaxIdValue() {
        // Unsuffixed counterpart of getNotificationMaxId(flag); 0 when unset.
        return preferences.getLong(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "notification_max_id", 0);
    }

    public void setCompanyNumber(String companyContactNumber) {
        // Null becomes "", so getCompanyNumber and hasCompanyContact see an empty string rather
        // than a missing entry.
        if (companyContactNumber == null) {
            companyContactNumber = "";
        }
        editor.putString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "company_number_string", companyContactNumber).commit();
    }

    public void setNotificationBeforeMaxId(String flag, long notificationBeforeMaxId) {
        editor.putLong(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "notification_before_max_id_" + flag, notificationBeforeMaxId).commit();
    }

    public boolean isCallRecordEnabled() {
        // Reads call_record_state, the key setCallRecordState writes; default false.
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "call_record_state", false);
    }

    public boolean isOpenHouseEnabled() {
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "open_house_enable", false);
    }

    /**
     * Same null-to-"" rule as setCompanyNumber, but for an explicit userId rather than the current
     * user.
     */
    public void setCompanyNumberForUser(long userId, String companyContactNumber) {
        if (companyContactNumber == null) {
            companyContactNumber = "";
        }
        editor.putString(userId + "company_number_string", companyContactNumber).commit();
    }

    public void setNotificationHasMore(String flag, boolean notificationHasMore) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "notification_has_more_" + flag, notificationHasMore).commit();
    }

    public int getChatUnreadCount() {
        return preferences.getInt(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "chat_unread_count", 0);
    }

    /**
     * Uses the underscore prefix from getUserKeyPrefix; 0 when unset. It is stored independently
     * of the indexed group, item and push-flag entries below.
     */
    public int getOpportunitySettingsCount() {
        return preferences.getInt(getUserKeyPrefix() + "opportunity_settings_count", 0);
    }

    public void setCompanyNumberEnableMms(boolean isEnableMms) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "company_number_enable_mms", isEnableMms).commit();
    }

    /**
     * The parameter is named notificationBeforeMaxId, but the value goes under the
     * notification_max_id_ key that getNotificationMaxId(flag) reads.
     */
    public void setNotificationMaxId(String flag, long notificationBeforeMaxId) {
        editor.putLong(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "notification_max_id_" + flag, notificationBeforeMaxId).commit();
    }

    public String getChimeMail() {
        return preferences.getString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "chime_mail", "");
    }

    public String getOpportunityGroupName(int groupIndex) {
        // Indexed key: id 42 and index 3 read "42_opportunity_setting_groupname_3"; "" when
        // absent.
        return preferences.getString(getUserKeyPrefix() + "opportunity_setting_groupname_" + groupIndex, "");
    }

    public void setCompanyNumberHostedStatus(String hostedStatus) {
        editor.putString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "company_number_hosted_status", hostedStatus).commit();
    }

    /**
     * Unsuffixed variant; it does not touch any notification_before_max_id_ flag entry.
     */
    public void setNotificationBeforeMaxId(long notificationBeforeMaxId) {
        editor.putLong(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "notification_before_max_id", notificationBeforeMaxId).commit();
    }

    public long getNumberClientUpdateTime() {
        return preferences.getLong(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "number_client_updatetime", 0);
    }

    public String getOpportunityItemName(int itemIndex) {
        // Same indexed scheme as getOpportunityGroupName, under opportunity_setting_itemname_; ""
        // when absent.
        return preferences.getString(getUserKeyPrefix() + "opportunity_setting_itemname_" + itemIndex, "");
    }

    /**
     * Keyed by the given user id. getTeamOwnerName reads only the current user's entry.
     */
    public void setCreatorFullNameForUser(long userId, String creatorFullName) {
        editor.putString(userId + "creator_full_name", creatorFullName).commit();
    }

    public void setNotificationHasMore(boolean notificationHasMore) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "notification_has_more", notificationHasMore).commit();
    }

    /**
     * Returns 0 when unset; setCommuUnreadCount writes commu_unread_count.
     */
    public int getCommuUnreadCount() {
        return preferences.getInt(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "commu_unread_count", 0);
    }

    public boolean isOpportunityPushFlag(int pushIndex) {
        // Indexed like the other opportunity entries; false when no flag is stored at that index.
        return preferences.getBoolean(getUserKeyPrefix() + "opportunity_setting_pushflag_" + pushIndex, false);
    }

    /** Synchronized: UserRepoImpl.saveDialerInfo looks at the flag and saves a dialer-info answer under this lock. */
    public synchronized void setDefaultPhoneFlag(int defaultPhoneFlag) {
        Log.i("SettingManger", "setDefaultPhoneFlag: " + defaultPhoneFlag);
        editor.putInt(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "default_phone_flag", defaultPhoneFlag).commit();
    }

    public void setNotificationMaxId(long notificationBeforeMaxId) {
        editor.putLong(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "notification_max_id", notificationBeforeMaxId).commit();
    }

    public String getCompanyNumber() {
        // Read by hasCompanyContact as its fallback when no virtual number is stored; "" when
        // absent.
        return preferences.getString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "company_number_string", "");
    }

    public boolean isCompanyNumberHidden() {
        // Goes through userFlag, so the key is the user id plus "company_number_hidden" and the
        // default is false.
        return userFlag("company_number_hidden");
    }

    /**
     * Returns null both when no cache is stored and when decoding or deserialization throws; the
     * exception is printed and swallowed. Synchronized on the instance, the same lock
     * addOutgoingCallLog holds, so a read cannot interleave with its read-modify-write.
     */
    public synchronized List<LogOutgoingCallModel> getOutgoingCallLogCache() {
        // The key has no user prefix, so the cache holds records from whichever user was current
        // when each one was added.
        String str = preferences.getString("log_call_out_cache", null);
        if (str == null) {
            return null;
        }
        List<LogOutgoingCallModel> models = null;
        try {
            // Base64 text is ASCII, so the platform charset used by getBytes() leaves it
            // unchanged. DEFAULT decoding accepts the line breaks that DEFAULT encoding inserts.
            byte[] base64Bytes = Base64.decode(str.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            // Because of type erasure, only the List type is checked at run time. Elements of
            // another type would not fail here, but only later, when read as LogOutgoingCallModel.
            models = (List<LogOutgoingCallModel>) ois.readObject();
            ois.close();
            bais.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return models;
    }

    /**
     * Writes the same userId + "default_phone_flag" key as setUserDefaultPhoneFlag; only the log
     * text differs.
     */
    public void setLocalUserDefaultPhoneFlag(long userId, int defaultPhoneFlag) {
        Log.i("SettingManger", "setDefaultPhoneFlagByLocalUserId: " + defaultPhoneFlag);
        editor.putInt(userId + "default_phone_flag", defaultPhoneFlag).commit();
    }

    public void setOpenHouseEnabled(boolean isOpenHouseEnabled) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "open_house_enable", isOpenHouseEnabled).commit();
    }

    public String getWebCookies() {
        // Reads the current user's entry under the web_cookies resource key, which setWebCookies
        // fills per userId; "" when absent.
        return preferences.getString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + context.getString(R.string.web_cookies), "");
    }

    public boolean isOutlookCalendarAuthorized() {
        // Default false; setOutlookCalendarAuthorized writes outlook_calendar_authorization.
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "outlook_calendar_authorization", false);
    }

    public void setUserDefaultPhoneFlag(long userId, int defaultPhoneFlag) {
        // Explicit-userId write of default_phone_flag. Unlike setDefaultPhoneFlag, it is not
        // synchronized.
        Log.i("SettingManger", "setDefaultPhoneFlag: " + defaultPhoneFlag);
        editor.putInt(userId + "default_phone_flag", defaultPhoneFlag).commit();
    }

    public void setOpportunitySettingsCount(int count) {
        // Uses the underscore prefix, matching getOpportunitySettingsCount.
        editor.putInt(getUserKeyPrefix() + "opportunity_settings_count", count).commit();
    }

    public String getTeamOwnerName() {
        // Reads creator_full_name, which setCreatorFullNameForUser writes per userId; "" when
        // absent.
        return preferences.getString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "creator_full_name", "");
    }

    public boolean isReassignPartialLeadAlert() {
        // Default true; setReassignPartialLeadAlert writes reassign_partial_lead.
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "reassign_partial_lead", true);
    }

    public void setDialerCallerId(String dialerCallerId) {
        editor.putString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "dialer_caller_id", dialerCallerId).commit();
    }

    public void setOpportunityGroupName(int groupIndex, String groupName) {
        editor.putString(getUserKeyPrefix() + "opportunity_setting_groupname_" + groupIndex, groupName).commit();
    }

    public int getDefaultPhoneFlag() {
        // When no flag is stored for the current user, the default is the id of
        // DefaultPhoneEnum.CANCEL_SETUP.
        int defaultPhoneFlag = preferences.getInt(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "default_phone_flag", DefaultPhoneEnum.CANCEL_SETUP.getId());
        // Every read is logged, so frequent callers add a log line each time.
        Log.i("SettingManger", "getDefaultPhoneFlag: " + defaultPhoneFlag);
        return defaultPhoneFlag;
    }

    public boolean isSeatEnabled() {
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "seat_enable", false);
    }

    public void setDialerClickToCallEnabled(boolean isEnable) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "dialer_click_to_call_enabled", isEnable).commit();
    }

    public void setOpportunityItemName(int itemIndex, String itemName) {
        // Indexed key, e.g. "42_opportunity_setting_itemname_3" for id 42 and index 3.
        editor.putString(getUserKeyPrefix() + "opportunity_setting_itemname_" + itemIndex, itemName).commit();
    }

    public String getDialerCallerId() {
        return preferences.getString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "dialer_caller_id", "");
    }

    public boolean isSendLeadSwitch() {
        // Global and unprefixed, default true; setSendLeadSwitch writes it.
        return preferences.getBoolean("send_lead_switch", true);
    }

    public void setDialerAvailableSwitch(boolean isAvailable) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "dialer_available_switch", isAvailable).commit();
    }

    public void setOpportunityPushFlag(int pushIndex, boolean pushFlag) {
        // Indexed key, e.g. "42_opportunity_setting_pushflag_3", read by isOpportunityPushFlag.
        editor.putBoolean(getUserKeyPrefix() + "opportunity_setting_pushflag_" + pushIndex, pushFlag).commit();
    }

    /**
     * Whether the dialer package allows the allow-incoming-calls switch (DialerPackageLevel).
     */
    public void setAvailableSwitchEnabled(boolean isEnable) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "dialer_available_switch_enabled", isEnable).commit();
    }

    public boolean isIncomingSwitchEnabled() {
        // Reads dialer_available_switch_enabled, the key setAvailableSwitchEnabled writes. This is
        // a different entry from dialer_available_switch, which isDialerAvailable reads.
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "dialer_available_switch_enabled", false);
    }

    public boolean isDialerAvailable() {
        // Default false; setDialerAvailableSwitch writes dialer_available_switch.
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "dialer_available_switch", false);
    }

    public String getSenderId() {
        // Returns "" when setSenderId has stored nothing for the current user.
        return preferences.getString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "sender_id", "");
    }

    public void setDialerWorkingHour(boolean isWorkingHour) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "dialer_working_hour", isWorkingHour).commit();
    }

    public void setOpportunities(boolean isPush) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "opportunity_push", isPush).commit();
    }

    public boolean isDialerWorkingHour() {
        // Default false; setDialerWorkingHour writes dialer_working_hour.
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "dialer_working_hour", false);
    }

    public boolean isSharingNote() {
        // Default true; setSharingNote writes sharing_note_push.
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "sharing_note_push", true);
    }

    public void setDialerSmartCallEnabled(boolean isEnable) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "dialer_smart_call_enable", isEnable).commit();
    }

    /**
     * A null model removes the whole cache instead of adding anything. Otherwise the current list
     * is read, the model appended and the full list rewritten, so each call costs one full
     * deserialize and serialize. Example: a cache of 2 records holds 3 after one call.
     */
    public synchronized void addOutgoingCallLog(LogOutgoingCallModel model) {
        if (model == null) {
            // A null value in putString removes the key, so getOutgoingCallLogCache then returns
            // null.
            editor.putString("log_call_out_cache", null).commit();
            return;
        }

        // If the stored cache fails to deserialize, this yields null, and the rewrite below stores
        // a list holding only the new model.
        List<LogOutgoingCallModel> models = getOutgoingCallLogCache();
        if (models == null) {
            models = new ArrayList<>();
        }
        models.add(model);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // Java serialization needs the list and every LogOutgoingCallModel it holds to be
            // Serializable. Otherwise writeObject throws before the commit, the exception is
            // printed, and the stored cache stays as it was.
            oos.writeObject(models);
            byte[] objBytes = baos.toByteArray();
            // DEFAULT encoding adds line breaks; getOutgoingCallLogCache decodes with the same
            // flag.
            byte[] base64Bytes = Base64.encode(objBytes, Base64.DEFAULT);
            // Base64 bytes are ASCII, so building the String with the platform charset does not
            // alter them.
            String base64String = new String(base64Bytes);
            editor.putString("log_call_out_cache", base64String).commit();
            oos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isDialerSmartCallEnabled() {
        // Default false; setDialerSmartCallEnabled writes dialer_smart_call_enable.
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "dialer_smart_call_enable", false);
    }

    public boolean isShowAutoAlert() {
        // Default false; setShowAutoAlert writes show_auto_alert.
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "show_auto_alert", false);
    }

    public void setDialerTextPackageName(String packageName) {
        editor.putString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "dialer_text_package_name", packageName).commit();
    }

    public void setOutlookCalendarAuthorized(boolean outlookCalendarAuthorized) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "outlook_calendar_authorization", outlookCalendarAuthorized).commit();
    }

    public String getDisplayCompanyName() {
        // Returns "" until setDisplayCompanyNameForUser stores a value under the current user's
        // id.
        return preferences.getString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "display_company_name_string", "");
    }

    public boolean isShowBuyerAlert() {
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "show_buyer_alert", false);
    }

    public void setDisplayCompanyNameForUser(long userId, String displayCompanyName) {
        // Explicit-userId write; getDisplayCompanyName reads the current user's entry.
        editor.putString(userId + "display_company_name_string", displayCompanyName).commit();
    }

    public void setPhoneNumber(String phoneNumber) {
        editor.putString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "phone_number", phoneNumber).commit();
    }

    /**
     * The phone number stored by setPhoneNumber for the current user, or "".
     */
    public String getUserPhone() {
        return preferences.getString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "phone_number", "");
    }

    /**
     * Dialer package level, type and status as the server reports them (DialerPackageLevel).
     */
    public void setDialerPackageLevel(int level) {
        editor.putInt(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "dialer_package_level", level).commit();
    }

    public void setDialerPackageType(int type) {
        // Stored beside the level under dialer_package_type; no method in this class reads it
        // back.
        editor.putInt(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "dialer_package_type", type).commit();
    }

    public void setDialerPackageStatus(int status) {
        editor.putInt(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "dialer_package_status", status).commit();
    }

    /**
     * True once the server has put the user's dialer package above the base level 0.
     */
    public boolean isDialerUpgraded() {
        // Example: a stored level of 2 gives true. A missing key reads 0 and gives false, as does
        // any negative level.
        return preferences.getInt(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "dialer_package_level", 0) > 0;
    }

    /**
     * Number of the text (SMS) package, from DialerPackageLevel.getTextPackage().
     */
    public void setTextPlusNumber(String number) {
        editor.putString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "text_plus_number", number).commit();
    }

    public boolean isLeadDocumentEnabled() {
        // Default false; setLeadDocumentEnabled writes lead_document_enable.
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "lead_document_enable", false);
    }

    public boolean isShowFreeLender() {
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "show_free_lender", false);
    }

    public void setLeadDocumentEnabled(boolean isEnable) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "lead_document_enable", isEnable).commit();
    }

    public void setReassignPartialLeadAlert(boolean isReassign) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "reassign_partial_lead", isReassign).commit();
    }

    public boolean isDroneEnabled() {
        // Default false; setDroneEnabled writes drone_enable.
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "drone_enable", false);
    }

    public boolean isShowLeadScore() {
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "show_lead_score", false);
    }

    public void setDroneEnabled(boolean isEnable) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "drone_enable", isEnable).commit();
    }

    public void setSeatEnabled(boolean isEnable) {
        editor.putBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "seat_enable", isEnable).commit();
    }

    public String getExchangeAccount() {
        // Reads exchange_address, the key setExchangeAddress writes; "" when absent.
        return preferences.getString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "exchange_address", "");
    }

    public boolean isShowOpportunities() {
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "show_opportunities", false);
    }

    public boolean isLeadSettingsHidden() {
        // Goes through userFlag: the key is the user id plus "lead_settings_hidden", default
        // false.
        return userFlag("lead_settings_hidden");
    }

    /**
     * Plan and permission flags the screens check. Each is a per-user value that only the server's
     * account data could set; nothing here writes them, so they read false (no paid plan).
     */
    private boolean userFlag(String key) {
        // Example: id 42 and "pro_user" read "42pro_user". putFlag with that exact key is the only
        // method in this class that could set it.
        return preferences.getBoolean(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + key, false);
    }

    public boolean isProUser() {
        // Each of these plan checks is a separate per-user key read through userFlag, so they are
        // independent of each other.
        return userFlag("pro_user");
    }

    public boolean isPremiumUser() {
        return userFlag("premium_user");
    }

    public boolean isEnterpriseUser() {
        return userFlag("enterprise_user");
    }

    public boolean isDripMailEnabled() {
        return userFlag("drip_mail_enabled");
    }

    public boolean hasDripMailPermission() {
        return userFlag("drip_mail_permission");
    }

    public boolean shouldHideTeamTabs() {
        // Key is the user id plus "hide_team_tabs"; false unless stored.
        return userFlag("hide_team_tabs");
    }

    public boolean isLenderTabRestricted() {
        return userFlag("lender_tab_restricted");
    }

    public boolean isTeamLenderTabRestricted() {
        return userFlag("team_lender_tab_restricted");
    }

    public boolean isReassignSettingsHidden() {
        // Key is the user id plus "reassign_settings_hidden"; false unless stored.
        return userFlag("reassign_settings_hidden");
    }

    public void setExchangeAddress(String exchangeAddress) {
        // Pairs with getExchangeAccount under exchange_address for the current user.
        editor.putString(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "exchange_address", exchangeAddress).commit();
    }

    public void setSendLeadSwitch(boolean sendLeadSwitch) {
        // Global key shared by all users, read by isSendLeadSwitch with a default of true.
        editor.putBoolean("send_lead_switch", sendLeadSwitch).commit();
    }
}
