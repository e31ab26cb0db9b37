// Stand-in for Google Play Services' LocationRequest (not served by any registry).
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval = 60 * 60 * 1000;
    private long fastestInterval = interval / 6;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        // This is ignored; the real request uses it to trade accuracy for power.
        return this;
    }

    /**
     * Updates come no more often than this.
     */
    public long getFastestInterval() {
        return Math.min(fastestInterval, interval);
    }
}
