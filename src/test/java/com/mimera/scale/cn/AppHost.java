package com.mimera.scale.cn;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import example.scaleservice.BackendStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part of a run under Robolectric. Points the app at the backend stand-in (started here on
 * a free port unless scale.backend.url is given), keeps the activity stack the system would keep (starts
 * the activities the app asks for, destroys the finished ones, hands results back) and lets the main
 * looper run while the app waits for the network.
 */
public class AppHost {
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private static BackendStandIn backend;
    private final Deque<Entry> stack = new ArrayDeque<>();

    public AppHost() {
        // Frames come as the clock moves, so the app's endless animations let the looper go idle.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    public static void startBackend() throws IOException {
        if (System.getProperty("scale.backend.url") == null) {
            backend = BackendStandIn.start(0);
            System.setProperty("scale.backend.url", "http://127.0.0.1:" + backend.port());
        }
    }

    /** The backend stand-in started here, for a test to read what it stored or printed. */
    public static BackendStandIn backend() {
        return backend;
    }

    /** Starts an activity as the launcher or a test would, on top of the stack. */
    public <T extends Activity> T start(Class<T> activity, Intent intent) {
        push(Robolectric.buildActivity(activity, intent), -1);
        step();
        return activity.cast(top());
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Runs the app until the condition holds, for at most ten seconds of real time. */
    public boolean runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep();
        }
        return false;
    }

    /** Runs the app until the given activity is on top, and returns it. */
    public <T extends Activity> T runUntilTop(Class<T> activity) {
        runUntil(() -> activity.isInstance(top()));
        return activity.isInstance(top()) ? activity.cast(top()) : null;
    }

    /** Runs the app until the activity on top has not changed for a second and a half. */
    public Activity settle() {
        long end = System.currentTimeMillis() + 20000;
        long quietSince = System.currentTimeMillis();
        Activity last = top();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1500) {
            step();
            if (top() != last) {
                last = top();
                quietSince = System.currentTimeMillis();
            }
            sleep();
        }
        return top();
    }

    /**
     * Lets the app's late replies and delayed work end (five seconds of its clock after the last
     * request seen on its way), then closes every screen, so that none of it reaches the next test.
     */
    public void close() {
        long[] end = {SystemClock.uptimeMillis() + 5000};
        runUntil(() -> {
            if (requesting()) {
                end[0] = SystemClock.uptimeMillis() + 5000;
            }
            return SystemClock.uptimeMillis() > end[0];
        });
        while (top() != null) {
            Activity activity = top();
            activity.finish();
            runUntil(() -> top() != activity);
        }
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowActivity.IntentForResult started;
        while (!stack.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            if (intent.getComponent() == null) {
                continue;
            }
            Class<? extends Activity> activity = classOf(intent.getComponent().getClassName());
            Entry existing = null;
            for (Entry entry : stack) {
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && activity.isInstance(entry.controller.get())) {
                    existing = entry;
                }
            }
            if (existing != null) {
                while (stack.peek() != existing) {
                    finish(stack.peek());
                }
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    existing.controller.pause().newIntent(intent).resume();
                    continue;
                }
                finish(existing);
            }
            if (!stack.isEmpty()) {
                stack.peek().controller.pause().stop();
            }
            push(Robolectric.buildActivity(activity, intent), started.requestCode);
        }
        // After the starts, so that what a finishing activity started is not lost with it.
        for (Entry entry : stack.toArray(new Entry[0])) {
            if (entry.controller.get().isFinishing()) {
                finish(entry);
            }
        }
    }

    /** Destroys the activity and, when it was on top, hands its result back to the one below and resumes that. */
    private void finish(Entry finished) {
        boolean wasTop = stack.peek() == finished;
        stack.remove(finished);
        Activity activity = finished.controller.get();
        ShadowActivity shadow = shadowOf(activity);
        if (wasTop) {
            finished.controller.pause();
        }
        finished.controller.stop().destroy();
        if (wasTop && !stack.isEmpty()) {
            if (finished.requestCode >= 0) {
                shadowOf(top()).callOnActivityResult(finished.requestCode, shadow.getResultCode(), shadow.getResultIntent());
            }
            stack.peek().controller.restart().resume();
        }
    }

    private void push(ActivityController<? extends Activity> controller, int requestCode) {
        stack.push(new Entry(controller, requestCode));
        controller.setup();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True while one of the app's requests is on its way: OkHttp names its thread after the call's URL until the answer is handed on. */
    private static boolean requesting() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("OkHttp http")) {
                return true;
            }
        }
        return false;
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
