/*
 * Dagger Factory for Uploader. get() takes an AwsUploader from uploaderProvider and passes it
 * through provideUploader on the held AppModule, which returns that same object as the Uploader.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.fs.AwsUploader;
import com.meltavex.estate.android.fs.Uploader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideUploaderFactory implements Factory<Uploader> {
  private final AppModule module;

  private final Provider<AwsUploader> uploaderProvider;

  public AppModule_ProvideUploaderFactory(AppModule module, Provider<AwsUploader> uploaderProvider) {
    this.module = module;
    this.uploaderProvider = uploaderProvider;
  }

  public static AppModule_ProvideUploaderFactory create(AppModule module,
      Provider<AwsUploader> uploaderProvider) {
    return new AppModule_ProvideUploaderFactory(module, uploaderProvider);
  }

  public static Uploader provideInstance(AppModule module, Provider<AwsUploader> uploaderProvider) {
    return proxyProvideUploader(module, uploaderProvider.get());
  }

  public static Uploader proxyProvideUploader(AppModule instance, AwsUploader uploader) {
    // provideUploader returns its argument, so a null from uploaderProvider reaches this check and
    // throws NullPointerException with the message.
    return Preconditions.checkNotNull(instance.provideUploader(uploader), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Uploader get() {
    return provideInstance(module, uploaderProvider);
  }
}
