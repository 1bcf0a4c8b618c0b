/*
 * Sets up process-wide services when the app process starts and tracks whether the app is in the
 * foreground. The static block installs default pull-to-refresh header and footer factories when
 * the class loads, and attachBaseContext installs MultiDex. onCreate configures Rx error handling,
 * analytics, logging, social SDKs and fonts, and builds the dependency graph through
 * initComponent. Only in the main process does it register a lifecycle observer, which flips
 * inBackground and refreshes a logged-in user's data on each return to the foreground. Static
 * accessors give code without a Context the single application instance and a main-thread handler.
 */
package com.meltavex.estate.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.stetho.Stetho;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.libraries.places.api.Places;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.LogcatLogStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.meltavex.estate.android.core.SessionErrorManager;
import com.meltavex.estate.android.core.login.LoginRepo;
import com.meltavex.estate.android.core.user.UserRepo;
import com.meltavex.estate.android.di.AppModule;
import com.meltavex.estate.android.di.DaggerAppComponent;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.talk.PushManager;
import com.meltavex.estate.android.view.RenRenLoadMoreFooter;
import com.meltavex.estate.android.view.RenRenRefreshHeader;
import com.meltavex.estate.deprecate.debugtools.DebugManager;
import com.meltavex.estate.im.IMManager;
import com.meltavex.estate.uikit.NimUIKit;
import com.meltavex.estate.utils.RenrenDiskLogFormatStrategy;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.squareup.leakcanary.LeakCanary;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;
import dagger.android.HasBroadcastReceiverInjector;
import dagger.android.HasContentProviderInjector;
import dagger.android.HasFragmentInjector;
import dagger.android.HasServiceInjector;
import dagger.android.support.HasSupportFragmentInjector;

import io.fabric.sdk.android.Fabric;
import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import retrofit2.HttpException;

public class EstateApplication extends Application implements HasActivityInjector, HasFragmentInjector,
        HasSupportFragmentInjector, HasServiceInjector, HasBroadcastReceiverInjector, HasContentProviderInjector {
    /**
     * Set in onCreate. It stays null before then and in the LeakCanary analyzer process, where
     * onCreate skips all setup, so getContext and getInstance return null there.
     */
    private static Application application;
    private static Handler mainHandler;
    private FirebaseAnalytics firebaseAnalytics;
    private AppEventsLogger facebookEventsLogger;
    private Tracker tracker;
    /**
     * Written only by ForegroundBackgroundObserver and starts false. It therefore reads false
     * before the first activity starts, and always in non-main processes, where the observer is
     * never registered.
     */
    private boolean inBackground;
    @Inject
    DispatchingAndroidInjector<Activity> activityInjector;
    @Inject
    DispatchingAndroidInjector<BroadcastReceiver> broadcastReceiverInjector;
    @Inject
    DispatchingAndroidInjector<Fragment> fragmentInjector;
    @Inject
    DispatchingAndroidInjector<androidx.fragment.app.Fragment> supportFragmentInjector;
    @Inject
    DispatchingAndroidInjector<Service> serviceInjector;
    @Inject
    DispatchingAndroidInjector<ContentProvider> contentProviderInjector;
    /**
     * initComponent publishes this as the global instance, and refreshDataOnForeground reaches
     * repositories through that global rather than through the injected userRepo.
     */
    @Inject
    ModuleProvider moduleProvider;
    @Inject
    SessionErrorManager sessionErrorManager;
    @Inject
    UserRepo userRepo;
    @Inject
    LoginRepo loginRepo;

    static {
        // Runs once when the class loads, before onCreate, so every SmartRefreshLayout created
        // later uses these factories unless it sets its own; the header gets colorPrimary and
        // white as its primary colors.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            layout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);
            return new RenRenRefreshHeader(context);
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) ->
                new RenRenLoadMoreFooter(context)
                        .setTextSizeTitle(12)
                        .setDrawableSize(16)
        );
    }

    public static Handler getApplicationHandler() {
        return mainHandler;
    }

    public static Application getContext() {
        return application;
    }

    public static EstateApplication getInstance() {
        return (EstateApplication) application;
    }

    /**
     * Starts five requests on the io scheduler for a logged-in user and ignores their results. The
     * subscribe calls pass no error consumer, so a failure reaches the RxJavaPlugins handler from
     * onCreate wrapped in OnErrorNotImplementedException. ModuleProvider.getInstance must already
     * be set, which holds because the observer that calls this is registered after initComponent.
     */
    private void refreshDataOnForeground() {
        if (loginRepo.isLoggedIn()) {
            ModuleProvider.getInstance().getUserRepo().fetchUserInfo().subscribeOn(Schedulers.io()).subscribe();
            ModuleProvider.getInstance().getUserRepo().fetchDialerInfo().subscribeOn(Schedulers.io()).subscribe();
            ModuleProvider.getInstance().getFcmManager().registerToken().subscribeOn(Schedulers.io()).subscribe();
            ModuleProvider.getInstance().getFcmManager().syncActiveState().subscribeOn(Schedulers.io()).subscribe();
            ModuleProvider.getInstance().getUserRepo().getPaymentAddressInfo().subscribeOn(Schedulers.io()).subscribe();
        }
    }

    private void onEnterBackground() {
    }

    /**
     * Runs once at startup, through the injected userRepo rather than the global ModuleProvider;
     * its errors take the same global-handler path as refreshDataOnForeground.
     */
    private void loadUserInfo() {
        if (loginRepo.isLoggedIn()) {
            userRepo.getUserInfo().subscribeOn(Schedulers.io()).subscribe();
        }

    }

    @Override
    public AndroidInjector<androidx.fragment.app.Fragment> supportFragmentInjector() {
        return supportFragmentInjector;
    }

    @Override
    public AndroidInjector<BroadcastReceiver> broadcastReceiverInjector() {
        return broadcastReceiverInjector;
    }

    /**
     * MultiDex is installed here, before onCreate and before any class from a secondary dex file
     * is needed. super runs first so that the base context it reads from is attached.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public AndroidInjector<Service> serviceInjector() {
        return serviceInjector;
    }

    @Override
    public AndroidInjector<ContentProvider> contentProviderInjector() {
        return contentProviderInjector;
    }

    @Override
    public AndroidInjector<Activity> activityInjector() {
        return activityInjector;
    }

    public Tracker getTracker() {
        return tracker;
    }

    @Override
    public AndroidInjector<Fragment> fragmentInjector() {
        return fragmentInjector;
    }

    public AppEventsLogger getFacebookEventsLogger() {
        return facebookEventsLogger;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    public void initComponent() {
        DaggerAppComponent.createBuilder().appModule(new AppModule(this, AppConfig.isDebug())).create(this).inject(this);
        ModuleProvider.setInstance(moduleProvider);

    }

    public boolean isInBackground() {
        return inBackground;
    }

    /**
     * All setup is skipped in the LeakCanary analyzer process. The order matters: AppConfig.init
     * runs before anything reads AppConfig.isDebug, and initComponent runs before loginRepo,
     * sessionErrorManager and userRepo are used.
     */
    @Override
    @SuppressLint("CheckResult")
    public void onCreate() {
        super.onCreate();
        if (!LeakCanary.isInAnalyzerProcess(this)) {
            LeakCanary.install(this);
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            AppConfig.init(this);
            application = this;
            mainHandler = new Handler(Looper.getMainLooper());
            //init rx error
            RxAndroidPlugins.setInitMainThreadSchedulerHandler(callable -> AndroidSchedulers.from(Looper.getMainLooper(), true));
            // Unwraps one level for UndeliverableException and OnErrorNotImplementedException,
            // then silently drops IO, interruption, API and HTTP failures. For example, a
            // foreground fetch that fails with an IOException arrives wrapped, is unwrapped, and
            // returns at the IOException check. Any other error is logged and sent to Crashlytics
            // inside a new Exception. With a handler installed, RxJava does not pass these errors
            // to the thread's uncaught-exception handler.
            RxJavaPlugins.setErrorHandler((Throwable error) -> {
                if (error instanceof UndeliverableException) {
                    error = error.getCause();
                } else if (error instanceof OnErrorNotImplementedException) {
                    error = error.getCause();
                }
                if (error instanceof IOException) {
                    return;
                }
                if (error instanceof InterruptedException) {
                    return;
                }
                if (error instanceof APIException) {
                    return;
                }
                if (error instanceof HttpException) {
                    return;
                }
                Logger.e(error, "Undeliverable exception received, not sure what to do");
                Crashlytics.logException(new Exception("RxJavaPlugins cached: " + error.getMessage(), error));
            });
            //init ga
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
            //init firebase analytics
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            //init calligraphy
            ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(
                    new CalligraphyConfig.Builder()
                            .setDefaultFontPath("fonts/SF_Regular.ttf")
                            .setFontAttrId(R.attr.fontPath)
                            .build())).build());
            //init logger
            PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder().logStrategy(new LogcatLogStrategy())
                    .showThreadInfo(true)
                    .methodCount(7)
                    .tag("Logger")
                    .build();
            // Logcat output depends only on the debug flag and ignores priority, so release builds
            // log nothing through this adapter; each entry shows thread info and seven stack
            // frames.
            Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
                @Override
                public boolean isLoggable(int priority, @Nullable String tag) {
                    return AppConfig.isDebug();
                }
            });
            // Disk logging is added only in debug builds that have an external cache directory.
            // Logs go to a logs folder inside that directory's parent, and the size argument 1024
            // * 1024 * 2 is 2,097,152 bytes.
            File externalCacheDir = getExternalCacheDir();
            if (AppConfig.isDebug() && externalCacheDir != null) {
                //enable disk logging
                Logger.addLogAdapter(new DiskLogAdapter(new RenrenDiskLogFormatStrategy(this, externalCacheDir.getParent() + "/logs/", 1024 * 1024 * 2)));
            }
            TwitterAuthConfig authConfig = new TwitterAuthConfig("consumerKey", "consumerSecret");
            Fabric.with(this, new Crashlytics(), new TwitterCore(authConfig), new TweetComposer());
            //init facebook SDK
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this);
            if (AppConfig.isDebug()) {
                FacebookSdk.setIsDebugEnabled(true);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
                Stetho.initializeWithDefaults(this);
            }
            facebookEventsLogger = AppEventsLogger.newLogger(this);
            //init three ten
            AndroidThreeTen.init(this);
            // Replaces the process's whole VM policy with one that only detects file URI exposure
            // and sets no explicit penalty.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            builder.detectFileUriExposure();
            StrictMode.setVmPolicy(builder.build());
            //init dagger
            initComponent();
            //init im
            PushManager.INSTANCE.setChatPush();
            IMManager.INSTANCE.init(this);
            // 以下逻辑只在主进程初始化时执行
            if (NIMUtil.isMainProcess(this)) {
                // From here on the setup runs only in the main process. DebugManager.getInstance
                // may return null, hence the check before reloading.
                DebugManager debugManager = DebugManager.getInstance();
                if (debugManager != null) {
                    debugManager.reloadMcs();
                }
                // ProcessLifecycleOwner sends ON_START when the first activity starts and ON_STOP
                // shortly after the last one stops, so the observer follows the whole app rather
                // than single activities.
                LifecycleOwner lifecycleOwner = ProcessLifecycleOwner.get();
                lifecycleOwner.getLifecycle().addObserver(new ForegroundBackgroundObserver());
                // Listening starts only if the user is already logged in at process start; nothing
                // in this method starts it after a later login.
                if (loginRepo.isLoggedIn()) {
                    sessionErrorManager.startListening();
                }
                loadUserInfo();

                // sdk init
                Places.initialize(getApplicationContext(), getResources().getString(R.string.google_api_key));
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * The platform does not call onTerminate on production devices, so in practice this
     * unregistration runs only in emulated processes; super runs last.
     */
    @Override
    public void onTerminate() {
        // 注销监听
        IMManager.INSTANCE.observeCustomNotification(false);
        super.onTerminate();
    }

    /**
     * The UI-kit cache is cleared only at the three running-state levels; TRIM_MEMORY_UI_HIDDEN,
     * the background levels and TRIM_MEMORY_COMPLETE leave it alone. The null check covers
     * getCacheManager returning null.
     */
    @Override
    public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_RUNNING_MODERATE ||
                level == TRIM_MEMORY_RUNNING_LOW ||
                level == TRIM_MEMORY_RUNNING_CRITICAL) {
            if (NimUIKit.getCacheManager() != null)
                NimUIKit.getCacheManager().clearCache();
        }
        super.onTrimMemory(level);
    }

    /**
     * A non-static inner class, so it can write the enclosing inBackground field and call the
     * private refresh and background hooks.
     */
    class ForegroundBackgroundObserver implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        void onForeground() {
            inBackground = false;
            refreshDataOnForeground();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        void onBackground() {
            inBackground = true;
            onEnterBackground();
        }
    }
}
