package com.meltavex.estate.android.text;

import com.meltavex.estate.android.network.api.VSMSApi;

import dagger.MembersInjector;

/**
 * Assigns the injected VSMSApi straight to the package-private field.
 */
public final class TextTemplateActivity_MembersInjector implements MembersInjector<TextTemplateActivity> {
  public static void injectApi(TextTemplateActivity instance, VSMSApi api) {
    instance.api = api;
  }
}
