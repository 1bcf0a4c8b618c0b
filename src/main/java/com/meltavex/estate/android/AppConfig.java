package com.meltavex.estate.android;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Build facts of the running app, read from its package once init(Application) has run. Before
 * that, isDebug() is false and getVersionName() is "".
 */
public final class AppConfig {

    /** The client id this app reports to the server as fromId. */
    private static final int FROM_ID = 1;

    private static Application application;
    private static boolean debug;
    private static String versionName = "";

    private AppConfig() {
    }

    public static void init(Application application) {
        AppConfig.application = application;
        ApplicationInfo info = application.getApplicationInfo();
        debug = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        try {
            PackageInfo packageInfo = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), 0);
            if (packageInfo.versionName != null) {
                versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
    }

    /** The application given to init, or null before it. */
    public static Application getApplication() {
        return application;
    }

    public static boolean isDebug() {
        return debug;
    }

    /** Debug-only features (debug menus, extra logging) follow the debuggable flag. */
    public static boolean isFeatureEnabled() {
        return debug;
    }

    public static String getEnv() {
        return debug ? "debug" : "release";
    }

    public static String getVersionName() {
        return versionName;
    }

    public static int getFromId() {
        return FROM_ID;
    }
}
