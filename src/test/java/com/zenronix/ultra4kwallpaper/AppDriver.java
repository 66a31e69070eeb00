package com.zenronix.ultra4kwallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;


import com.zenronix.ultra4kwallpaper.Common.SharedPreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import wallpaperserver.WallpaperServer;

/**
 * Runs the app the way a user does, for the tests and the start program: starts the stand-in
 * server, makes the device's shared storage, launches the launcher activity of the manifest and
 * follows the activities the app starts, letting the app's background work finish in between.
 */
public final class AppDriver {

    public static final Path STORAGE = Paths.get("/storage/emulated/0");
    public static final File DOWNLOADS = STORAGE.resolve("Download/Ultra-4k-Wallpapers").toFile();

    public final WallpaperServer server;
    private Activity current;
    private ActivityController<? extends Activity> controller;

    /**
     * Prepares a fresh host: the server with its stored settings, an empty shared storage, and
     * the app's process-wide preference singleton dropped, as a new process would have it.
     */
    public AppDriver() throws Exception {
        int port = Integer.getInteger("https.proxyPort", 18443);
        WallpaperServer.start(Paths.get("stubs/data"), port).stop();
        server = WallpaperServer.start(Paths.get("stubs/data"), port);
        deleteTree(STORAGE.resolve("Download"));
        Files.createDirectories(STORAGE.resolve("Download"));
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE);
        Field singleton = SharedPreferenceManager.class.getDeclaredField("sharedPreferenceManager");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity as the manifest declares it, with the given extras. */
    public Activity launch(Intent extras) throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        return start(intent);
    }

    /** Launches the app and follows its splash to the main screen. */
    public Activity openMain() throws Exception {
        Activity splash = launch(null);
        waitFor(splash::isFinishing);
        return follow();
    }

    /** Creates, starts and resumes the activity the intent names (its edge previews get a surface). */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(type, intent).create();
        HostDisplay.attach(controller.get());
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        current = controller.get();
        settle(500);
        return current;
    }

    /**
     * Opens every activity of the app started since the last call, in order, and returns the
     * last one; an intent for another app stays unopened and is returned by nextOutside.
     */
    public Activity follow() throws Exception {
        Intent next;
        while ((next = peekOwn()) != null) {
            start(next);
        }
        return current;
    }

    private Intent outside;

    private Intent peekOwn() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        if (next.getComponent() != null && next.getComponent().getPackageName().equals(app().getPackageName())) {
            return next;
        }
        outside = next;
        return null;
    }

    /** The last intent the app started that no activity of its own handles (chooser, store...). */
    public Intent nextOutside() {
        peekOwn();
        Intent result = outside;
        outside = null;
        return result;
    }

    /** Makes the last started screen anew, as turning the device does, and returns the new one. */
    public Activity recreate() throws Exception {
        controller.recreate();
        current = controller.get();
        settle(500);
        return current;
    }

    public Activity current() {
        return current;
    }

    /** Destroys the current activity as the system does; see destroy(controller). */
    public void destroy() {
        destroy(controller);
    }

    /**
     * Destroys the activity as the system does when the device is rotated or the activity closes:
     * onDestroy runs, then the windows it still holds, a showing dialog's too, are removed
     * (Robolectric leaves them).
     */
    public static void destroy(ActivityController<? extends Activity> controller) {
        controller.destroy();
        IBinder token = ReflectionHelpers.callInstanceMethod(controller.get(), "getActivityToken");
        WindowManagerGlobal.getInstance().closeAll(token, controller.get().getClass().getName(), "Activity");
    }

    /** Runs the main looper for the given time, in steps, giving background threads real time. */
    public void settle(long millis) throws InterruptedException {
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Settles until the condition holds, at most 2000 steps of 50 ms (20 s of real sleep). */
    public void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            settle(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the app did not get there in time");
        }
    }

    /** Clicks the view with this id in the current activity. */
    public void tap(int id) throws InterruptedException {
        View view = current.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + app().getResources().getResourceEntryName(id) + " on " + current);
        }
        view.performClick();
        settle(200);
    }

    public static void deleteTree(Path path) throws IOException {
        if (!Files.exists(path)) {
            return;
        }
        try (Stream<Path> walk = Files.walk(path)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
