/*
 * Copies dependencies into an EstateApplication's package-private @Inject fields. The constructor
 * stores ten providers. injectMembers calls get once on each provider, in a fixed order, and
 * passes each result to the matching static method, which assigns one field. The static methods
 * also let a single field be set without the full injector. Nothing here checks for null, so a
 * provider that returns null leaves its field null.
 */
package com.meltavex.estate.android;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;

import com.meltavex.estate.android.core.SessionErrorManager;
import com.meltavex.estate.android.core.login.LoginRepo;
import com.meltavex.estate.android.core.user.UserRepo;
import com.meltavex.estate.android.di.ModuleProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class EstateApplication_MembersInjector implements MembersInjector<EstateApplication> {
    private final Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider;
    private final Provider<DispatchingAndroidInjector<BroadcastReceiver>> broadcastReceiverInjectorProvider;
    private final Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider;
    private final Provider<DispatchingAndroidInjector<androidx.fragment.app.Fragment>> supportFragmentInjectorProvider;
    private final Provider<DispatchingAndroidInjector<Service>> serviceInjectorProvider;
    private final Provider<DispatchingAndroidInjector<ContentProvider>> contentProviderInjectorProvider;
    private final Provider<ModuleProvider> moduleProviderProvider;
    private final Provider<SessionErrorManager> sessionErrorManagerProvider;
    private final Provider<UserRepo> userRepoProvider;
    private final Provider<LoginRepo> loginRepoProvider;

    /**
     * The parameter order matches the field order, and callers must pass the providers in that
     * order. Providers are only stored here, so no dependency is created until injectMembers runs.
     */
    public EstateApplication_MembersInjector(
            Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider,
            Provider<DispatchingAndroidInjector<BroadcastReceiver>> broadcastReceiverInjectorProvider,
            Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider,
            Provider<DispatchingAndroidInjector<androidx.fragment.app.Fragment>> supportFragmentInjectorProvider,
            Provider<DispatchingAndroidInjector<Service>> serviceInjectorProvider,
            Provider<DispatchingAndroidInjector<ContentProvider>> contentProviderInjectorProvider,
            Provider<ModuleProvider> moduleProviderProvider,
            Provider<SessionErrorManager> sessionErrorManagerProvider,
            Provider<UserRepo> userRepoProvider,
            Provider<LoginRepo> loginRepoProvider) {
        this.activityInjectorProvider = activityInjectorProvider;
        this.broadcastReceiverInjectorProvider = broadcastReceiverInjectorProvider;
        this.fragmentInjectorProvider = fragmentInjectorProvider;
        this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
        this.serviceInjectorProvider = serviceInjectorProvider;
        this.contentProviderInjectorProvider = contentProviderInjectorProvider;
        this.moduleProviderProvider = moduleProviderProvider;
        this.sessionErrorManagerProvider = sessionErrorManagerProvider;
        this.userRepoProvider = userRepoProvider;
        this.loginRepoProvider = loginRepoProvider;
    }

    /**
     * Calls every provider even when a field is already set, so a second run replaces all ten
     * fields. The six dispatching injectors come first, then ModuleProvider, SessionErrorManager,
     * UserRepo and LoginRepo. If a provider throws, the fields after it stay unset.
     */
    @Override
    public void injectMembers(EstateApplication instance) {
        injectActivityInjector(instance, activityInjectorProvider.get());
        injectBroadcastReceiverInjector(instance, broadcastReceiverInjectorProvider.get());
        injectFragmentInjector(instance, fragmentInjectorProvider.get());
        injectSupportFragmentInjector(instance, supportFragmentInjectorProvider.get());
        injectServiceInjector(instance, serviceInjectorProvider.get());
        injectContentProviderInjector(instance, contentProviderInjectorProvider.get());
        injectModuleProvider(instance, moduleProviderProvider.get());
        injectSessionErrorManager(instance, sessionErrorManagerProvider.get());
        injectUserRepo(instance, userRepoProvider.get());
        injectLoginRepo(instance, loginRepoProvider.get());
    }

    /**
     * Direct assignment works because the target field is package-private and this class is in the
     * same package; no other state of the instance is touched.
     */
    public static void injectActivityInjector(EstateApplication instance, DispatchingAndroidInjector<Activity> activityInjector) {
        instance.activityInjector = activityInjector;
    }

    public static void injectBroadcastReceiverInjector(EstateApplication instance, DispatchingAndroidInjector<BroadcastReceiver> broadcastReceiverInjector) {
        instance.broadcastReceiverInjector = broadcastReceiverInjector;
    }

    public static void injectContentProviderInjector(EstateApplication instance, DispatchingAndroidInjector<ContentProvider> contentProviderInjector) {
        instance.contentProviderInjector = contentProviderInjector;
    }

    public static void injectFragmentInjector(EstateApplication instance, DispatchingAndroidInjector<Fragment> fragmentInjector) {
        instance.fragmentInjector = fragmentInjector;
    }

    /**
     * EstateApplication.onCreate calls isLoggedIn on this field right after initComponent, so this
     * assignment must already have happened by then.
     */
    public static void injectLoginRepo(EstateApplication instance, LoginRepo loginRepo) {
        instance.loginRepo = loginRepo;
    }

    /**
     * initComponent reads the value set here and publishes it through ModuleProvider.setInstance
     * for code that has no injection.
     */
    public static void injectModuleProvider(EstateApplication instance, ModuleProvider moduleProvider) {
        instance.moduleProvider = moduleProvider;
    }

    public static void injectServiceInjector(EstateApplication instance, DispatchingAndroidInjector<Service> serviceInjector) {
        instance.serviceInjector = serviceInjector;
    }

    public static void injectSessionErrorManager(EstateApplication instance, SessionErrorManager sessionErrorManager) {
        instance.sessionErrorManager = sessionErrorManager;
    }

    public static void injectSupportFragmentInjector(EstateApplication instance, DispatchingAndroidInjector<androidx.fragment.app.Fragment> supportFragmentInjector) {
        instance.supportFragmentInjector = supportFragmentInjector;
    }

    public static void injectUserRepo(EstateApplication instance, UserRepo userRepo) {
        instance.userRepo = userRepo;
    }
}
