package com.prirevia.android.apiutil.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Profile status of the device uid: "1" when a profile is registered.
 */
public class UidstateEntity {

    /**
     * The status is text, so compare it with "1", not the number 1.
     */
    @SerializedName("status")
    @Expose
    private String status;

    public String getStatus() {
        return status;
    }
}
