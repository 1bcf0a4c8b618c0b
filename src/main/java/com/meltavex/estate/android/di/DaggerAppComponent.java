/*
 * Builds and holds the app's object graph. A root component keeps memoized shared services
 * (preference helpers, HTTP clients, Retrofit instances, API interfaces, repositories), and small
 * per-class subcomponents copy those services into activities, fragments and services.
 * Construction goes through createBuilder, then appModule and seedInstance, then build, which runs
 * initialize to wire every provider field in dependency order; each service is built on the first
 * get() of its DoubleCheck wrapper, and later calls return that same object. EstateApplication is
 * injected first and receives six dispatching injectors. A dispatcher looks up an instance's class
 * in injectorFactoryMap, takes a fresh subcomponent builder, and its inject copies the needed
 * singletons in.
 */
package com.meltavex.estate.android.di;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.google.common.collect.ImmutableMap;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.google.gson.Gson;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.EstateApplication_MembersInjector;
import com.meltavex.estate.android.base.BaseActivityV2_MembersInjector;
import com.meltavex.estate.android.base.TestMainActivity;
import com.meltavex.estate.android.base.TestMainActivity_MembersInjector;
import com.meltavex.estate.android.base.TestMainFragment;
import com.meltavex.estate.android.base.TestMainFragment_MembersInjector;
import com.meltavex.estate.android.chat.MessageTagActivity;
import com.meltavex.estate.android.chat.MessageTagActivity_MembersInjector;
import com.meltavex.estate.android.core.SessionErrorManager;
import com.meltavex.estate.android.core.SessionErrorManager_Factory;
import com.meltavex.estate.android.core.lead.LeadRepoImpl;
import com.meltavex.estate.android.core.lead.LeadRepoImpl_Factory;
import com.meltavex.estate.android.core.lead.SmartPlanRepoImpl;
import com.meltavex.estate.android.core.lead.SmartPlanRepoImpl_Factory;
import com.meltavex.estate.android.core.login.LoginRepoImpl;
import com.meltavex.estate.android.core.login.LoginRepoImpl_Factory;
import com.meltavex.estate.android.core.permission.UserPermissionRepoImpl;
import com.meltavex.estate.android.core.permission.UserPermissionRepoImpl_Factory;
import com.meltavex.estate.android.core.property.LeadPropertyRepoImpl;
import com.meltavex.estate.android.core.property.LeadPropertyRepoImpl_Factory;
import com.meltavex.estate.android.core.referral.ReferralRepoImpl;
import com.meltavex.estate.android.core.referral.ReferralRepoImpl_Factory;
import com.meltavex.estate.android.core.team.TeamRepoImpl;
import com.meltavex.estate.android.core.team.TeamRepoImpl_Factory;
import com.meltavex.estate.android.core.user.UserRepoImpl;
import com.meltavex.estate.android.core.user.UserRepoImpl_Factory;
import com.meltavex.estate.android.core.vsms.VSMSRepoImpl;
import com.meltavex.estate.android.core.vsms.VSMSRepoImpl_Factory;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.android.desktop.NewDesktopActivity_MembersInjector;
import com.meltavex.estate.android.dialer.view.DialerCallListDrawerActivity;
import com.meltavex.estate.android.dialer.view.DialerCallListDrawerActivity_MembersInjector;
import com.meltavex.estate.android.email.EmailTemplateActivity;
import com.meltavex.estate.android.email.EmailTemplateFragment;
import com.meltavex.estate.android.email.EmailTemplateFragment_MembersInjector;
import com.meltavex.estate.android.fcm.FcmManager;
import com.meltavex.estate.android.fcm.FcmManager_Factory;
import com.meltavex.estate.android.fcm.FcmMessageService;
import com.meltavex.estate.android.fcm.FcmMessageService_MembersInjector;
import com.meltavex.estate.android.fcm.FcmTokenService;
import com.meltavex.estate.android.fcm.FcmTokenService_MembersInjector;
import com.meltavex.estate.android.fs.AwsUploader;
import com.meltavex.estate.android.fs.AwsUploader_Factory;
import com.meltavex.estate.android.fs.Uploader;
import com.meltavex.estate.android.login.LoginActivity;
import com.meltavex.estate.android.login.LoginActivity_MembersInjector;
import com.meltavex.estate.android.more.fragment.ChoiceOHLocationActivity;
import com.meltavex.estate.android.more.fragment.ChoiceOHLocationActivity_MembersInjector;
import com.meltavex.estate.android.network.SecretKeyStore;
import com.meltavex.estate.android.network.SessionStore;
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
import com.meltavex.estate.android.network.interceptor.APIResultInterceptor_Factory;
import com.meltavex.estate.android.network.interceptor.AuthInterceptor_Factory;
import com.meltavex.estate.android.network.interceptor.ClientInfoInterceptor_Factory;
import com.meltavex.estate.android.network.interceptor.NonceInterceptor_Factory;
import com.meltavex.estate.android.network.interceptor.SignatureInterceptor_Factory;
import com.meltavex.estate.android.people.filter.PeopleFilterActivity;
import com.meltavex.estate.android.people.filter.PeopleFilterActivity_MembersInjector;
import com.meltavex.estate.android.people.lead.detail.AddLogNoteActivity;
import com.meltavex.estate.android.people.lead.detail.AddNoteActivity;
import com.meltavex.estate.android.people.lead.detail.AtAgentOrLenderActivity;
import com.meltavex.estate.android.people.lead.detail.AtAgentOrLenderActivity_MembersInjector;
import com.meltavex.estate.android.people.lead.detail.EditLogNoteActivity;
import com.meltavex.estate.android.people.lead.detail.LeadMergeActivity;
import com.meltavex.estate.android.people.lead.detail.LeadMergeActivity_MembersInjector;
import com.meltavex.estate.android.people.lead.document.ThirdPartyShareActivity;
import com.meltavex.estate.android.people.lead.document.ThirdPartyShareActivity_MembersInjector;
import com.meltavex.estate.android.people.lead.dripmail.detail.SmartPlanListActivity;
import com.meltavex.estate.android.people.lead.dripmail.detail.SmartPlanListActivity_MembersInjector;
import com.meltavex.estate.android.splash.SplashActivity;
import com.meltavex.estate.android.splash.SplashActivity_MembersInjector;
import com.meltavex.estate.android.text.TextSelectActivity;
import com.meltavex.estate.android.text.TextSelectActivity_MembersInjector;
import com.meltavex.estate.android.text.TextTemplateActivity;
import com.meltavex.estate.android.text.TextTemplateActivity_MembersInjector;
import com.meltavex.estate.android.text.TextTemplateEditActivity;
import com.meltavex.estate.android.ui.base.BaseActivity_MembersInjector;
import com.meltavex.estate.debugtools.DebugManagerActivityV2;
import com.meltavex.estate.debugtools.DebugManagerActivityV2_MembersInjector;
import com.meltavex.estate.deprecate.debugtools.DebugConfigListActivity;
import com.meltavex.estate.deprecate.debugtools.DebugConfigListActivity_MembersInjector;
import com.meltavex.estate.deprecate.net.http.HttpProvider;
import com.meltavex.estate.deprecate.net.http.HttpProvider_Factory;
import com.meltavex.estate.utils.PreferenceHelper;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerAppComponent implements AppComponent {

  /**
   * Memoized in initialize, so the preference helpers, nonceApi, userRepo, loginRepo,
   * TransferUtility and AwsUploader all receive the same Context from the app module.
   */
  private Provider<Context> appContext;

  /**
   * Boolean from the app module, handed to the shared client factory and to all four LocalModule
   * preference-helper factories, so one flag reaches both the network and the storage setup.
   */
  private Provider<Boolean> debuggable;

  /**
   * One of four PreferenceHelper providers, the others being fcm, property and smartPlan. They
   * share a type, so only the field name tells them apart and passing the wrong field still
   * compiles. This one feeds sessionStore, secretKeyStore, several repositories, ModuleProvider
   * and LoginActivity.
   */
  private Provider<PreferenceHelper> sharedPreferenceHelper;

  private Provider<Gson> gson;

  /**
   * Base client whose factory receives only the nonce and API-result interceptor factories; the
   * auth, client-info and signature interceptor factories go to authOkHttpClient instead.
   * noAuthRetrofit, nonceApi, httpProvider and authOkHttpClient all take this provider. It starts
   * in initialize as a placeholder and gets its real provider partway through.
   */
  private Provider<OkHttpClient> sharedOkHttpClient;

  /**
   * Retrofit over sharedOkHttpClient; nonceApi, siteApi, paymentApi and listingApi are created
   * from it rather than from retrofit.
   */
  private Provider<Retrofit> noAuthRetrofit;

  /**
   * Created from noAuthRetrofit and the placeholder client, and then captured by the nonce
   * interceptor factory, which the shared client's own factory needs; this loop is why
   * sharedOkHttpClient starts as a placeholder.
   */
  private Provider<NonceApi> nonceApi;

  /**
   * Held as a concrete factory, not a DoubleCheck wrapper, so nothing here memoizes it; the shared
   * client factory receives the factory itself rather than a ready interceptor.
   */
  private NonceInterceptor_Factory nonceInterceptorFactory;

  private Provider<SessionErrorManager> sessionErrorManager;

  /**
   * Also a plain factory; it captures gson and sessionErrorManager, so the API-result interceptor
   * factory and EstateApplication are handed the same sessionErrorManager provider.
   */
  private APIResultInterceptor_Factory apiResultInterceptorFactory;

  /**
   * Built from sharedPreferenceHelper; read by the auth interceptor factory, loginRepo and
   * ModuleProvider, and memoized so all three share one store.
   */
  private Provider<SessionStore> sessionStore;

  /**
   * Captures sessionStore and gson; it reaches only authOkHttpClient, not the shared client.
   */
  private AuthInterceptor_Factory authInterceptorFactory;

  private ClientInfoInterceptor_Factory clientInfoInterceptorFactory;

  /**
   * Built from the same sharedPreferenceHelper as sessionStore; read by the signature interceptor
   * factory, loginRepo and ModuleProvider.
   */
  private Provider<SecretKeyStore> secretKeyStore;

  private SignatureInterceptor_Factory signatureInterceptorFactory;

  /**
   * Client whose factory takes sharedOkHttpClient plus the auth, client-info and signature
   * interceptor factories; retrofit is its only consumer here.
   */
  private Provider<OkHttpClient> authOkHttpClient;

  /**
   * Retrofit over authOkHttpClient. userApi, dialerApi, fcmApi, vsmsApi, leadApi, awsApi,
   * loginApi, teamApi, smartPlanApi, npsApi and referApi come from it, and notificationRetrofit is
   * derived from it.
   */
  private Provider<Retrofit> retrofit;

  private Provider<UserApi> userApi;

  private Provider<SiteApi> siteApi;

  private Provider<PaymentApi> paymentApi;

  private Provider<DialerApi> dialerApi;

  /**
   * The most widely shared repository: userPermissionRepo, leadPropertyRepo, smartPlanRepo and
   * loginRepo receive this provider, and the application, ModuleProvider and four screens receive
   * its instance.
   */
  private Provider<UserRepoImpl> userRepo;

  private Provider<UserPermissionRepoImpl> userPermissionRepo;

  private Provider<FcmApi> fcmApi;

  /**
   * Derived from retrofit rather than from a client; notificationApi is its only consumer.
   */
  private Provider<Retrofit> notificationRetrofit;

  private Provider<NotificationApi> notificationApi;

  /**
   * Distinct field and factory from sharedPreferenceHelper, though built from the same context and
   * debug flag; only fcmManager takes it.
   */
  private Provider<PreferenceHelper> fcmSharedPreferenceHelper;

  private Provider<FcmManager> fcmManager;

  private Provider<VSMSApi> vsmsApi;

  private Provider<VSMSRepoImpl> vsmsRepo;

  private Provider<LeadApi> leadApi;

  /**
   * Used only by leadPropertyRepo; built from the same context and debug flag as the other helpers
   * but by its own LocalModule factory method.
   */
  private Provider<PreferenceHelper> propertySharedPreferenceHelper;

  private Provider<LeadPropertyRepoImpl> leadPropertyRepo;

  private Provider<AwsApi> awsApi;

  /**
   * Built by the app module from appContext and awsApi, so it depends on the retrofit chain
   * through awsApi.
   */
  private Provider<TransferUtility> transferUtility;

  private Provider<AwsUploader> awsUploader;

  /**
   * Typed as the Uploader interface and produced by the app module from awsUploader;
   * ModuleProvider receives this field, not awsUploader.
   */
  private Provider<Uploader> uploader;

  private Provider<LoginApi> loginApi;

  private Provider<LeadRepoImpl> leadRepo;

  private Provider<TeamApi> teamApi;

  private Provider<TeamRepoImpl> teamRepo;

  /**
   * Read only by smartPlanRepo; a separate LocalModule factory method from the other three
   * helpers.
   */
  private Provider<PreferenceHelper> smartPlanSharedPreferenceHelper;

  private Provider<SmartPlanApi> smartPlanApi;

  private Provider<SmartPlanRepoImpl> smartPlanRepo;

  /**
   * Its factory takes thirteen providers, more than any other binding here, including every
   * repository field except userPermissionRepo and referralRepo, plus fcmManager, sessionStore and
   * secretKeyStore.
   */
  private Provider<LoginRepoImpl> loginRepo;

  private Provider<NpsApi> npsApi;

  /**
   * Built on sharedOkHttpClient, so its factory gets the client whose setup lacks the auth,
   * client-info and signature interceptor factories.
   */
  private Provider<HttpProvider> httpProvider;

  private Provider<ListingApi> listingApi;

  private Provider<ReferApi> referApi;

  /**
   * Its factory takes no providers, so building it touches no other binding.
   */
  private Provider<ReferralRepoImpl> referralRepo;

  /**
   * Each of the 25 builder-provider fields from here on is an anonymous Provider set at the start
   * of initialize. Its get() returns a new builder every time, never a cached one, so each
   * injected object gets its own builder and subcomponent while all of them read the same root
   * singletons.
   */
  private Provider<UIBindModule_TestMainActivityInjector.TestMainActivitySubcomponent.Builder>
      testMainActivitySubcomponentBuilder;

  private Provider<UIBindModule_DebugConfigListActivityInjector.DebugConfigListActivitySubcomponent.Builder>
      debugConfigListActivitySubcomponentBuilder;

  private Provider<UIBindModule_DebugManagerActivityV2Injector.DebugManagerActivityV2Subcomponent.Builder>
      debugManagerActivityV2SubcomponentBuilder;

  private Provider<UIBindModule_NewDesktopActivityInjector.NewDesktopActivitySubcomponent.Builder>
      newDesktopActivitySubcomponentBuilder;

  private Provider<UIBindModule_LoginActivityInjector.LoginActivitySubcomponent.Builder>
      loginActivitySubcomponentBuilder;

  private Provider<UIBindModule_DialerCallListDrawerActivityInjector.DialerCallListDrawerActivitySubcomponent.Builder>
      dialerCallListDrawerActivitySubcomponentBuilder;

  private Provider<UIBindModule_ThirdPartyShareActivityInjector.ThirdPartyShareActivitySubcomponent.Builder>
      thirdPartyShareActivitySubcomponentBuilder;

  private Provider<UIBindModule_SplashActivityInjector.SplashActivitySubcomponent.Builder>
      splashActivitySubcomponentBuilder;

  private Provider<UIBindModule_TextSelectActivityInjector.TextSelectActivitySubcomponent.Builder>
      textSelectActivitySubcomponentBuilder;

  private Provider<UIBindModule_TextTemplateActivityInjector.TextTemplateActivitySubcomponent.Builder>
      textTemplateActivitySubcomponentBuilder;

  private Provider<UIBindModule_TextTemplateEditActivityInjector.TextTemplateEditActivitySubcomponent.Builder>
      textTemplateEditActivitySubcomponentBuilder;

  private Provider<UIBindModule_EmailTemplateActivityInjector.EmailTemplateActivitySubcomponent.Builder>
      emailTemplateActivitySubcomponentBuilder;

  private Provider<UIBindModule_EmailTemplateFragmentInjector.EmailTemplateFragmentSubcomponent.Builder>
      emailTemplateFragmentSubcomponentBuilder;

  private Provider<UIBindModule_AddLogNoteActivityInjector.AddLogNoteActivitySubcomponent.Builder>
      addLogNoteActivitySubcomponentBuilder;

  private Provider<UIBindModule_AtAgentOrLenderActivityInjector.AtAgentOrLenderActivitySubcomponent.Builder>
      atAgentOrLenderActivitySubcomponentBuilder;

  private Provider<UIBindModule_PeopleFilterActivityInjector.PeopleFilterActivitySubcomponent.Builder>
      peopleFilterActivitySubcomponentBuilder;

  private Provider<UIBindModule_SmartPlanListActivityInjector.SmartPlanListActivitySubcomponent.Builder>
      smartPlanListActivitySubcomponentBuilder;

  private Provider<UIBindModule_EditLogNoteActivityInjector.EditLogNoteActivitySubcomponent.Builder>
      editLogNoteActivitySubcomponentBuilder;

  private Provider<UIBindModule_MessageTagActivityInjector.MessageTagActivitySubcomponent.Builder>
      messageTagActivitySubcomponentBuilder;

  private Provider<UIBindModule_AddNoteActivityInjector.AddNoteActivitySubcomponent.Builder>
      addNoteActivitySubcomponentBuilder;

  private Provider<UIBindModule_LeadMergeActivityInjector.LeadMergeActivitySubcomponent.Builder>
      leadMergeActivitySubcomponentBuilder;

  private Provider<UIBindModule_ChoiceOHLocationActivityInjector.ChoiceOHLocationActivitySubcomponent.Builder>
      choiceOHLocationActivitySubcomponentBuilder;

  /**
   * The only binding from FragmentModule; injectorFactoryMap keys it by TestMainFragment.class,
   * and its subcomponent injects only loginRepo.
   */
  private Provider<FragmentModule_BaseFragmentInjector.TestMainFragmentSubcomponent.Builder>
      testMainFragmentSubcomponentBuilder;

  /**
   * This and the next field are the two ServiceBindModule bindings; both service subcomponents
   * inject the same pair, fcmManager and loginRepo.
   */
  private Provider<ServiceBindModule_FcmTokenServiceInjector.FcmTokenServiceSubcomponent.Builder>
      fcmTokenServiceSubcomponentBuilder;

  private Provider<ServiceBindModule_FcmMessageServiceInjector.FcmMessageServiceSubcomponent.Builder>
      fcmMessageServiceSubcomponentBuilder;

  /**
   * Builds a new 25-entry map on every call, keyed by the concrete class to inject. Activities,
   * fragments and services share this one map, and all six dispatchers receive a full copy.
   * Guava's ImmutableMap builder throws IllegalArgumentException at build() on a duplicate key, so
   * binding one class twice fails as soon as any dispatcher is created.
   */
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> injectorFactoryMap() {
    // The expected size of 25 matches the put calls and only presizes the builder; more entries
    // still work. Each raw (Provider) cast lets a provider typed to one subcomponent builder stand
    // as a Provider of AndroidInjector.Factory, and since generics are erased the match is not
    // checked at runtime.
    return ImmutableMap.<Class<?>, Provider<AndroidInjector.Factory<?>>>builderWithExpectedSize(25)
        .put(TestMainActivity.class, (Provider) testMainActivitySubcomponentBuilder)
        .put(DebugConfigListActivity.class, (Provider) debugConfigListActivitySubcomponentBuilder)
        .put(DebugManagerActivityV2.class, (Provider) debugManagerActivityV2SubcomponentBuilder)
        .put(NewDesktopActivity.class, (Provider) newDesktopActivitySubcomponentBuilder)
        .put(LoginActivity.class, (Provider) loginActivitySubcomponentBuilder)
        .put(DialerCallListDrawerActivity.class, (Provider) dialerCallListDrawerActivitySubcomponentBuilder)
        .put(ThirdPartyShareActivity.class, (Provider) thirdPartyShareActivitySubcomponentBuilder)
        .put(SplashActivity.class, (Provider) splashActivitySubcomponentBuilder)
        .put(TextSelectActivity.class, (Provider) textSelectActivitySubcomponentBuilder)
        .put(TextTemplateActivity.class, (Provider) textTemplateActivitySubcomponentBuilder)
        .put(TextTemplateEditActivity.class, (Provider) textTemplateEditActivitySubcomponentBuilder)
        .put(EmailTemplateActivity.class, (Provider) emailTemplateActivitySubcomponentBuilder)
        .put(EmailTemplateFragment.class, (Provider) emailTemplateFragmentSubcomponentBuilder)
        .put(AddLogNoteActivity.class, (Provider) addLogNoteActivitySubcomponentBuilder)
        .put(AtAgentOrLenderActivity.class, (Provider) atAgentOrLenderActivitySubcomponentBuilder)
        .put(PeopleFilterActivity.class, (Provider) peopleFilterActivitySubcomponentBuilder)
        .put(SmartPlanListActivity.class, (Provider) smartPlanListActivitySubcomponentBuilder)
        .put(EditLogNoteActivity.class, (Provider) editLogNoteActivitySubcomponentBuilder)
        .put(MessageTagActivity.class, (Provider) messageTagActivitySubcomponentBuilder)
        .put(AddNoteActivity.class, (Provider) addNoteActivitySubcomponentBuilder)
        .put(LeadMergeActivity.class, (Provider) leadMergeActivitySubcomponentBuilder)
        .put(ChoiceOHLocationActivity.class, (Provider) choiceOHLocationActivitySubcomponentBuilder)
        .put(TestMainFragment.class, (Provider) testMainFragmentSubcomponentBuilder)
        .put(FcmTokenService.class, (Provider) fcmTokenServiceSubcomponentBuilder)
        .put(FcmMessageService.class, (Provider) fcmMessageServiceSubcomponentBuilder)
        .build();
  }

  /**
   * Creates a fresh ModuleProvider each call and fills all its fields before returning, so the
   * caller never holds a half-filled instance; injectEstateApplication is the only caller.
   */
  private ModuleProvider newModuleProvider() {
    // Creation first, then injection; injectModuleProvider hands back the same instance it was
    // given, so this returns the filled object.
    return injectModuleProvider(ModuleProvider_Factory.newModuleProvider());
  }

  /**
   * Assigns every provider field. Order matters because each create call captures a field's
   * current value: a field passed before its own assignment would be captured as null and fail
   * only at the first get(). So each binding comes after everything it takes, and the one cycle
   * (shared client, nonce interceptor, nonce API, shared client) is broken with a DelegateFactory
   * placeholder.
   */
  private void initialize(final Builder builder) {
    // The 25 subcomponent builder providers come first because they take no other field. Each
    // anonymous Provider creates an inner builder class bound to this component, which is how
    // every subcomponent later reaches DaggerAppComponent.this and its providers.
    this.testMainActivitySubcomponentBuilder =
        new Provider<UIBindModule_TestMainActivityInjector.TestMainActivitySubcomponent.Builder>() {
          @Override
          public UIBindModule_TestMainActivityInjector.TestMainActivitySubcomponent.Builder get() {
            // Not memoized: two TestMainActivity injections get two builders and two
            // subcomponents, though both read the same singletons.
            return new TestMainActivitySubcomponentBuilder();
          }
        };
    this.debugConfigListActivitySubcomponentBuilder =
        new Provider<UIBindModule_DebugConfigListActivityInjector.DebugConfigListActivitySubcomponent.Builder>() {
          @Override
          public UIBindModule_DebugConfigListActivityInjector.DebugConfigListActivitySubcomponent.Builder get() {
            return new DebugConfigListActivitySubcomponentBuilder();
          }
        };
    this.debugManagerActivityV2SubcomponentBuilder =
        new Provider<UIBindModule_DebugManagerActivityV2Injector.DebugManagerActivityV2Subcomponent.Builder>() {
          @Override
          public UIBindModule_DebugManagerActivityV2Injector.DebugManagerActivityV2Subcomponent.Builder get() {
            return new DebugManagerActivityV2SubcomponentBuilder();
          }
        };
    this.newDesktopActivitySubcomponentBuilder =
        new Provider<UIBindModule_NewDesktopActivityInjector.NewDesktopActivitySubcomponent.Builder>() {
          @Override
          public UIBindModule_NewDesktopActivityInjector.NewDesktopActivitySubcomponent.Builder get() {
            return new NewDesktopActivitySubcomponentBuilder();
          }
        };
    this.loginActivitySubcomponentBuilder =
        new Provider<UIBindModule_LoginActivityInjector.LoginActivitySubcomponent.Builder>() {
          @Override
          public UIBindModule_LoginActivityInjector.LoginActivitySubcomponent.Builder get() {
            return new LoginActivitySubcomponentBuilder();
          }
        };
    this.dialerCallListDrawerActivitySubcomponentBuilder =
        new Provider<UIBindModule_DialerCallListDrawerActivityInjector.DialerCallListDrawerActivitySubcomponent.Builder>() {
          @Override
          public UIBindModule_DialerCallListDrawerActivityInjector.DialerCallListDrawerActivitySubcomponent.Builder get() {
            return new DialerCallListDrawerActivitySubcomponentBuilder();
          }
        };
    this.thirdPartyShareActivitySubcomponentBuilder =
        new Provider<UIBindModule_ThirdPartyShareActivityInjector.ThirdPartyShareActivitySubcomponent.Builder>() {
          @Override
          public UIBindModule_ThirdPartyShareActivityInjector.ThirdPartyShareActivitySubcomponent.Builder get() {
            return new ThirdPartyShareActivitySubcomponentBuilder();
          }
        };
    this.splashActivitySubcomponentBuilder =
        new Provider<UIBindModule_SplashActivityInjector.SplashActivitySubcomponent.Builder>() {
          @Override
          public UIBindModule_SplashActivityInjector.SplashActivitySubcomponent.Builder get() {
            return new SplashActivitySubcomponentBuilder();
          }
        };
    this.textSelectActivitySubcomponentBuilder =
        new Provider<UIBindModule_TextSelectActivityInjector.TextSelectActivitySubcomponent.Builder>() {
          @Override
          public UIBindModule_TextSelectActivityInjector.TextSelectActivitySubcomponent.Builder get() {
            return new TextSelectActivitySubcomponentBuilder();
          }
        };
    this.textTemplateActivitySubcomponentBuilder =
        new Provider<UIBindModule_TextTemplateActivityInjector.TextTemplateActivitySubcomponent.Builder>() {
          @Override
          public UIBindModule_TextTemplateActivityInjector.TextTemplateActivitySubcomponent.Builder get() {
            return new TextTemplateActivitySubcomponentBuilder();
          }
        };
    this.textTemplateEditActivitySubcomponentBuilder =
        new Provider<UIBindModule_TextTemplateEditActivityInjector.TextTemplateEditActivitySubcomponent.Builder>() {
          @Override
          public UIBindModule_TextTemplateEditActivityInjector.TextTemplateEditActivitySubcomponent.Builder get() {
            return new TextTemplateEditActivitySubcomponentBuilder();
          }
        };
    this.emailTemplateActivitySubcomponentBuilder =
        new Provider<UIBindModule_EmailTemplateActivityInjector.EmailTemplateActivitySubcomponent.Builder>() {
          @Override
          public UIBindModule_EmailTemplateActivityInjector.EmailTemplateActivitySubcomponent.Builder get() {
            return new EmailTemplateActivitySubcomponentBuilder();
          }
        };
    this.emailTemplateFragmentSubcomponentBuilder =
        new Provider<UIBindModule_EmailTemplateFragmentInjector.EmailTemplateFragmentSubcomponent.Builder>() {
          @Override
          public UIBindModule_EmailTemplateFragmentInjector.EmailTemplateFragmentSubcomponent.Builder get() {
            return new EmailTemplateFragmentSubcomponentBuilder();
          }
        };
    this.addLogNoteActivitySubcomponentBuilder =
        new Provider<UIBindModule_AddLogNoteActivityInjector.AddLogNoteActivitySubcomponent.Builder>() {
          @Override
          public UIBindModule_AddLogNoteActivityInjector.AddLogNoteActivitySubcomponent.Builder get() {
            return new AddLogNoteActivitySubcomponentBuilder();
          }
        };
    this.atAgentOrLenderActivitySubcomponentBuilder =
        new Provider<UIBindModule_AtAgentOrLenderActivityInjector.AtAgentOrLenderActivitySubcomponent.Builder>() {
          @Override
          public UIBindModule_AtAgentOrLenderActivityInjector.AtAgentOrLenderActivitySubcomponent.Builder get() {
            return new AtAgentOrLenderActivitySubcomponentBuilder();
          }
        };
    this.peopleFilterActivitySubcomponentBuilder =
        new Provider<UIBindModule_PeopleFilterActivityInjector.PeopleFilterActivitySubcomponent.Builder>() {
          @Override
          public UIBindModule_PeopleFilterActivityInjector.PeopleFilterActivitySubcomponent.Builder get() {
            return new PeopleFilterActivitySubcomponentBuilder();
          }
        };
    this.smartPlanListActivitySubcomponentBuilder =
        new Provider<UIBindModule_SmartPlanListActivityInjector.SmartPlanListActivitySubcomponent.Builder>() {
          @Override
          public UIBindModule_SmartPlanListActivityInjector.SmartPlanListActivitySubcomponent.Builder get() {
            return new SmartPlanListActivitySubcomponentBuilder();
          }
        };
    this.editLogNoteActivitySubcomponentBuilder =
        new Provider<UIBindModule_EditLogNoteActivityInjector.EditLogNoteActivitySubcomponent.Builder>() {
          @Override
          public UIBindModule_EditLogNoteActivityInjector.EditLogNoteActivitySubcomponent.Builder get() {
            return new EditLogNoteActivitySubcomponentBuilder();
          }
        };
    this.messageTagActivitySubcomponentBuilder =
        new Provider<UIBindModule_MessageTagActivityInjector.MessageTagActivitySubcomponent.Builder>() {
          @Override
          public UIBindModule_MessageTagActivityInjector.MessageTagActivitySubcomponent.Builder get() {
            return new MessageTagActivitySubcomponentBuilder();
          }
        };
    this.addNoteActivitySubcomponentBuilder =
        new Provider<UIBindModule_AddNoteActivityInjector.AddNoteActivitySubcomponent.Builder>() {
          @Override
          public UIBindModule_AddNoteActivityInjector.AddNoteActivitySubcomponent.Builder get() {
            return new AddNoteActivitySubcomponentBuilder();
          }
        };
    this.leadMergeActivitySubcomponentBuilder =
        new Provider<UIBindModule_LeadMergeActivityInjector.LeadMergeActivitySubcomponent.Builder>() {
          @Override
          public UIBindModule_LeadMergeActivityInjector.LeadMergeActivitySubcomponent.Builder get() {
            return new LeadMergeActivitySubcomponentBuilder();
          }
        };
    this.choiceOHLocationActivitySubcomponentBuilder =
        new Provider<UIBindModule_ChoiceOHLocationActivityInjector.ChoiceOHLocationActivitySubcomponent.Builder>() {
          @Override
          public UIBindModule_ChoiceOHLocationActivityInjector.ChoiceOHLocationActivitySubcomponent.Builder get() {
            return new ChoiceOHLocationActivitySubcomponentBuilder();
          }
        };
    this.testMainFragmentSubcomponentBuilder =
        new Provider<FragmentModule_BaseFragmentInjector.TestMainFragmentSubcomponent.Builder>() {
          @Override
          public FragmentModule_BaseFragmentInjector.TestMainFragmentSubcomponent.Builder get() {
            // The fragment binding follows the same pattern: a fresh
            // TestMainFragmentSubcomponentBuilder per get().
            return new TestMainFragmentSubcomponentBuilder();
          }
        };
    this.fcmTokenServiceSubcomponentBuilder =
        new Provider<ServiceBindModule_FcmTokenServiceInjector.FcmTokenServiceSubcomponent.Builder>() {
          @Override
          public ServiceBindModule_FcmTokenServiceInjector.FcmTokenServiceSubcomponent.Builder get() {
            return new FcmTokenServiceSubcomponentBuilder();
          }
        };
    this.fcmMessageServiceSubcomponentBuilder =
        new Provider<ServiceBindModule_FcmMessageServiceInjector.FcmMessageServiceSubcomponent.Builder>() {
          @Override
          public ServiceBindModule_FcmMessageServiceInjector.FcmMessageServiceSubcomponent.Builder get() {
            // Same for both services: a new builder per get(), bound to this component instance.
            return new FcmMessageServiceSubcomponentBuilder();
          }
        };
    // appContext and debuggable are assigned before anything else because sharedPreferenceHelper
    // captures both providers.
    this.appContext =
        DoubleCheck.provider(AppModule_ProvideAppContextFactory.create(builder.appModule));
    this.debuggable =
        DoubleCheck.provider(AppModule_ProvideDebuggableFactory.create(builder.appModule));
    // Same context and debug flag as the fcm, property and smartPlan helpers; only the LocalModule
    // factory method differs.
    this.sharedPreferenceHelper =
        DoubleCheck.provider(
            LocalModule_ProvideSharedPreferenceHelperFactory.create(
                builder.localModule, appContext, debuggable));
    // One memoized Gson is shared by all three Retrofit instances, three interceptor factories,
    // fcmManager and most repositories.
    this.gson =
        DoubleCheck.provider(AppModule_ProvideGsonFactory.create(builder.appModule));
    // The shared client depends on the nonce API, which itself needs the client, so it starts as a delegate
    this.sharedOkHttpClient = new DelegateFactory<OkHttpClient>();
    // Takes the placeholder sharedOkHttpClient. This works only because nothing calls get() during
    // initialize; by the first real get() the placeholder has its delegate.
    this.noAuthRetrofit =
        DoubleCheck.provider(
            NetworkModule_ProvideNoAuthRetrofitFactory.create(
                builder.networkModule, gson, sharedOkHttpClient));
    // Takes both the placeholder client and noAuthRetrofit, which holds the placeholder too; the
    // nonce interceptor built from this API is what the shared client needs, closing the loop.
    this.nonceApi =
        DoubleCheck.provider(
            NetworkModule_ProvideNonceApiFactory.create(
                builder.networkModule, appContext, noAuthRetrofit, sharedOkHttpClient));
    // Assigned after nonceApi because it captures that field, and before the shared client's real
    // provider, whose factory takes this factory.
    this.nonceInterceptorFactory =
        NonceInterceptor_Factory.create(nonceApi);
    // No dependencies. Memoized so the API-result interceptor factory, EstateApplication,
    // LoginActivity and ModuleProvider share one instance.
    this.sessionErrorManager =
        DoubleCheck.provider(SessionErrorManager_Factory.create());
    this.apiResultInterceptorFactory =
        APIResultInterceptor_Factory.create(gson, sessionErrorManager);
    // Closes the cycle. From here on, get() on sharedOkHttpClient forwards to this memoized
    // provider, so noAuthRetrofit, nonceApi and every later consumer reach the same client.
    // Dagger's DelegateFactory refuses a second delegate, so this must run once per component.
    DelegateFactory.setDelegate(
        sharedOkHttpClient,
        DoubleCheck.provider(
            NetworkModule_ProvideSharedOkHttpClientFactory.create(
                builder.networkModule,
                appContext,
                debuggable,
                nonceInterceptorFactory,
                apiResultInterceptorFactory)));
    // Assigned before authInterceptorFactory and loginRepo, which capture it.
    this.sessionStore =
        DoubleCheck.provider(
            NetworkModule_ProvideSessionStoreFactory.create(
                builder.networkModule, sharedPreferenceHelper));
    // Captures sessionStore and gson; it comes after sessionStore so it captures the memoized
    // provider rather than null.
    this.authInterceptorFactory =
        AuthInterceptor_Factory.create(sessionStore, gson);
    this.clientInfoInterceptorFactory =
        ClientInfoInterceptor_Factory.create(gson);
    // Same preference helper as sessionStore; assigned before signatureInterceptorFactory captures
    // it.
    this.secretKeyStore =
        DoubleCheck.provider(
            NetworkModule_ProvideSecretKeyStoreFactory.create(
                builder.networkModule, sharedPreferenceHelper));
    this.signatureInterceptorFactory =
        SignatureInterceptor_Factory.create(secretKeyStore);
    // Takes sharedOkHttpClient, which has its delegate by now, so this client's factory reaches
    // the same base client. The auth, client-info and signature interceptor factories go only
    // here.
    this.authOkHttpClient =
        DoubleCheck.provider(
            NetworkModule_ProvideAuthOkHttpClientFactory.create(
                builder.networkModule,
                sharedOkHttpClient,
                authInterceptorFactory,
                clientInfoInterceptorFactory,
                signatureInterceptorFactory));
    // Assigned before any API that uses it; everything created from this Retrofit has its factory
    // fed authOkHttpClient.
    this.retrofit =
        DoubleCheck.provider(
            NetworkModule_ProvideRetrofitFactory.create(builder.networkModule, gson, authOkHttpClient));
    // userApi and dialerApi come from retrofit, while siteApi and paymentApi, just below, come
    // from noAuthRetrofit, whose client factory never received the auth, client-info or signature
    // interceptor factories.
    this.userApi =
        DoubleCheck.provider(NetworkModule_ProvideUserApiFactory.create(builder.networkModule, retrofit));
    this.siteApi =
        DoubleCheck.provider(
            NetworkModule_ProvideSiteApiFactory.create(builder.networkModule, noAuthRetrofit));
    this.paymentApi =
        DoubleCheck.provider(
            NetworkModule_ProvidePaymentApiFactory.create(builder.networkModule, noAuthRetrofit));
    this.dialerApi =
        DoubleCheck.provider(
            NetworkModule_ProvideDialerApiFactory.create(builder.networkModule, retrofit));
    // Seven inputs mixing retrofit-backed APIs (user, dialer) with noAuthRetrofit-backed ones
    // (site, payment); all four API fields are assigned above, so none is captured as null.
    this.userRepo =
        DoubleCheck.provider(
            UserRepoImpl_Factory.create(
                appContext,
                sharedPreferenceHelper,
                gson,
                userApi,
                siteApi,
                paymentApi,
                dialerApi));
    // The raw cast passes Provider<UserRepoImpl> where the factory declares another type argument.
    // Erasure means no runtime check, so whatever userRepo provides must match what
    // UserPermissionRepoImpl expects. The same cast recurs for leadPropertyRepo, smartPlanRepo and
    // loginRepo.
    this.userPermissionRepo =
        DoubleCheck.provider(UserPermissionRepoImpl_Factory.create((Provider) userRepo));
    this.fcmApi =
        DoubleCheck.provider(NetworkModule_ProvideFCMApiFactory.create(builder.networkModule, retrofit));
    // Wraps retrofit rather than a client; notificationApi is its only consumer.
    this.notificationRetrofit =
        DoubleCheck.provider(
            NetworkModule_ProvideNotificationRetrofitFactory.create(
                builder.networkModule, retrofit));
    this.notificationApi =
        DoubleCheck.provider(
            NetworkModule_ProvideNotificationApiFactory.create(
                builder.networkModule, notificationRetrofit));
    // Separate from sharedPreferenceHelper by field and factory method; only fcmManager reads it.
    this.fcmSharedPreferenceHelper =
        DoubleCheck.provider(
            LocalModule_ProvideFCMSharedPreferenceHelperFactory.create(
                builder.localModule, appContext, debuggable));
    // Combines two Retrofit chains: fcmApi from retrofit and notificationApi from
    // notificationRetrofit. loginRepo, ModuleProvider, NewDesktopActivity and both services
    // receive this same instance.
    this.fcmManager =
        DoubleCheck.provider(
            FcmManager_Factory.create(fcmApi, notificationApi, fcmSharedPreferenceHelper, gson));
    this.vsmsApi =
        DoubleCheck.provider(NetworkModule_ProvideVSMSApiFactory.create(builder.networkModule, retrofit));
    // Shares sharedPreferenceHelper and gson with userRepo, leadRepo and teamRepo.
    this.vsmsRepo =
        DoubleCheck.provider(VSMSRepoImpl_Factory.create(vsmsApi, sharedPreferenceHelper, gson));
    this.leadApi =
        DoubleCheck.provider(NetworkModule_ProvideLeadApiFactory.create(builder.networkModule, retrofit));
    // Read only by leadPropertyRepo on the next assignment.
    this.propertySharedPreferenceHelper =
        DoubleCheck.provider(
            LocalModule_ProvidePropertySharedPreferenceHelperFactory.create(
                builder.localModule, appContext, debuggable));
    // Takes userRepo through the same raw cast and its own property preference helper, not the
    // shared one.
    this.leadPropertyRepo =
        DoubleCheck.provider(
            LeadPropertyRepoImpl_Factory.create(
                leadApi, gson, (Provider) userRepo, propertySharedPreferenceHelper));
    this.awsApi =
        DoubleCheck.provider(NetworkModule_ProvideAwsApiFactory.create(builder.networkModule, retrofit));
    // Needs awsApi, so it follows it; awsUploader and then uploader chain from it in that order,
    // each capturing the previous field.
    this.transferUtility =
        DoubleCheck.provider(AppModule_ProvideTransferUtilityFactory.create(builder.appModule, appContext, awsApi));
    this.awsUploader =
        DoubleCheck.provider(AwsUploader_Factory.create(transferUtility, appContext));
    // The app module turns awsUploader into the Uploader that ModuleProvider receives.
    this.uploader =
        DoubleCheck.provider(AppModule_ProvideUploaderFactory.create(builder.appModule, awsUploader));
    this.loginApi =
        DoubleCheck.provider(NetworkModule_ProvideLoginApiFactory.create(builder.networkModule, retrofit));
    // Uses sharedPreferenceHelper, unlike leadPropertyRepo, which has its own helper.
    this.leadRepo =
        DoubleCheck.provider(
            LeadRepoImpl_Factory.create(leadApi, gson, sharedPreferenceHelper));
    this.teamApi =
        DoubleCheck.provider(NetworkModule_ProvideTeamApiFactory.create(builder.networkModule, retrofit));
    this.teamRepo =
        DoubleCheck.provider(
            TeamRepoImpl_Factory.create(teamApi, gson, sharedPreferenceHelper));
    // Read only by smartPlanRepo on the next assignments.
    this.smartPlanSharedPreferenceHelper =
        DoubleCheck.provider(LocalModule_ProvideSmartPlanSharedPreferenceHelperFactory.create(builder.localModule, appContext, debuggable));
    this.smartPlanApi =
        DoubleCheck.provider(NetworkModule_ProvideSmartPlanApiFactory.create(builder.networkModule, retrofit));
    // Takes four providers, userRepo via the raw cast; smartPlanApi is assigned just above so it
    // is not captured as null.
    this.smartPlanRepo =
        DoubleCheck.provider(SmartPlanRepoImpl_Factory.create(smartPlanSharedPreferenceHelper, gson, smartPlanApi, (Provider) userRepo));
    // Assigned after every repository it captures. Moving it earlier would pass null for leadRepo,
    // teamRepo or smartPlanRepo, and the failure would surface only at its first get().
    this.loginRepo =
        DoubleCheck.provider(
            LoginRepoImpl_Factory.create(
                appContext,
                gson,
                loginApi,
                dialerApi,
                sessionStore,
                secretKeyStore,
                fcmManager,
                (Provider) userRepo,
                (Provider) leadPropertyRepo,
                (Provider) vsmsRepo,
                (Provider) leadRepo,
                (Provider) teamRepo,
                (Provider) smartPlanRepo));
    this.npsApi =
        DoubleCheck.provider(NetworkModule_ProvideNpsApiFactory.create(builder.networkModule, retrofit));
    // Built on sharedOkHttpClient, the base client, not authOkHttpClient.
    this.httpProvider =
        DoubleCheck.provider(HttpProvider_Factory.create(sharedOkHttpClient));
    // listingApi comes from noAuthRetrofit, like siteApi and paymentApi; referApi below comes from
    // retrofit.
    this.listingApi =
        DoubleCheck.provider(NetworkModule_ProvideListingApiFactory.create(builder.networkModule, noAuthRetrofit));
    this.referApi =
        DoubleCheck.provider(NetworkModule_ProvideReferApiFactory.create(builder.networkModule, retrofit));
    // getInstance() rather than create(): the factory takes no providers, so nothing needs to be
    // assigned before it.
    this.referralRepo =
        DoubleCheck.provider(ReferralRepoImpl_Factory.getInstance());
  }

  /**
   * Component entry point for the application; all values it receives come from
   * injectEstateApplication.
   */
  @Override
  public void inject(EstateApplication application) {
    injectEstateApplication(application);
  }

  @CanIgnoreReturnValue
  private EstateApplication injectEstateApplication(EstateApplication instance) {
    // The six dispatchers go in first; each is a new DispatchingAndroidInjector over a freshly
    // built copy of the same 25-entry map.
    EstateApplication_MembersInjector.injectActivityInjector(instance, activityInjector());
    EstateApplication_MembersInjector.injectBroadcastReceiverInjector(
        instance, broadcastReceiverInjector());
    EstateApplication_MembersInjector.injectFragmentInjector(
        instance, fragmentInjector());
    EstateApplication_MembersInjector.injectSupportFragmentInjector(instance, supportFragmentInjector());
    EstateApplication_MembersInjector.injectServiceInjector(instance, serviceInjector());
    EstateApplication_MembersInjector.injectContentProviderInjector(
        instance, contentProviderInjector());
    // newModuleProvider forces sessionErrorManager, userRepo and loginRepo, among many others,
    // through their DoubleCheck wrappers, so the three get() calls that follow return already
    // cached instances.
    EstateApplication_MembersInjector.injectModuleProvider(
        instance, newModuleProvider());
    EstateApplication_MembersInjector.injectSessionErrorManager(
        instance, sessionErrorManager.get());
    EstateApplication_MembersInjector.injectUserRepo(instance, userRepo.get());
    EstateApplication_MembersInjector.injectLoginRepo(instance, loginRepo.get());
    return instance;
  }

  /**
   * Copies 25 values into a ModuleProvider. Every one comes from a DoubleCheck provider, so it is
   * the same object screens and the application receive; for example, the teamRepo here is the one
   * NewDesktopActivity and PeopleFilterActivity get.
   */
  @CanIgnoreReturnValue
  private ModuleProvider injectModuleProvider(ModuleProvider instance) {
    // The first get() on userRepo builds UserRepoImpl from its seven providers.
    // userPermissionRepo, fetched two calls later, was given this same userRepo provider, so any
    // get() it makes returns the instance built here.
    ModuleProvider_MembersInjector.injectUserRepo(instance, userRepo.get());
    ModuleProvider_MembersInjector.injectUserApi(instance, userApi.get());
    ModuleProvider_MembersInjector.injectUserPermissionRepo(instance, userPermissionRepo.get());
    ModuleProvider_MembersInjector.injectFcmManager(instance, fcmManager.get());
    ModuleProvider_MembersInjector.injectDialerApi(instance, dialerApi.get());
    ModuleProvider_MembersInjector.injectVsmsRepo(instance, vsmsRepo.get());
    ModuleProvider_MembersInjector.injectLeadPropertyRepo(instance, leadPropertyRepo.get());
    ModuleProvider_MembersInjector.injectUploader(instance, uploader.get());
    ModuleProvider_MembersInjector.injectPreferenceHelper(instance, sharedPreferenceHelper.get());
    // Call order does not change the result: every dependency of loginRepo is memoized, so each is
    // built on demand if still missing and reused if already built.
    ModuleProvider_MembersInjector.injectLoginRepo(instance, loginRepo.get());
    ModuleProvider_MembersInjector.injectNotificationApi(instance, notificationApi.get());
    ModuleProvider_MembersInjector.injectNpsApi(instance, npsApi.get());
    ModuleProvider_MembersInjector.injectTeamRepo(instance, teamRepo.get());
    ModuleProvider_MembersInjector.injectSmartPlanApi(instance, smartPlanApi.get());
    ModuleProvider_MembersInjector.injectSessionStore(instance, sessionStore.get());
    ModuleProvider_MembersInjector.injectSecretKeyStore(instance, secretKeyStore.get());
    ModuleProvider_MembersInjector.injectSessionErrorManager(instance, sessionErrorManager.get());
    ModuleProvider_MembersInjector.injectTeamApi(instance, teamApi.get());
    ModuleProvider_MembersInjector.injectHttpProvider(instance, httpProvider.get());
    ModuleProvider_MembersInjector.injectLeadRepo(instance, leadRepo.get());
    ModuleProvider_MembersInjector.injectSmartPlanRepo(instance, smartPlanRepo.get());
    ModuleProvider_MembersInjector.injectLeadApi(instance, leadApi.get());
    ModuleProvider_MembersInjector.injectListingApi(instance, listingApi.get());
    ModuleProvider_MembersInjector.injectReferApi(instance, referApi.get());
    ModuleProvider_MembersInjector.injectReferralRepo(instance, referralRepo.get());
    return instance;
  }

  /**
   * Callers must call appModule and seedInstance on the returned builder before build().
   */
  public static AppComponent.Builder createBuilder() {
    return new Builder();
  }

  /**
   * Each call makes a new dispatcher and a new map; the component caches neither, only the
   * providers inside the map. The second argument is an empty map, so every binding this
   * dispatcher can find comes from injectorFactoryMap.
   */
  private DispatchingAndroidInjector<Activity> activityInjector() {
    return DispatchingAndroidInjector_Factory.newInstance(
        injectorFactoryMap(), ImmutableMap.of());
  }

  /**
   * Built the same way with the same map; only a receiver whose class is a key there can be
   * matched.
   */
  private DispatchingAndroidInjector<BroadcastReceiver> broadcastReceiverInjector() {
    return DispatchingAndroidInjector_Factory.newInstance(
        injectorFactoryMap(), ImmutableMap.of());
  }

  /**
   * Same construction again; a lookup uses the instance's class key, not the dispatcher's type
   * parameter.
   */
  private DispatchingAndroidInjector<ContentProvider> contentProviderInjector() {
    return DispatchingAndroidInjector_Factory.newInstance(
        injectorFactoryMap(), ImmutableMap.of());
  }

  /**
   * Framework android.app.Fragment dispatcher; BaseActivity-based screens receive it alongside the
   * androidx one.
   */
  private DispatchingAndroidInjector<Fragment> fragmentInjector() {
    return DispatchingAndroidInjector_Factory.newInstance(
        injectorFactoryMap(), ImmutableMap.of());
  }

  /**
   * androidx Fragment dispatcher. BaseActivity screens receive it next to the framework one;
   * BaseActivityV2 screens receive it as their only fragment injector.
   */
  private DispatchingAndroidInjector<androidx.fragment.app.Fragment> supportFragmentInjector() {
    return DispatchingAndroidInjector_Factory.newInstance(
        injectorFactoryMap(), ImmutableMap.of());
  }

  /**
   * FcmTokenService and FcmMessageService are the service classes keyed in the shared map.
   */
  private DispatchingAndroidInjector<Service> serviceInjector() {
    return DispatchingAndroidInjector_Factory.newInstance(
        injectorFactoryMap(), ImmutableMap.of());
  }

  /**
   * build() needs both appModule and seedInstance; a missing one throws IllegalStateException
   * naming AppModule or EstateApplication. No method in this builder sets localModule or
   * networkModule, so build() always creates both with their no-argument constructors.
   */
  private static final class Builder extends AppComponent.Builder {
    /**
     * Required; also the source of appContext, debuggable, gson, transferUtility and uploader.
     */
    private AppModule appModule;

    /**
     * Source of the four preference-helper providers.
     */
    private LocalModule localModule;

    /**
     * Source of every client, Retrofit, API, sessionStore and secretKeyStore binding.
     */
    private NetworkModule networkModule;

    /**
     * Set only through seedInstance; build() checks it last.
     */
    private EstateApplication application;

    @Override
    public Builder appModule(AppModule module) {
      this.appModule = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public AppComponent build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      if (localModule == null) {
        this.localModule = new LocalModule();
      }
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      Preconditions.checkBuilderRequirement(application, EstateApplication.class);
      return new DaggerAppComponent(this);
    }

    @Override
    public void seedInstance(EstateApplication application) {
      this.application = Preconditions.checkNotNull(application);
    }
  }

  /**
   * The constructor is private, so instances come only from createBuilder(). initialize runs inside it,
   * so every provider field is set before any inject call.
   */
  private DaggerAppComponent(Builder builder) {
    // After this returns the component keeps no reference to the builder; the modules live on only
    // inside the factories that captured them.
    initialize(builder);
  }

  /**
   * Every subcomponent builder below follows this shape: seedInstance stores the object after a
   * null check, and build() throws IllegalStateException naming the class if seedInstance was
   * skipped. As an inner class, each builder and its Impl read the root component's providers.
   */
  private final class TestMainActivitySubcomponentBuilder
      extends UIBindModule_TestMainActivityInjector.TestMainActivitySubcomponent.Builder {
    private TestMainActivity activity;

    @Override
    public UIBindModule_TestMainActivityInjector.TestMainActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(activity, TestMainActivity.class);
      return new TestMainActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(TestMainActivity activity) {
      this.activity = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Holds no state; inject reads the root providers at call time, so an object injected twice
   * receives the same singletons both times.
   */
  private final class TestMainActivitySubcomponentImpl
      implements UIBindModule_TestMainActivityInjector.TestMainActivitySubcomponent {
    private TestMainActivitySubcomponentImpl(TestMainActivitySubcomponentBuilder builder) {
    }

    @Override
    public void inject(TestMainActivity activity) {
      injectTestMainActivity(activity);
    }

    @CanIgnoreReturnValue
    private TestMainActivity injectTestMainActivity(TestMainActivity instance) {
      // TestMainActivity goes through BaseActivityV2's members injector, whose fragment injector
      // is the androidx dispatcher.
      BaseActivityV2_MembersInjector.injectFragmentInjector(instance, DaggerAppComponent.this.supportFragmentInjector());
      TestMainActivity_MembersInjector.injectLoginRepo(instance, DaggerAppComponent.this.loginRepo.get());
      return instance;
    }
  }

  /**
   * DebugConfigListActivity receives only loginRepo; no base-activity injector runs for it.
   */
  private final class DebugConfigListActivitySubcomponentBuilder
      extends UIBindModule_DebugConfigListActivityInjector.DebugConfigListActivitySubcomponent.Builder {
    private DebugConfigListActivity activity;

    @Override
    public UIBindModule_DebugConfigListActivityInjector.DebugConfigListActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(activity, DebugConfigListActivity.class);
      return new DebugConfigListActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(DebugConfigListActivity activity) {
      this.activity = Preconditions.checkNotNull(activity);
    }
  }

  private final class DebugConfigListActivitySubcomponentImpl
      implements UIBindModule_DebugConfigListActivityInjector.DebugConfigListActivitySubcomponent {
    private DebugConfigListActivitySubcomponentImpl(DebugConfigListActivitySubcomponentBuilder builder) {
    }

    @Override
    public void inject(DebugConfigListActivity activity) {
      injectDebugConfigListActivity(activity);
    }

    @CanIgnoreReturnValue
    private DebugConfigListActivity injectDebugConfigListActivity(DebugConfigListActivity instance) {
      DebugConfigListActivity_MembersInjector.injectLoginRepo(instance, DaggerAppComponent.this.loginRepo.get());
      return instance;
    }
  }

  private final class DebugManagerActivityV2SubcomponentBuilder
      extends UIBindModule_DebugManagerActivityV2Injector.DebugManagerActivityV2Subcomponent.Builder {
    private DebugManagerActivityV2 activity;

    @Override
    public UIBindModule_DebugManagerActivityV2Injector.DebugManagerActivityV2Subcomponent build() {
      Preconditions.checkBuilderRequirement(activity, DebugManagerActivityV2.class);
      return new DebugManagerActivityV2SubcomponentImpl(this);
    }

    @Override
    public void seedInstance(DebugManagerActivityV2 activity) {
      this.activity = Preconditions.checkNotNull(activity);
    }
  }

  private final class DebugManagerActivityV2SubcomponentImpl
      implements UIBindModule_DebugManagerActivityV2Injector.DebugManagerActivityV2Subcomponent {
    private DebugManagerActivityV2SubcomponentImpl(DebugManagerActivityV2SubcomponentBuilder builder) {
    }

    @Override
    public void inject(DebugManagerActivityV2 activity) {
      injectDebugManagerActivityV2(activity);
    }

    /**
     * Like DebugConfigListActivity, only loginRepo is injected.
     */
    @CanIgnoreReturnValue
    private DebugManagerActivityV2 injectDebugManagerActivityV2(DebugManagerActivityV2 instance) {
      DebugManagerActivityV2_MembersInjector.injectLoginRepo(instance, DaggerAppComponent.this.loginRepo.get());
      return instance;
    }
  }

  private final class NewDesktopActivitySubcomponentBuilder
      extends UIBindModule_NewDesktopActivityInjector.NewDesktopActivitySubcomponent.Builder {
    private NewDesktopActivity activity;

    @Override
    public UIBindModule_NewDesktopActivityInjector.NewDesktopActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(activity, NewDesktopActivity.class);
      return new NewDesktopActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(NewDesktopActivity activity) {
      this.activity = Preconditions.checkNotNull(activity);
    }
  }

  private final class NewDesktopActivitySubcomponentImpl
      implements UIBindModule_NewDesktopActivityInjector.NewDesktopActivitySubcomponent {
    private NewDesktopActivitySubcomponentImpl(NewDesktopActivitySubcomponentBuilder builder) {
    }

    @Override
    public void inject(NewDesktopActivity activity) {
      injectNewDesktopActivity(activity);
    }

    /**
     * The BaseActivity members injector takes both dispatchers, androidx first and framework
     * second; the screen's own five singletons follow.
     */
    @CanIgnoreReturnValue
    private NewDesktopActivity injectNewDesktopActivity(NewDesktopActivity instance) {
      BaseActivity_MembersInjector.injectSupportFragmentInjector(instance, DaggerAppComponent.this.supportFragmentInjector());
      BaseActivity_MembersInjector.injectFragmentInjector(instance, DaggerAppComponent.this.fragmentInjector());
      NewDesktopActivity_MembersInjector.injectDialerApi(instance, DaggerAppComponent.this.dialerApi.get());
      NewDesktopActivity_MembersInjector.injectLoginRepo(instance, DaggerAppComponent.this.loginRepo.get());
      NewDesktopActivity_MembersInjector.injectNpsApi(instance, DaggerAppComponent.this.npsApi.get());
      NewDesktopActivity_MembersInjector.injectTeamRepo(instance, DaggerAppComponent.this.teamRepo.get());
      NewDesktopActivity_MembersInjector.injectFcmManager(instance, DaggerAppComponent.this.fcmManager.get());
      return instance;
    }
  }

  private final class LoginActivitySubcomponentBuilder
      extends UIBindModule_LoginActivityInjector.LoginActivitySubcomponent.Builder {
    private LoginActivity activity;

    @Override
    public UIBindModule_LoginActivityInjector.LoginActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(activity, LoginActivity.class);
      return new LoginActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(LoginActivity activity) {
      this.activity = Preconditions.checkNotNull(activity);
    }
  }

  private final class LoginActivitySubcomponentImpl
      implements UIBindModule_LoginActivityInjector.LoginActivitySubcomponent {
    private LoginActivitySubcomponentImpl(LoginActivitySubcomponentBuilder builder) {
    }

    @Override
    public void inject(LoginActivity activity) {
      injectLoginActivity(activity);
    }

    /**
     * Unqualified names such as loginRepo resolve to the enclosing component's fields because this
     * inner class declares none; they mean the same as the DaggerAppComponent.this form used
     * elsewhere.
     */
    @CanIgnoreReturnValue
    private LoginActivity injectLoginActivity(LoginActivity instance) {
      BaseActivity_MembersInjector.injectSupportFragmentInjector(instance, DaggerAppComponent.this.supportFragmentInjector());
      BaseActivity_MembersInjector.injectFragmentInjector(instance, DaggerAppComponent.this.fragmentInjector());
      LoginActivity_MembersInjector.injectLoginRepo(instance, loginRepo.get());
      LoginActivity_MembersInjector.injectUserRepo(instance, userRepo.get());
      LoginActivity_MembersInjector.injectPreferenceHelper(instance, sharedPreferenceHelper.get());
      LoginActivity_MembersInjector.injectSessionErrorManager(instance, sessionErrorManager.get());
      return instance;
    }
  }

  private final class DialerCallListDrawerActivitySubcomponentBuilder
      extends UIBindModule_DialerCallListDrawerActivityInjector.DialerCallListDrawerActivitySubcomponent.Builder {
    private DialerCallListDrawerActivity activity;

    @Override
    public UIBindModule_DialerCallListDrawerActivityInjector.DialerCallListDrawerActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(activity, DialerCallListDrawerActivity.class);
      return new DialerCallListDrawerActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(DialerCallListDrawerActivity activity) {
      this.activity = Preconditions.checkNotNull(activity);
    }
  }

  private final class DialerCallListDrawerActivitySubcomponentImpl
      implements UIBindModule_DialerCallListDrawerActivityInjector.DialerCallListDrawerActivitySubcomponent {
    private DialerCallListDrawerActivitySubcomponentImpl(DialerCallListDrawerActivitySubcomponentBuilder builder) {
    }

    @Override
    public void inject(DialerCallListDrawerActivity activity) {
      injectDialerCallListDrawerActivity(activity);
    }

    /**
     * Beyond the two base dispatchers, only dialerApi, the same retrofit-backed instance userRepo
     * was given.
     */
    @CanIgnoreReturnValue
    private DialerCallListDrawerActivity injectDialerCallListDrawerActivity(DialerCallListDrawerActivity instance) {
      BaseActivity_MembersInjector.injectSupportFragmentInjector(instance, DaggerAppComponent.this.supportFragmentInjector());
      BaseActivity_MembersInjector.injectFragmentInjector(instance, DaggerAppComponent.this.fragmentInjector());
      DialerCallListDrawerActivity_MembersInjector.injectDialerApi(instance, DaggerAppComponent.this.dialerApi.get());
      return instance;
    }
  }

  private final class ThirdPartyShareActivitySubcomponentBuilder
      extends UIBindModule_ThirdPartyShareActivityInjector.ThirdPartyShareActivitySubcomponent.Builder {
    private ThirdPartyShareActivity activity;

    @Override
    public UIBindModule_ThirdPartyShareActivityInjector.ThirdPartyShareActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(activity, ThirdPartyShareActivity.class);
      return new ThirdPartyShareActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ThirdPartyShareActivity activity) {
      this.activity = Preconditions.checkNotNull(activity);
    }
  }

  private final class ThirdPartyShareActivitySubcomponentImpl
      implements UIBindModule_ThirdPartyShareActivityInjector.ThirdPartyShareActivitySubcomponent {
    private ThirdPartyShareActivitySubcomponentImpl(ThirdPartyShareActivitySubcomponentBuilder builder) {
    }

    @Override
    public void inject(ThirdPartyShareActivity activity) {
      injectThirdPartyShareActivity(activity);
    }

    /**
     * Base dispatchers plus loginRepo, the same pattern as SplashActivity.
     */
    @CanIgnoreReturnValue
    private ThirdPartyShareActivity injectThirdPartyShareActivity(ThirdPartyShareActivity instance) {
      BaseActivity_MembersInjector.injectSupportFragmentInjector(instance, DaggerAppComponent.this.supportFragmentInjector());
      BaseActivity_MembersInjector.injectFragmentInjector(instance, DaggerAppComponent.this.fragmentInjector());
      ThirdPartyShareActivity_MembersInjector.injectLoginRepo(instance, loginRepo.get());
      return instance;
    }
  }

  private final class SplashActivitySubcomponentBuilder
      extends UIBindModule_SplashActivityInjector.SplashActivitySubcomponent.Builder {
    private SplashActivity activity;

    @Override
    public UIBindModule_SplashActivityInjector.SplashActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(activity, SplashActivity.class);
      return new SplashActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(SplashActivity activity) {
      this.activity = Preconditions.checkNotNull(activity);
    }
  }

  private final class SplashActivitySubcomponentImpl
      implements UIBindModule_SplashActivityInjector.SplashActivitySubcomponent {
    private SplashActivitySubcomponentImpl(SplashActivitySubcomponentBuilder builder) {
    }

    @Override
    public void inject(SplashActivity activity) {
      injectSplashActivity(activity);
    }

    /**
     * Gets loginRepo; if injectEstateApplication already forced it, the cached instance is
     * returned, otherwise this get() builds it.
     */
    @CanIgnoreReturnValue
    private SplashActivity injectSplashActivity(SplashActivity instance) {
      BaseActivity_MembersInjector.injectSupportFragmentInjector(instance, DaggerAppComponent.this.supportFragmentInjector());
      BaseActivity_MembersInjector.injectFragmentInjector(instance, DaggerAppComponent.this.fragmentInjector());
      SplashActivity_MembersInjector.injectLoginRepo(instance, loginRepo.get());
      return instance;
    }
  }

  private final class TextSelectActivitySubcomponentBuilder
      extends UIBindModule_TextSelectActivityInjector.TextSelectActivitySubcomponent.Builder {
    private TextSelectActivity activity;

    @Override
    public UIBindModule_TextSelectActivityInjector.TextSelectActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(activity, TextSelectActivity.class);
      return new TextSelectActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(TextSelectActivity activity) {
      this.activity = Preconditions.checkNotNull(activity);
    }
  }

  private final class TextSelectActivitySubcomponentImpl
      implements UIBindModule_TextSelectActivityInjector.TextSelectActivitySubcomponent {
    private TextSelectActivitySubcomponentImpl(TextSelectActivitySubcomponentBuilder builder) {
    }

    @Override
    public void inject(TextSelectActivity activity) {
      injectTextSelectActivity(activity);
    }

    /**
     * TextSelectActivity and TextTemplateActivity both receive vsmsApi through a member named api,
     * while MessageTagActivity receives vsmsRepo instead.
     */
    @CanIgnoreReturnValue
    private TextSelectActivity injectTextSelectActivity(TextSelectActivity instance) {
      BaseActivityV2_MembersInjector.injectFragmentInjector(instance, DaggerAppComponent.this.supportFragmentInjector());
      TextSelectActivity_MembersInjector.injectApi(instance, DaggerAppComponent.this.vsmsApi.get());
      return instance;
    }
  }

  private final class TextTemplateActivitySubcomponentBuilder
      extends UIBindModule_TextTemplateActivityInjector.TextTemplateActivitySubcomponent.Builder {
    private TextTemplateActivity activity;

    @Override
    public UIBindModule_TextTemplateActivityInjector.TextTemplateActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(activity, TextTemplateActivity.class);
      return new TextTemplateActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(TextTemplateActivity activity) {
      this.activity = Preconditions.checkNotNull(activity);
    }
  }

  private final class TextTemplateActivitySubcomponentImpl
      implements UIBindModule_TextTemplateActivityInjector.TextTemplateActivitySubcomponent {
    private TextTemplateActivitySubcomponentImpl(TextTemplateActivitySubcomponentBuilder builder) {
    }

    @Override
    public void inject(TextTemplateActivity activity) {
      injectTextTemplateActivity(activity);
    }

    /**
     * Same two values as TextSelectActivity: the androidx dispatcher and vsmsApi.
     */
    @CanIgnoreReturnValue
    private TextTemplateActivity injectTextTemplateActivity(TextTemplateActivity instance) {
      BaseActivityV2_MembersInjector.injectFragmentInjector(instance, DaggerAppComponent.this.supportFragmentInjector());
      TextTemplateActivity_MembersInjector.injectApi(instance, DaggerAppComponent.this.vsmsApi.get());
      return instance;
    }
  }

  private final class TextTemplateEditActivitySubcomponentBuilder
      extends UIBindModule_TextTemplateEditActivityInjector.TextTemplateEditActivitySubcomponent.Builder {
    private TextTemplateEditActivity activity;

    @Override
    public UIBindModule_TextTemplateEditActivityInjector.TextTemplateEditActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(activity, TextTemplateEditActivity.class);
      return new TextTemplateEditActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(TextTemplateEditActivity activity) {
      this.activity = Preconditions.checkNotNull(activity);
    }
  }

  private final class TextTemplateEditActivitySubcomponentImpl
      implements UIBindModule_TextTemplateEditActivityInjector.TextTemplateEditActivitySubcomponent {
    private TextTemplateEditActivitySubcomponentImpl(TextTemplateEditActivitySubcomponentBuilder builder) {
    }

    @Override
    public void inject(TextTemplateEditActivity activity) {
      injectTextTemplateEditActivity(activity);
    }

    /**
     * Same as EmailTemplateActivity, AddLogNoteActivity, EditLogNoteActivity and AddNoteActivity:
     * the BaseActivityV2 fragment injector is the only value injected.
     */
    @CanIgnoreReturnValue
    private TextTemplateEditActivity injectTextTemplateEditActivity(TextTemplateEditActivity instance) {
      BaseActivityV2_MembersInjector.injectFragmentInjector(instance, DaggerAppComponent.this.supportFragmentInjector());
      return instance;
    }
  }

  private final class EmailTemplateActivitySubcomponentBuilder
      extends UIBindModule_EmailTemplateActivityInjector.EmailTemplateActivitySubcomponent.Builder {
    private EmailTemplateActivity activity;

    @Override
    public UIBindModule_EmailTemplateActivityInjector.EmailTemplateActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(activity, EmailTemplateActivity.class);
      return new EmailTemplateActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(EmailTemplateActivity activity) {
      this.activity = Preconditions.checkNotNull(activity);
    }
  }

  private final class EmailTemplateActivitySubcomponentImpl
      implements UIBindModule_EmailTemplateActivityInjector.EmailTemplateActivitySubcomponent {
    private EmailTemplateActivitySubcomponentImpl(EmailTemplateActivitySubcomponentBuilder builder) {
    }

    @Override
    public void inject(EmailTemplateActivity activity) {
      injectEmailTemplateActivity(activity);
    }

    @CanIgnoreReturnValue
    private EmailTemplateActivity injectEmailTemplateActivity(EmailTemplateActivity instance) {
      BaseActivityV2_MembersInjector.injectFragmentInjector(instance, DaggerAppComponent.this.supportFragmentInjector());
      return instance;
    }
  }

  /**
   * Seeds a fragment rather than an activity; the build check names EmailTemplateFragment.
   */
  private final class EmailTemplateFragmentSubcomponentBuilder
      extends UIBindModule_EmailTemplateFragmentInjector.EmailTemplateFragmentSubcomponent.Builder {
    private EmailTemplateFragment fragment;

    @Override
    public UIBindModule_EmailTemplateFragmentInjector.EmailTemplateFragmentSubcomponent build() {
      Preconditions.checkBuilderRequirement(fragment, EmailTemplateFragment.class);
      return new EmailTemplateFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(EmailTemplateFragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
    }
  }

  private final class EmailTemplateFragmentSubcomponentImpl
      implements UIBindModule_EmailTemplateFragmentInjector.EmailTemplateFragmentSubcomponent {
    private EmailTemplateFragmentSubcomponentImpl(EmailTemplateFragmentSubcomponentBuilder builder) {
    }

    @Override
    public void inject(EmailTemplateFragment fragment) {
      injectEmailTemplateFragment(fragment);
    }

    /**
     * No base-class injector runs for this fragment; teamApi comes from retrofit and userRepo is
     * the shared singleton.
     */
    @CanIgnoreReturnValue
    private EmailTemplateFragment injectEmailTemplateFragment(EmailTemplateFragment instance) {
      EmailTemplateFragment_MembersInjector.injectTeamApi(instance, DaggerAppComponent.this.teamApi.get());
      EmailTemplateFragment_MembersInjector.injectUserRepo(instance, DaggerAppComponent.this.userRepo.get());
      return instance;
    }
  }

  private final class AddLogNoteActivitySubcomponentBuilder
      extends UIBindModule_AddLogNoteActivityInjector.AddLogNoteActivitySubcomponent.Builder {
    private AddLogNoteActivity activity;

    @Override
    public UIBindModule_AddLogNoteActivityInjector.AddLogNoteActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(activity, AddLogNoteActivity.class);
      return new AddLogNoteActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(AddLogNoteActivity activity) {
      this.activity = Preconditions.checkNotNull(activity);
    }
  }

  private final class AddLogNoteActivitySubcomponentImpl
      implements UIBindModule_AddLogNoteActivityInjector.AddLogNoteActivitySubcomponent {
    private AddLogNoteActivitySubcomponentImpl(AddLogNoteActivitySubcomponentBuilder builder) {
    }

    @Override
    public void inject(AddLogNoteActivity activity) {
      injectAddLogNoteActivity(activity);
    }

    @CanIgnoreReturnValue
    private AddLogNoteActivity injectAddLogNoteActivity(AddLogNoteActivity instance) {
      BaseActivityV2_MembersInjector.injectFragmentInjector(instance, DaggerAppComponent.this.supportFragmentInjector());
      return instance;
    }
  }

  private final class AtAgentOrLenderActivitySubcomponentBuilder
      extends UIBindModule_AtAgentOrLenderActivityInjector.AtAgentOrLenderActivitySubcomponent.Builder {
    private AtAgentOrLenderActivity activity;

    @Override
    public UIBindModule_AtAgentOrLenderActivityInjector.AtAgentOrLenderActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(activity, AtAgentOrLenderActivity.class);
      return new AtAgentOrLenderActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(AtAgentOrLenderActivity activity) {
      this.activity = Preconditions.checkNotNull(activity);
    }
  }

  private final class AtAgentOrLenderActivitySubcomponentImpl
      implements UIBindModule_AtAgentOrLenderActivityInjector.AtAgentOrLenderActivitySubcomponent {
    private AtAgentOrLenderActivitySubcomponentImpl(AtAgentOrLenderActivitySubcomponentBuilder builder) {
    }

    @Override
    public void inject(AtAgentOrLenderActivity activity) {
      injectAtAgentOrLenderActivity(activity);
    }

    /**
     * Gets userApi and userRepo; userRepo's factory was given this same userApi provider, so both
     * reach one API instance.
     */
    @CanIgnoreReturnValue
    private AtAgentOrLenderActivity injectAtAgentOrLenderActivity(AtAgentOrLenderActivity instance) {
      BaseActivityV2_MembersInjector.injectFragmentInjector(instance, DaggerAppComponent.this.supportFragmentInjector());
      AtAgentOrLenderActivity_MembersInjector.injectUserApi(instance, DaggerAppComponent.this.userApi.get());
      AtAgentOrLenderActivity_MembersInjector.injectLeadApi(instance, DaggerAppComponent.this.leadApi.get());
      AtAgentOrLenderActivity_MembersInjector.injectUserRepo(instance, DaggerAppComponent.this.userRepo.get());
      return instance;
    }
  }

  private final class PeopleFilterActivitySubcomponentBuilder
      extends UIBindModule_PeopleFilterActivityInjector.PeopleFilterActivitySubcomponent.Builder {
    private PeopleFilterActivity activity;

    @Override
    public UIBindModule_PeopleFilterActivityInjector.PeopleFilterActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(activity, PeopleFilterActivity.class);
      return new PeopleFilterActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(PeopleFilterActivity activity) {
      this.activity = Preconditions.checkNotNull(activity);
    }
  }

  private final class PeopleFilterActivitySubcomponentImpl
      implements UIBindModule_PeopleFilterActivityInjector.PeopleFilterActivitySubcomponent {
    private PeopleFilterActivitySubcomponentImpl(PeopleFilterActivitySubcomponentBuilder builder) {
    }

    @Override
    public void inject(PeopleFilterActivity activity) {
      injectPeopleFilterActivity(activity);
    }

    /**
     * leadRepo and teamRepo are the instances whose providers loginRepo was given, so changes made
     * through either are seen by the other.
     */
    @CanIgnoreReturnValue
    private PeopleFilterActivity injectPeopleFilterActivity(PeopleFilterActivity instance) {
      BaseActivity_MembersInjector.injectSupportFragmentInjector(instance, DaggerAppComponent.this.supportFragmentInjector());
      BaseActivity_MembersInjector.injectFragmentInjector(instance, DaggerAppComponent.this.fragmentInjector());
      PeopleFilterActivity_MembersInjector.injectLeadRepo(instance, DaggerAppComponent.this.leadRepo.get());
      PeopleFilterActivity_MembersInjector.injectTeamRepo(instance, DaggerAppComponent.this.teamRepo.get());
      return instance;
    }
  }

  private final class SmartPlanListActivitySubcomponentBuilder
      extends UIBindModule_SmartPlanListActivityInjector.SmartPlanListActivitySubcomponent.Builder {
    private SmartPlanListActivity activity;

    @Override
    public UIBindModule_SmartPlanListActivityInjector.SmartPlanListActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(activity, SmartPlanListActivity.class);
      return new SmartPlanListActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(SmartPlanListActivity activity) {
      this.activity = Preconditions.checkNotNull(activity);
    }
  }

  private final class SmartPlanListActivitySubcomponentImpl
      implements UIBindModule_SmartPlanListActivityInjector.SmartPlanListActivitySubcomponent {
    private SmartPlanListActivitySubcomponentImpl(SmartPlanListActivitySubcomponentBuilder builder) {
    }

    @Override
    public void inject(SmartPlanListActivity activity) {
      injectSmartPlanListActivity(activity);
    }

    /**
     * Receives smartPlanRepo through a member named repo, beside the androidx dispatcher.
     */
    @CanIgnoreReturnValue
    private SmartPlanListActivity injectSmartPlanListActivity(SmartPlanListActivity instance) {
      BaseActivityV2_MembersInjector.injectFragmentInjector(instance, DaggerAppComponent.this.supportFragmentInjector());
      SmartPlanListActivity_MembersInjector.injectRepo(instance, DaggerAppComponent.this.smartPlanRepo.get());
      return instance;
    }
  }

  private final class EditLogNoteActivitySubcomponentBuilder
      extends UIBindModule_EditLogNoteActivityInjector.EditLogNoteActivitySubcomponent.Builder {
    private EditLogNoteActivity activity;

    @Override
    public UIBindModule_EditLogNoteActivityInjector.EditLogNoteActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(activity, EditLogNoteActivity.class);
      return new EditLogNoteActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(EditLogNoteActivity activity) {
      this.activity = Preconditions.checkNotNull(activity);
    }
  }

  private final class EditLogNoteActivitySubcomponentImpl
      implements UIBindModule_EditLogNoteActivityInjector.EditLogNoteActivitySubcomponent {
    private EditLogNoteActivitySubcomponentImpl(EditLogNoteActivitySubcomponentBuilder builder) {
    }

    @Override
    public void inject(EditLogNoteActivity activity) {
      injectEditLogNoteActivity(activity);
    }

    @CanIgnoreReturnValue
    private EditLogNoteActivity injectEditLogNoteActivity(EditLogNoteActivity instance) {
      BaseActivityV2_MembersInjector.injectFragmentInjector(instance, DaggerAppComponent.this.supportFragmentInjector());
      return instance;
    }
  }

  private final class MessageTagActivitySubcomponentBuilder
      extends UIBindModule_MessageTagActivityInjector.MessageTagActivitySubcomponent.Builder {
    private MessageTagActivity activity;

    @Override
    public UIBindModule_MessageTagActivityInjector.MessageTagActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(activity, MessageTagActivity.class);
      return new MessageTagActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(MessageTagActivity activity) {
      this.activity = Preconditions.checkNotNull(activity);
    }
  }

  private final class MessageTagActivitySubcomponentImpl
      implements UIBindModule_MessageTagActivityInjector.MessageTagActivitySubcomponent {
    private MessageTagActivitySubcomponentImpl(MessageTagActivitySubcomponentBuilder builder) {
    }

    @Override
    public void inject(MessageTagActivity activity) {
      injectMessageTagActivity(activity);
    }

    /**
     * Receives vsmsRepo, not vsmsApi, through a member named repo.
     */
    @CanIgnoreReturnValue
    private MessageTagActivity injectMessageTagActivity(MessageTagActivity instance) {
      BaseActivityV2_MembersInjector.injectFragmentInjector(instance, DaggerAppComponent.this.supportFragmentInjector());
      MessageTagActivity_MembersInjector.injectRepo(instance, DaggerAppComponent.this.vsmsRepo.get());
      return instance;
    }
  }

  private final class AddNoteActivitySubcomponentBuilder
      extends UIBindModule_AddNoteActivityInjector.AddNoteActivitySubcomponent.Builder {
    private AddNoteActivity activity;

    @Override
    public UIBindModule_AddNoteActivityInjector.AddNoteActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(activity, AddNoteActivity.class);
      return new AddNoteActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(AddNoteActivity activity) {
      this.activity = Preconditions.checkNotNull(activity);
    }
  }

  private final class AddNoteActivitySubcomponentImpl
      implements UIBindModule_AddNoteActivityInjector.AddNoteActivitySubcomponent {
    private AddNoteActivitySubcomponentImpl(AddNoteActivitySubcomponentBuilder builder) {
    }

    @Override
    public void inject(AddNoteActivity activity) {
      injectAddNoteActivity(activity);
    }

    @CanIgnoreReturnValue
    private AddNoteActivity injectAddNoteActivity(AddNoteActivity instance) {
      BaseActivityV2_MembersInjector.injectFragmentInjector(instance, DaggerAppComponent.this.supportFragmentInjector());
      return instance;
    }
  }

  private final class LeadMergeActivitySubcomponentBuilder
      extends UIBindModule_LeadMergeActivityInjector.LeadMergeActivitySubcomponent.Builder {
    private LeadMergeActivity activity;

    @Override
    public UIBindModule_LeadMergeActivityInjector.LeadMergeActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(activity, LeadMergeActivity.class);
      return new LeadMergeActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(LeadMergeActivity activity) {
      this.activity = Preconditions.checkNotNull(activity);
    }
  }

  private final class LeadMergeActivitySubcomponentImpl
      implements UIBindModule_LeadMergeActivityInjector.LeadMergeActivitySubcomponent {
    private LeadMergeActivitySubcomponentImpl(LeadMergeActivitySubcomponentBuilder builder) {
    }

    @Override
    public void inject(LeadMergeActivity activity) {
      injectLeadMergeActivity(activity);
    }

    /**
     * Receives leadApi directly rather than through leadRepo.
     */
    @CanIgnoreReturnValue
    private LeadMergeActivity injectLeadMergeActivity(LeadMergeActivity instance) {
      BaseActivityV2_MembersInjector.injectFragmentInjector(instance, DaggerAppComponent.this.supportFragmentInjector());
      LeadMergeActivity_MembersInjector.injectLeadApi(instance, DaggerAppComponent.this.leadApi.get());
      return instance;
    }
  }

  private final class ChoiceOHLocationActivitySubcomponentBuilder
      extends UIBindModule_ChoiceOHLocationActivityInjector.ChoiceOHLocationActivitySubcomponent.Builder {
    private ChoiceOHLocationActivity activity;

    @Override
    public UIBindModule_ChoiceOHLocationActivityInjector.ChoiceOHLocationActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(activity, ChoiceOHLocationActivity.class);
      return new ChoiceOHLocationActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ChoiceOHLocationActivity activity) {
      this.activity = Preconditions.checkNotNull(activity);
    }
  }

  private final class ChoiceOHLocationActivitySubcomponentImpl
      implements UIBindModule_ChoiceOHLocationActivityInjector.ChoiceOHLocationActivitySubcomponent {
    private ChoiceOHLocationActivitySubcomponentImpl(ChoiceOHLocationActivitySubcomponentBuilder builder) {
    }

    @Override
    public void inject(ChoiceOHLocationActivity activity) {
      injectChoiceOHLocationActivity(activity);
    }

    /**
     * listingApi comes from noAuthRetrofit while userRepo was built with the retrofit-backed
     * userApi, so this screen touches both clients.
     */
    @CanIgnoreReturnValue
    private ChoiceOHLocationActivity injectChoiceOHLocationActivity(ChoiceOHLocationActivity instance) {
      BaseActivityV2_MembersInjector.injectFragmentInjector(instance, DaggerAppComponent.this.supportFragmentInjector());
      ChoiceOHLocationActivity_MembersInjector.injectUserRepo(instance, DaggerAppComponent.this.userRepo.get());
      ChoiceOHLocationActivity_MembersInjector.injectListingApi(instance, DaggerAppComponent.this.listingApi.get());
      return instance;
    }
  }

  /**
   * Fragment builder from FragmentModule; the build check names TestMainFragment.
   */
  private final class TestMainFragmentSubcomponentBuilder
      extends FragmentModule_BaseFragmentInjector.TestMainFragmentSubcomponent.Builder {
    private TestMainFragment fragment;

    @Override
    public FragmentModule_BaseFragmentInjector.TestMainFragmentSubcomponent build() {
      Preconditions.checkBuilderRequirement(fragment, TestMainFragment.class);
      return new TestMainFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(TestMainFragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
    }
  }

  private final class TestMainFragmentSubcomponentImpl
      implements FragmentModule_BaseFragmentInjector.TestMainFragmentSubcomponent {
    private TestMainFragmentSubcomponentImpl(TestMainFragmentSubcomponentBuilder builder) {
    }

    @Override
    public void inject(TestMainFragment fragment) {
      injectTestMainFragment(fragment);
    }

    /**
     * No base-class injector runs for this fragment; only loginRepo.
     */
    @CanIgnoreReturnValue
    private TestMainFragment injectTestMainFragment(TestMainFragment instance) {
      TestMainFragment_MembersInjector.injectLoginRepo(instance, loginRepo.get());
      return instance;
    }
  }

  /**
   * Service builders follow the same seed-then-build rule, with the check naming the service
   * class.
   */
  private final class FcmTokenServiceSubcomponentBuilder
      extends ServiceBindModule_FcmTokenServiceInjector.FcmTokenServiceSubcomponent.Builder {
    private FcmTokenService service;

    @Override
    public ServiceBindModule_FcmTokenServiceInjector.FcmTokenServiceSubcomponent build() {
      Preconditions.checkBuilderRequirement(service, FcmTokenService.class);
      return new FcmTokenServiceSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(FcmTokenService service) {
      this.service = Preconditions.checkNotNull(service);
    }
  }

  private final class FcmTokenServiceSubcomponentImpl
      implements ServiceBindModule_FcmTokenServiceInjector.FcmTokenServiceSubcomponent {
    private FcmTokenServiceSubcomponentImpl(FcmTokenServiceSubcomponentBuilder builder) {
    }

    @Override
    public void inject(FcmTokenService service) {
      injectFcmTokenService(service);
    }

    /**
     * Services get no dispatcher fields; only fcmManager and loginRepo, the same pair
     * FcmMessageService receives.
     */
    @CanIgnoreReturnValue
    private FcmTokenService injectFcmTokenService(FcmTokenService instance) {
      FcmTokenService_MembersInjector.injectFcmManager(instance, fcmManager.get());
      FcmTokenService_MembersInjector.injectLoginRepo(instance, loginRepo.get());
      return instance;
    }
  }

  private final class FcmMessageServiceSubcomponentBuilder
      extends ServiceBindModule_FcmMessageServiceInjector.FcmMessageServiceSubcomponent.Builder {
    private FcmMessageService service;

    @Override
    public ServiceBindModule_FcmMessageServiceInjector.FcmMessageServiceSubcomponent build() {
      Preconditions.checkBuilderRequirement(service, FcmMessageService.class);
      return new FcmMessageServiceSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(FcmMessageService service) {
      this.service = Preconditions.checkNotNull(service);
    }
  }

  private final class FcmMessageServiceSubcomponentImpl
      implements ServiceBindModule_FcmMessageServiceInjector.FcmMessageServiceSubcomponent {
    private FcmMessageServiceSubcomponentImpl(FcmMessageServiceSubcomponentBuilder builder) {
    }

    @Override
    public void inject(FcmMessageService service) {
      injectFcmMessageService(service);
    }

    /**
     * fcmManager is fetched before loginRepo; both are memoized, so order only decides which is
     * built first when neither exists yet, and loginRepo's factory was given fcmManager's provider
     * anyway.
     */
    @CanIgnoreReturnValue
    private FcmMessageService injectFcmMessageService(FcmMessageService instance) {
      FcmMessageService_MembersInjector.injectFcmManager(instance, fcmManager.get());
      FcmMessageService_MembersInjector.injectLoginRepo(instance, loginRepo.get());
      return instance;
    }
  }
}
