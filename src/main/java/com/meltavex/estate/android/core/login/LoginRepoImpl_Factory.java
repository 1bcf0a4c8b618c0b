/*
 * Builds LoginRepoImpl for Dagger from thirteen Provider instances, one per constructor
 * dependency. The constructor and create() only store the providers, and nothing is resolved until
 * get() or newInstance() runs. Each get() resolves every provider and passes the results to a new
 * LoginRepoImpl. Whether repeated requests share one instance therefore depends on the scoping
 * applied around this factory, not on the factory itself.
 */
package com.meltavex.estate.android.core.login;

import android.content.Context;

import com.google.gson.Gson;
import com.meltavex.estate.android.core.lead.LeadRepo;
import com.meltavex.estate.android.core.lead.SmartPlanRepo;
import com.meltavex.estate.android.core.property.LeadPropertyRepo;
import com.meltavex.estate.android.core.team.TeamRepo;
import com.meltavex.estate.android.core.user.UserRepo;
import com.meltavex.estate.android.core.vsms.VSMSRepo;
import com.meltavex.estate.android.fcm.FcmManager;
import com.meltavex.estate.android.network.SecretKeyStore;
import com.meltavex.estate.android.network.SessionStore;
import com.meltavex.estate.android.network.api.DialerApi;
import com.meltavex.estate.android.network.api.LoginApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginRepoImpl_Factory implements Factory<LoginRepoImpl> {
  /**
   * There is one provider per LoginRepoImpl constructor parameter, in the same order, and each is
   * final and set once by the constructor.
   */
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<LoginApi> loginApiProvider;

  private final Provider<DialerApi> dialerApiProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<SecretKeyStore> secretKeyStoreProvider;

  private final Provider<FcmManager> fcmManagerProvider;

  private final Provider<UserRepo> userRepoProvider;

  private final Provider<LeadPropertyRepo> leadPropertyRepoProvider;

  private final Provider<VSMSRepo> vsmsRepoProvider;

  private final Provider<LeadRepo> leadRepoProvider;

  private final Provider<TeamRepo> teamRepoProvider;

  private final Provider<SmartPlanRepo> smartPlanRepoProvider;

  /**
   * Stores the providers without calling get() on any of them, so building the factory creates no
   * dependency.
   */
  public LoginRepoImpl_Factory(Provider<Context> contextProvider, Provider<Gson> gsonProvider,
      Provider<LoginApi> loginApiProvider, Provider<DialerApi> dialerApiProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<SecretKeyStore> secretKeyStoreProvider, Provider<FcmManager> fcmManagerProvider,
      Provider<UserRepo> userRepoProvider, Provider<LeadPropertyRepo> leadPropertyRepoProvider,
      Provider<VSMSRepo> vsmsRepoProvider, Provider<LeadRepo> leadRepoProvider,
      Provider<TeamRepo> teamRepoProvider, Provider<SmartPlanRepo> smartPlanRepoProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
    this.loginApiProvider = loginApiProvider;
    this.dialerApiProvider = dialerApiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.secretKeyStoreProvider = secretKeyStoreProvider;
    this.fcmManagerProvider = fcmManagerProvider;
    this.userRepoProvider = userRepoProvider;
    this.leadPropertyRepoProvider = leadPropertyRepoProvider;
    this.vsmsRepoProvider = vsmsRepoProvider;
    this.leadRepoProvider = leadRepoProvider;
    this.teamRepoProvider = teamRepoProvider;
    this.smartPlanRepoProvider = smartPlanRepoProvider;
  }

  @Override
  public LoginRepoImpl get() {
    // Delegates to newInstance, so each call builds a fresh LoginRepoImpl from newly resolved
    // dependencies.
    return newInstance(contextProvider, gsonProvider, loginApiProvider, dialerApiProvider, sessionStoreProvider, secretKeyStoreProvider, fcmManagerProvider, userRepoProvider, leadPropertyRepoProvider, vsmsRepoProvider, leadRepoProvider, teamRepoProvider, smartPlanRepoProvider);
  }

  /**
   * This static entry point is equivalent to calling the constructor with the same thirteen
   * providers.
   */
  public static LoginRepoImpl_Factory create(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider, Provider<LoginApi> loginApiProvider,
      Provider<DialerApi> dialerApiProvider, Provider<SessionStore> sessionStoreProvider,
      Provider<SecretKeyStore> secretKeyStoreProvider, Provider<FcmManager> fcmManagerProvider,
      Provider<UserRepo> userRepoProvider, Provider<LeadPropertyRepo> leadPropertyRepoProvider,
      Provider<VSMSRepo> vsmsRepoProvider, Provider<LeadRepo> leadRepoProvider,
      Provider<TeamRepo> teamRepoProvider, Provider<SmartPlanRepo> smartPlanRepoProvider) {
    return new LoginRepoImpl_Factory(contextProvider, gsonProvider, loginApiProvider, dialerApiProvider, sessionStoreProvider, secretKeyStoreProvider, fcmManagerProvider, userRepoProvider, leadPropertyRepoProvider, vsmsRepoProvider, leadRepoProvider, teamRepoProvider, smartPlanRepoProvider);
  }

  /**
   * Takes providers rather than resolved values and unwraps them itself before construction.
   */
  public static LoginRepoImpl newInstance(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider, Provider<LoginApi> loginApiProvider,
      Provider<DialerApi> dialerApiProvider, Provider<SessionStore> sessionStoreProvider,
      Provider<SecretKeyStore> secretKeyStoreProvider, Provider<FcmManager> fcmManagerProvider,
      Provider<UserRepo> userRepoProvider, Provider<LeadPropertyRepo> leadPropertyRepoProvider,
      Provider<VSMSRepo> vsmsRepoProvider, Provider<LeadRepo> leadRepoProvider,
      Provider<TeamRepo> teamRepoProvider, Provider<SmartPlanRepo> smartPlanRepoProvider) {
    // Java evaluates the arguments left to right, so the providers are resolved in constructor
    // order from context through smartPlanRepo. An exception from any get() stops construction
    // before the later providers are asked.
    return new LoginRepoImpl(contextProvider.get(), gsonProvider.get(), loginApiProvider.get(), dialerApiProvider.get(), sessionStoreProvider.get(), secretKeyStoreProvider.get(), fcmManagerProvider.get(), userRepoProvider.get(), leadPropertyRepoProvider.get(), vsmsRepoProvider.get(), leadRepoProvider.get(), teamRepoProvider.get(), smartPlanRepoProvider.get());
  }
}
