package com.prirevia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Plays the phone's part for the run and the tests: starts the backend stand-in, points the app
 * at it, lets the main looper and the app's requests run, and opens the activities it starts.
 */
public class Phone {

    private static Backend backend;

    /**
     * One stand-in for the whole run, since ApiManager keeps the address it was first given.
     */
    public static Backend backend() throws Exception {
        if (backend == null) {
            backend = new Backend();
            System.setProperty("prirevia.api.base", backend.url());
        }
        // With no paths, this clears the failures a previous test left, so every caller starts
        // with all endpoints answering.
        backend.setUnavailable();
        return backend;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper (and its delayed tasks) until the condition holds; false after 10 s.
     */
    public static boolean runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idleFor moves the looper clock on by 100 ms, so posted delays pass without real
            // waiting. The short sleep lets the app's background requests progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Waits for the app to start an activity and takes its intent; null when it starts none.
     */
    public static Intent nextStarted() {
        // peek leaves the intent queued and get then takes it, so each start is seen once. After
        // 10 s with no start, get returns null.
        runUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * The next activity the app started, opened as the phone opens it; null when there is none.
     */
    public static Activity openNext() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            // The activity named by the intent is built and taken through create, start and
            // resume.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The address last loaded by the first web view in the view tree; null when there is none.
     */
    public static String webPage(View view) {
        // The search is depth first, so the first web view in child order wins.
        if (view instanceof WebView) {
            return shadowOf((WebView) view).getLastLoadedUrl();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String url = webPage(((ViewGroup) view).getChildAt(i));
                if (url != null) {
                    return url;
                }
            }
        }
        return null;
    }

    /**
     * The fragment shown in the activity's main container.
     */
    public static Fragment shown(Activity activity) {
        // A condition that is already true runs the looper for one 100 ms step, long enough for
        // pending fragment transactions to commit.
        runUntil(() -> true);
        return activity.getFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Taps the view and lets the main looper run, which also lets Butter Knife's debounced
     * listeners take the next tap.
     */
    public static void click(View view) {
        view.performClick();
        runUntil(() -> true);
    }
}
