/*
 * Injects the DialerApi into the drawer activity: injectMembers asks the Provider for an instance
 * on each call and injectDialerApi writes it straight into the activity's package-visible field.
 */
package com.meltavex.estate.android.dialer.view;

import com.meltavex.estate.android.network.api.DialerApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DialerCallListDrawerActivity_MembersInjector
    implements MembersInjector<DialerCallListDrawerActivity> {
  private final Provider<DialerApi> dialerApiProvider;

  public DialerCallListDrawerActivity_MembersInjector(Provider<DialerApi> dialerApiProvider) {
    this.dialerApiProvider = dialerApiProvider;
  }

  @Override
  public void injectMembers(DialerCallListDrawerActivity instance) {
    injectDialerApi(instance, dialerApiProvider.get());
  }

  /**
   * Static so callers can inject an already obtained DialerApi without building an injector.
   */
  public static void injectDialerApi(DialerCallListDrawerActivity instance, DialerApi dialerApi) {
    instance.dialerApi = dialerApi;
  }
}
