/*
 * Carries one beacon identity, uuid, major and minor as strings, plus an int count, mapped by Gson
 * to JSON keys of the same names.
 */
package com.prirevia.android.apiutil.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BeaconItemEntity {

    @SerializedName("b_uuid")
    @Expose
    private String b_uuid;

    @SerializedName("b_major")
    @Expose
    private String b_major;

    @SerializedName("b_minor")
    @Expose
    private String b_minor;

    /**
     * A JSON reply without count leaves it at 0.
     */
    @SerializedName("count")
    @Expose
    private int count;

    public String getB_uuid() {
        return b_uuid;
    }

    public void setB_uuid(String b_uuid) {
        this.b_uuid = b_uuid;
    }

    public String getB_major() {
        return b_major;
    }

    public void setB_major(String b_major) {
        this.b_major = b_major;
    }

    public String getB_minor() {
        return b_minor;
    }

    public void setB_minor(String b_minor) {
        this.b_minor = b_minor;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
