// Stand-in for the NIM instant-messaging SDK (not served): the client entry: services by class, login status and the signed-in account;
// like the SDK, it logs to log/nim_sdk.log under its storage root (the file the app's support log upload sends).
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public final class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static StatusCode status = StatusCode.UNLOGIN;
    private static String account;
    private static Context context;
    private static SDKOptions options;
    private static boolean notificationOn = true;

    private NIMClient() {
    }

    public static void init(Context ctx, LoginInfo info, SDKOptions sdkOptions) {
        context = ctx == null ? null : ctx.getApplicationContext();
        options = sdkOptions;
        if (info != null && info.getAccount() != null && info.getToken() != null) {
            setStatus(StatusCode.LOGINED, info.getAccount());
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            try {
                java.lang.reflect.Constructor<T> c = clazz.getDeclaredConstructor();
                c.setAccessible(true);
                service = c.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no service " + clazz.getName(), e);
            }
            services.put(clazz, service);
        }
        return (T) service;
    }

    public static StatusCode getStatus() {
        return status;
    }

    /** The signed-in account, or null. */
    public static String getAccount() {
        return account;
    }

    public static Context getContext() {
        return context;
    }

    public static SDKOptions getOptions() {
        return options;
    }

    /** As the SDK's: whether incoming messages are notified in the status bar. */
    public static void toggleNotification(boolean on) {
        notificationOn = on;
    }

    public static boolean isNotificationOn() {
        return notificationOn;
    }

    /** Where attachments are kept on this machine. */
    public static String getStorageRoot() {
        if (options != null && options.sdkStorageRootPath != null) {
            return options.sdkStorageRootPath;
        }
        if (context != null) {
            return context.getFilesDir().getAbsolutePath() + "/nim";
        }
        return System.getProperty("java.io.tmpdir") + "/nim";
    }

    /** Set by AuthService on login and logout. */
    public static void setStatus(StatusCode code, String acc) {
        status = code;
        account = acc;
        File log = new File(getStorageRoot(), "log/nim_sdk.log");
        log.getParentFile().mkdirs();
        try (Writer out = new FileWriter(log, true)) {
            out.write(System.currentTimeMillis() + " status " + code + " " + acc + "\n");
        } catch (IOException e) {
            // the log is best effort, as the SDK's
        }
    }
}
