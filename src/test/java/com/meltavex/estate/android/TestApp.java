package com.meltavex.estate.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.service.ServiceProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;

import server.BackendServer;

/**
 * Test support for the job tests: starts the backend stand-in, points the app's own debug server
 * choice at it (rebuilding the component, as the debug manager does), and signs the stand-in's account in through the app's
 * LoginRepo, the repository the sign-in screen uses.
 */
public final class TestApp {
    public static final String ACCOUNT = "agent@meltavex.test";
    public static final String PASSWORD = "estate123";

    private TestApp() {
    }

    public static BackendServer startBackend() throws IOException {
        BackendServer backend = BackendServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's Firebase init provider, which a device runs as the process starts.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        app.getSharedPreferences("debug_config", Context.MODE_PRIVATE).edit()
                .putString("debug_mcs", backend.baseUrl()).commit();
        // As the debug manager does after choosing a server.
        EstateApplication.getInstance().initComponent();
        ServiceProvider.initBaseUrl();
        return backend;
    }

    public static void signIn() {
        ModuleProvider.getInstance().getLoginRepo().signIn(ACCOUNT, PASSWORD).blockingAwait();
        idle();
    }

    /** Runs what the main thread has queued, including delayed posts up to a few seconds ahead. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
