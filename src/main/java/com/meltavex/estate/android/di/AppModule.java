/*
 * Supplies app-wide singletons to the Dagger graph: the application as the @AppContext Context,
 * the debug flag, a configured Gson, an S3 TransferUtility and the Uploader binding. Its two
 * fields are set once by the constructor and read by the provide methods, so the module must be
 * built with both values and passed to the component builder.
 */
package com.meltavex.estate.android.di;

import android.app.Application;
import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtilityOptions;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.orhanobut.logger.Logger;
import com.meltavex.estate.android.di.qualifier.AppContext;
import com.meltavex.estate.android.di.qualifier.Debuggable;
import com.meltavex.estate.android.fs.AwsUploader;
import com.meltavex.estate.android.fs.EstateCognitoDeveloperIdentityProvider;
import com.meltavex.estate.android.fs.Uploader;
import com.meltavex.estate.android.network.api.AwsApi;
import com.meltavex.estate.utils.gson.BooleanAdapter;
import com.ryanharter.auto.value.gson.GenerateTypeAdapter;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class AppModule {
  private Application application;
  private Boolean debuggable;

  /**
   * A null debuggable fails only when provideDebuggable unboxes it to its primitive return type,
   * with a NullPointerException.
   */
  public AppModule(Application application, Boolean debuggable) {
    this.application = application;
    this.debuggable = debuggable;
  }

  @AppContext
  @Provides
  @Singleton
  Context provideContext() {
    return application;
  }

  @Debuggable
  @Provides
  @Singleton
  boolean provideDebuggable() {
    return debuggable;
  }

  @Provides
  @Singleton
  Gson provideGson() {
    // Boxed and primitive booleans both go through BooleanAdapter. The factory adds adapters for
    // @GenerateTypeAdapter types, and setLenient accepts JSON that strict parsing rejects.
    return new GsonBuilder()
        .registerTypeAdapter(Boolean.class, new BooleanAdapter())
        .registerTypeAdapter(boolean.class, new BooleanAdapter())
        .registerTypeAdapterFactory(GenerateTypeAdapter.FACTORY)
        .setLenient()
        .create();
  }

  @Provides
  @Singleton
  TransferUtility provideTransferUtility(@AppContext Context context, AwsApi api) {
    // Success logs the user state, and failure goes to Crashlytics and the log. Either way, this
    // method goes on building the TransferUtility.
    AWSMobileClient.getInstance().initialize(context, new Callback<UserStateDetails>() {
      @Override
      public void onResult(UserStateDetails userStateDetails) {
        Logger.i("AWSMobileClient initialized. User State is " + userStateDetails.getUserState());
      }

      @Override
      public void onError(Exception e) {
        Crashlytics.logException(e);
        Logger.e(e, "AWSMobileClient Initialization error.");
      }
    });


    TransferUtilityOptions transferUtilityOptions = new TransferUtilityOptions();
    // Up to four transfers run at once. Connection and socket timeouts are 30_000 ms, or 30
    // seconds, shared by the credentials provider and the S3 client.
    transferUtilityOptions.setTransferThreadPoolSize(4);
    EstateCognitoDeveloperIdentityProvider developerProvider = new EstateCognitoDeveloperIdentityProvider(api, "us-west-2:IDENTITY_POOL_ID", Regions.US_WEST_2);
    ClientConfiguration clientConfiguration = new ClientConfiguration();
    clientConfiguration.setConnectionTimeout(30_000);
    clientConfiguration.setSocketTimeout(30_000);
    // Credentials come from the developer identity provider, which is built on AwsApi, and are
    // cached by this provider.
    CognitoCachingCredentialsProvider provider =
        new CognitoCachingCredentialsProvider(
            context,
            developerProvider,
            Regions.US_WEST_2,
            clientConfiguration);

    return TransferUtility.builder()
        .context(context)
        .defaultBucket("example-upload-bucket")
        .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
        .transferUtilityOptions(transferUtilityOptions)
        .s3Client(new AmazonS3Client(provider, Region.getRegion(Regions.US_WEST_1), clientConfiguration))
        .build();
  }

  /**
   * Binds the Uploader interface to AwsUploader, which the graph must be able to supply.
   */
  @Provides
  @Singleton
  Uploader provideUploader(AwsUploader uploader) {
    return uploader;
  }
}
