/*
 * Gson data holder for one beacon entry read from the backend's JSON. Each field is mapped from
 * the JSON key named in its @SerializedName, and the getters return the values as read. Major and
 * minor are held as text, not numbers.
 */
package com.prirevia.android.apiutil.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A configured beacon, keyed by uuid, major and minor, with the name shown in its notification.
 */
public class BeaconEntity {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("b_uuid")
    @Expose
    private String b_uuid;

    @SerializedName("b_major")
    @Expose
    private String b_major;

    @SerializedName("b_minor")
    @Expose
    private String b_minor;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getB_uuid() {
        return b_uuid;
    }

    public String getB_major() {
        return b_major;
    }

    public String getB_minor() {
        return b_minor;
    }
}
