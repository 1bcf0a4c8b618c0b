package com.meltavex.estate.android.text;

import com.meltavex.estate.android.network.api.VSMSApi;

import dagger.MembersInjector;

/**
 * Assigns the injected VSMSApi straight to the package-private field.
 */
public final class TextSelectActivity_MembersInjector implements MembersInjector<TextSelectActivity> {
  public static void injectApi(TextSelectActivity instance, VSMSApi api) {
    instance.api = api;
  }
}
