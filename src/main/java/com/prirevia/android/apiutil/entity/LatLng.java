package com.prirevia.android.apiutil.entity;

import android.location.Location;

/**
 * Immutable pair of coordinates in degrees.
 */
public class LatLng {

    /**
     * latitude.
     */

    public final double latitude;

    /**
     * longitude.
     */

    public final double longitude;

    /**
     * Creates a new LatLng object.
     */

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LatLng(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
    }

    /**
     * Distance between this latlng, and the given other latlng.
     * Uses simple Pythagoras equation.
     *
     */

    public double distance(LatLng other) {
        return distance(other.latitude, other.longitude);
    }

    /**
     * Distance between this latlng, and the given coordinates.
     * Uses simple Pythagoras equation.
     *
     */

    public double distance(double latitude, double longitude) {
        // Plain difference in degrees, not metres; e.g. (0,0) to (3,4) gives 5.
        double a = this.latitude - latitude;
        double b = this.longitude - longitude;

        // Longitude degrees are not scaled by latitude, so the result suits only comparing nearby
        // points.
        return Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
    }

    @Override
    public String toString() {
        // Builds text such as {latitude:1.5,longitude:2.0}.
        String str = "{";
        str += "latitude:" + latitude + ",";
        str += "longitude:" + longitude;
        str += "}";
        return str;
    }
}
