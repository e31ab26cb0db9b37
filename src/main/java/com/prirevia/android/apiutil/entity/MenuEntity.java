package com.prirevia.android.apiutil.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of the side menu: its label and the page it opens.
 */
public class MenuEntity {

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * A missing label or url reads as null.
     */
    @SerializedName("url")
    @Expose
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
