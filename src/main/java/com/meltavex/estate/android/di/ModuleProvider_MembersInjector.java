/*
 * Writes dependencies into a ModuleProvider's package-private fields, with one static method per
 * field, each a single assignment. injectMembers makes no assignment, so filling a ModuleProvider
 * means calling the static methods. ModuleProvider_Factory.newModuleProviderWithInjection does
 * this for all twenty-five fields in its own fixed order.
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

import dagger.MembersInjector;

/**
 * Implementing MembersInjector lets this class stand where the framework expects an injector for
 * ModuleProvider, while the actual writes live in the static methods.
 */
public final class ModuleProvider_MembersInjector implements MembersInjector<ModuleProvider> {
  @Override
  public void injectMembers(ModuleProvider instance) {
    // Members are set through the static inject methods below.
  }

  /**
   * Assigns without a null check and overwrites any earlier value, so calling it twice keeps only
   * the second UserRepo; the same holds for every inject method here.
   */
  public static void injectUserRepo(ModuleProvider instance, UserRepo userRepo) {
    instance.userRepo = userRepo;
  }

  public static void injectUserApi(ModuleProvider instance, UserApi userApi) {
    instance.userApi = userApi;
  }

  /**
   * Works only because ModuleProvider's fields are package-private and this class shares its
   * package; making a field private would break the matching method.
   */
  public static void injectUserPermissionRepo(ModuleProvider instance,
      UserPermissionRepo userPermissionRepo) {
    instance.userPermissionRepo = userPermissionRepo;
  }

  public static void injectFcmManager(ModuleProvider instance, FcmManager fcmManager) {
    instance.fcmManager = fcmManager;
  }

  public static void injectDialerApi(ModuleProvider instance, DialerApi dialerApi) {
    instance.dialerApi = dialerApi;
  }

  public static void injectVsmsRepo(ModuleProvider instance, VSMSRepo vsmsRepo) {
    instance.vsmsRepo = vsmsRepo;
  }

  public static void injectLeadPropertyRepo(ModuleProvider instance,
      LeadPropertyRepo leadPropertyRepo) {
    instance.leadPropertyRepo = leadPropertyRepo;
  }

  public static void injectUploader(ModuleProvider instance, Uploader uploader) {
    instance.uploader = uploader;
  }

  /**
   * The value stored here is what ModuleProvider.getPreferenceHelper returns from then on.
   */
  public static void injectPreferenceHelper(ModuleProvider instance,
      PreferenceHelper preferenceHelper) {
    instance.preferenceHelper = preferenceHelper;
  }

  public static void injectLoginRepo(ModuleProvider instance, LoginRepo loginRepo) {
    instance.loginRepo = loginRepo;
  }

  public static void injectNotificationApi(ModuleProvider instance,
      NotificationApi notificationApi) {
    instance.notificationApi = notificationApi;
  }

  public static void injectNpsApi(ModuleProvider instance, NpsApi npsApi) {
    instance.npsApi = npsApi;
  }

  public static void injectTeamRepo(ModuleProvider instance, TeamRepo teamRepo) {
    instance.teamRepo = teamRepo;
  }

  /**
   * Each method takes the target first and the value second, the same call shape
   * newModuleProviderWithInjection uses for all twenty-five writes.
   */
  public static void injectSmartPlanApi(ModuleProvider instance, SmartPlanApi smartPlanApi) {
    instance.smartPlanApi = smartPlanApi;
  }

  /**
   * These methods can be called in any order, since each touches only its own field; the factory's
   * order only affects which providers have been resolved before a failure.
   */
  public static void injectSessionStore(ModuleProvider instance, SessionStore sessionStore) {
    instance.sessionStore = sessionStore;
  }

  public static void injectSecretKeyStore(ModuleProvider instance,
      SecretKeyStore secretKeyStore) {
    instance.secretKeyStore = secretKeyStore;
  }

  public static void injectSessionErrorManager(ModuleProvider instance,
      SessionErrorManager sessionErrorManager) {
    instance.sessionErrorManager = sessionErrorManager;
  }

  public static void injectTeamApi(ModuleProvider instance, TeamApi teamApi) {
    instance.teamApi = teamApi;
  }

  /**
   * Passing null is allowed and leaves the field null, after which ModuleProvider.getHttpProvider
   * returns null.
   */
  public static void injectHttpProvider(ModuleProvider instance, HttpProvider httpProvider) {
    instance.httpProvider = httpProvider;
  }

  public static void injectLeadRepo(ModuleProvider instance, LeadRepo leadRepo) {
    instance.leadRepo = leadRepo;
  }

  public static void injectSmartPlanRepo(ModuleProvider instance,
      SmartPlanRepo smartPlanRepo) {
    instance.smartPlanRepo = smartPlanRepo;
  }

  public static void injectLeadApi(ModuleProvider instance, LeadApi leadApi) {
    instance.leadApi = leadApi;
  }

  public static void injectListingApi(ModuleProvider instance, ListingApi listingApi) {
    instance.listingApi = listingApi;
  }

  public static void injectReferApi(ModuleProvider instance, ReferApi referApi) {
    instance.referApi = referApi;
  }

  /**
   * This is the last of the twenty-five field writers. ModuleProvider_Factory also calls it last,
   * so once it returns there, the object has every injected field set.
   */
  public static void injectReferralRepo(ModuleProvider instance, ReferralRepo referralRepo) {
    instance.referralRepo = referralRepo;
  }
}
