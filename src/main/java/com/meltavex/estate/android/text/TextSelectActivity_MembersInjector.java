/*
 * Sets TextSelectActivity's package-private api field. injectMembers takes one VSMSApi from the
 * provider on each call and assigns it through the static injectApi.
 */
package com.meltavex.estate.android.text;

import com.meltavex.estate.android.network.api.VSMSApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TextSelectActivity_MembersInjector implements MembersInjector<TextSelectActivity> {
  private final Provider<VSMSApi> apiProvider;

  public TextSelectActivity_MembersInjector(Provider<VSMSApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public void injectMembers(TextSelectActivity instance) {
    injectApi(instance, apiProvider.get());
  }

  public static void injectApi(TextSelectActivity instance, VSMSApi api) {
    instance.api = api;
  }
}
