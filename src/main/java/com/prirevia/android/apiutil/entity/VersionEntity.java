package com.prirevia.android.apiutil.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The app version the backend currently offers; StartupActivity compares it with versionName.
 */
public class VersionEntity {

    /**
     * This is a plain string, which Gson leaves null when the reply has no version field.
     */
    @SerializedName("version")
    @Expose
    private String version;

    public String getVersion() {
        return version;
    }
}
