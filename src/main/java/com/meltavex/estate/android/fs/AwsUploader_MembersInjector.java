package com.meltavex.estate.android.fs;

import android.content.Context;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;

import dagger.MembersInjector;

/**
 * Writes the fields directly, so they must stay non-private and in this package.
 */
public final class AwsUploader_MembersInjector implements MembersInjector<AwsUploader> {
  public static void injectTransferUtility(AwsUploader instance, TransferUtility transferUtility) {
    instance.transferUtility = transferUtility;
  }

  public static void injectContext(AwsUploader instance, Context context) {
    instance.context = context;
  }
}
