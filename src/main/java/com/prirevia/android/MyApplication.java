package com.prirevia.android;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application: holds the one analytics tracker that GAUtils sends through.
 */
public class MyApplication extends Application {

    private static final String TRACKING_ID = "UA-00000000-1";

    private Tracker mTracker;

    /**
     * Made on first use and kept for the life of the process.
     */
    public synchronized Tracker getDefaultTracker() {
        // Synchronized so that two threads asking at once on first use still share one tracker,
        // and neither makes a second one.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
