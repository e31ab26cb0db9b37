/*
 * Handles geofence transitions delivered through the PendingIntent registered in MyGeoFenceService
 * and limits notifications to one per entry after an exit. It matches each triggering fence's
 * request id against the ids of the places stored in "geopush_items". Each place's exit flag tells
 * a fresh entry from a repeated one, and the updated places are written back to the same
 * preference. onHandleIntent runs on the IntentService worker thread, one intent at a time.
 */
package com.prirevia.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.prirevia.android.MyApplication;
import com.prirevia.android.R;
import com.prirevia.android.activtiy.MainActivity;
import com.prirevia.android.apiutil.entity.GeoEntity;
import com.prirevia.android.apiutil.entity.TmpGeoMEntity;
import com.prirevia.android.util.GAUtils;
import com.prirevia.android.util.L;
import com.prirevia.android.util.SharedPreferenceUtil;
import com.prirevia.android.util.Utils;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

public class MyGeofenceTransitionsIntentService extends IntentService {
    public MyGeofenceTransitionsIntentService() {
        super("MyGeofenceTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        L.e("onHandleIntent");
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An error event returns before the stored places are read, so nothing is written back.
        if (geofencingEvent.hasError()) {
            String errorMessage = "error:" + geofencingEvent.getErrorCode();
            L.e("onHandleIntent:" + errorMessage);
            return;
        }

        // Get the transition type.
        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        SharedPreferenceUtil sp = new SharedPreferenceUtil(this);
        TmpGeoMEntity mEntity = TmpGeoMEntity.fromJson(sp.get("geopush_items", ""));
        List<GeoEntity> geoEntities = mEntity.getItems();
        // An entry notifies only when the place's flag shows the device left it earlier; clearing
        // the flag keeps further entries silent until an exit sets it again.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            for (Geofence g : triggeringGeofences) {
                L.d("geo push enter:"+g.getRequestId());
                for (int i = 0; i < geoEntities.size(); i++) {
                    if (geoEntities.get(i).getId().equals(g.getRequestId())
                            && geoEntities.get(i).isExit()
                            ) {
                        makePush(geoEntities.get(i));
                        geoEntities.get(i).setExit(false);
                    }
                }
            }
        } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            for (Geofence g : triggeringGeofences) {
                L.d("geo push exit:"+g.getRequestId());
                for (int i = 0; i < geoEntities.size(); i++) {
                    if (geoEntities.get(i).getId().equals(g.getRequestId())
                            && !geoEntities.get(i).isExit()
                            ) {
                        // Recording the exit re-arms the place, so the next entry can notify.
                        geoEntities.get(i).setExit(true);
                    }
                }
            }
        } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            for (Geofence g : triggeringGeofences) {
                L.d("geo push dwell:" + g.getRequestId());
            }
        } else {
            L.e( " error");
        }
        // The list is written back on every path except an error, including dwell and unknown
        // transitions, which leave it unchanged.
        mEntity.setItems(geoEntities);
        sp.set("geopush_items", mEntity.toJson());
    }
    /**
     * Works like the beacon push, but passes the place's own URL and sends the place id in the
     * analytics event.
     */
    private void makePush(GeoEntity entity) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("type", Utils.PUSH_TYPE_GEO);
        intent.putExtra("url", entity.getUrl());
        String title = getString(R.string.geo_title);
        String mes = getString(R.string.geo_description, entity.getName());
        Utils.makeNotification(
                this,
                title, mes, intent);
        GAUtils.sendGeoAction((MyApplication)getApplication(), entity.getId());
    }
}
