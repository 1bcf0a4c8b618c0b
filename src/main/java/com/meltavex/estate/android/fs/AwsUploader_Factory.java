/*
 * Builds AwsUploader instances for Dagger. Each get runs the no-argument constructor, then fills
 * the TransferUtility and Context fields from the two providers through
 * AwsUploader_MembersInjector.
 */
package com.meltavex.estate.android.fs;

import android.content.Context;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AwsUploader_Factory implements Factory<AwsUploader> {
  private final Provider<TransferUtility> transferUtilityProvider;

  private final Provider<Context> contextProvider;

  public AwsUploader_Factory(
      Provider<TransferUtility> transferUtilityProvider, Provider<Context> contextProvider) {
    this.transferUtilityProvider = transferUtilityProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AwsUploader get() {
    return newInstance(transferUtilityProvider, contextProvider);
  }

  public static AwsUploader_Factory create(
      Provider<TransferUtility> transferUtilityProvider, Provider<Context> contextProvider) {
    return new AwsUploader_Factory(transferUtilityProvider, contextProvider);
  }

  /**
   * Both providers are asked for a value on every call, and the constructor runs each time, so two
   * calls give two distinct AwsUploader objects.
   */
  public static AwsUploader newInstance(
      Provider<TransferUtility> transferUtilityProvider, Provider<Context> contextProvider) {
    AwsUploader instance = new AwsUploader();
    AwsUploader_MembersInjector.injectTransferUtility(instance, transferUtilityProvider.get());
    AwsUploader_MembersInjector.injectContext(instance, contextProvider.get());
    return instance;
  }
}
