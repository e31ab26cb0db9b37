/*
 * Holds a beacon list and an item list that Gson reads and writes under the JSON keys beacon and
 * items. fromJson turns an empty string into an instance with two empty lists.
 */
package com.prirevia.android.apiutil.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BeacomMEntity {

    @SerializedName("beacon")
    @Expose
    private List<BeaconEntity> beaconEntities;

    @SerializedName("items")
    @Expose
    private List<BeaconItemEntity> itemEntities;

    public List<BeaconEntity> getBeaconEntities() {
        return beaconEntities;
    }

    public void setBeaconEntities(List<BeaconEntity> beaconEntities) {
        this.beaconEntities = beaconEntities;
    }

    public List<BeaconItemEntity> getItemEntities() {
        return itemEntities;
    }

    public void setItemEntities(List<BeaconItemEntity> itemEntities) {
        this.itemEntities = itemEntities;
    }

    public static BeacomMEntity fromJson(String jsonBase) {
        final BeacomMEntity beacomMEntity;
        // An empty string yields non-null empty lists, so callers can iterate without null checks;
        // a null argument throws on isEmpty.
        if (jsonBase.isEmpty()) {
            beacomMEntity = new BeacomMEntity();
            beacomMEntity.setBeaconEntities(new ArrayList<BeaconEntity>());
            beacomMEntity.setItemEntities(new ArrayList<BeaconItemEntity>());
        } else {
            Gson gson = new Gson();
            // Keys missing from the JSON leave the matching list null, unlike the empty-string
            // case.
            beacomMEntity = gson.fromJson(jsonBase, BeacomMEntity.class);
        }
        return beacomMEntity;
    }

    public String toJson() {
        // Writes both lists under their serialized names; Gson leaves out a null list by default.
        return new Gson().toJson(this);
    }
}
