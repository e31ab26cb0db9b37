/*
 * Holds geo items under the JSON key items and position logs under log, converted to and from JSON
 * with Gson.
 */
package com.prirevia.android.apiutil.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TmpGeoMEntity {

    /**
     * Both lists start empty, so a new instance, or JSON lacking these keys, gives empty lists
     * instead of null.
     */
    @SerializedName("items")
    @Expose
    private List<GeoEntity> items = new ArrayList<GeoEntity>();


    @SerializedName("log")
    @Expose
    private List<GeoLogEntity> geolog = new ArrayList<GeoLogEntity>();

    public List<GeoEntity> getItems() {
        return items;
    }

    public void setItems(List<GeoEntity> items) {
        this.items = items;
    }

    public List<GeoLogEntity> getGeolog() {
        return geolog;
    }

    public void setGeolog(List<GeoLogEntity> geolog) {
        this.geolog = geolog;
    }

    public static TmpGeoMEntity fromJson(String jsonString) {
        TmpGeoMEntity tmpGeoMEntity;
        // An empty string gives an instance with two empty lists; a null argument throws on
        // isEmpty.
        if (jsonString.isEmpty()) {
            tmpGeoMEntity = new TmpGeoMEntity();
        } else {
            Gson gson = new Gson();
            tmpGeoMEntity = gson.fromJson(jsonString, TmpGeoMEntity.class);
        }

        return tmpGeoMEntity;
    }

    public String toJson() {
        // Gson writes both lists, and an empty list comes out as [].
        return new Gson().toJson(this);
    }

}
