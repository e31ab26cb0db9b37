package com.prirevia.android.apiutil.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A geo push spot: a circle of radius metres around d_lat/d_lon and the page its notification
 * opens. exit is not sent by the server; the app keeps it to notify once per visit.
 */
public class GeoEntity {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("url")
    @Expose
    private String url;

    /**
     * Coordinates and radius are primitives, so a reply that lacks them reads as 0, not null.
     */
    @SerializedName("d_lat")
    @Expose
    private double dLat;

    @SerializedName("d_lon")
    @Expose
    private double dLon;

    @SerializedName("radius")
    @Expose
    private float radius;

    /**
     * This flag is stored back with the spot list, so it survives restarts. A server reply without
     * it reads as false, which means not yet notified.
     */
    @SerializedName("exit")
    @Expose
    private boolean exit;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public double getDLat() {
        return dLat;
    }

    public double getDLon() {
        return dLon;
    }

    public float getRadius() {
        return radius;
    }

    public boolean isExit() {
        return exit;
    }

    public void setExit(boolean exit) {
        this.exit = exit;
    }
}
