/*
 * Holds one logged position and turns it into JSON text and back with Gson, so fixes can be kept
 * as strings. fromJson and toJson are the only ways in and out, and each call makes its own Gson
 * instance.
 */
package com.prirevia.android.apiutil.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One position fix with its date text (DateUtils.getGeolog), kept as JSON.
 */
public class GeoLogEntity {

    @SerializedName("date")
    @Expose
    private String date;

    @SerializedName("lat")
    @Expose
    private double lat;

    @SerializedName("lon")
    @Expose
    private double lon;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    /**
     * An empty string gives an entry at 0,0 with no date.
     */
    public static GeoLogEntity fromJson(String jsonString) {
        // The empty case skips Gson so the caller gets a usable object; the text itself must not
        // be null, since isEmpty is called on it first.
        if (jsonString.isEmpty()) {
            return new GeoLogEntity();
        }
        return new Gson().fromJson(jsonString, GeoLogEntity.class);
    }

    /**
     * Writes date, lat and lon under the same keys fromJson reads, so the text can be read back.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
