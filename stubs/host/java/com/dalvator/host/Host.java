/*
 * Stand-in for the Android system that hosts the app (Robolectric plays the device): it starts the
 * activities an intent names as the activity manager would, hands results back to the caller, runs
 * the main looper while the app's background threads finish, and saves what a screen shows as a PNG.
 */
package com.dalvator.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dalvator.dalvator.ui.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Host {

    private static final List<ActivityController<?>> RUNNING = new ArrayList<>();
    /** The running activities another one covers: paused and stopped. */
    private static final Set<ActivityController<?>> STOPPED = new HashSet<>();
    private static Application process;

    private Host() {
    }

    /** Runs the main looper until the condition holds; the app's threads post their results to it. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's clock run, for the app's timers. */
    public static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Creates and resumes the activity that the intent names; the one it covers is paused, then stopped. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<?> below = end();
            if (below != null && STOPPED.add(below)) below.pause();
            else below = null;
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            RUNNING.add(controller);
            if (below != null) below.stop();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Pauses, stops and destroys the activities that called finish(); the one then on top, if it
     * was covered, is restarted (onRestart, onStart) and resumed. */
    public static void endFinished() {
        ActivityController<?> top = end();
        if (top != null && STOPPED.remove(top)) top.restart().resume();
    }

    /** Ends the finished activities; returns the one on top then, or null. */
    private static ActivityController<?> end() {
        if (process != RuntimeEnvironment.getApplication()) { // a new test: the old activities are gone
            process = RuntimeEnvironment.getApplication();
            RUNNING.clear();
            STOPPED.clear();
        }
        for (Iterator<ActivityController<?>> it = RUNNING.iterator(); it.hasNext(); ) {
            ActivityController<?> controller = it.next();
            if (controller.get().isFinishing()) {
                if (!STOPPED.remove(controller)) controller.pause().stop();
                controller.destroy();
                it.remove();
            }
        }
        return RUNNING.isEmpty() ? null : RUNNING.get(RUNNING.size() - 1);
    }

    /** The intent of the next activity the app asked to start, or null. */
    public static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the next activity the app asked for. */
    public static <T extends Activity> T next() {
        Intent intent = nextIntent();
        if (intent == null) throw new AssertionError("no activity was started");
        return start(intent);
    }

    /** Gives the caller the result the finished activity set, then resumes it, as the system does. */
    public static void returnResult(Activity finished, Activity caller) {
        ShadowActivity child = shadowOf(finished);
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        Intent intent = asked != null ? asked.intent : finished.getIntent();
        shadowOf(caller).receiveResult(intent, child.getResultCode(), child.getResultIntent());
        endFinished();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher's path: WelcomeActivity, the splash with its timer, then the main screen. */
    public static Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName());
        start(launcher);
        next();
        pass(Duration.ofSeconds(2));
        return next();
    }

    /** Draws the activity's window into target/NAME.png, as the frame shown after a second. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Animations such as Glide's cross-fade start on the first frame drawn.
        root.draw(new Canvas(bitmap));
        pass(Duration.ofSeconds(1));
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
