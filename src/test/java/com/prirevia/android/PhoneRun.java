package com.prirevia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import backend.Backend;

/**
 * The README's start command: starts the backend stand-in and runs the app from its launcher
 * activity as the phone does, printing each screen it shows until the app settles. The phone's
 * network sends the pages that web views load to the stand-in. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRun {

    @Test
    public void run() throws Exception {
        Backend backend = Phone.backend();
        // Granting location and camera up front lets the app use them without asking.
        shadowOf(Phone.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.CAMERA);
        System.out.println("backend stand-in at " + backend.url());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the launcher activity through create, start and resume, as a launch from
        // the home screen would.
        Activity current = Robolectric.buildActivity(StartupActivity.class, launch).setup().get();
        // Pages already fetched, in the order seen; add returns false for a repeat, so each page
        // is requested once.
        Set<String> loaded = new LinkedHashSet<>();
        String last = "";
        long start = System.currentTimeMillis();
        long quietSince = start;
        // Example: if the screen changes at 1 s and at 2.5 s and then stays the same, the loop
        // stops near 6.5 s. A screen that keeps changing is cut off at 60 s.
        while (System.currentTimeMillis() - quietSince < 4000 && System.currentTimeMillis() - start < 60000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // Only one started activity is opened per pass; the activity shown before is left as
            // it is.
            Activity next = Phone.openNext();
            if (next != null) {
                current = next;
            }
            StringBuilder screen = new StringBuilder(current.getClass().getSimpleName());
            for (Fragment fragment : current.getFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment) {
                    screen.append(" | dialog ").append(fragment.getClass().getSimpleName());
                    // The message view is looked up in whichever dialog is showing; a dialog
                    // without that view adds only its class name.
                    View title = ((DialogFragment) fragment).getDialog().findViewById(R.id.dialog_discription);
                    if (title instanceof TextView) {
                        screen.append(": ").append(((TextView) title).getText());
                    }
                } else if (fragment.isVisible()) {
                    screen.append(" | ").append(fragment.getClass().getSimpleName());
                    // Only the first web view found in the fragment's view tree is reported.
                    String url = Phone.webPage(fragment.getView());
                    if (url != null) {
                        screen.append(" | web page ").append(url);
                        if (loaded.add(url)) {
                            fetch(backend, url);
                        }
                    }
                }
            }
            // Comparing whole lines means a new page address or a new dialog also restarts the 4 s
            // quiet timer.
            if (!screen.toString().equals(last)) {
                last = screen.toString();
                quietSince = System.currentTimeMillis();
                System.out.println("screen: " + last);
            }
        }
        System.out.println("settled");
        backend.stop();
    }

    /**
     * The example hosts resolve to this machine: the page's path and query go to the stand-in.
     */
    private static void fetch(Backend backend, String page) throws IOException {
        // Spaces are escaped first, because URL accepts them but URI.create would reject them.
        URL url = new URL(page.replace(" ", "%20"));
        URI target = URI.create(backend.url() + url.getFile().substring(1).replace(" ", "%20"));
        HttpURLConnection connection = (HttpURLConnection) target.toURL().openConnection();
        // getResponseCode sends the request and waits for the answer; the body is never read.
        System.out.println("  page answered " + connection.getResponseCode());
        connection.disconnect();
    }
}
