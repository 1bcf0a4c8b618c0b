/*
 * Builds the shared OkHttpClient by collecting a Context, a Boolean flag, a NonceInterceptor and
 * an APIResultInterceptor from four upstream providers and passing them to
 * NetworkModule.provideSharedOkHttpClient. Each get() or provideInstance call reads all four
 * providers in argument order and invokes the module again, so nothing is reused here. The flag
 * arrives boxed and is unboxed into the module's isInternalHost parameter.
 */
package com.meltavex.estate.android.di;

import android.content.Context;

import com.meltavex.estate.android.network.interceptor.APIResultInterceptor;
import com.meltavex.estate.android.network.interceptor.NonceInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideSharedOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<Context> contextProvider;

  /**
   * Supplies the isInternalHost value; a null Boolean would throw NullPointerException when it is
   * unboxed.
   */
  private final Provider<Boolean> booleanProvider;

  private final Provider<NonceInterceptor> nonceInterceptorProvider;

  private final Provider<APIResultInterceptor> apiResultInterceptorProvider;

  /**
   * Stores the providers without calling any of them, so building this factory creates no client.
   */
  public NetworkModule_ProvideSharedOkHttpClientFactory(NetworkModule module,
      Provider<Context> contextProvider, Provider<Boolean> booleanProvider,
      Provider<NonceInterceptor> nonceInterceptorProvider,
      Provider<APIResultInterceptor> apiResultInterceptorProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.booleanProvider = booleanProvider;
    this.nonceInterceptorProvider = nonceInterceptorProvider;
    this.apiResultInterceptorProvider = apiResultInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // booleanProvider.get() is auto-unboxed here, the same as the explicit booleanValue() in
    // provideInstance. The providers are read left to right: context, flag, nonce interceptor,
    // then result interceptor.
    return provideSharedOkHttpClient(module, contextProvider.get(), booleanProvider.get(), nonceInterceptorProvider.get(), apiResultInterceptorProvider.get());
  }

  public static NetworkModule_ProvideSharedOkHttpClientFactory create(NetworkModule module,
      Provider<Context> contextProvider, Provider<Boolean> booleanProvider,
      Provider<NonceInterceptor> nonceInterceptorProvider,
      Provider<APIResultInterceptor> apiResultInterceptorProvider) {
    return new NetworkModule_ProvideSharedOkHttpClientFactory(module, contextProvider, booleanProvider, nonceInterceptorProvider, apiResultInterceptorProvider);
  }

  public static OkHttpClient provideInstance(NetworkModule module,
      Provider<Context> contextProvider, Provider<Boolean> booleanProvider,
      Provider<NonceInterceptor> nonceInterceptorProvider,
      Provider<APIResultInterceptor> apiResultInterceptorProvider) {
    return provideSharedOkHttpClient(module, contextProvider.get(), booleanProvider.get().booleanValue(), nonceInterceptorProvider.get(), apiResultInterceptorProvider.get());
  }

  public static OkHttpClient provideSharedOkHttpClient(NetworkModule instance, Context context,
      boolean isInternalHost, NonceInterceptor nonceInterceptor,
      APIResultInterceptor apiResultInterceptor) {
    // A null client from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideSharedOkHttpClient(context, isInternalHost, nonceInterceptor, apiResultInterceptor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
