/*
 * Dagger factory for UserRepoImpl. It holds providers for the application context, preference
 * helper, Gson and the user, site, payment and dialer APIs, and asks none of them for a value
 * until an instance is built.
 */
package com.meltavex.estate.android.core.user;

import android.content.Context;

import com.google.gson.Gson;
import com.meltavex.estate.android.network.api.DialerApi;
import com.meltavex.estate.android.network.api.PaymentApi;
import com.meltavex.estate.android.network.api.SiteApi;
import com.meltavex.estate.android.network.api.UserApi;
import com.meltavex.estate.utils.PreferenceHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserRepoImpl_Factory implements Factory<UserRepoImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<PreferenceHelper> preferenceHelperProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<UserApi> userApiProvider;

  private final Provider<SiteApi> siteApiProvider;

  private final Provider<PaymentApi> paymentApiProvider;

  private final Provider<DialerApi> dialerApiProvider;

  /**
   * Keeps the providers as given; create is the static route to the same constructor.
   */
  public UserRepoImpl_Factory(
      Provider<Context> contextProvider,
      Provider<PreferenceHelper> preferenceHelperProvider,
      Provider<Gson> gsonProvider,
      Provider<UserApi> userApiProvider,
      Provider<SiteApi> siteApiProvider,
      Provider<PaymentApi> paymentApiProvider,
      Provider<DialerApi> dialerApiProvider) {
    this.contextProvider = contextProvider;
    this.preferenceHelperProvider = preferenceHelperProvider;
    this.gsonProvider = gsonProvider;
    this.userApiProvider = userApiProvider;
    this.siteApiProvider = siteApiProvider;
    this.paymentApiProvider = paymentApiProvider;
    this.dialerApiProvider = dialerApiProvider;
  }

  @Override
  public UserRepoImpl get() {
    // Each call asks all seven providers for their values and constructs a new UserRepoImpl, whose
    // constructor then builds its three Stores.
    return provideInstance(contextProvider, preferenceHelperProvider, gsonProvider, userApiProvider, siteApiProvider, paymentApiProvider, dialerApiProvider);
  }

  public static UserRepoImpl provideInstance(Provider<Context> contextProvider,
      Provider<PreferenceHelper> preferenceHelperProvider, Provider<Gson> gsonProvider,
      Provider<UserApi> userApiProvider, Provider<SiteApi> siteApiProvider,
      Provider<PaymentApi> paymentApiProvider, Provider<DialerApi> dialerApiProvider) {
    // Values are passed in the constructor's order: context, preference helper, Gson, then the
    // user, site, payment and dialer APIs.
    return new UserRepoImpl(contextProvider.get(), preferenceHelperProvider.get(), gsonProvider.get(), userApiProvider.get(), siteApiProvider.get(), paymentApiProvider.get(), dialerApiProvider.get());
  }

  public static UserRepoImpl_Factory create(Provider<Context> contextProvider,
      Provider<PreferenceHelper> preferenceHelperProvider, Provider<Gson> gsonProvider,
      Provider<UserApi> userApiProvider, Provider<SiteApi> siteApiProvider,
      Provider<PaymentApi> paymentApiProvider, Provider<DialerApi> dialerApiProvider) {
    // Only wraps the seven providers; none is asked for a value here.
    return new UserRepoImpl_Factory(contextProvider, preferenceHelperProvider, gsonProvider, userApiProvider, siteApiProvider, paymentApiProvider, dialerApiProvider);
  }
}
