/*
 * Gathers the app's repositories, API clients, stores and managers into one object whose
 * package-private fields are filled by injection, and exposes most of them through plain getters.
 * A single shared instance is kept in a static volatile field, and getInstance returns null until
 * setInstance has been called. Getters do no lazy work; they return whatever was injected, or null
 * if the object was built without injection.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.core.SessionErrorManager;
import com.meltavex.estate.android.core.lead.LeadRepo;
import com.meltavex.estate.android.core.lead.SmartPlanRepo;
import com.meltavex.estate.android.core.login.LoginRepo;
import com.meltavex.estate.android.core.permission.UserPermissionRepo;
import com.meltavex.estate.android.core.property.LeadPropertyRepo;
import com.meltavex.estate.android.core.referral.ReferralRepo;
import com.meltavex.estate.android.core.team.TeamRepo;
import com.meltavex.estate.android.core.user.UserRepo;
import com.meltavex.estate.android.core.vsms.VSMSRepo;
import com.meltavex.estate.android.fcm.FcmManager;
import com.meltavex.estate.android.fs.Uploader;
import com.meltavex.estate.android.network.SecretKeyStore;
import com.meltavex.estate.android.network.SessionStore;
import com.meltavex.estate.android.network.api.DialerApi;
import com.meltavex.estate.android.network.api.LeadApi;
import com.meltavex.estate.android.network.api.ListingApi;
import com.meltavex.estate.android.network.api.NotificationApi;
import com.meltavex.estate.android.network.api.NpsApi;
import com.meltavex.estate.android.network.api.ReferApi;
import com.meltavex.estate.android.network.api.SmartPlanApi;
import com.meltavex.estate.android.network.api.TeamApi;
import com.meltavex.estate.android.network.api.UserApi;
import com.meltavex.estate.deprecate.net.http.HttpProvider;
import com.meltavex.estate.utils.PreferenceHelper;

import javax.inject.Inject;

public class ModuleProvider {

    /**
     * volatile makes a reference stored by setInstance visible to getInstance callers on other
     * threads; nothing here stops it from being replaced or cleared.
     */
    private static volatile ModuleProvider instance;

    /**
     * Injected fields are package-private rather than private so that
     * ModuleProvider_MembersInjector, in the same package, can assign them directly.
     */
    @Inject
    SessionErrorManager sessionErrorManager;

    @Inject
    PreferenceHelper preferenceHelper;

    @Inject
    SessionStore sessionStore;

    @Inject
    LoginRepo loginRepo;

    @Inject
    UserRepo userRepo;

    @Inject
    LeadRepo leadRepo;

    @Inject
    SmartPlanRepo smartPlanRepo;

    @Inject
    HttpProvider httpProvider;

    @Inject
    SecretKeyStore secretKeyStore;

    @Inject
    Uploader uploader;

    @Inject
    FcmManager fcmManager;

    @Inject
    TeamRepo teamRepo;

    @Inject
    UserPermissionRepo userPermissionRepo;

    @Inject
    VSMSRepo vsmsRepo;

    @Inject
    LeadPropertyRepo leadPropertyRepo;

    @Inject
    DialerApi dialerApi;

    @Inject
    UserApi userApi;

    @Inject
    ReferralRepo referralRepo;

    @Inject
    ReferApi referApi;

    @Inject
    ListingApi listingApi;

    @Inject
    LeadApi leadApi;

    @Inject
    SmartPlanApi smartPlanApi;

    @Inject
    TeamApi teamApi;

    @Inject
    NotificationApi notificationApi;

    @Inject
    NpsApi npsApi;

    @Inject
    ModuleProvider() {
    }

    public DialerApi getDialerApi() {
        return dialerApi;
    }

    public FcmManager getFcmManager() {
        return fcmManager;
    }

    public HttpProvider getHttpProvider() {
        return httpProvider;
    }

    public LeadApi getLeadApi() {
        return leadApi;
    }

    public LeadPropertyRepo getLeadPropertyRepo() {
        return leadPropertyRepo;
    }

    public LeadRepo getLeadRepo() {
        return leadRepo;
    }

    public LoginRepo getLoginRepo() {
        return loginRepo;
    }

    public NotificationApi getNotificationApi() {
        return notificationApi;
    }

    public NpsApi getNpsApi() {
        return npsApi;
    }

    /**
     * Returns the helper injected for the PreferenceHelper type; several PreferenceHelper
     * factories exist, and which one fills this field is decided by the injection graph, not by
     * this class.
     */
    public PreferenceHelper getPreferenceHelper() {
        return preferenceHelper;
    }

    public ReferApi getReferApi() {
        return referApi;
    }

    public ReferralRepo getReferralRepo() {
        return referralRepo;
    }

    public SecretKeyStore getSecretKeyStore() {
        return secretKeyStore;
    }

    public SessionStore getSessionStore() {
        return sessionStore;
    }

    public SmartPlanApi getSmartPlanApi() {
        return smartPlanApi;
    }

    public SmartPlanRepo getSmartPlanRepo() {
        return smartPlanRepo;
    }

    public TeamApi getTeamApi() {
        return teamApi;
    }

    public TeamRepo getTeamRepo() {
        return teamRepo;
    }

    public Uploader getUploader() {
        return uploader;
    }

    public UserApi getUserApi() {
        return userApi;
    }

    public UserPermissionRepo getUserPermissionRepo() {
        return userPermissionRepo;
    }

    public UserRepo getUserRepo() {
        return userRepo;
    }

    public VSMSRepo getVsmsRepo() {
        return vsmsRepo;
    }

    /**
     * Returns null until setInstance has been called, so callers that may run before that need
     * their own null check.
     */
    public static ModuleProvider getInstance() {
        return instance;
    }

    /**
     * Overwrites any previous instance without a check and accepts null, after which getInstance
     * returns null.
     */
    public static void setInstance(ModuleProvider instance) {
        ModuleProvider.instance = instance;
    }
}
