package com.prirevia.android.apiutil.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "data" JSON of a push message: category is the screen type MainActivity routes by (0 to 4,
 * 100, 101, 201), url the page it opens and message the notification text.
 */
public class PushEntity {

    /**
     * A reply without a category reads as 0, which routes to home.
     */
    @SerializedName("category")
    @Expose
    private int category;

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("message")
    @Expose
    private String message;

    public int getCategory() {
        return category;
    }

    public String getUrl() {
        return url;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A message without "data" gives an empty entity: category 0 (home), no url and no message.
     */
    public static PushEntity fromJson(String jsonString) {
        // Only null is caught here. Any other text, including an empty string, goes straight to
        // Gson.
        if (jsonString == null) {
            return new PushEntity();
        }
        return new Gson().fromJson(jsonString, PushEntity.class);
    }
}
