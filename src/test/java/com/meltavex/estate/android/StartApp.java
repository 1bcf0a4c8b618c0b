package com.meltavex.estate.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/**
 * The start command (README): starts the backend stand-in, creates the manifest's Application,
 * launches the manifest's launcher activity the way the launcher does, and follows the screens it
 * opens, printing each (activity, fragments, texts) and writing a PNG of it to target/screens.
 */
public class StartApp {
    static final String APPLICATION = "com.meltavex.estate.android.EstateApplication";
    static final String LAUNCHER = "com.meltavex.estate.android.splash.SplashActivity";

    @Test
    public void start() {
        for (String name : new String[] {APPLICATION, LAUNCHER}) {
            try {
                Class.forName(name);
            } catch (ClassNotFoundException e) {
                System.out.println("The app can't start yet: " + name + " is not in the compile set"
                        + " (README.md, \"Left out of the compile set\").");
                return;
            }
        }
        Result result = new JUnitCore().run(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        if (!result.wasSuccessful()) {
            throw new AssertionError("the app stopped: " + result.getFailures().get(0).getMessage());
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            BackendServer backend = BackendServer.start(0);
            Application app = RuntimeEnvironment.getApplication();
            // The manifest's Firebase init provider, which a device runs as the process starts
            // (Robolectric starts no content providers).
            Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class,
                    app.getPackageName() + ".firebaseinitprovider");
            // The app's own debug server choice, pointed at the stand-in.
            app.getSharedPreferences("debug_config", Context.MODE_PRIVATE).edit()
                    .putString("debug_mcs", backend.baseUrl()).commit();
            // As the debug manager does after a server is chosen: rebuild the app component and
            // the old client's base URL, which read the setting once.
            app.getClass().getMethod("initComponent").invoke(app);
            Class.forName("com.meltavex.estate.android.service.ServiceProvider").getMethod("initBaseUrl").invoke(null);
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            File dir = new File("target/screens");
            dir.mkdirs();
            for (int screen = 1; intent != null && screen <= 5; screen++) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                show(activity, new File(dir, screen + "-" + cls.getSimpleName() + ".png"));
                intent = shadowOf(app).getNextStartedActivity();
            }
            backend.stop();
        }

        static void show(Activity activity, File png) throws Exception {
            System.out.println("== Screen: " + activity.getClass().getName());
            if (activity instanceof FragmentActivity) {
                for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                    System.out.println("   fragment: " + f.getClass().getName());
                }
            }
            View root = activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            System.out.println("   texts: " + texts);
            int w = root.getWidth() > 0 ? root.getWidth() : 480;
            int h = root.getHeight() > 0 ? root.getHeight() : 800;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screenshot: " + png);
        }

        static void collectTexts(View view, List<String> texts) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    collectTexts(group.getChildAt(i), texts);
                }
            }
        }
    }
}
