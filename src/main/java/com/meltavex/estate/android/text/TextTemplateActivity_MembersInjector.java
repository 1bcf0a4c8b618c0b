/*
 * Sets TextTemplateActivity's package-private api field. injectMembers takes one VSMSApi from the
 * provider on each call and hands it to the static injectApi.
 */
package com.meltavex.estate.android.text;

import com.meltavex.estate.android.network.api.VSMSApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TextTemplateActivity_MembersInjector implements MembersInjector<TextTemplateActivity> {
  private final Provider<VSMSApi> apiProvider;

  public TextTemplateActivity_MembersInjector(Provider<VSMSApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public void injectMembers(TextTemplateActivity instance) {
    injectApi(instance, apiProvider.get());
  }

  public static void injectApi(TextTemplateActivity instance, VSMSApi api) {
    instance.api = api;
  }
}
