/*
 * Sets the two injected fields of an existing AwsUploader. injectMembers takes one value from each
 * provider and writes it straight into the package-visible fields, transferUtility first and then
 * context.
 */
package com.meltavex.estate.android.fs;

import android.content.Context;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AwsUploader_MembersInjector implements MembersInjector<AwsUploader> {
  private final Provider<TransferUtility> transferUtilityProvider;

  private final Provider<Context> contextProvider;

  public AwsUploader_MembersInjector(Provider<TransferUtility> transferUtilityProvider, Provider<Context> contextProvider) {
    this.transferUtilityProvider = transferUtilityProvider;
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<AwsUploader> create(Provider<TransferUtility> transferUtilityProvider, Provider<Context> contextProvider) {
    return new AwsUploader_MembersInjector(transferUtilityProvider, contextProvider);
  }

  @Override
  public void injectMembers(AwsUploader instance) {
    injectTransferUtility(instance, transferUtilityProvider.get());
    injectContext(instance, contextProvider.get());
  }

  /**
   * Static so AwsUploader_Factory can set the field without building an injector; the direct
   * assignment works because the field is package-visible and both classes share a package.
   */
  public static void injectTransferUtility(AwsUploader instance, TransferUtility transferUtility) {
    instance.transferUtility = transferUtility;
  }

  public static void injectContext(AwsUploader instance, Context context) {
    instance.context = context;
  }
}
