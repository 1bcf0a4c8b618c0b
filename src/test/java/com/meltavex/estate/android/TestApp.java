package com.meltavex.estate.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.meltavex.estate.android.base.AppManager;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.desktop.DesktopService;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.notificationManager.NotificationHelper;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.ClickUtil;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.Variables;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.uinfo.UserService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
        freshProcess();
        // The IM server (the SDK stand-in, kept in statics) starts with the backend, as a new one: no messages, recent
        // chats, teams or profiles yet (the backend tells it its accounts' profiles as it starts).
        ((List<?>) get(NIMClient.getService(MsgService.class), "messages")).clear();
        ((java.util.Map<?, ?>) get(NIMClient.getService(MsgService.class), "recents")).clear();
        ((java.util.Map<?, ?>) get(NIMClient.getService(TeamService.class), "teams")).clear();
        ((java.util.Map<?, ?>) get(NIMClient.getService(UserService.class), "users")).clear();
        // Nor do an earlier test's screens observe it still (an open Chats tab laid its list out again on this test's messages).
        for (String observers : new String[] {"receive", "receipt", "recent", "recentDeleted", "status", "custom"}) {
            ((List<?>) get(NIMClient.getService(com.netease.nimlib.sdk.msg.MsgServiceObserve.class), observers)).clear();
        }
        BackendServer backend = BackendServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's Firebase init provider, which a device runs as the process starts.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        app.getSharedPreferences("debug_config", Context.MODE_PRIVATE).edit()
                .putString("debug_mcs", backend.baseUrl()).commit();
        // As the debug manager does after choosing a server.
        EstateApplication.getInstance().initComponent();
        ServiceProvider.initBaseUrl();
        previous = ModuleProvider.getInstance();
        return backend;
    }

    /**
     * On a device each run of the app starts in a new process; here every test shares one JVM, and
     * with it what the app keeps in statics. Puts that state back as a new process has it: no
     * tracked activities, no click seen yet (Robolectric's clock starts again each test), no
     * cached JSON files listed, no bus subscribers, and the singletons that keep the application
     * context (settings, desktop service, notifications) bound to this test's application.
     */
    static void freshProcess() {
        Application app = RuntimeEnvironment.getApplication();
        settlePreviousRequests(app);
        // Each application's onCreate starts Facebook's install ping on AsyncTask's shared pool; here
        // it waits forever for the ad-id service connection Robolectric never delivers. A new process
        // has none of the earlier ones' threads: release them, or they fill the pool for good.
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            if (java.util.Arrays.stream(stack).anyMatch(f -> f.getClassName().endsWith("$GoogleAdServiceConnection"))) {
                thread.interrupt();
            }
        });
        VarComponent.setAppActivity(null);
        VarComponent.clearCurrentActivity();
        VarComponent.cachedData = null;
        Variables.activityStack.clear();
        Variables.activityNames.clear();
        Variables.clearExitFlag();
        Variables.toast = null;
        Methods.lastClickTime = 0;
        setStatic(ClickUtil.class, "lastClickTime", 0L);
        setStatic(AppManager.class, "activityStack", null);
        BusProvider.instance = null;
        setStatic(DesktopService.class, "instance", null);
        // JsonCache lists the files it wrote (in an earlier test's cache directory) until a new
        // process scans its own directory again.
        setStatic(JsonCache.class, "instance", null);
        for (Object info : JsonCache.itemInfos.values()) {
            ((List<?>) get(info, "fileList")).clear();
        }
        SettingManager settings = SettingManager.getInstance();
        android.content.SharedPreferences prefs = app.getSharedPreferences("setting", Context.MODE_MULTI_PROCESS);
        set(settings, "context", app);
        set(settings, "preferences", prefs);
        set(settings, "editor", prefs.edit());
        setStatic(NotificationHelper.class, "instance", new NotificationHelper(app));
        // UpdateUtil keeps the dialogs it built (on an earlier test's activities) until its next check.
        for (String dialog : new String[] {"updateVersionDialog", "virtualChangedDialog", "npsFirstDialog", "npsSecondDialog", "npsThirdDialog"}) {
            set(com.meltavex.estate.android.utils.UpdateUtil.INSTANCE, dialog, null);
        }
        // Each application's onCreate adds its log adapters to the logger's static printer; a new
        // process holds only its own, so the earlier tests' adapters go.
        List<?> adapters = (List<?>) get(getStatic(com.orhanobut.logger.Logger.class, "printer"), "logAdapters");
        int own = adapters.size();
        while (own > 0 && adapters.get(own - 1).getClass().getEnclosingClass() != EstateApplication.class) {
            own--;
        }
        adapters.subList(0, Math.max(own - 1, 0)).clear();
        for (List<Integer> ids : java.util.Arrays.asList(NotificationHelper.typeTwoIds, NotificationHelper.typeThreeIds,
                NotificationHelper.typeFourIds, NotificationHelper.typeFiveIds, NotificationHelper.typeSixIds,
                NotificationHelper.typeEightIds, NotificationHelper.typeSeventeenIds)) {
            ids.clear();
        }
    }

    /**
     * Ends a test as its process ends: settles what its threads still do (as below) while its application is
     * in place. Robolectric starts the next test before any @Before: it drops the application, then runs the
     * main looper, so an answer posted then lays out this test's screens without one.
     */
    public static void endTest() {
        settlePreviousRequests(RuntimeEnvironment.getApplication());
    }

    /** The component of the previous test, whose requests may still be on their way. */
    private static ModuleProvider previous;

    /**
     * An ended process gets no answers to the requests it sent; here the previous test's HTTP
     * threads outlive it and post their answers into the next test. Cancels what is still in
     * flight, waits until no thread works on what that test started (HTTP callbacks, Rx chains
     * still parsing an answer, tasks, timers, image loads) and lets what they posted run while
     * that test's state is still in place; what they started, sent or showed is then dropped,
     * not left for this test.
     */
    private static void settlePreviousRequests(Application app) {
        if (previous == null) {
            return;
        }
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) get(previous.getHttpProvider(), "client")).dispatcher();
        calls.cancelAll();
        long end = System.currentTimeMillis() + 10000;
        boolean busy;
        do {
            busy = calls.runningCallsCount() + calls.queuedCallsCount() > 0 || working();
            for (int i = 0; i < 20 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                try {
                    shadowOf(Looper.getMainLooper()).idle();
                } catch (RuntimeException leftover) {
                    // The previous test's page failing on its late answer: that page is gone.
                }
            }
            // Work that the posted messages started counts too.
            busy |= working();
            if (busy) {
                sleep(20);
            }
        } while (busy && System.currentTimeMillis() < end);
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).clearBroadcastIntents();
        org.robolectric.shadows.ShadowToast.reset();
        previous = null;
    }

    /** Code that the app's threads run for it: its own, its HTTP, Rx and image libraries. */
    private static final java.util.regex.Pattern WORK = java.util.regex.Pattern.compile("com\\.meltavex\\.|okhttp3\\.|retrofit2\\.|io\\.reactivex\\.|com\\.bumptech\\.");

    /** Whether another thread runs such code now (a pool's idle thread, a sleeping or waiting one does not). */
    private static boolean working() {
        return Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> t.getKey() != Thread.currentThread()
                && (t.getKey().getState() == Thread.State.RUNNABLE || t.getKey().getState() == Thread.State.BLOCKED)
                && java.util.Arrays.stream(t.getValue()).anyMatch(f -> WORK.matcher(f.getClassName()).lookingAt()));
    }

    private static Field declaredField(Class<?> cls, String name) throws NoSuchFieldException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void setStatic(Class<?> cls, String name, Object value) {
        try {
            declaredField(cls, name).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object getStatic(Class<?> cls, String name) {
        try {
            return declaredField(cls, name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Object target, String name, Object value) {
        try {
            declaredField(target.getClass(), name).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object get(Object target, String name) {
        try {
            return declaredField(target.getClass(), name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void signIn() {
        ModuleProvider.getInstance().getLoginRepo().signIn(ACCOUNT, PASSWORD).blockingAwait();
        idle();
    }

    /** Signs in and opens the desktop as the program does after sign-in; drops what the desktop starts on its own. */
    public static com.meltavex.estate.android.desktop.NewDesktopActivity openDesktop() {
        signIn();
        Application app = RuntimeEnvironment.getApplication();
        com.meltavex.estate.android.desktop.NewDesktopActivity desktop = Robolectric.buildActivity(com.meltavex.estate.android.desktop.NewDesktopActivity.class,
                new android.content.Intent(app, com.meltavex.estate.android.desktop.NewDesktopActivity.class)).setup().get();
        settle();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the desktop started on its own
        }
        return desktop;
    }

    /** Presses a row of the desktop's More drawer as a person reaches it: the Home tab's left button opens the drawer, drawn until it has slid in, then the row. */
    public static void pressDrawerRow(com.meltavex.estate.android.desktop.NewDesktopActivity desktop, int row) {
        press((View) desktop.findViewById(R.id.chime_settings_icon).getParent());
        assertTrue("the drawer never opened", waitFor(() -> {
            drawAtPhoneSize(desktop.getWindow().getDecorView());
            return desktop.drawerLayout.isDrawerOpen(androidx.core.view.GravityCompat.START);
        }));
        press(desktop.findViewById(row));
    }

    /** The page the last press started, built and drawn as the program shows it. */
    public static Activity nextPage() throws Exception {
        android.content.Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no page was started", intent);
        Activity page = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        frames(page);
        return page;
    }

    /** Runs what the main thread has queued, including delayed posts up to a few seconds ahead. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Runs the main thread until done holds (the stand-in answers on other threads), at most 30 s; whether it holds. */
    public static boolean waitFor(BooleanSupplier done) {
        return waitFor(done, 30);
    }

    public static boolean waitFor(BooleanSupplier done, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            sleep(50);
        }
        idle();
        return done.getAsBoolean();
    }

    /** Lets background work and the main thread run for about a second. */
    public static void settle() {
        for (int i = 0; i < 8; i++) {
            idle();
            sleep(150);
        }
        idle();
    }

    /** Draws a frame, as the display does once a screen shows: the page stack ends its enter animation then. */
    public static void frame(Activity activity) {
        idle();
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(480, root.getWidth()), Math.max(800, root.getHeight()),
                Bitmap.Config.ARGB_8888)));
        idle();
    }

    /** Draws the screen a few times, letting the main thread and the network run between: the page stack ends its slide-in and starts the page while drawing. */
    public static void frames(Activity page) {
        for (int i = 0; i < 3; i++) {
            drawAtPhoneSize(page.getWindow().getDecorView());
            settle();
        }
    }

    /** Lays a view out at a phone's size and draws it, as the screen does (the page stacks finish their transitions while drawing). */
    public static void drawAtPhoneSize(View root) {
        // A dialog's window can be shorter than the screen: its own height, as its window attributes give it.
        int height = root.getLayoutParams() instanceof android.view.WindowManager.LayoutParams && root.getLayoutParams().height > 0
                ? Math.min(1920, root.getLayoutParams().height) : 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, height);
        root.draw(new Canvas(Bitmap.createBitmap(1080, height, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Draws a screen at phone size into target/screens/NAME.png, to look at while mending its layout
     * (pixels need the test method's @GraphicsMode(NATIVE); Robolectric's default draws none).
     */
    public static void drawToPng(View root, String name) {
        drawAtPhoneSize(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        java.io.File dir = new java.io.File("target/screens");
        dir.mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** What the last screen checked by TransactionJobsTest.shows showed (for await's timeout message). */
    public static List<String> lastShown = new ArrayList<>();

    /** Runs the main looper and waits (real time, for the network threads) until the condition holds. */
    public static void await(String what, BooleanSupplier condition) {
        if (!waitFor(condition)) {
            throw new AssertionError("timed out waiting for " + what + "; the screen showed " + lastShown);
        }
    }

    /**
     * A finger's press on a button or row: draws the screen at phone size, scrolls the view into
     * sight as a person does, and fails unless it is shown, has a size, lies inside the screen and
     * is enabled; then clicks it.
     */
    public static void press(View view) {
        idle();
        shownOnScreen(view);
        assertTrue(view + " is not enabled", view.isEnabled());
        if (view.getParent() instanceof android.widget.AdapterView && !view.hasOnClickListeners()) {
            // A list row: the list turns a finger on it into its item click.
            fingerOnRow(view);
        } else {
            view.performClick();
        }
        idle();
    }

    /** Draws the view's screen at phone size and fails unless a finger can reach the view there. */
    public static void shownOnScreen(View view) {
        View root = view.getRootView();
        drawAtPhoneSize(root);
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        drawAtPhoneSize(root);
        assertTrue(view + " is not shown", view.isShown());
        assertTrue(view + " has no size: " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue(view + " lies outside the screen", view.getGlobalVisibleRect(seen)
                && seen.intersect(0, 0, 1080, 1920) && seen.width() > 0 && seen.height() > 0);
    }

    /** A button that is only an image shows its word: an image (not a plain shape) wider than high, whole in its box on the screen. */
    public static <T extends View> T showsWord(T button) {
        shownOnScreen(button);
        android.graphics.drawable.Drawable image = ((android.widget.ImageView) button).getDrawable();
        assertTrue(button + " shows no word", image.getCurrent() instanceof android.graphics.drawable.BitmapDrawable
                && image.getIntrinsicWidth() > image.getIntrinsicHeight()
                && button.getWidth() - button.getPaddingLeft() - button.getPaddingRight() >= image.getIntrinsicWidth());
        return button;
    }

    /** The view as drawn on its screen at phone size (needs @GraphicsMode(NATIVE)). */
    public static Bitmap drawn(View view) {
        drawAtPhoneSize(view.getRootView());
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn;
    }

    /** The colour drawn at (x, y) of the view on its screen at phone size (needs @GraphicsMode(NATIVE)). */
    public static int colourAt(View view, int x, int y) {
        return drawn(view).getPixel(x, y);
    }

    /** A finger's tap on the view (down and up near its corner), as the user gives it to a switch or button. */
    public static void tap(View view) {
        shownOnScreen(view);
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 2, 2, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 2, 2, 0));
    }

    /** Taps the row showing this text, as a finger does: the nearest clickable view around it. */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    public static void tap(View root, String text) {
        // A finger comes a moment after the screen shows (the app drops taps within 0.5 s of the last).
        idle();
        drawAtPhoneSize(root);
        View view = findText(root, text);
        assertNotNull("no view shows " + text, view);
        shownOnScreen(view);
        while (!view.hasOnClickListeners()) {
            assertTrue("nothing to tap around " + text, view.getParent() instanceof View);
            if (view.getParent() instanceof android.widget.AdapterView && !(view.getParent() instanceof android.widget.ExpandableListView)) {
                // A list row: the list's item click, which a finger's tap on the row leads to.
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            if (view.getParent() instanceof android.widget.ExpandableListView) {
                // An expandable list's row: the list's gesture detector turns a finger on it into a tap.
                fingerOnRow(view);
                idle();
                return;
            }
            view = (View) view.getParent();
        }
        press(view);
    }

    /** A finger's down and up on the middle of a list's row, given to the list. */
    private static void fingerOnRow(View row) {
        View list = (View) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A private field of the project's object (a view the screen keeps, such as its title bar button). */
    public static <T> T field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            @SuppressWarnings("unchecked")
            T value = (T) f.get(owner);
            return value;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(String.valueOf(((TextView) view).getText()));
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /** The visible TextView under a view that shows exactly this text, or null. */
    public static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
