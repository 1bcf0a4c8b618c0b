/*
 * Builds the app's HTTP stack for dependency injection: one base OkHttpClient, an authenticated
 * client layered on it, two Retrofit instances over those clients, and the API interfaces created
 * from them. APIs injected with the unqualified Retrofit send requests through the base client's
 * interceptors and then the auth, client-info and signature interceptors; APIs taking the noAuth
 * Retrofit skip those three. The nonce API gets its own stripped client that keeps the base
 * client's TLS and timeout settings but only a user-agent interceptor. Every provider is
 * @Singleton, so each object is built once per component and shared by all its injectees.
 */
package com.meltavex.estate.android.di;

import android.content.Context;

import com.chuckerteam.chucker.api.ChuckerCollector;
import com.chuckerteam.chucker.api.ChuckerInterceptor;
import com.chuckerteam.chucker.api.RetentionManager;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.meltavex.estate.android.di.qualifier.AppContext;
import com.meltavex.estate.android.di.qualifier.AuthOkHttpClient;
import com.meltavex.estate.android.di.qualifier.Debuggable;
import com.meltavex.estate.android.di.qualifier.SharedOkHttpClient;
import com.meltavex.estate.android.network.NetworkConfig;
import com.meltavex.estate.android.network.SecretKeyStore;
import com.meltavex.estate.android.network.SecretKeyStoreImpl;
import com.meltavex.estate.android.network.SessionStore;
import com.meltavex.estate.android.network.SessionStoreImpl;
import com.meltavex.estate.android.network.api.AwsApi;
import com.meltavex.estate.android.network.api.DialerApi;
import com.meltavex.estate.android.network.api.FcmApi;
import com.meltavex.estate.android.network.api.LeadApi;
import com.meltavex.estate.android.network.api.ListingApi;
import com.meltavex.estate.android.network.api.LoginApi;
import com.meltavex.estate.android.network.api.NonceApi;
import com.meltavex.estate.android.network.api.NotificationApi;
import com.meltavex.estate.android.network.api.NpsApi;
import com.meltavex.estate.android.network.api.PaymentApi;
import com.meltavex.estate.android.network.api.ReferApi;
import com.meltavex.estate.android.network.api.SiteApi;
import com.meltavex.estate.android.network.api.SmartPlanApi;
import com.meltavex.estate.android.network.api.TeamApi;
import com.meltavex.estate.android.network.api.UserApi;
import com.meltavex.estate.android.network.api.VSMSApi;
import com.meltavex.estate.android.network.interceptor.APIRepairInterceptor;
import com.meltavex.estate.android.network.interceptor.APIResultInterceptor;
import com.meltavex.estate.android.network.interceptor.AuthInterceptor;
import com.meltavex.estate.android.network.interceptor.ClientInfoInterceptor;
import com.meltavex.estate.android.network.interceptor.LoggingInterceptor;
import com.meltavex.estate.android.network.interceptor.NonceInterceptor;
import com.meltavex.estate.android.network.interceptor.SignatureInterceptor;
import com.meltavex.estate.android.network.interceptor.UserAgentInterceptor;
import com.meltavex.estate.android.utils.PrettyResponseInterceptor;
import com.meltavex.estate.utils.PreferenceHelper;

import dagger.Provides;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.CertificatePinner;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@dagger.Module
class NetworkModule {
    /**
     * Unqualified Retrofit over the authenticated client, so every provider below that takes a
     * plain Retrofit gets auth processing. The base URL is read from NetworkConfig only when this
     * singleton is first built, and later changes to it do not reach this instance.
     */
    @Provides
    @Singleton
    Retrofit provideAuthRetrofit(Gson gson, @AuthOkHttpClient OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .baseUrl(NetworkConfig.getBaseUrl())
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Same converter and call adapter as the unqualified Retrofit but over the base client, so
     * requests miss the auth, client-info and signature interceptors; listing, payment, site and
     * nonce APIs take this one.
     */
    @Named("noAuth")
    @Provides
    @Singleton
    Retrofit provideNoAuthRetrofit(Gson gson, @SharedOkHttpClient OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .baseUrl(NetworkConfig.getBaseUrl())
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Base client both Retrofits build on. Application interceptors run in the order added,
     * outermost first: user agent, then the result interceptor, then Chucker in debug builds, then
     * whatever the auth client appends. Network interceptors sit between those and the socket.
     */
    @SharedOkHttpClient
    @Provides
    @Singleton
    OkHttpClient provideSharedOkHttpClient(@AppContext Context appContext,
                                           @Debuggable boolean debuggable,
                                           NonceInterceptor nonceInterceptor,
                                           APIResultInterceptor apiResultInterceptor) {
        // Only TLS 1.2 with these three suites is offered, so a server without a matching suite
        // fails the handshake. Outside debug builds this is the only spec, so plain http URLs are refused.
        final ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_2)
                .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                .build();
        // A connection to a host matching the wildcard passes if any one of these SHA-256 key pins
        // matches a certificate in its chain, so one key can change while another still matches.
        final CertificatePinner pinner = new CertificatePinner.Builder()
                .add("*.estate-api.example", "sha256/CXwGbHsCyR85Ap20MtrvsUUDLrGBkXoI6FtRADwU1H0=")
                .add("*.estate-api.example", "sha256/8Rw90Ej3Ttt8RRkrg+WYDS9n7IS03bk5bjP/UXPtaY8=")
                .add("*.estate-api.example", "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA=")
                .build();

        // Every client derived from this one with newBuilder inherits these 30-second timeouts,
        // the pinner and the connection specs.
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new UserAgentInterceptor(appContext))
                .connectionSpecs(Collections.singletonList(spec))
                .certificatePinner(pinner)
                .addInterceptor(apiResultInterceptor);

        // When the flag is false the client keeps only the TLS 1.2 spec and the pins set above.
        if (debuggable) {
            // Network interceptors see the request as actually sent, after redirects and with
            // headers OkHttp adds itself.
            builder.addNetworkInterceptor(new LoggingInterceptor());

            //Stetho for browsing network traffic 
            builder.addNetworkInterceptor(new StethoInterceptor());

            builder.addNetworkInterceptor(new PrettyResponseInterceptor());

            // Chucker interceptor
            final ChuckerCollector chuckerCollector = new ChuckerCollector(appContext, true, RetentionManager.Period.FOREVER);
            // Chucker keeps captured calls forever, shows its notification, keeps bodies up to
            // Long.MAX_VALUE bytes and redacts no headers. Added after the result interceptor, it
            // sits inside it, and in the auth client it sits outside the auth, client-info and
            // signature interceptors.
            builder.addInterceptor(new ChuckerInterceptor(appContext, chuckerCollector, Long.MAX_VALUE, Collections.emptySet()));

            // Debug builds drop the certificate pins and also accept plain http, so the debug
            // server choice can point at a local backend.
            builder.certificatePinner(CertificatePinner.DEFAULT);
            builder.connectionSpecs(Arrays.asList(spec, ConnectionSpec.CLEARTEXT));
        }

        // Added after the debug block on both paths, so in debug builds it is the innermost
        // network interceptor, and the logging, Stetho and pretty-print interceptors see the
        // responses it returns.
        builder.addNetworkInterceptor(new APIRepairInterceptor());
        return builder.build();
    }

    /**
     * newBuilder shares the base client's connection pool and dispatcher and copies its
     * interceptors, timeouts, specs and pinner. The three interceptors appended here run inside
     * the base client's application interceptors.
     */
    @AuthOkHttpClient
    @Provides
    @Singleton
    OkHttpClient provideAuthOkHttpClient(@SharedOkHttpClient OkHttpClient okHttpClient,
                                         AuthInterceptor authInterceptor,
                                         ClientInfoInterceptor clientInfoInterceptor,
                                         SignatureInterceptor signatureInterceptor) {
        // AuthOkHttpClientだけにしか必要なInterceptor
        final OkHttpClient.Builder builder = okHttpClient.newBuilder()
                .addInterceptor(authInterceptor)
                .addInterceptor(clientInfoInterceptor)
                .addInterceptor(signatureInterceptor);
        return builder.build();
    }

    /**
     * The noAuth Retrofit serves only as a template: its base URL, converter and call adapter
     * carry over, but its client is replaced.
     */
    @Provides
    @Singleton
    NonceApi provideNonceApi(@AppContext Context appContext,
                             @Named("noAuth") Retrofit retrofit,
                             @SharedOkHttpClient OkHttpClient okHttpClient) {
        final OkHttpClient.Builder builder = okHttpClient.newBuilder();
        // Clearing both builder lists drops every inherited interceptor, including the debug tools
        // and the result and repair interceptors. The shared client keeps its own lists.
        builder.interceptors().clear();
        builder.networkInterceptors().clear();
        // User agent is the only interceptor re-added. Timeouts, specs and pinner still come from
        // the shared client, so debug builds allow cleartext and unpinned connections here too.
        builder.addInterceptor(new UserAgentInterceptor(appContext));
        OkHttpClient nonceClient = builder.build();
        // A separate Retrofit is built rather than changing the injected one, so the other noAuth
        // APIs keep the shared client.
        return retrofit.newBuilder().client(nonceClient).build().create(NonceApi.class);
    }

    /**
     * Like every provider here taking an unqualified Retrofit, create returns a proxy whose calls
     * run through the authenticated client's full interceptor chain.
     */
    @Provides
    @Singleton
    LoginApi provideLoginApi(Retrofit retrofit) {
        return retrofit.create(LoginApi.class);
    }

    @Provides
    @Singleton
    UserApi provideUserApi(Retrofit retrofit) {
        return retrofit.create(UserApi.class);
    }

    @Provides
    @Singleton
    LeadApi provideLeadApi(Retrofit retrofit) {
        return retrofit.create(LeadApi.class);
    }

    @Provides
    @Singleton
    DialerApi provideDialerApi(Retrofit retrofit) {
        return retrofit.create(DialerApi.class);
    }

    @Provides
    @Singleton
    ListingApi provideListingApi(@Named("noAuth") Retrofit retrofit) {
        return retrofit.create(ListingApi.class);
    }

    @Provides
    @Singleton
    SmartPlanApi provideSmartPlanApi(Retrofit retrofit) {
        return retrofit.create(SmartPlanApi.class);
    }

    @Provides
    @Singleton
    TeamApi provideTeamApi(Retrofit retrofit) {
        return retrofit.create(TeamApi.class);
    }

    @Provides
    @Singleton
    ReferApi provideReferApi(Retrofit retrofit) {
        return retrofit.create(ReferApi.class);
    }

    @Provides
    @Singleton
    AwsApi provideAwsApi(Retrofit retrofit) {
        return retrofit.create(AwsApi.class);
    }

    /**
     * Copies the authenticated Retrofit, keeping its client, converter and call adapter, and sets
     * the base URL again from NetworkConfig as it reads when this singleton is first built.
     */
    @Named("notification")
    @Provides
    @Singleton
    Retrofit provideNotificationRetrofit(Retrofit retrofit) {
        return retrofit.newBuilder()
                .baseUrl(NetworkConfig.getBaseUrl())
                .build();
    }

    @Provides
    @Singleton
    NotificationApi provideNotificationApi(@Named("notification") Retrofit retrofit) {
        return retrofit.create(NotificationApi.class);
    }

    /**
     * Each store is built over the injected PreferenceHelper, and as singletons every injectee
     * shares one store of each kind.
     */
    @Provides
    @Singleton
    SessionStore provideSessionStore(PreferenceHelper preferenceHelper) {
        return new SessionStoreImpl(preferenceHelper);
    }

    @Provides
    @Singleton
    SecretKeyStore provideSecretKeyStore(PreferenceHelper preferenceHelper) {
        return new SecretKeyStoreImpl(preferenceHelper);
    }

    @Provides
    @Singleton
    FcmApi provideFCMApi(Retrofit retrofit) {
        return retrofit.create(FcmApi.class);
    }

    @Provides
    @Singleton
    NpsApi provideNpsApi(Retrofit retrofit) {
        return retrofit.create(NpsApi.class);
    }

    /**
     * Payment and site calls, like listing, go over the noAuth Retrofit without auth, client-info
     * or signature processing.
     */
    @Provides
    @Singleton
    PaymentApi providePaymentApi(@Named("noAuth") Retrofit retrofit) {
        return retrofit.create(PaymentApi.class);
    }

    @Provides
    @Singleton
    VSMSApi provideVSMSApi(Retrofit retrofit) {
        return retrofit.create(VSMSApi.class);
    }

    @Provides
    @Singleton
    SiteApi provideSiteApi(@Named("noAuth") Retrofit retrofit) {
        return retrofit.create(SiteApi.class);
    }
}
