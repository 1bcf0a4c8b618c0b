/*
 * Constructs fully injected ModuleProvider objects for the dependency-injection graph. The
 * constructor stores twenty-five providers, one per injected field. get() passes them all to
 * newModuleProviderWithInjection, which creates an empty ModuleProvider, asks each provider for
 * its value in a fixed order and writes it in through the matching ModuleProvider_MembersInjector
 * method. No result is cached, so every get() yields a new ModuleProvider and asks every provider
 * again; ModuleProvider.setInstance is the shown way to keep one shared object.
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

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implements Dagger's Factory, so the graph can use it as a Provider of ModuleProvider; it applies
 * no scope or caching of its own.
 */
public final class ModuleProvider_Factory implements Factory<ModuleProvider> {
  /**
   * The provider fields are not final but are assigned only in the constructor. Declaration order,
   * constructor parameter order and inject-call order are the same, starting with userRepoProvider
   * and ending with referralRepoProvider.
   */
  private Provider<UserRepo> userRepoProvider;

  private Provider<UserApi> userApiProvider;

  private Provider<UserPermissionRepo> userPermissionRepoProvider;

  private Provider<FcmManager> fcmManagerProvider;

  private Provider<DialerApi> dialerApiProvider;

  private Provider<VSMSRepo> vsmsRepoProvider;

  private Provider<LeadPropertyRepo> leadPropertyRepoProvider;

  private Provider<Uploader> uploaderProvider;

  private Provider<PreferenceHelper> preferenceHelperProvider;

  private Provider<LoginRepo> loginRepoProvider;

  private Provider<NotificationApi> notificationApiProvider;

  private Provider<NpsApi> npsApiProvider;

  private Provider<TeamRepo> teamRepoProvider;

  private Provider<SmartPlanApi> smartPlanApiProvider;

  private Provider<SessionStore> sessionStoreProvider;

  private Provider<SecretKeyStore> secretKeyStoreProvider;

  private Provider<SessionErrorManager> sessionErrorManagerProvider;

  private Provider<TeamApi> teamApiProvider;

  private Provider<HttpProvider> httpProviderProvider;

  private Provider<LeadRepo> leadRepoProvider;

  private Provider<SmartPlanRepo> smartPlanRepoProvider;

  private Provider<LeadApi> leadApiProvider;

  private Provider<ListingApi> listingApiProvider;

  private Provider<ReferApi> referApiProvider;

  private Provider<ReferralRepo> referralRepoProvider;

  /**
   * Arguments are positional, but each has a distinct Provider type, so passing two in swapped
   * positions fails to compile rather than wiring the wrong dependency. No argument is
   * null-checked, so a null provider fails only when get() calls it.
   */
  public ModuleProvider_Factory(
      Provider<UserRepo> userRepoProvider, Provider<UserApi> userApiProvider, Provider<UserPermissionRepo> userPermissionRepoProvider, Provider<FcmManager> fcmManagerProvider, Provider<DialerApi> dialerApiProvider, Provider<VSMSRepo> vsmsRepoProvider, Provider<LeadPropertyRepo> leadPropertyRepoProvider, Provider<Uploader> uploaderProvider, Provider<PreferenceHelper> preferenceHelperProvider, Provider<LoginRepo> loginRepoProvider, Provider<NotificationApi> notificationApiProvider, Provider<NpsApi> npsApiProvider, Provider<TeamRepo> teamRepoProvider, Provider<SmartPlanApi> smartPlanApiProvider, Provider<SessionStore> sessionStoreProvider, Provider<SecretKeyStore> secretKeyStoreProvider, Provider<SessionErrorManager> sessionErrorManagerProvider, Provider<TeamApi> teamApiProvider, Provider<HttpProvider> httpProviderProvider, Provider<LeadRepo> leadRepoProvider, Provider<SmartPlanRepo> smartPlanRepoProvider, Provider<LeadApi> leadApiProvider, Provider<ListingApi> listingApiProvider, Provider<ReferApi> referApiProvider, Provider<ReferralRepo> referralRepoProvider) {
    this.userRepoProvider = userRepoProvider;
    this.userApiProvider = userApiProvider;
    this.userPermissionRepoProvider = userPermissionRepoProvider;
    this.fcmManagerProvider = fcmManagerProvider;
    this.dialerApiProvider = dialerApiProvider;
    this.vsmsRepoProvider = vsmsRepoProvider;
    this.leadPropertyRepoProvider = leadPropertyRepoProvider;
    this.uploaderProvider = uploaderProvider;
    this.preferenceHelperProvider = preferenceHelperProvider;
    this.loginRepoProvider = loginRepoProvider;
    this.notificationApiProvider = notificationApiProvider;
    this.npsApiProvider = npsApiProvider;
    this.teamRepoProvider = teamRepoProvider;
    this.smartPlanApiProvider = smartPlanApiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.secretKeyStoreProvider = secretKeyStoreProvider;
    this.sessionErrorManagerProvider = sessionErrorManagerProvider;
    this.teamApiProvider = teamApiProvider;
    this.httpProviderProvider = httpProviderProvider;
    this.leadRepoProvider = leadRepoProvider;
    this.smartPlanRepoProvider = smartPlanRepoProvider;
    this.leadApiProvider = leadApiProvider;
    this.listingApiProvider = listingApiProvider;
    this.referApiProvider = referApiProvider;
    this.referralRepoProvider = referralRepoProvider;
  }

  /**
   * Delegates with the stored providers, so this method and the static builder construct objects
   * the same way; an exception from any provider propagates out of get().
   */
  @Override
  public ModuleProvider get() {
    return newModuleProviderWithInjection(userRepoProvider, userApiProvider,
        userPermissionRepoProvider, fcmManagerProvider, dialerApiProvider, vsmsRepoProvider, leadPropertyRepoProvider, uploaderProvider, preferenceHelperProvider, loginRepoProvider, notificationApiProvider, npsApiProvider, teamRepoProvider, smartPlanApiProvider, sessionStoreProvider, secretKeyStoreProvider, sessionErrorManagerProvider, teamApiProvider, httpProviderProvider, leadRepoProvider, smartPlanRepoProvider, leadApiProvider, listingApiProvider, referApiProvider, referralRepoProvider);
  }

  /**
   * Returns a ModuleProvider whose fields are all null, because no inject method is called; its
   * getters return null until something sets the fields.
   */
  public static ModuleProvider newModuleProvider() {
    return new ModuleProvider();
  }
  
  /**
   * Being static, this can be called by code that holds the providers without creating a factory
   * instance, and each provider is read exactly once per call.
   */
  public static ModuleProvider newModuleProviderWithInjection(
      Provider<UserRepo> userRepoProvider, Provider<UserApi> userApiProvider, Provider<UserPermissionRepo> userPermissionRepoProvider, Provider<FcmManager> fcmManagerProvider, Provider<DialerApi> dialerApiProvider, Provider<VSMSRepo> vsmsRepoProvider, Provider<LeadPropertyRepo> leadPropertyRepoProvider, Provider<Uploader> uploaderProvider, Provider<PreferenceHelper> preferenceHelperProvider, Provider<LoginRepo> loginRepoProvider, Provider<NotificationApi> notificationApiProvider, Provider<NpsApi> npsApiProvider, Provider<TeamRepo> teamRepoProvider, Provider<SmartPlanApi> smartPlanApiProvider, Provider<SessionStore> sessionStoreProvider, Provider<SecretKeyStore> secretKeyStoreProvider, Provider<SessionErrorManager> sessionErrorManagerProvider, Provider<TeamApi> teamApiProvider, Provider<HttpProvider> httpProviderProvider, Provider<LeadRepo> leadRepoProvider, Provider<SmartPlanRepo> smartPlanRepoProvider, Provider<LeadApi> leadApiProvider, Provider<ListingApi> listingApiProvider, Provider<ReferApi> referApiProvider, Provider<ReferralRepo> referralRepoProvider) {
    // The object is created before any provider is consulted, so if a provider throws partway
    // through, the fields already written stay on an object that is dropped, and nothing is
    // returned.
    ModuleProvider instance = new ModuleProvider();
    // Each line resolves one provider and stores the result unchanged; a provider that returns
    // null leaves that field null, because the inject methods do not check.
    ModuleProvider_MembersInjector.injectUserRepo(instance, userRepoProvider.get());
    ModuleProvider_MembersInjector.injectUserApi(instance, userApiProvider.get());
    ModuleProvider_MembersInjector.injectUserPermissionRepo(instance, userPermissionRepoProvider.get());
    ModuleProvider_MembersInjector.injectFcmManager(instance, fcmManagerProvider.get());
    ModuleProvider_MembersInjector.injectDialerApi(instance, dialerApiProvider.get());
    ModuleProvider_MembersInjector.injectVsmsRepo(instance, vsmsRepoProvider.get());
    ModuleProvider_MembersInjector.injectLeadPropertyRepo(instance, leadPropertyRepoProvider.get());
    ModuleProvider_MembersInjector.injectUploader(instance, uploaderProvider.get());
    // This is the PreferenceHelper that getPreferenceHelper returns later; it comes from whichever
    // binding supplies preferenceHelperProvider.
    ModuleProvider_MembersInjector.injectPreferenceHelper(instance, preferenceHelperProvider.get());
    // For example, if loginRepoProvider.get() throws here, the nine providers above have already
    // been resolved and their values written, while the fifteen below are never asked.
    ModuleProvider_MembersInjector.injectLoginRepo(instance, loginRepoProvider.get());
    ModuleProvider_MembersInjector.injectNotificationApi(instance, notificationApiProvider.get());
    ModuleProvider_MembersInjector.injectNpsApi(instance, npsApiProvider.get());
    ModuleProvider_MembersInjector.injectTeamRepo(instance, teamRepoProvider.get());
    ModuleProvider_MembersInjector.injectSmartPlanApi(instance, smartPlanApiProvider.get());
    ModuleProvider_MembersInjector.injectSessionStore(instance, sessionStoreProvider.get());
    ModuleProvider_MembersInjector.injectSecretKeyStore(instance, secretKeyStoreProvider.get());
    ModuleProvider_MembersInjector.injectSessionErrorManager(instance, sessionErrorManagerProvider.get());
    ModuleProvider_MembersInjector.injectTeamApi(instance, teamApiProvider.get());
    ModuleProvider_MembersInjector.injectHttpProvider(instance, httpProviderProvider.get());
    ModuleProvider_MembersInjector.injectLeadRepo(instance, leadRepoProvider.get());
    ModuleProvider_MembersInjector.injectSmartPlanRepo(instance, smartPlanRepoProvider.get());
    ModuleProvider_MembersInjector.injectLeadApi(instance, leadApiProvider.get());
    ModuleProvider_MembersInjector.injectListingApi(instance, listingApiProvider.get());
    ModuleProvider_MembersInjector.injectReferApi(instance, referApiProvider.get());
    // After this last inject call, every one of the twenty-five fields has been assigned, so the
    // object is complete as far as this method is concerned.
    ModuleProvider_MembersInjector.injectReferralRepo(instance, referralRepoProvider.get());
    // Returns the object filled above; nothing here registers it with setInstance, so callers that
    // want it shared must do that themselves.
    return instance;
  }
}
